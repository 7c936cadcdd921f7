/*
 * Keeps a capped JSON log of sessions in the store and derives text from it: the last and
 * second-to-last entries, a weekday-and-time label, and a one-line comparison of the latest two
 * notes.
 */
package com.bridatix.tamaneena;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Log of past sessions, stored as a JSON array under "ses_log".
 */
public final class Ses {
    /** All sessions, oldest first: [{t, n(note), x(excerpt), s(style)}] */
    public static JSONArray list(Store store) {
        // A missing key falls back to an empty array, and a stored value that fails to parse also
        // yields an empty one, so callers never get null.
        try { return new JSONArray(store.get("ses_log", "[]")); }
        catch (Exception e) { return new JSONArray(); }
    }

    public static int count(Store store) { return list(store).length(); }

    public static JSONObject last(Store store) {
        JSONArray a = list(store);
        return a.length() == 0 ? null : a.optJSONObject(a.length() - 1);
    }

    public static JSONObject before(Store store) {
        JSONArray a = list(store);
        return a.length() < 2 ? null : a.optJSONObject(a.length() - 2);
    }

    /** Saves one session, keeping only the most recent 60. */
    public static void add(Store store, String note, String excerpt, String style) {
        try {
            JSONArray a = list(store);
            JSONObject o = new JSONObject();
            o.put("t", System.currentTimeMillis());
            // Null arguments are stored as empty strings, which compare() treats as no note.
            o.put("n", note == null ? "" : note);
            o.put("x", excerpt == null ? "" : excerpt);
            o.put("s", style == null ? "" : style);
            a.put(o);
            JSONArray out = new JSONArray();
            // Keeps only the last 60 entries: with 61 after the append, start is 1 and the oldest
            // entry is dropped.
            int start = Math.max(0, a.length() - 60);
            for (int i = start; i < a.length(); i++) out.put(a.opt(i));
            store.set("ses_log", out.toString());
            // Any exception before this point is swallowed, so a failed save gives the caller no
            // signal.
            store.set("ses_last", String.valueOf(System.currentTimeMillis()));
        } catch (Exception ignored) {}
    }

    public static String dayText(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        String[] days = {"الأحد", "الاتنين", "التلات", "الأربع", "الخميس", "الجمعة", "السبت"};
        // Calendar counts Sunday as 1, so subtracting one gives an index into days that starts at
        // Sunday.
        int d = c.get(Calendar.DAY_OF_WEEK) - 1;
        int h = c.get(Calendar.HOUR_OF_DAY);
        // Minutes below ten get a leading zero, so 9:05 shows as the hour, a colon, a zero, then
        // five.
        return days[d < 0 ? 0 : d % 7] + " " + Ui.num(h) + ":"
                + (c.get(Calendar.MINUTE) < 10 ? "0" : "") + Ui.num(c.get(Calendar.MINUTE));
    }

    /** One line comparing the notes of the last two sessions. */
    public static String compare(Store store) {
        JSONObject now = last(store), prev = before(store);
        if (now == null) return "";
        if (prev == null) return "دي أول جلسة مسجلة عندك. من الجلسة الجاية هقدر أقارن.";
        String cur = now.optString("n", ""), old = prev.optString("n", "");
        // The same non-empty note twice in a row gets the repeat message, and a different
        // non-empty note names both. An empty current note falls through to the previous session's
        // day and time.
        if (cur.length() > 0 && cur.equals(old))
            return "الأسبوع ده نفس الحكاية اللي شغلتك: " + cur + ". مش مشكلة، الخطوة اللي فاتت لسه شغالة.";
        if (cur.length() > 0)
            return "الأسبوع اللي فات كان عن «" + old + "»، والنهارده عن «" + cur + "». خلينا نشوف الخطوتين مع بعض.";
        return "الجلسة اللي فاتت كانت " + dayText(prev.optLong("t", 0)) + ". لو حاسس بفرق، ده تقدم.";
    }
}
