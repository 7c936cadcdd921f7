/*
 * Renders the home-screen widget from Store: the last logged mood as a face and label, or a prompt
 * when there is none, plus the streak count. Taps on the body and title open MainActivity, and the
 * SOS area opens it with a crisis extra. onUpdate answers system update requests for each widget
 * id, while refresh lets app code push fresh data to every placed widget at once.
 */
package com.bridatix.tamaneena;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONObject;

public class Widget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
        for (int id : ids) m.updateAppWidget(id, build(c));
    }

    /** Updates every placed widget immediately. */
    public static void refresh(Context ctx) {
        try {
            AppWidgetManager m = AppWidgetManager.getInstance(ctx);
            if (m == null) return;
            int[] ids = m.getAppWidgetIds(new ComponentName(ctx, Widget.class));
            if (ids == null || ids.length == 0) return;
            // One RemoteViews is built and shared, since every widget shows the same data.
            RemoteViews rv = build(ctx);
            for (int id : ids) m.updateAppWidget(id, rv);
        } catch (Exception ignored) {}
    }

    private static RemoteViews build(Context c) {
        RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget);
        Store s = new Store(c);

        JSONArray moods = s.moods();
        JSONObject last = moods.length() > 0 ? moods.optJSONObject(moods.length() - 1) : null;
        // Only the newest entry counts. Its v value of 1 to 5 indexes both the faces and
        // MOOD_LABELS, so v = 4 picks index 3. A missing or out-of-range value shows the prompt
        // instead.
        int mv = last == null ? 0 : last.optInt("v", 0);
        String[] mf = {"😞", "😕", "😐", "🙂", "😄"};
        if (mv >= 1 && mv <= 5) {
            rv.setTextViewText(R.id.w_body, mf[mv - 1] + "  " + Content.MOOD_LABELS[mv - 1]);
        } else {
            rv.setTextViewText(R.id.w_body, "عامل إيه النهاردة؟");
        }
        int streak = s.streak();
        rv.setTextViewText(R.id.w_sub, streak > 0 ? Ui.num(streak) + " أيام ورا بعض" : "دقيقة واحدة وتبدأ");

        // Body and title open the app; SOS gets its own tap target.
        Intent open = new Intent(c, MainActivity.class);
        rv.setOnClickPendingIntent(R.id.w_body, PendingIntent.getActivity(
            c, 9, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        rv.setOnClickPendingIntent(R.id.w_title, PendingIntent.getActivity(
            c, 9, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Intent crisis = new Intent(c, MainActivity.class);
        crisis.putExtra("crisis", true);
        // The request code differs from 9 because intents that differ only in extras would resolve
        // to one PendingIntent, leaving the body and SOS with the same extras.
        rv.setOnClickPendingIntent(R.id.w_sos, PendingIntent.getActivity(
            c, 10, crisis, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return rv;
    }
}
