/*
 * Builds the prayer-times screen for the stored city. A row of chips, four per row, lets the user
 * pick a city; a tap stores the city name and asks the activity to rebuild the screen. Today's
 * times come from Pray.times for the current moment, are listed with sunrise muted, and Pray.next,
 * given the minutes since midnight, selects the line shown as upcoming.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class PrayScreen extends Screen {
    private final MainActivity act;
    public PrayScreen(MainActivity a){act=a;}
    @Override public View build(){
        LinearLayout col=Ui.vbox(act);
        col.addView(Ui.backBar(act,"مواقيت الصلاة",new View.OnClickListener(){public void onClick(View v){act.goBack();}}));
        col.addView(Ui.title(act,"مواقيت الصلاة"));
        // Index into Pray.CITIES, also used for Pray.times and to mark the selected chip.
        int city=act.store.prayCity();
        col.addView(Ui.small(act,"المدينة: "+Pray.CITIES[city]+" · الحساب على الموبايل من غير إنترنت."));

        // اختيار المدينة
        LinearLayout pick=Ui.card(act);
        pick.addView(Ui.section(act,"المدينة"));
        LinearLayout row=null;
        for(int i=0;i<Pray.CITIES.length;i++){
            // Starts a new row every four chips; nine cities give rows of 4, 4 and 1.
            if(i%4==0){row=Ui.hbox(act);pick.addView(row);}
            final int idx=i;
            TextView c=Ui.chip(act,Pray.CITIES[i],Ui.SOFT,Ui.PRIMARY_D,i==city);
            // Stores the name rather than the index, then refresh rebuilds this screen with the
            // new city.
            c.setOnClickListener(new View.OnClickListener(){public void onClick(View v){act.store.setPrayCityName(Pray.CITIES[idx]);act.refresh();}});
            row.addView(c,Ui.weight(1f));
        }
        col.addView(pick);

        Calendar now=Calendar.getInstance();
        double[] t=Pray.times(city,now);
        // Minutes since midnight, the unit Pray.next compares against, e.g. 14:05 gives 845.
        int nowH=now.get(Calendar.HOUR_OF_DAY)*60+now.get(Calendar.MINUTE);

        LinearLayout card=Ui.card(act);
        card.addView(Ui.section(act,"النهاردة"));
        for(int i=0;i<Pray.NAMES.length;i++){
            LinearLayout r=Ui.hbox(act);
            TextView n=Ui.body(act,Pray.NAMES[i]);
            TextView tm=Ui.text(act,Pray.clock(t[i]),16,i==1?Ui.MUTED:Ui.PRIMARY_D,true);
            r.addView(n,Ui.weight(1f));r.addView(tm);
            card.addView(r);
        }
        int nx=Pray.next(t,nowH);
        // A negative result means every entry after sunrise is already past.
        if(nx>=0)card.addView(Ui.text(act,"الجاي: "+Pray.NAMES[nx]+" "+Pray.clock(t[nx]),15,Ui.TEXT,true));
        else card.addView(Ui.text(act,"خلصت صلوات النهاردة. تصبح على خير.",15,Ui.TEXT,true));
        col.addView(card);

        col.addView(Ui.small(act,"الحساب محلي، وممكن يفرق دقيقة أو دقيقتين عن مسجدك. لو بتصلي في مسجد، اتبع أذانه. التطبيق مش بيشغّل أذان بصوت."));
        return Ui.scroll(act,col);
    }
}
