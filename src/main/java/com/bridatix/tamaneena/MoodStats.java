/*
 * Turns a JSON array of mood rows, each read for a time "t" and a value "v", into averages for the
 * statistics screen. avg and count scan the whole array for rows whose time falls in the half-open
 * window [from, to). The daily, weekly, monthly and yearly builders call avg once per window,
 * oldest first, and scale the result by 20. The matching label methods walk the same calendar
 * offsets so each label lines up with its value. monthDiff and diffText compare this month with
 * the last, and Stats lays out a summary card and four charts from one read of the store's moods.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * متوسطات المزاج على الأيام والأسابيع والشهور والسنين لشاشة الإحصائيات.
 */
public final class MoodStats {

    /**
     * A row that is not an object is skipped by the catch, and a missing "t" or "v" reads as 0. A
     * window with no matching rows yields 0, which the charts and monthDiff treat as no data.
     * Example: values 3 and 4 inside the window give 3.5.
     */
    public static float avg(JSONArray rows, long from, long to) {
        float sum = 0f;
        int count = 0;
        for (int index = 0; index < rows.length(); index++) {
            try {
                JSONObject row = rows.getJSONObject(index);
                long time = row.optLong("t", 0);
                if (time >= from && time < to) {
                    sum += row.optInt("v", 0);
                    count++;
                }
            } catch (Exception ignored) {
            }
        }
        return count == 0 ? 0f : sum / count;
    }

    /**
     * Uses the same window test as avg but counts rows without reading their values.
     */
    public static int count(JSONArray rows, long from, long to) {
        int count = 0;
        for (int index = 0; index < rows.length(); index++) {
            try {
                long time = rows.getJSONObject(index).optLong("t", 0);
                if (time >= from && time < to) count++;
            } catch (Exception ignored) {
            }
        }
        return count;
    }

    /**
     * Takes today's start from Store.startOfDay and steps back whole 24-hour blocks; the long
     * literals keep the product in long arithmetic.
     */
    private static long dayStart(int daysAgo) {
        return Store.startOfDay(System.currentTimeMillis()) - daysAgo * 24L * 60L * 60L * 1000L;
    }

    public static float[] daily(JSONArray rows) {
        float[] values = new float[7];
        for (int index = 0; index < 7; index++) {
            // Slot 0 is six days ago and slot 6 is today, so the chart reads left to right in
            // time. The factor 20 maps a value of 5 to 100, matching the "out of 100" text in
            // Stats.
            long start = dayStart(6 - index);
            values[index] = avg(rows, start, start + 86400000L) * 20f;
        }
        return values;
    }

    private static final String[] DAYS = {"سبت", "حد", "اتنين", "تلات", "أربع", "خميس", "جمعة"};

    public static String[] dailyLabels() {
        String[] labels = new String[7];
        Calendar calendar = Calendar.getInstance();
        for (int index = 0; index < 7; index++) {
            Calendar day = (Calendar) calendar.clone();
            day.add(Calendar.DAY_OF_YEAR, -(6 - index));
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so modulo 7 puts Saturday at 0 to
            // match DAYS, which starts with Saturday. Sunday (1) maps to the second entry.
            labels[index] = DAYS[day.get(Calendar.DAY_OF_WEEK) % 7];
        }
        return labels;
    }

    public static float[] weekly(JSONArray rows) {
        float[] values = new float[8];
        long now = System.currentTimeMillis();
        for (int index = 0; index < 8; index++) {
            // These are rolling seven-day spans ending now, each one week earlier than the last,
            // not calendar weeks. Index 0 is the newest span and is stored in the last slot.
            long end = now - index * 7L * 24L * 60L * 60L * 1000L;
            values[7 - index] = avg(rows, end - 7L * 86400000L, end) * 20f;
        }
        return values;
    }

    public static String[] weeklyLabels() {
        String[] labels = new String[8];
        for (int index = 0; index < 8; index++) {
            // The numbers count down from 8 to 1, so the newest week, in slot 7, is labelled 1.
            labels[index] = "أ" + Ui.num(8 - index);
        }
        return labels;
    }

    public static float[] monthly(JSONArray rows) {
        float[] values = new float[6];
        Calendar calendar = Calendar.getInstance();
        for (int index = 0; index < 6; index++) {
            Calendar month = (Calendar) calendar.clone();
            // Steps back from the current month so slot 5 is this month. Each window runs from the
            // first of that month at midnight to the first of the next.
            month.add(Calendar.MONTH, -(5 - index));
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.set(Calendar.HOUR_OF_DAY, 0);
            month.set(Calendar.MINUTE, 0);
            month.set(Calendar.SECOND, 0);
            long start = month.getTimeInMillis();
            Calendar end = (Calendar) month.clone();
            // The end is one calendar month later, so the month's length comes from Calendar
            // rather than a fixed count of days.
            end.add(Calendar.MONTH, 1);
            values[index] = avg(rows, start, end.getTimeInMillis()) * 20f;
        }
        return values;
    }

    private static final String[] MONTHS = {
            "يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو",
            "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"
    };

    public static String[] monthlyLabels() {
        String[] labels = new String[6];
        Calendar calendar = Calendar.getInstance();
        for (int index = 0; index < 6; index++) {
            Calendar month = (Calendar) calendar.clone();
            month.add(Calendar.MONTH, -(5 - index));
            // Calendar.MONTH is zero-based (January = 0), so it indexes MONTHS directly.
            labels[index] = MONTHS[month.get(Calendar.MONTH)];
        }
        return labels;
    }

    public static float[] yearly(JSONArray rows) {
        float[] values = new float[3];
        Calendar calendar = Calendar.getInstance();
        for (int index = 0; index < 3; index++) {
            Calendar year = (Calendar) calendar.clone();
            // Slot 2 is the current year. Each window runs from 1 January at midnight to the same
            // point a year later.
            year.add(Calendar.YEAR, -(2 - index));
            year.set(Calendar.DAY_OF_YEAR, 1);
            year.set(Calendar.HOUR_OF_DAY, 0);
            year.set(Calendar.MINUTE, 0);
            year.set(Calendar.SECOND, 0);
            year.set(Calendar.MILLISECOND, 0);
            long start = year.getTimeInMillis();
            Calendar end = (Calendar) year.clone();
            end.add(Calendar.YEAR, 1);
            values[index] = avg(rows, start, end.getTimeInMillis()) * 20f;
        }
        return values;
    }

    public static String[] yearlyLabels() {
        String[] labels = new String[3];
        Calendar calendar = Calendar.getInstance();
        for (int index = 0; index < 3; index++) {
            Calendar year = (Calendar) calendar.clone();
            year.add(Calendar.YEAR, -(2 - index));
            labels[index] = String.valueOf(year.get(Calendar.YEAR));
        }
        return labels;
    }

    /**
     * Compares the average of this calendar month so far with the whole previous month. It returns
     * 0 when either month has no rows, which diffText shows as not enough data. An exact tie also
     * returns 0 and shows the same text.
     */
    public static float monthDiff(JSONArray rows) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        long current = calendar.getTimeInMillis();
        Calendar previous = (Calendar) calendar.clone();
        previous.add(Calendar.MONTH, -1);
        // The end is one second past now, so a row stamped at this moment still falls before the
        // exclusive bound.
        float currentAverage = avg(rows, current, System.currentTimeMillis() + 1000);
        float previousAverage = avg(rows, previous.getTimeInMillis(), current);
        if (currentAverage == 0f || previousAverage == 0f) return 0f;
        return currentAverage - previousAverage;
    }

    /**
     * Rounds the size of the difference to one decimal place. Example: -1.26 becomes 13 tenths,
     * printed as 1, the Arabic decimal separator and 3, with the "less than last month" wording. A
     * value of 2.0 becomes 20 tenths and prints with no fraction.
     */
    public static String diffText(float value) {
        if (value == 0f) return "مفيش مقارنة كفاية. سجل كل يوم عشان تشوف الفرق.";
        int tenths = Math.round(Math.abs(value) * 10f);
        String number = Ui.num(tenths / 10)
                + (tenths % 10 == 0 ? "" : "٫" + Ui.num(tenths % 10));
        return value > 0
                ? "أحسن من الشهر اللي فات بـ" + number
                : "أقل من الشهر اللي فات بـ" + number;
    }

    /**
     * Statistics screen that reads moods from the activity's store once per build and computes
     * every figure from that one array.
     */
    public static class Stats extends Screen {
        private final MainActivity act;

        public Stats(MainActivity act) {
            this.act = act;
        }

        @Override
        public View build() {
            JSONArray moods = act.store.moods();
            LinearLayout root = ArabicPages.page(act, "إحصائياتي",
                    "كل ده محسوب على موبايلك من تسجيلاتك. مفيش حاجة بتطلع بره.");
            LinearLayout totals = Ui.card(act);
            totals.addView(Ui.section(act, "الملخص"));
            totals.addView(Ui.body(act,
                    "تسجيلات المزاج: " + Ui.num(act.store.moodCount())));
            totals.addView(Ui.body(act,
                    "جلسات الفضفضة: " + Ui.num(act.store.sessions())));
            totals.addView(Ui.body(act,
                    "أيام ورا بعض: " + Ui.num(act.store.streak())));
            float[] sevenDays = daily(moods);
            float total = 0f;
            int days = 0;
            // Days with no rows score 0 and are left out, so the figure averages only days that
            // have data. A day whose rows average to 0 is dropped as well. Example: scores 80, 0
            // and 60 give 70.
            for (float score : sevenDays) {
                if (score > 0f) {
                    total += score;
                    days++;
                }
            }
            if (days > 0) {
                int average = Math.round(total / days);
                totals.addView(Ui.body(act,
                        "متوسط آخر ٧ أيام: " + Ui.num(average) + " من ١٠٠"));
            }
            totals.addView(Ui.body(act, diffText(monthDiff(moods))));
            root.addView(totals);
            root.addView(chart("آخر ٧ أيام", daily(moods), dailyLabels()));
            root.addView(chart("آخر ٨ أسابيع", weekly(moods), weeklyLabels()));
            root.addView(chart("آخر ٦ شهور", monthly(moods), monthlyLabels()));
            root.addView(chart("سنوي", yearly(moods), yearlyLabels()));
            LinearLayout note = Ui.card(act);
            note.addView(Ui.small(act,
                    "الرسم بيقيس متوسط مزاجك في كل فترة. لو مفيش تسجيل، الفترة بتطلع صفر."));
            root.addView(note);
            return Ui.scroll(act, root);
        }

        private LinearLayout chart(String title, float[] values, String[] labels) {
            LinearLayout card = Ui.card(act);
            card.addView(Ui.section(act, title));
            LineView line = new LineView(act);
            line.setData(values, labels);
            // Width -1 is MATCH_PARENT, so the chart fills the card's width; the height comes from
            // Ui.dp with 190.
            card.addView(line, new LinearLayout.LayoutParams(-1, Ui.dp(act, 190f)));
            return card;
        }
    }
}
