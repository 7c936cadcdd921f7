/*
 * Keeps all of the app's local data in one private SharedPreferences file. List data such as
 * moods, tests, notes, thoughts, gratitude, feelings and voice entries is stored as JSON array
 * text, read through arr and written back whole, while settings sit under plain typed keys.
 * Several figures are derived from the mood list, and badges and nextBadge build on moodCount,
 * streak, sessions and doneCount. PINs are stored only as hex hashes, with the older format
 * upgraded on the first successful check, and repeated failures set a growing wait. Backup and
 * restore move every key except the lock-related ones.
 */
package com.bridatix.tamaneena;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// مخزن محلي بسيط لأدوات الدعم.
public class Store {
    /**
     * Every read and write in the class goes through this one file, and writes use apply, so they
     * are queued asynchronously rather than committed before the method returns.
     */
    private final SharedPreferences p;
    public Store(Context c) { p = c.getSharedPreferences("tamaneena", Context.MODE_PRIVATE); }

    /**
     * A missing key reads as an empty array, and stored text that fails to parse also gives a
     * fresh empty array, so callers never receive null.
     */
    private JSONArray arr(String key){ try{ return new JSONArray(p.getString(key,"[]")); }catch(Exception e){ return new JSONArray(); } }
    /**
     * Replaces the key with the array's serialized text; a list from arr is a working copy, so
     * changes persist only when it is passed back here.
     */
    private void save(String key, JSONArray a){ p.edit().putString(key, a.toString()).apply(); }

    // يحتفظ بآخر max عنصر بس
    private JSONArray trim(JSONArray a, int max){
        // New items are appended at the end, so the newest max entries are kept. For example, 503
        // entries with max 500 copies indices 3 through 502.
        if(a.length() <= max) return a;
        JSONArray out = new JSONArray();
        for(int i = a.length()-max; i < a.length(); i++) out.put(a.opt(i));
        return out;
    }

    // تسجيل مزاج مع عوامل إضافية ووسوم
    public void addMood(int value, String note,int sleep,int energy,int stress,String tags){ JSONArray a=arr("mood"); try{
        // Record keys are t for the time, v for the mood value, n for the note, sl, en and ax for
        // the three factors, and tg for the tag text, with a null note or null tags stored as
        // empty strings. If a put throws, the record is not appended, but the list is still saved
        // and capped at 500.
        JSONObject o=new JSONObject(); o.put("t",System.currentTimeMillis()); o.put("v",value);
        o.put("n", note==null?"":note); o.put("sl",sleep); o.put("en",energy); o.put("ax",stress);
        o.put("tg", tags==null?"":tags); a.put(o); }catch(Exception ignored){} save("mood",trim(a,500)); }

        // من غير وسوم
        public void addMood(int value, String note,int sleep,int energy,int stress){ addMood(value, note, sleep, energy, stress, ""); }

    /**
     * The short form stores zeros for the three factors; weekAvg skips zero values, so they count
     * as not recorded.
     */
    public void addMood(int v, String n){ addMood(v, n, 0, 0, 0, ""); }

    // متوسط قيمة معينة في آخر ٧ أيام
    public float weekAvg(String key){ JSONArray a=arr("mood"); long cut=startOfDay(System.currentTimeMillis())-6*86400000L;
        // cut is midnight six days before today, so the window covers today plus the six previous
        // calendar days. Only positive values under key count: values 3, 0 and 5 in range give 8/2
        // = 4. Returns 0 when nothing qualifies.
        float s=0; int cc=0; for(int i=0;i<a.length();i++){ JSONObject o=a.optJSONObject(i); if(o==null) continue;
            if(o.optLong("t",0)>=cut){ int v=o.optInt(key,0); if(v>0){ s+=v; cc++; } } } return cc==0?0:s/cc; }

            // الوسوم المتاحة
    public static final String[] TAGS_LIST = {"نوم","شغل","فلوس","أهل","صحة"};

    // الوسم اللي متوسط مزاجه أقل من المتوسط العام بأكبر فرق (٣ تسجيلات على الأقل)
    public Object[] worstTag(){ JSONArray a=arr("mood"); String[] tags=TAGS_LIST;
        // Positive mood values are summed overall and per tag. A record adds to each tag whose
        // text appears anywhere in its tg string, so one record can count toward several tags.
        double allSum=0; int allC=0; double[] sum=new double[tags.length]; int[] cnt=new int[tags.length];
        for(int i=0;i<a.length();i++){ JSONObject o=a.optJSONObject(i); if(o==null) continue;
            int v=o.optInt("v",0); if(v<=0) continue; allSum+=v; allC++;
            String g=o.optString("tg",""); for(int j=0;j<tags.length;j++){ if(g.contains(tags[j])){ sum[j]+=v; cnt[j]++; } } }
        // Fewer than three valued records overall yields null.
        if(allC<3) return null; double overall=allSum/allC;
        int best=-1; double bestGap=0;
        // Only tags with at least three records compete, and the winner is the one whose average
        // falls furthest below the overall average. For example, an overall average of 3.5 and a
        // tag average of 2.5 give a gap of 1.0. Tags at or above the overall average never win, so
        // null results when none is below.
        for(int j=0;j<tags.length;j++){ if(cnt[j]<3) continue;
            double avg=sum[j]/cnt[j]; double gap=overall-avg; if(gap>bestGap){ bestGap=gap; best=j; } }
        if(best<0) return null;
        // The result holds, in order, the tag label, the tag average as a Double, the overall
        // average as a Double and the tag's record count as an Integer.
        return new Object[]{tags[best], sum[best]/cnt[best], overall, cnt[best]}; }

        // ساعة التذكير اليومي (-1 = مفيش)
    public int  reminderHour(){ return p.getInt("remHour",-1); }
    /**
     * Storing -1 means no reminder, which matches the default returned by reminderHour.
     */
    public void setReminderHour(int h){ p.edit().putInt("remHour", h).apply(); }

// حساب الشارات
    public String[] badges(){ java.util.List<String> g=new java.util.ArrayList<>();
        // All four counters are recomputed from storage on every call, and streak scans every mood
        // record.
        int m=moodCount(), st=streak(), s=sessions(), d=doneCount();
        if(m>=1) g.add("أول تسجيل مزاج");
        if(st>=3) g.add("٣ أيام ورا بعض");
        if(st>=7) g.add("أسبوع كامل");
        if(m>=10) g.add("١٠ تسجيلات");
        if(m>=30) g.add("شهر من المتابعة");
        if(s>=1) g.add("أول فضفضة");
        if(s>=5) g.add("٥ جلسات");
        if(d>=1) g.add("أول درس");
        if(d>=10) g.add("١٠ دروس");
        return g.toArray(new String[0]); }
    /**
     * Returns the first unmet goal in a fixed order that differs from the order badges uses. With
     * a three-day streak and ten records reached, it names the first session before the seven-day
     * streak. An empty string means every goal is met.
     */
    public String nextBadge(){ int m=moodCount(), st=streak(), s=sessions(), d=doneCount();
        if(st<3) return "٣ أيام ورا بعض";
        if(m<10) return "١٠ تسجيلات";
        if(s<1) return "أول فضفضة";
        if(d<1) return "أول درس";
        if(st<7) return "أسبوع كامل";
        if(d<10) return "١٠ دروس";
        if(m<30) return "شهر من المتابعة";
        return ""; }

    // سجل المزاج
    public JSONArray moods(){ return arr("mood"); }
    /** يعدّل تسجيل اليوم الأخير إن وُجد، وإلا يضيف جديدًا. */
    public void setMoodToday(int value){
        try {
            org.json.JSONArray ja = arr("mood");
            // Only the last record is checked, since new records are appended at the end. If it
            // falls on today's calendar day, its value is overwritten in place and its other
            // fields are kept.
            if (ja.length() > 0) {
                org.json.JSONObject last = ja.optJSONObject(ja.length() - 1);
                if (last != null && sameDay(last.optLong("t", 0), System.currentTimeMillis())) {
                    last.put("v", value); p.edit().putString("mood", ja.toString()).apply(); return;
                }
            }
        } catch (Exception ignored) {}
        // This is reached when the list is empty, the last record is from another day, or the
        // update threw; it appends a new record with an empty note and zero factors.
        addMood(value, "");
    }
    private static boolean sameDay(long a, long b){ java.util.Calendar x=java.util.Calendar.getInstance(); x.setTimeInMillis(a); java.util.Calendar y=java.util.Calendar.getInstance(); y.setTimeInMillis(b);
        // Compares year and day-of-year in the default time zone, so instants on either side of
        // local midnight count as different days.
        return x.get(java.util.Calendar.YEAR)==y.get(java.util.Calendar.YEAR) && x.get(java.util.Calendar.DAY_OF_YEAR)==y.get(java.util.Calendar.DAY_OF_YEAR); }

    // الاختبارات النفسية
    public void addTest(String name,int score){ try{ JSONArray a=arr("test"); JSONObject o=new JSONObject(); o.put("t",name); o.put("s",score); o.put("ts",System.currentTimeMillis()); a.put(o); p.edit().putString("test",a.toString()).apply(); }catch(Exception ignored){} }
    /**
     * In test records t holds the test name, s the score and ts the time, unlike mood records,
     * where t is the time.
     */
    public JSONArray tests(){ return arr("test"); }

    // خطة السلامة
    public String plan(String k){ return p.getString("plan_"+k,""); }
    /**
     * Each plan field lives under its own key prefixed plan_, and hasPlan checks five such field
     * names.
     */
    public void setPlan(String k,String v){ p.edit().putString("plan_"+k, v==null?"":v).apply(); }
    // ملاحظات حسب القسم
    public void addNote(String c,String t){ try{ JSONArray a=arr("n_"+c); JSONObject o=new JSONObject(); o.put("t",t); o.put("ts",System.currentTimeMillis()); a.put(o); p.edit().putString("n_"+c,a.toString()).apply(); }catch(Exception ignored){} }
    public JSONArray notes(String c){ return arr("n_"+c); }
    /**
     * Rebuilds the list without index i. An out-of-range index leaves the contents unchanged, but
     * the list is still rewritten.
     */
    public void removeNote(String c,int i){ JSONArray a=arr("n_"+c); JSONArray b=new JSONArray(); for(int j=0;j<a.length();j++) if(j!=i) try{ b.put(a.get(j)); }catch(Exception ignored){} save("n_"+c,b); }
    public void clearNotes(String c){ p.edit().remove("n_"+c).apply(); }

    // تفضيلات عامة
    public String get(String k,String def){ return p.getString(k,def); }
    /**
     * These accessors share a single key space with every named key in this class.
     */
    public void set(String k,String v){ p.edit().putString(k,v).apply(); }
    public int getInt(String k,int d){ return p.getInt(k,d); }
    public void setInt(String k,int v){ p.edit().putInt(k,v).apply(); }

    // ===== مواقيت الصلاة
    /** اسم المدينة المختارة — يبقى كما هو حتى لو تغيّرت قائمة CITIES. */
    public String prayCityName(){
        // Once a name is saved, it is returned as is.
        String n = p.getString("prayCityName", "");
        if (n.length()>0) return n;
        // ترحيل من الفهرس القديم (لو كان مخزنًا برقم)
        String[] old = {"القاهرة","الجيزة","الإسكندرية","المنصورة","طنطا","بورسعيد","أسيوط","أسوان"};
        // This fallback is for data stored by index. The integer is clamped into the eight-name
        // table, so a missing index gives the first name and 12 gives the last. The result is
        // written back, so this path runs at most once.
        int i = p.getInt("prayCity", 0); i = Math.max(0, Math.min(old.length-1, i));
        String migrated = old[i]; p.edit().putString("prayCityName", migrated).apply(); return migrated;
    }
    public void setPrayCityName(String n){ p.edit().putString("prayCityName", n==null?"":n).apply(); }
    /** فهرس المدينة داخل Pray.CITIES — أو 0 لو مش موجودة. */
    public int prayCity(){
        String n = prayCityName();
        // Uses an exact string match. A saved name that is no longer in Pray.CITIES maps to index
        // 0, while prayCityName still returns the saved name.
        for (int i = 0; i < Pray.CITIES.length; i++) if (Pray.CITIES[i].equals(n)) return i;
        return 0;
    }

    // ===== صاحبي =====

    public String buddyName(){ return p.getString("buddyName",""); }
    public String buddyPhone(){ return p.getString("buddyPhone",""); }
    /**
     * Both fields are written in one edit, so they change together.
     */
    public void setBuddy(String name,String phone){ p.edit().putString("buddyName",name).putString("buddyPhone",phone).apply(); }

    /** ملخص أسبوعي قصير من غير تفاصيل. */
    public String weekSummary(String myName){
        JSONArray moods = arr("mood");
        // Unlike weekAvg, this window is a rolling 168 hours back from now rather than aligned to
        // midnight.
        long cutoff = System.currentTimeMillis() - 7L*86400000L;
        int count=0, sum=0, badDays=0;
        for (int i=0;i<moods.length();i++){
            JSONObject o = moods.optJSONObject(i);
            if (o==null || o.optLong("t",0)<cutoff) continue;
            int v=o.optInt("v",0); if(v<=0) continue; // الأصفار = من غير قيمة
            // Values of 2 or below count as hard days.
            count++; sum+=v; if(v<=2) badDays++;
        }
        StringBuilder sb=new StringBuilder();
        // myName must be non-null, because its length is read.
        sb.append("أهلاً ").append(myName.length()==0?"":myName).append("،\n");
        sb.append("ده ملخص أسبوعي من تطبيق طمأنينة، من غير أي تفاصيل.\n");
        if(count==0) sb.append("مفيش تسجيلات الأسبوع ده.");
        else{
            sb.append("سجلت ").append(count).append(" مرة الأسبوع ده.\n");
            // Rounds the average to one decimal: a sum of 17 over 5 records gives round(34.0)/10 =
            // 3.4.
            sb.append("متوسط الحال: ").append(Math.round(sum*10.0/count)/10.0).append(" من ٥.\n");
            sb.append("أيام كان فيها تعب: ").append(badDays).append(".\n");
            // The streak line appears only when the week has valued entries and the streak is
            // positive.
            if(streak()>0) sb.append("أيام ورا بعض: ").append(streak()).append(".\n");
        }
        sb.append("\nمش محتاج ترد. بس لو حبيت تكلمني، أنا موجود.");
        return sb.toString();
    }

    // هل فيه أي بند متسجل في خطة السلامة
    public boolean hasPlan(){ for(String k:new String[]{"signs","people","numbers","calm","place"}) if(plan(k).length()>0) return true; return false; }

    /** آخر نتيجة لاختبار معيّن — أو -1 لو مفيش. */
    public int lastTest(String name){ JSONArray a=arr("test"); for(int i=a.length()-1;i>=0;i--){ JSONObject o=a.optJSONObject(i); if(o!=null && name.equals(o.optString("t"))) return o.optInt("s",-1); } return -1; }

    /** عدد تسجيلات المزاج الكلي. */
    public int moodCount(){ return arr("mood").length(); }
    /** متوسط المزاج لكل يوم من آخر ٧ أيام،
     * و0 لليوم اللي مفيش فيه تسجيل.
     */
    public float[] weekMood(){
        // Bucket 0 is six days ago and bucket 6 is today.
        float[] sum = new float[7]; int[] cnt = new int[7];
        JSONArray a = arr("mood");
        long start = startOfDay(Calendar.getInstance().getTimeInMillis()) - 6L*86400000L;
        for (int i=0;i<a.length();i++){
            JSONObject o = a.optJSONObject(i); if (o==null) continue;
            long t = o.optLong("t",0); int v = o.optInt("v",0);
            // The bucket is the number of whole 24-hour spans elapsed since start, and indices
            // outside 0 through 6 are skipped.
            int day = (int)((t - start)/86400000L);
            if (day<0 || day>6) continue;
            // Zero values are counted here, so they pull a day's average down, unlike in weekAvg
            // and weekSummary.
            sum[day] += v; cnt[day]++;
        }
        float[] out = new float[7];
        for (int i=0;i<7;i++) out[i] = cnt[i]>0 ? sum[i]/cnt[i] : 0;
        return out;
    }
    /**
     * Returns local midnight of t in the default time zone. Streak, weekly windows and the AI day
     * counter all key off this value.
     */
    public static long startOfDay(long t){ Calendar c = Calendar.getInstance(); c.setTimeInMillis(t); c.set(Calendar.HOUR_OF_DAY,0); c.set(Calendar.MINUTE,0); c.set(Calendar.SECOND,0); c.set(Calendar.MILLISECOND,0); return c.getTimeInMillis(); }

    // دفتر الأفكار المزعجة
    public void addThought(String s,String h,String f,String a,String b){ JSONArray ar=arr("thoughts"); try{ JSONObject o=new JSONObject(); o.put("t",System.currentTimeMillis()); o.put("s",s); o.put("h",h); o.put("f",f); o.put("a",a); o.put("b",b); ar.put(o); }catch(Exception ignored){} save("thoughts", trim(ar,200)); }
    public void addThought(String s,String h,String fe,String f,String a,String b){ JSONArray ar=arr("thoughts"); try{ JSONObject o=new JSONObject(); o.put("t",System.currentTimeMillis()); o.put("s",s); o.put("h",h); o.put("fe", fe==null?"":fe); o.put("f",f); o.put("a",a); o.put("b",b); ar.put(o); }catch(Exception ignored){} save("thoughts", trim(ar,200)); }
    public JSONArray thoughts(){ return arr("thoughts"); }
    /**
     * Follows the same pattern as thoughts and is also capped at 200.
     */
    public void addGratitude(String a,String b,String c){ JSONArray ar=arr("grat"); try{ JSONObject o=new JSONObject(); o.put("t",System.currentTimeMillis()); o.put("a",a); o.put("b",b); o.put("c",c); ar.put(o); }catch(Exception ignored){} save("grat", trim(ar,200)); }
    public JSONArray gratitude(){ return arr("grat"); }

    // ===== تقدم الدروس
    /** الدروس اللي خلصت — محفوظة كمفاتيح مفصولة بفواصل. */
    public java.util.Set<String> done(){ String s=p.getString("done",""); java.util.Set<String> r=new java.util.HashSet<>();
        // Empty segments are dropped, so an empty stored string yields an empty set.
        if(s.length()>0) for(String k:s.split(",")) if(k.length()>0) r.add(k); return r; }
    /**
     * Rewrites the whole set as comma-joined text, so duplicates collapse and HashSet iteration
     * decides the stored order. Keys must not contain commas, because done splits on them.
     */
    public void markDone(String key){ java.util.Set<String> d=done(); d.add(key); StringBuilder sb=new StringBuilder(); for(String k:d){ if(sb.length()>0)sb.append(','); sb.append(k);} p.edit().putString("done",sb.toString()).apply(); }
    public int doneCount(){ return done().size(); }
    // إعدادات صغيرة
    public boolean ventAuto(){ return p.getBoolean("ventAuto", true); }
    public void setVentAuto(boolean v){ p.edit().putBoolean("ventAuto", v).apply(); }
    // الوضع الليلي
    public boolean night(){ return p.getBoolean("night", false); }
    public void setNight(boolean v){ p.edit().putBoolean("night", v).apply(); }
    public boolean welcomed(){ return p.getBoolean("welcomed",false); }
    /**
     * Only ever sets true; clearAll is what removes it.
     */
    public void setWelcomed(){ p.edit().putBoolean("welcomed",true).apply(); }
    /** آخر موضوع اتفتح */
    public String lastTopic(){ return p.getString("lastTopic",""); }
    public void setLastTopic(String t){ p.edit().putString("lastTopic", t==null?"":t).apply(); }

    // قفل اختياري برقم سري
    public String lockHash(){ return p.getString("lockHash",""); }
    /**
     * A null or empty PIN stores an empty hash, which turns the lock off. Otherwise the SHA-256
     * form with kind k is stored.
     */
    public void setLock(String pin){ p.edit().putString("lockHash", (pin==null||pin.length()==0)?"":hashPin("k",pin)).apply(); }
    /**
     * An empty stored hash means no lock is set, so every input returns false.
     */
    public boolean checkLock(String pin){ String h=lockHash(); if(h.length()==0||pin==null) return false;
        if(hashPin("k",pin).equals(h)) return true;
        // A match in the older format rewrites the stored value in the SHA-256 form, so later
        // checks succeed on the first comparison.
        if(legacyHash("k",pin).equals(h)){ setLock(pin); return true; } // ترقية من الهاش القديم

        return false; }


        // هاش SHA-256 للرقم السري مع نوع القفل واسم التطبيق
    // الهاش القديم (hashCode) لسه بيتقبل عشان الترقية
    private static String hashPin(String kind, String pin){
        // If the digest or the UTF-8 encoding is unavailable, the legacy form is returned instead.
        try{
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The hashed text is kind, the app name, the PIN, then kind again, encoded as UTF-8.
            byte[] d = md.digest((kind+"tamaneena"+pin+kind).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits from its high and low nibble, giving 64
            // characters.
            for(byte b: d){ sb.append(Character.forDigit((b>>4)&0xF,16)).append(Character.forDigit(b&0xF,16)); }
            return sb.toString();
        }catch(Exception e){ return legacyHash(kind,pin); }
    }
    private static String legacyHash(String kind, String pin){
        // Kind k wraps the PIN with k and y, and any other kind wraps it with a and p. The result
        // is String.hashCode in hex, at most eight characters.
        return Integer.toHexString((kind.equals("k") ? ("k"+pin+"y") : ("a"+pin+"p")).hashCode());
    }

    // حماية من التخمين: تأخير بعد ٥ غلطات
    public int pinFails(){ return p.getInt("pinFails",0); }
    public long pinBlockUntil(){ return p.getLong("pinBlockUntil",0); }
    /**
     * Rounds the remaining milliseconds up to whole seconds: 1 ms left gives 1, 30000 ms gives 30,
     * and a time already passed gives 0.
     */
    public int pinWaitSeconds(){ long rem = pinBlockUntil() - System.currentTimeMillis(); if(rem<=0) return 0; return (int)((rem+999)/1000); }
    public void notePinFail(){
        int f = pinFails()+1; SharedPreferences.Editor e = p.edit().putInt("pinFails", f);
        if(f>=5){ // تأخير يتضاعف من ٣٠ ثانية لحد ٣٠٠
            // The wait doubles once for each failure past the fifth: 30 s at five failures, then
            // 60, 120 and 240, and 300 from the ninth on.
            int wait = 30; for(int i=5;i<f&&wait<300;i++) wait*=2; if(wait>300) wait=300;
            e.putLong("pinBlockUntil", System.currentTimeMillis()+wait*1000L);
        }
        // The failure count and the block time are written in the same edit.
        e.apply();
    }
    /**
     * Clears both the count and the block time, so pinWaitSeconds returns 0 right away.
     */
    public void resetPinFails(){ p.edit().putInt("pinFails",0).remove("pinBlockUntil").apply(); }

    // نسخ احتياطي لكل الإعدادات ما عدا بيانات القفل
    public String dumpAll(){ JSONObject o=new JSONObject();
        // Copies string, int, boolean and long values; floats and string sets are skipped. List
        // data is included because it is stored as JSON text.
        try{ for(Map.Entry<String,?> en : p.getAll().entrySet()){
            String k=en.getKey();
            // Both PIN hashes, the app lock flag and the failure counters are left out of the
            // backup.
            if(k.equals("lockHash")||k.equals("appPin")||k.equals("appLock")||k.equals("pinFails")||k.equals("pinBlockUntil")) continue; // القفل مايتنقلش في النسخة
            Object v=en.getValue();
            if(v instanceof String) o.put(k,(String)v); else if(v instanceof Integer) o.put(k,(Integer)v); else if(v instanceof Boolean) o.put(k,(Boolean)v); else if(v instanceof Long) o.put(k,(Long)v);
        } }catch(Exception ignored){}
        return o.toString(); }
    // استرجاع من نسخة احتياطية: بيرجع عدد المفاتيح اللي اتحطت
    public int restoreAll(String json){ try{ JSONObject o=new JSONObject(json); SharedPreferences.Editor e=p.edit(); int n=0;
        java.util.Iterator<String> it=o.keys();
        while(it.hasNext()){ String k=it.next(); if(k.equals("lockHash")||k.equals("appPin")||k.equals("appLock")||k.equals("pinFails")||k.equals("pinBlockUntil")) continue; // النسخة ماتغيرش القفل
            Object v=o.opt(k);
            // Types follow the parsed JSON: whole numbers become int or long, and anything else,
            // including decimals and nested values, is stored as its string form.
            if(v instanceof Integer) e.putInt(k,(Integer)v); else if(v instanceof Boolean) e.putBoolean(k,(Boolean)v); else if(v instanceof Long) e.putLong(k,(Long)v); else e.putString(k, o.optString(k,""));
            // n counts the applied keys, not the skipped lock keys. Keys missing from the backup
            // stay as they are, and a parse failure returns 0 before any change is applied.
            n++; }
        e.apply(); return n; }catch(Exception e){ return 0; } }

    // قفل التطبيق كله
    public boolean appLock(){ return p.getBoolean("appLock",false); }
    public void setAppLock(boolean on){ p.edit().putBoolean("appLock",on).apply(); }
    public String appPinHash(){ return p.getString("appPin",""); }
    /**
     * Uses the same scheme as setLock but with kind a, so the same PIN stores a different hash
     * than the lock PIN.
     */
    public void setAppPin(String pin){ p.edit().putString("appPin",(pin==null||pin.length()==0)?"":hashPin("a",pin)).apply(); }
    /**
     * Follows the same flow as checkLock, including the upgrade from the older format, but checks
     * the app PIN hash.
     */
    public boolean checkAppPin(String pin){ String h=appPinHash(); if(h.length()==0||pin==null) return false;
        if(hashPin("a",pin).equals(h)) return true;
        if(legacyHash("a",pin).equals(h)){ setAppPin(pin); return true; } // ترقية من الهاش القديم


        return false; }

        // سجل المشاعر (آخر ١٢٠)
    public void addFeel(int val){ try{ JSONArray a=arr("feel"); JSONObject o=new JSONObject(); o.put("t",System.currentTimeMillis()); o.put("v",val); a.put(o); save("feel", trim(a,120)); }catch(Exception ignored){} }
    /**
     * Entries hold t and v and are capped at the newest 120 when added.
     */
    public JSONArray feels(){ return arr("feel"); }

    // سجل التسجيلات الصوتية
    public JSONArray voiceLog(){ return arr("vlog"); }
    /**
     * Entries hold t, f for the file path and x for the text, with null stored as an empty string.
     * While more than 30 remain, the oldest entry's file is deleted from disk and the array is
     * rebuilt without index 0.
     */
    public void addVoice(String file, String text){ try{
            JSONArray a=arr("vlog"); JSONObject o=new JSONObject();
            o.put("t",System.currentTimeMillis()); o.put("f", file==null?"":file); o.put("x", text==null?"":text);
            a.put(o);
            // بنحتفظ بآخر ٣٠ تسجيل بس، والأقدم يتمسح ملفه
            while(a.length()>30){ JSONObject old=a.optJSONObject(0); if(old!=null && old.optString("f").length()>0) new File(old.optString("f")).delete();
                JSONArray b=new JSONArray(); for(int i=1;i<a.length();i++) b.put(a.opt(i)); a=b; }
            save("vlog",a);
        }catch(Exception ignored){} }
    /**
     * Deletes the file of entry i and saves the others; an out-of-range index deletes nothing and
     * rewrites the same list.
     */
    public void removeVoice(int i){ JSONArray a=arr("vlog"); JSONArray b=new JSONArray(); for(int j=0;j<a.length();j++){ if(j==i){ JSONObject o=a.optJSONObject(j); if(o!=null && o.optString("f").length()>0) new File(o.optString("f")).delete(); } else b.put(a.opt(j)); } save("vlog",b); }

    // مسح بيانات الفضفضة والملفات الصوتية
    public void wipeVent(){ JSONArray a=arr("vlog"); for(int i=0;i<a.length();i++){ JSONObject o=a.optJSONObject(i); if(o!=null && o.optString("f").length()>0) new File(o.optString("f")).delete(); } p.edit().remove("feel").remove("lastTopic").remove("sessions").remove("vlog").apply(); }

    // بروفايل اختياري: اسم — عمر — عنوان
    public String profName(){ return p.getString("pName",""); }
    public String profAge(){ return p.getString("pAge",""); }
    public String profAddr(){ return p.getString("pAddr",""); }
    /**
     * Only the name decides whether a profile exists.
     */
    public boolean hasProfile(){ return profName().length()>0; }
    public void setProfile(String n,String a,String ad){ p.edit().putString("pName",n).putString("pAge",a).putString("pAddr",ad).apply(); }
    public void clearProfile(){ p.edit().remove("pName").remove("pAge").remove("pAddr").apply(); }

    public int sessions(){ return p.getInt("sessions",0); }
    /**
     * Reads, increments and writes the count in two separate steps.
     */
    public void addSession(){ p.edit().putInt("sessions", sessions()+1).apply(); }

    public int streak(){ java.util.List<Long> days=new java.util.ArrayList<>(); JSONArray a=arr("mood");
        java.util.Set<Long> set=new java.util.HashSet<>();
        // Collects the local midnight of each mood record's day.
        for(int i=0;i<a.length();i++){ JSONObject o=a.optJSONObject(i); if(o==null) continue; set.add(startOfDay(o.optLong("t",0))); }
        // If today has no record, counting starts from yesterday, so the streak survives until a
        // whole day is missed. Records on yesterday and the two days before, with none today, give
        // 3.
        long day=startOfDay(System.currentTimeMillis()); int n=0; if(!set.contains(day)) day-=86400000L;
        while(set.contains(day)){ n++; day-=86400000L; } return n; }


        // مساعد الذكاء الاصطناعي: موافقة، مفتاح، موديل، وعداد استخدام يومي
    public boolean aiConsent(){ return p.getBoolean("aiConsent",false); }
    public void setAiConsent(boolean v){ p.edit().putBoolean("aiConsent",v).apply(); }
    public String aiKey(){ return p.getString("aiKey",""); }
    /**
     * Surrounding whitespace is trimmed, and null is stored as an empty string.
     */
    public void setAiKey(String k){ p.edit().putString("aiKey", k==null?"":k.trim()).apply(); }
    // اسم موديل الذكاء المختار
    public String aiModel(){ return p.getString("aiModel",""); }
    public void setAiModel(String m){ p.edit().putString("aiModel", m==null?"":m.trim()).apply(); }
    /**
     * The stored count is valid only for the day saved in aiDay.
     */
    public int aiUsedToday(){
        long day = startOfDay(System.currentTimeMillis());
        if (p.getLong("aiDay",0) != day) return 0; // يوم جديد = العداد يبدأ من صفر
        return p.getInt("aiCount",0);
    }
    public void bumpAi(){
        long day = startOfDay(System.currentTimeMillis());
        // On a new day the count restarts at 1 and aiDay moves to today.
        int c = (p.getLong("aiDay",0)==day) ? p.getInt("aiCount",0) : 0;
        p.edit().putLong("aiDay",day).putInt("aiCount",c+1).apply();
    }

    /**
     * Removes every key, including the PIN hashes and failure counters; this touches only
     * preferences, so voice files on disk remain.
     */
    public void clearAll(){ p.edit().clear().apply(); }
}
