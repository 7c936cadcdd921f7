/*
 * Keeps the user's reminders as one JSON array string under "meds" in Store, each object holding
 * an id, a kind, a name, an hour and a minute. add appends an entry and arms a one-shot alarm for
 * it. Rcv is reached through that alarm: it finds the entry by the id in the intent, posts its
 * notification and arms it again for the next day, so a reminder repeats only through this
 * re-arming. remove drops an entry by its position in list order and cancels its alarm and any
 * notification still showing. After a boot, Rcv re-arms every stored entry.
 */
package com.bridatix.tamaneena;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * مفكرة الدوا والمواعيد: اللي المستخدم كتبه بنفسه، وإشعار واحد كل يوم في ميعاد كل واحد.
 * مفيش أي توصية طبية. كل تذكير ليه رقم ثابت، منه كود المنبه ورقم الإشعار.
 */
public final class Meds {

    private Meds() {}

    public static final String CHANNEL = "tamaneena_meds";
    public static final String ACTION = "com.bridatix.tamaneena.MEDS";
    /** Alarm request codes and notification ids are BASE + the entry's id. */
    private static final int BASE = 6000;
    /**
     * KEY holds the JSON array of entries and NEXT the next id to hand out; the counter only goes
     * up, so a removed entry's id is never given to a later one.
     */
    private static final String KEY = "meds", NEXT = "medsNext";

    /** يضيف دوا أو موعد ويظبط منبهه اليومي. */
    public static void add(Context c, String kind, String name, int hour, int minute) {
        Store s = new Store(c);
        // The counter is read and advanced before the entry is written, so the first entry gets id
        // 0 and request code 6000, and the next gets 6001.
        int id = s.getInt(NEXT, 0);
        s.setInt(NEXT, id + 1);
        JSONArray a = all(s);
        try {
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("k", kind);
            o.put("n", name);
            o.put("h", hour);
            o.put("m", minute);
            a.put(o);
        } catch (Exception ignored) {}
        s.set(KEY, a.toString());
        // The alarm is armed after the entry is saved, so when it fires Rcv can find the entry by
        // its id.
        arm(c, id, hour, minute);
    }

    /** كل تذكير {النوع، الاسم، الوقت} بترتيب الإضافة. */
    public static List<String[]> list(Context c) {
        JSONArray a = all(new Store(c));
        List<String[]> out = new ArrayList<>();
        // Elements that are not objects are skipped, as remove skips them when counting, so a
        // position in this list is the index remove expects.
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null) continue;
            // Hour and minute come back through optInt, so a missing field reads as 0, which time
            // prints as 12:00 with the morning mark.
            out.add(new String[]{o.optString("k"), o.optString("n"), time(o.optInt("h"), o.optInt("m"))});
        }
        return out;
    }

    /** يمسح التذكير رقم index (بنفس ترتيب list) ويلغي منبهه. */
    public static void remove(Context c, int index) {
        Store s = new Store(c);
        JSONArray a = all(s);
        JSONArray b = new JSONArray();
        // n counts only object entries, matching list. An index outside that range removes
        // nothing, and the array is written back holding the same entries minus any non-object
        // elements.
        int n = 0;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null) continue;
            if (n++ == index) {
                int id = o.optInt("id");
                try {
                    AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                    // pending builds the same request code, BASE + id, that was used when arming,
                    // so this cancel matches the armed alarm.
                    if (am != null) am.cancel(pending(c, id));
                    NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Also clears the entry's notification if it is still showing, since show
                    // posts under the same BASE + id.
                    if (nm != null) nm.cancel(BASE + id);
                } catch (Exception ignored) {}
            } else b.put(o);
        }
        s.set(KEY, b.toString());
    }

    private static JSONArray all(Store s) {
        // A missing value reads as "[]", and text that is not a JSON array gives an empty array,
        // so callers get an array to loop over either way.
        try { return new JSONArray(s.get(KEY, "[]")); } catch (Exception e) { return new JSONArray(); }
    }

    private static JSONObject find(Store s, int id) {
        JSONArray a = all(s);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            // Returns the first entry whose id matches, or null when none does; Rcv takes null as
            // a removed entry.
            if (o != null && o.optInt("id", -1) == id) return o;
        }
        return null;
    }

    /** Twelve-hour clock with Arabic-Indic digits, as ArabicPages.when writes times. */
    private static String time(int h, int mi) {
        // Example: 13:05 takes the evening mark, 13 % 12 gives 1, and the minute gets a leading
        // zero, giving ١:٠٥ م; hour 0 becomes 12 with the morning mark.
        String ampm = h < 12 ? "ص" : "م";
        h = h % 12; if (h == 0) h = 12;
        return Ui.num(h) + ":" + (mi < 10 ? "٠" + Ui.num(mi) : Ui.num(mi)) + " " + ampm;
    }

    /** One-shot alarm at the next hour:minute; the receiver re-arms it for the day after. */
    private static void arm(Context c, int id, int hour, int minute) {
        try {
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Today's time is used only while it is still ahead. At 09:00, an entry for 08:30 is
            // armed for 08:30 tomorrow; when Rcv re-arms right after firing, the same minute has
            // passed, so the alarm lands a day later.
            if (cal.getTimeInMillis() <= System.currentTimeMillis()) cal.add(Calendar.DAY_OF_YEAR, 1);
            PendingIntent pi = pending(c, id);
            // From API 31, exact alarms need the user's permission; without it the plain set is
            // used, which the system may deliver late, and a failing exact call also falls back to
            // set.
            boolean exact = Build.VERSION.SDK_INT >= 31 ? am.canScheduleExactAlarms() : true;
            try {
                if (exact) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
                else am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            } catch (Exception e) { am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi); }
        } catch (Exception ignored) {}
    }

    private static PendingIntent pending(Context c, int id) {
        Intent i = new Intent(c, Rcv.class);
        i.setAction(ACTION);
        // The extra carries the entry id that Rcv looks up with find.
        i.putExtra("id", id);
        // Extras don't count when PendingIntents are compared, so the request code keeps each
        // entry's alarm apart.
        return PendingIntent.getBroadcast(c, BASE + id, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void show(Context c, JSONObject o) {
        try {
            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            // The channel is created before every notify on API 26 and up, so it exists before the
            // first reminder posts to it.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel ch = new NotificationChannel(
                        CHANNEL, "الدوا والمواعيد", NotificationManager.IMPORTANCE_DEFAULT);
                ch.setDescription("التذكيرات اللي انت كتبتها");
                nm.createNotificationChannel(ch);
            }
            int id = o.optInt("id");
            // Tapping the notification opens MainActivity.
            PendingIntent tap = PendingIntent.getActivity(c, BASE + id,
                    new Intent(c, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder b = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(c, CHANNEL)
                    : new Notification.Builder(c);
            // A kind equal to "دوا" gets the medicine title; any other kind gets the appointment
            // title.
            b.setContentTitle("دوا".equals(o.optString("k")) ? "ميعاد الدوا" : "عندك موعد")
                    .setContentText(o.optString("n"))
                    .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                    .setAutoCancel(true)
                    .setContentIntent(tap);
            nm.notify(BASE + id, b.build());
        } catch (Exception ignored) {}
    }

    /** Shows an entry's reminder and re-arms it; on boot re-arms every entry. */
    public static class Rcv extends BroadcastReceiver {
        @Override public void onReceive(Context c, Intent i) {
            Store s = new Store(c);
            // Alarms do not survive a reboot, so every stored entry is armed again here without
            // showing anything.
            if (i != null && Intent.ACTION_BOOT_COMPLETED.equals(i.getAction())) {
                JSONArray a = all(s);
                for (int k = 0; k < a.length(); k++) {
                    JSONObject o = a.optJSONObject(k);
                    if (o != null) arm(c, o.optInt("id"), o.optInt("h"), o.optInt("m"));
                }
                return;
            }
            if (i == null) return;
            // An entry removed after its alarm was set shows nothing and is not re-armed.
            JSONObject o = find(s, i.getIntExtra("id", -1));
            if (o == null) return;
            show(c, o);
            // Arming right after showing moves this entry to the same time tomorrow.
            arm(c, o.optInt("id"), o.optInt("h"), o.optInt("m"));
        }
    }
}
