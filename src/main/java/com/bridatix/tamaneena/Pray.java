/*
 * Computes six daily times for a fixed list of cities from local solar formulas and formats them
 * for display. times turns a Calendar date into days since the J2000 epoch and derives the sun's
 * declination and the equation of time. It then places solar noon and offsets every other time
 * from noon by an hour angle from hourAngle or asrTime. clock renders a decimal hour as 12-hour
 * text, and next picks the upcoming entry from the array times returns.
 */
package com.bridatix.tamaneena;

import java.util.Calendar;

public final class Pray {
    public static final String[] CITIES = {"القاهرة","الجيزة","الإسكندرية","المنصورة","طنطا","بورسعيد","كفر الشيخ","أسيوط","أسوان"};
    /**
     * Latitude and longitude per city, indexed in step with CITIES, so a city index must be valid
     * for both arrays.
     */
    private static final double[][] GEO = {{30.0444,31.2357},{30.0131,31.2089},{31.2001,29.9187},{31.0409,31.3785},{30.7865,31.0004},{31.2653,32.3019},{31.1107,30.9388},{27.1809,31.1837},{24.0889,32.8998}};
    public static final String[] NAMES = {"الفجر","الشروق","الظهر","العصر","المغرب","العشاء"};

    private static double dsin(double d){return Math.sin(Math.toRadians(d));}
    private static double dcos(double d){return Math.cos(Math.toRadians(d));}
    private static double dtan(double d){return Math.tan(Math.toRadians(d));}
    private static double darcsin(double x){return Math.toDegrees(Math.asin(x));}
    private static double darccos(double x){return Math.toDegrees(Math.acos(x));}
    private static double darctan2(double y,double x){return Math.toDegrees(Math.atan2(y,x));}
    /**
     * Wraps v into [0,b); for example fix(-1,24) gives 23 and fix(370,360) gives 10.
     */
    private static double fix(double v,double b){double x=v-b*(Math.floor(v/b));return x<0?x+b:x;}

    // يرجع الأوقات (ساعات عشرية بالتوقيت المحلي) للمدينة في يوم معطى
    public static double[] times(int city, Calendar day){
        double lat=GEO[city][0], lng=GEO[city][1];
        java.util.TimeZone tz=day.getTimeZone();
        // Offset taken at the Calendar's own instant, in hours, so daylight saving in that zone is
        // included.
        double tzOff=tz.getOffset(day.getTimeInMillis())/3600000.0;
        int Y=day.get(Calendar.YEAR), Mo=day.get(Calendar.MONTH)+1, D=day.get(Calendar.DAY_OF_MONTH);
        // January and February count as months 13 and 14 of the previous year, as this Julian day
        // formula requires.
        if(Mo<=2){Y-=1;Mo+=12;}
        double A=Math.floor(Y/100.0);
        double B=2-A+Math.floor(A/4.0);
        // Julian day minus 2451545.0, i.e. days counted from the J2000 epoch, which the solar
        // coefficients below expect.
        double JD=Math.floor(365.25*(Y+4716))+Math.floor(30.6001*(Mo+1))+D+B-1524.5-2451545.0;
        double g=fix(357.529+0.98560028*JD,360);
        double q=fix(280.459+0.98564736*JD,360);
        double L=fix(q+1.915*dsin(g)+0.020*dsin(2*g),360);
        double e=23.439-3.6e-7*JD;
        double RA=darctan2(dcos(e)*dsin(L),dcos(L))/15.0;
        double D2=darcsin(dsin(e)*dsin(L));
        double eqt=q/15.0-fix(RA,24);
        // Local clock time of solar noon: for Cairo at longitude 31.2357 in a +2 zone, 12+2-2.082
        // gives about 11.92, minus the equation of time.
        double noon=12+tzOff-lng/15.0-eqt;
        double[] H=new double[6];
        // Sun depression angles in degrees for the first and last entries.
        double fajr=19.5, ishaa=17.5;
        H[0]=noon-hourAngle(fajr,lat,D2);
        H[1]=noon-hourAngle(0.833,lat,D2); // الشروق
        H[2]=noon;
        H[3]=noon+asrTime(1,lat,D2);
        H[4]=noon+hourAngle(0.833,lat,D2);
        H[5]=noon+hourAngle(ishaa,lat,D2);
        for(int i=0;i<6;i++)H[i]=fix(H[i],24);
        return H;
    }
    private static double hourAngle(double angle,double lat,double dec){
        double v=(-dsin(angle)-dsin(lat)*dsin(dec))/(dcos(lat)*dcos(dec));
        // Clamping keeps acos defined on days the sun never reaches the angle; the result is then
        // 0 or 12 hours.
        if(v>1)v=1; if(v<-1)v=-1;
        return darccos(v)/15.0;
    }
    private static double asrTime(double shadow,double lat,double dec){
        double t=Math.abs(lat-dec);
        double angle=-darctan2(1,shadow+dtan(t)); // زاوية الظل الجديد
        double v=(-dsin(angle)-dsin(lat)*dsin(dec))/(dcos(lat)*dcos(dec));
        if(v>1)v=1; if(v<-1)v=-1;
        return darccos(v)/15.0;
    }

    public static String clock(double h){
        int hr=(int)Math.floor(h);
        int min=(int)Math.round((h-hr)*60);
        // Rounding can reach 60 minutes, e.g. 5.9999 becomes 6:00, so the hour is carried.
        if(min==60){hr+=1;min=0;hr%=24;}
        hr%=24;
        int disp=(hr%12==0)?12:hr%12;
        return Ui.num(disp)+":"+(min<10?"٠"+Ui.num(min):Ui.num(min))+(hr<12?" ص":" م");
    }

    // أقرب صلاة قادمة (بخلاف الشروق) من دلوقتي، أو -1 لو الفجر بكرة
    public static int next(double[] t,int nowHour){
        for(int i=0;i<t.length;i++){
            if(i==1)continue;
            // Each time is compared as rounded minutes since midnight, so nowHour must be minutes,
            // not hours.
            if((int)Math.round(t[i]*60.0)>nowHour)return i;
        }
        return -1;
    }
}
