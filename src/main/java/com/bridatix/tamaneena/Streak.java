package com.bridatix.tamaneena;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/** سلسلة الأيام الصعبة + مراجعة نهاية الأسبوع؛ تحسب من سجل الصعوبة فقط. */
public final class Streak {

    /**
     * أصعب صعوبة (أقل رقم) لكل يوم من آخر named أيام.
     * -1 = نسيت التسجيل.
     */
    public static int[] days(JSONArray log, int named) {
        // Index is days ago, with 0 meaning today. Every slot starts at -1, so a day with no valid
        // entry reads as "forgot to log".
        int[] worst = new int[named];
        for (int i = 0; i < named; i++) worst[i] = -1;
        if (log == null) return worst;
        long today = Store.startOfDay(System.currentTimeMillis());
        for (int i = 0; i < log.length(); i++) {
            JSONObject o = log.optJSONObject(i);
            if (o == null) continue;
            long ts = o.optLong("t", 0);
            // Entries with a missing or non-positive timestamp are ignored.
            if (ts <= 0) continue;
            long day = Store.startOfDay(ts);
            int diff = (int) Math.round((today - day) / 86400000d);
            // Future entries (diff < 0) and entries older than the window are dropped.
            if (diff < 0 || diff >= named) continue;
            int v = o.optInt("v", 0);
            // A missing or non-positive difficulty is ignored, so it can never overwrite -1 with
            // 0.
            if (v <= 0) continue;
            // A lower value is harder, so the smallest value seen for the day is kept.
            if (worst[diff] < 0 || v < worst[diff]) worst[diff] = v;
        }
        return worst;
    }

    /**
     * يومٌ "صعب" = أصعب صعوبة ≤ 2 (صعب جداً أو صعب).
     * نسيت التسجيل = -1، وده ما يتحسبش يوم صعب.
     */
    public static boolean hard(int[] worst) {
        // Only slots 0–2 are read. A missing day (-1) breaks the run, and each of the three days
        // must be 1 or 2.
        return worst != null && worst.length >= 3 && worst[0] > 0 && worst[1] > 0 && worst[2] > 0
            && worst[0] <= 2 && worst[1] <= 2 && worst[2] <= 2;
    }

    public static boolean threeHardDays(JSONArray log) { return hard(days(log, 3)); }

    /** معرّف اليوم. */
    public static String todayKey() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Calendar months are zero-based, hence +1. Parts are not zero-padded, so compare keys for
        // equality only, never for order.
        return c.get(java.util.Calendar.YEAR) + "-" + (c.get(java.util.Calendar.MONTH) + 1) + "-" + c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** معرّف الأسبوع (الأسبوع بيبدأ السبت). */
    public static String weekKey() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setFirstDayOfWeek(java.util.Calendar.SATURDAY);
        int wd = c.get(java.util.Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so wd % 7 is the number of days back to the
        // last Saturday. For example, Wednesday=4 steps back 4 days.
        int back = (wd == java.util.Calendar.SATURDAY) ? 0 : (wd % 7);
        c.add(java.util.Calendar.DAY_OF_YEAR, -back);
        return c.get(java.util.Calendar.YEAR) + "-" + (c.get(java.util.Calendar.MONTH) + 1) + "-" + c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** نهاية الأسبوع (جمعة/سبت). */
    public static boolean endOfWeek() {
        int d = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        return d == java.util.Calendar.FRIDAY || d == java.util.Calendar.SATURDAY;
    }
}
