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
import java.util.Random;

/**
 * دقيقة في نص اليوم: إشعار واحد في اليوم في وقت عشوائي بين ١١ الصبح و٤ العصر،
 * «إنت فين دلوقتي؟»، من غير أي تحليل. الوقت بيتغير كل يوم.
 */
public final class MiddayNote {

    private MiddayNote() {}

    public static final String CHANNEL = "tamaneena_midday";
    public static final int    ID      = 4430;
    public static final String ACTION  = "com.bridatix.tamaneena.MIDDAY";

    /** Arms the next note at a random minute from 11:00 to 15:59, only while "midday" is 1. */
    public static void schedule(Context ctx) {
        try {
            Store s = new Store(ctx);
            if (s.getInt("midday", 0) != 1) return;

            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;

            int at = 11 * 60 + new Random().nextInt(5 * 60);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, at / 60);
            c.set(Calendar.MINUTE, at % 60);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // A note already shown today, or a time already passed, moves it to tomorrow, so there
            // is never a second note on the same day.
            if (c.getTimeInMillis() <= System.currentTimeMillis()
                    || Night17.todayKey().equals(s.get("midday_day", ""))) {
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pending(ctx));
        } catch (Exception ignored) {}
    }

    public static void cancel(Context ctx) {
        try {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am != null) am.cancel(pending(ctx));
        } catch (Exception ignored) {}
    }

    private static PendingIntent pending(Context ctx) {
        Intent i = new Intent(ctx, Rcv.class);
        i.setAction(ACTION);
        return PendingIntent.getBroadcast(ctx, 47, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void show(Context ctx) {
        try {
            NotificationManager nm =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel ch = new NotificationChannel(
                        CHANNEL, "دقيقة في نص اليوم", NotificationManager.IMPORTANCE_LOW);
                ch.setDescription("إشعار واحد في اليوم في وقت عشوائي");
                nm.createNotificationChannel(ch);
            }
            PendingIntent tap = PendingIntent.getActivity(ctx, 48,
                    new Intent(ctx, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder b = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(ctx, CHANNEL)
                    : new Notification.Builder(ctx);
            b.setContentTitle("إنت فين دلوقتي؟")
                    .setContentText("ثانية واحدة: بص حواليك، وخد نفس.")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setAutoCancel(true)
                    .setContentIntent(tap);
            nm.notify(ID, b.build());
        } catch (Exception ignored) {}
    }

    public static class Rcv extends BroadcastReceiver {
        @Override public void onReceive(Context ctx, Intent i) {
            // On boot only the alarm is re-armed; schedule() does nothing unless "midday" is 1.
            if (i != null && Intent.ACTION_BOOT_COMPLETED.equals(i.getAction())) {
                schedule(ctx);
                return;
            }
            if (new Store(ctx).getInt("midday", 0) != 1) return;
            show(ctx);
            new Store(ctx).set("midday_day", Night17.todayKey());
            schedule(ctx); // tomorrow, at a new random time
        }
    }
}
