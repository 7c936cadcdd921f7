/*
 * Schedules and shows the weekly session reminders. The chosen day, hour and minute live in Store
 * under wk_ keys, and nextMillis turns them into the next session time. schedule arms three alarms
 * from that time: one at the session, one a day before and one an hour before. Rcv receives each
 * alarm, posts the matching notification through show, then re-arms all three. Rcv also re-arms
 * after boot, package replacement and exact-alarm permission changes, so the alarms are set again
 * after those events.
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

import java.util.Calendar;

/** Weekly session reminders. */
public final class Weekly {
    public static final String ACT = "com.bridatix.tamaneena.WEEKLY";
    public static final String CHANNEL = "tamaneena_weekly";
    public static final int N_DAY = 5201, N_HOUR = 5202, N_NOW = 5203;
    private static final int REQUEST_CODE = 61;
    public static final String[] DAYS = {"الأحد", "الاتنين", "التلات", "الأربع", "الخميس", "الجمعة", "السبت"};
    /**
     * These values follow Calendar.DAY_OF_WEEK numbering, 1 = Sunday through 7 = Saturday, which
     * is the same order as DAYS.
     */
    public static final int[] DAY_VAL = {1, 2, 3, 4, 5, 6, 7};

    /**
     * Out-of-range stored values fall back to the defaults (day 6, 21:00), so callers always get a
     * valid Calendar field.
     */
    public static int day(Store s) { int d = s.getInt("wk_day", 6); return d < 1 || d > 7 ? 6 : d; }
    public static int hour(Store s) { int h = s.getInt("wk_hour", 21); return h < 0 || h > 23 ? 21 : h; }
    public static int minute(Store s) { int m = s.getInt("wk_min", 0); return m < 0 || m > 59 ? 0 : m; }

    public static void save(Store s, int day, int hour, int minute) {
        s.setInt("wk_day", day); s.setInt("wk_hour", hour); s.setInt("wk_min", minute);
    }

    /**
     * Index 5 matches day()'s default of 6, so an invalid day shows the same name as the default
     * day.
     */
    public static String dayName(int d) { return DAYS[(d >= 1 && d <= 7) ? d - 1 : 5]; }

    /**
     * Converts to a 12-hour form with a part-of-day word: 15 gives 3 with the afternoon word, 20
     * gives 8 with the night word, and 0 and 12 use fixed text.
     */
    public static String hourText(int h) {
        if (h == 0) return "١٢ بالليل";
        if (h < 12) return Ui.num(h) + " الصبح";
        if (h == 12) return "١٢ الضهر";
        if (h < 18) return Ui.num(h - 12) + " بعد الضهر";
        return Ui.num(h - 12) + " بالليل";
    }

    public static String whenText(Store s) { return dayName(day(s)) + " " + hourText(hour(s)); }

    public static long nextMillis(Store s) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, day(s));
        c.set(Calendar.HOUR_OF_DAY, hour(s));
        c.set(Calendar.MINUTE, minute(s));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Setting DAY_OF_WEEK moves within the current calendar week. If that moment is past or
        // under a minute away, the result jumps ahead a week, so an alarm firing right at the
        // session time is re-armed for the following week rather than the same moment.
        if (c.getTimeInMillis() <= System.currentTimeMillis() + 60000) c.add(Calendar.DAY_OF_YEAR, 7);
        return c.getTimeInMillis();
    }

    /**
     * Request codes 61, 62 and 63 keep the three PendingIntents distinct, because intents that
     * differ only in the kind extra would otherwise match one PendingIntent.
     */
    public static void schedule(Context ctx) {
        long ms = nextMillis(new Store(ctx));
        set(ctx, ms, REQUEST_CODE, 1);
        set(ctx, ms - 86400000L, 62, 2);
        set(ctx, ms - 3600000L, 63, 3);
    }

    private static void set(Context ctx, long ms, int req, int kind) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        Intent i = new Intent(ctx, Rcv.class);
        i.setAction(ACT);
        i.putExtra("kind", kind);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, req, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cancelling before the time check means a reminder whose time has passed is dropped
        // rather than left armed. For example, a session 30 minutes away arms only kind 1, because
        // the day-before and hour-before times are already past.
        am.cancel(pi);
        if (ms <= System.currentTimeMillis()) return;
        // If exact scheduling throws, this falls back to an inexact alarm, and it gives up
        // silently if that also fails.
        try { am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pi); }
        catch (Exception e) { try { am.set(AlarmManager.RTC_WAKEUP, ms, pi); } catch (Exception ignored) {} }
    }

    public static void show(Context ctx, int kind) {
        try {
            String title, text;
            if (kind == 2) {
                title = "فاضل يوم على جلستنا";
                text = "بكرة جلستنا. مش محتاج تحضر حاجة، بس خد نفس.";
            } else if (kind == 3) {
                title = "فاضل ساعة على جلستنا";
                text = "ساعة ونتكلم. لو مش قادر، عادي، نقدر نأجلها.";
            } else {
                title = "جلستنا مستنياك";
                text = "خمس دقايق بس. افتح التطبيق ونبدأ.";
            }
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            // This runs on every call, but re-registering an existing channel id does not add a
            // second channel.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel ch = new NotificationChannel(CHANNEL, "جلسة الأسبوع", NotificationManager.IMPORTANCE_LOW);
                ch.setDescription("تذكير بجلسة الأسبوع قبلها بيوم وقبلها بساعة");
                nm.createNotificationChannel(ch);
            }
            Intent open = new Intent(ctx, MainActivity.class);
            open.putExtra("weekly", true);
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 70 + kind gives each kind its own content intent; every kind opens
            // MainActivity with the weekly extra.
            PendingIntent pi = PendingIntent.getActivity(ctx, 70 + kind, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(ctx, CHANNEL) : new Notification.Builder(ctx);
            b.setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setAutoCancel(true).setContentIntent(pi);
            // Each kind has its own notification id, so the day-before, hour-before and session
            // notices can be shown side by side.
            nm.notify(kind == 2 ? N_DAY : (kind == 3 ? N_HOUR : N_NOW), b.build());
        } catch (Exception ignored) {}
    }

    public static class Rcv extends BroadcastReceiver {
        @Override public void onReceive(Context c, Intent i) {
            if (c == null) return;
            // A null intent maps to an empty action, which matches none of the re-arm actions and
            // falls through to showing kind 1.
            String action = i == null ? "" : String.valueOf(i.getAction());
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
                || "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED".equals(action)) {
                schedule(c); return;
            }
            show(c, i == null ? 1 : i.getIntExtra("kind", 1));
            // Re-arming after every alarm moves the series on. After the session alarm, nextMillis
            // returns next week. After a reminder alarm, that reminder's own slot is now in the
            // past and is only cancelled.
            schedule(c);
        }
    }
}
