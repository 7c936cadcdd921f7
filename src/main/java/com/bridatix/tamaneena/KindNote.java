/*
 * Posts at most one low-importance local notification per day key, and only when
 * Streak.threeHardDays reports a run of hard mood days. Tapping it opens MainActivity. check
 * decides whether to notify and records the day, then show builds and posts the notification. Both
 * methods swallow every exception, so a failure never reaches the caller.
 */
package com.bridatix.tamaneena;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/* لو فيه ٣ أيام صعبة ورا بعض، بيبعت إشعار لطيف واحد — مرة في اليوم كحد أقصى.
   الإشعار محلي على التليفون. */
public final class KindNote {
  /**
   * Every post uses this fixed ID, so a new notification replaces any earlier one still showing.
   */
  public static final int ID = 4310;
  public static final String CHANNEL = "tamaneena_kind";

  public static void check(Context ctx) {
    try {
      Store st = new Store(ctx);
      if (!Streak.threeHardDays(st.moods())) return;
      String today = Streak.todayKey();
      if (today.equals(st.get("kindnote_day", ""))) return;
      // The day is recorded before show runs, so a failed post is not retried until the day key
      // changes.
      st.set("kindnote_day", today);
      show(ctx);
    } catch (Exception e) {}
  }

  private static void show(Context ctx) {
    try {
      NotificationManager nm =
          (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
      if (nm == null) return;
      // Notification channels exist only from API 26. Creating the same channel again leaves the
      // existing one in place.
      if (Build.VERSION.SDK_INT >= 26) {
        NotificationChannel ch = new NotificationChannel(CHANNEL, "إشعار لطيف",
            NotificationManager.IMPORTANCE_LOW);
        ch.setDescription("رسالة واحدة بس لو المزاج وحش كام يوم ورا بعض");
        nm.createNotificationChannel(ch);
      }
      int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
      // Request code 21 with FLAG_UPDATE_CURRENT reuses a single PendingIntent. FLAG_IMMUTABLE
      // stops the receiver from changing its Intent.
      PendingIntent pi = PendingIntent.getActivity(ctx, 21,
          new Intent(ctx, MainActivity.class), flags);
      Notification.Builder b = Build.VERSION.SDK_INT >= 26
          ? new Notification.Builder(ctx, CHANNEL)
          : new Notification.Builder(ctx);
      b.setContentTitle("أنا هنا لو حبيت تحكي")
       .setContentText("مش لازم تقول حاجة. دوس واقعد معايا شوية.")
       .setSmallIcon(android.R.drawable.ic_dialog_info)
       .setAutoCancel(true)
       .setContentIntent(pi);
      nm.notify(ID, b.build());
    } catch (Exception e) {}
  }
}
