/*
 * Posts the app's reminder notifications and schedules them through AlarmManager broadcasts aimed
 * at the nested Receiver. schedule sets a daily repeating alarm, and followUp sets a one-shot
 * alarm for the next morning. Receiver picks the notification to post from each broadcast's
 * action, and after a reboot it schedules the alarms again from hours read from Store. show and
 * showFollowUp share one channel id and create it before posting, and their failures are
 * swallowed.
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

/**
 * A single daily reminder. One inexact repeating alarm posts the notification;
 * tapping it opens the app. The alarm is rescheduled after a reboot (BOOT_COMPLETED).
 */
public final class Reminder {

    /** Daily prompt channel + stable ids. */
    public static final String CHANNEL = "tamaneena_daily";
    /**
     * The daily notification id; the follow-up posts under 4202, so neither replaces the other.
     */
    public static final int ID = 4201;

    /** Schedule (or cancel) the daily reminder. hour = 0..23; any other value turns it off. */
    public static void schedule(Context c, int hour) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        // pending rebuilds the same action and request code each time, so this PendingIntent
        // matches the registered one and cancel removes the old alarm before any new one is set.
        PendingIntent pi = pending(c);
        am.cancel(pi); // always clear the old one first
        if (hour < 0 || hour > 23) return; // off — leave nothing scheduled
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Example: at 14:20 with hour 9, 09:00 today has passed, so the first alarm is 09:00
        // tomorrow; with hour 18 it stays today. An exact match of the current second also moves
        // forward because of <=.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_YEAR, 1); // already passed today → start tomorrow
        }
        try {
            // inexact + RTC_WAKEUP → batched by the OS
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pi);
        } catch (Exception ignored) {
            // fail silently; never crash over a reminder
        }
    }

    private static PendingIntent pending(Context c) {
        Intent i = new Intent(c, Receiver.class);
        i.setAction("com.example.tamaneena.REMIND");
        // Request code 7 and the REMIND action keep this apart from the follow-up broadcast (code
        // 11, FOLLOWUP action), so FLAG_UPDATE_CURRENT on one never overwrites the other.
        return PendingIntent.getBroadcast(c, 7, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Posts the daily reminder notification. */
    public static void show(Context c) {
        try {
            NotificationManager nm =
                    (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            // Creating a channel whose id already exists does not fail, so running this on every
            // post keeps the channel in place.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel ch = new NotificationChannel(
                        CHANNEL, "تذكير يومي", NotificationManager.IMPORTANCE_LOW);
                ch.setDescription("تذكير واحد في اليوم تسجل فيه إحساسك");
                nm.createNotificationChannel(ch);
            }
            // Request code 8 keeps this tap intent apart from the follow-up's tap intent, which
            // uses code 12.
            PendingIntent tap = PendingIntent.getActivity(c, 8,
                    new Intent(c, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder b = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(c, CHANNEL)
                    : new Notification.Builder(c);
            b.setContentTitle("عامل إيه النهاردة؟")
                    .setContentText("دقيقة واحدة تسجل فيها إحساسك، وتشوف أسبوعك.")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setAutoCancel(true)
                    .setContentIntent(tap);
            // Reusing ID means a new daily notification replaces one the user has not dismissed
            // yet.
            nm.notify(ID, b.build());
        } catch (Exception ignored) {
            // notifications off / no channel — stay silent
        }
    }

    /** Schedules a one-time follow-up notification for 9:30 tomorrow morning. */
    public static void followUp(Context c) {
        try {
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            Intent i = new Intent(c, Receiver.class);
            i.setAction("com.example.tamaneena.FOLLOWUP");
            PendingIntent pi = PendingIntent.getBroadcast(c, 11, i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Calendar cal = Calendar.getInstance();
            // The day is added before the time is set, so a call at 23:50 or at 00:10 both target
            // 09:30 of the next calendar day.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            cal.set(Calendar.HOUR_OF_DAY, 9);
            cal.set(Calendar.MINUTE, 30);
            cal.set(Calendar.SECOND, 0);
            // The same request code and action give the same PendingIntent, so a repeat call
            // replaces the pending one-shot alarm instead of adding a second one.
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
        } catch (Exception ignored) {
            // fail silently
        }
    }

    public static void showFollowUp(Context c) {
        try {
            NotificationManager nm =
                    (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            if (Build.VERSION.SDK_INT >= 26) {
                // This channel has no description; it gets one only after show has created it.
                nm.createNotificationChannel(new NotificationChannel(
                        CHANNEL, "تذكير يومي", NotificationManager.IMPORTANCE_LOW));
            }
            PendingIntent tap = PendingIntent.getActivity(c, 12,
                    new Intent(c, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder b = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(c, CHANNEL)
                    : new Notification.Builder(c);
            b.setContentTitle("عامل إيه النهاردة؟")
                    .setContentText("إمبارح كان يوم تقيل. أنا هنا لو حبيت تحكي.")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setAutoCancel(true)
                    .setContentIntent(tap);
            nm.notify(4202, b.build());
        } catch (Exception ignored) {
            // silent by design
        }
    }

    /** Handles the reminder, follow-up and yoga alarms, and reschedules them after a reboot. */
    public static class Receiver extends BroadcastReceiver {
        @Override public void onReceive(Context c, Intent intent) {
            // A null intent or a null action matches no branch and ends in show, as does the
            // REMIND action sent by schedule.
            String a = intent == null ? "" : intent.getAction();
            if ("com.example.tamaneena.FOLLOWUP".equals(a)) {
                showFollowUp(c);
            } else if (Daily.ACTION.equals(a)) {
                Daily.show(c);
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(a)) {
                // reschedule the daily reminder and the yoga reminder
                int h = new Store(c).reminderHour();
                // A negative stored hour means the reminder is off, so nothing is scheduled; an
                // hour above 23 reaches schedule, which only cancels.
                if (h >= 0) schedule(c, h);
                // Daily's alarm is scheduled again only when Daily.hour gives a non-negative value
                // for the stored settings.
                if (Daily.hour(new Store(c)) >= 0) Daily.schedule(c);
            } else {
                show(c);
            }
        }
    }
}
