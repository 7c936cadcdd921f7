/*
 * Keeps a once-a-day yoga reminder and a streak counter, with their state held in Store under the
 * keys yogaHour, yogaMin, yogaLast and yogaStreak. The settings screen writes the hour and length
 * through set, then calls schedule or cancel, which read that state back, so each write must come
 * before its schedule call. The alarm fires a broadcast to Reminder.Receiver, and show posts a
 * notification whose tap opens MainActivity with the lesson length attached. The streak keeps a
 * day index of the last finished lesson and a run length, which done advances and streak reads.
 */
package com.bridatix.tamaneena;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The daily reminder: one notification a day, at a chosen hour, plus a small
 * streak counter of days in a row with a finished lesson.
 */
public final class Daily {
    public static final String ACTION = "com.bridatix.tamaneena.YOGA";
    public static final int ID = 4211;
    public static final String CHANNEL = "tamaneena_yoga";

    public static int hour(Store s) { return s.getInt("yogaHour", -1); }
    /**
     * Only 5, 10 and 15 pass through, so any other stored value, such as 20, or a missing key
     * gives 10.
     */
    public static int minutes(Store s) { int m = s.getInt("yogaMin", 10); return (m == 5 || m == 15) ? m : 10; }

    /** Which ready-made lesson the reminder should pre-fill, by minutes. */
    public static int lessonFor(int minutes) {
        // The mapping is 5 to 0, 15 to 2 and 20 to 8, and every other value, including 10, maps to
        // 1.
        if (minutes == 5) return 0;
        if (minutes == 15) return 2;
        if (minutes == 20) return 8;
        return 1;
    }

    /**
     * Only stores the values and arms no alarm, so callers follow it with schedule or cancel.
     */
    public static void set(Store s, int hour /* -1 = off */, int minutes) {
        s.setInt("yogaHour", hour);
        s.setInt("yogaMin", minutes);
    }

    private static PendingIntent pending(Context c) {
        // Explicit intent, so the broadcast only reaches this app's receiver.
        Intent i = new Intent(c, Reminder.Receiver.class);
        i.setAction(ACTION);
        // The fixed request code 21 and action make schedule and cancel build matching
        // PendingIntents, so cancelling finds an alarm armed earlier.
        return PendingIntent.getBroadcast(c, 21, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Arm the next daily occurrence, or leave it cancelled when the reminder is off. */
    public static void schedule(Context c) {
        try {
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            PendingIntent pi = pending(c);
            // Cancelling first means a changed hour replaces the old alarm, and turning the
            // reminder off leaves none armed.
            am.cancel(pi);
            int hour = hour(new Store(c));
            if (hour < 0 || hour > 23) return;       // off
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // A time equal to now counts as passed; at hour 19 with the clock at 20:30, the first
            // firing moves to 19:00 tomorrow.
            if (cal.getTimeInMillis() <= System.currentTimeMillis()) cal.add(Calendar.DAY_OF_YEAR, 1);
            // Inexact delivery lets the system shift the firing time, and it repeats about once a
            // day from the first trigger.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pi);
        } catch (Exception ignored) {}
    }

    public static void cancel(Context c) {
        try {
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            am.cancel(pending(c));
            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            // Also removes a notification already posted under the same ID that show uses.
            if (nm != null) nm.cancel(ID);
        } catch (Exception ignored) {}
    }

    /** Post today's notification. One tap opens the app with the lesson already chosen. */
    public static void show(Context c) {
        try {
            Store s = new Store(c);
            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            // Channels exist only from API 26, and the channel is created again on every show
            // before the builder refers to it.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel ch = new NotificationChannel(CHANNEL, "ميعاد اليوغا", NotificationManager.IMPORTANCE_DEFAULT);
                ch.setDescription("تنبيه واحد في اليوم بميعاد اليوغا اللي انت اخترته");
                nm.createNotificationChannel(ch);
            }
            Intent open = new Intent(c, MainActivity.class);
            open.putExtra("yoga", true);
            open.putExtra("yogaMin", minutes(s));
            // Request code 22 and getActivity keep this tap intent apart from the alarm's
            // broadcast intent.
            PendingIntent tap = PendingIntent.getActivity(c, 22, open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder b = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(c, CHANNEL) : new Notification.Builder(c);
            b.setContentTitle("النهاردة عندك درس اليوغا")
                    .setContentText("ما تنساش ميعاده. " + Ui.num(minutes(s)) + " دقايق وتبقى تمام.")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setAutoCancel(true)
                    .setContentIntent(tap);
            nm.notify(ID, b.build());
        } catch (Exception ignored) {}
    }

    // ---- the streak ---------------------------------------------------------
    // A missed day ends the run; nothing else happens.

    private static int dayIndex() {
        // Turns a start-of-day time into a day number, and the streak depends on neighbouring days
        // giving numbers one apart.
        return (int) (Store.startOfDay(System.currentTimeMillis()) / 86400000L);
    }

    /** The current streak in days, zero if the last finished lesson was before yesterday. */
    public static int streak(Store s) {
        int last = s.getInt("yogaLast", -1);
        int run = s.getInt("yogaStreak", 0);
        if (last < 0) return 0;
        int today = dayIndex();
        // Today not done yet is not a gap: the run is still alive until midnight.
        if (last == today || last == today - 1) return run;
        return 0;    // a missed day ends it
    }

    /** Counts today toward the streak, at most once per day. */
    public static void done(Store s) {
        int today = dayIndex();
        int last = s.getInt("yogaLast", -1);
        // A second lesson on the same day changes nothing, so the run grows at most by one a day.
        if (last == today) return;                        // already counted today
        int run = s.getInt("yogaStreak", 0);
        // With last 100, today 101 and run 4, the run becomes 5; with last 98 or -1, it restarts
        // at 1.
        s.setInt("yogaStreak", last == today - 1 ? run + 1 : 1);
        s.setInt("yogaLast", today);
    }

    /** The reminder settings screen. */
    public static class ReminderScreen extends Screen {
        /**
         * These labels are replaced each time build runs, so they always point at the page now on
         * screen.
         */
        private final MainActivity act;
        private TextView hourLabel;
        private TextView onOff;
        private TextView streakLabel;

        public ReminderScreen(MainActivity act) { this.act = act; }

        @Override public android.view.View build() {
            LinearLayout page = ArabicPages.page(act, "ميعادي اليومي",
                    "تنبيه واحد في اليوم، في الوقت اللي انت تختاره. من غير نت.");

            // ---- the streak ---------------------------------------------------
            LinearLayout streakCard = Ui.card(act);
            streakLabel = Ui.text(act, streakText(), 16, Ui.TEXT, true);
            streakCard.addView(streakLabel);
            streakCard.addView(Ui.small(act,
                    "لو فات يوم، بنبدأ من واحد تاني. مفيش أي لوم هنا."));
            page.addView(streakCard);

            // ---- the hour -----------------------------------------------------
            LinearLayout hourCard = Ui.card(act);
            hourCard.addView(Ui.section(act, "الساعة"));
            LinearLayout hourRow = Ui.hbox(act);
            hourRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView down = Ui.soft(act, "−"), up = Ui.soft(act, "+");
            hourLabel = Ui.text(act, hourText(), 20, Ui.PRIMARY_D, true);
            hourLabel.setGravity(Gravity.CENTER);
            hourRow.addView(down, Ui.weight(1));
            hourRow.addView(hourLabel, Ui.weight(2));
            hourRow.addView(up, Ui.weight(1));
            hourCard.addView(hourRow);
            down.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { shiftHour(-1); }
            });
            up.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { shiftHour(+1); }
            });
            page.addView(hourCard);

            // ---- how long -----------------------------------------------------
            LinearLayout lenCard = Ui.card(act);
            lenCard.addView(Ui.section(act, "مدة الدرس"));
            LinearLayout lenRow = Ui.hbox(act);
            for (final int m : new int[]{5, 10, 15}) {
                TextView b = Ui.soft(act, Ui.num(m) + " دقايق");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Daily.set(act.store, Daily.hour(act.store), m);
                        // The whole page is rebuilt so the length label and the other cards show
                        // the new stored values.
                        act.setContent(build());
                    }
                });
                lenRow.addView(b, Ui.weight(1));
            }
            lenCard.addView(lenRow);
            lenCard.addView(Ui.small(act,
                    "المدة الحالية: " + Ui.num(minutes(act.store)) + " دقايق"));
            page.addView(lenCard);

            // ---- on / off -----------------------------------------------------
            LinearLayout goCard = Ui.card(act);
            // A negative hour means off, so the button offers to turn it on and uses the primary
            // colours.
            onOff = Ui.button(act, hour(act.store) < 0 ? "شغّل التنبيه" : "وقّف التنبيه",
                    hour(act.store) < 0 ? Ui.PRIMARY : Ui.SOFT,
                    hour(act.store) < 0 ? 0xFFFFFFFF : Ui.PRIMARY_D);
            onOff.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Turning on uses hour 19, the same default that hourText shows, while turning
                    // off stores -1; both keep the chosen length.
                    if (hour(act.store) < 0) { Daily.set(act.store, 19, minutes(act.store)); Daily.schedule(act); }
                    else { Daily.set(act.store, -1, minutes(act.store)); Daily.cancel(act); }
                    act.setContent(build());
                }
            });
            goCard.addView(onOff);
            page.addView(goCard);

            // ---- start it now, no alarm needed --------------------------------
            LinearLayout startCard = Ui.card(act);
            TextView start = Ui.button(act, "ابدأ الدرس دلوقتي",
                    Ui.PRIMARY, 0xFFFFFFFF);
            start.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Opens the lesson at once without the alarm, picking it with lessonFor from
                    // the stored length.
                    act.open(new PoseCatalog.Lesson(act, Daily.lessonFor(minutes(act.store))));
                }
            });
            startCard.addView(start);
            page.addView(startCard);

            page.addView(Ui.small(act,
                    "التنبيه بيصحى بعد ما تقفل الموبايل وتفتحه تاني، وبيرجع لوحده بعد إعادة التشغيل."));
            return Ui.scroll(act, page);
        }

        private String streakText() {
            int n = streak(act.store);
            // Zero covers both no lesson yet and a run broken by a missed day.
            if (n <= 0) return "لسه ما بدأتش. أول درس النهاردة بيحسب أول يوم.";
            return Ui.num(n) + " يوم ورا بعض";
        }

        private String hourText() {
            int h = hour(act.store);
            // While off, 19 is shown, the hour that turning on would set.
            if (h < 0) h = 19;
            return Ui.num(h) + ":٠٠";
        }

        private void shiftHour(int dir) {
            int h = hour(act.store);
            if (h < 0) h = 19;
            // Adding 24 keeps the value non-negative, so 0 minus 1 gives 23 and 23 plus 1 gives 0;
            // pressing a button while off stores 18 or 20 and arms the alarm.
            h = (h + dir + 24) % 24;
            Daily.set(act.store, h, minutes(act.store));
            Daily.schedule(act);
            act.setContent(build());
        }
    }
}
