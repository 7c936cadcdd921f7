/*
 * Builds six tool screens, each a Screen subclass whose build() assembles a scrolling column of Ui
 * views with a back bar that calls act.goBack(). Every screen reads its state from act.store when
 * it is built. Click handlers write a new value or entry to the store and then call act.refresh(),
 * so the screen is rebuilt from the updated data instead of changing views in place. A value
 * captured at build time, such as a toggle's current state, therefore stays valid only until the
 * next refresh. The summaries are counts, averages and maxima over stored mood entries (fields t
 * and v) and notes (fields t and ts).
 */
package com.bridatix.tamaneena;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tool screens: midday note, home mood, big text, journey, week review and sleep log.
 * Every insight is plain arithmetic over the user's own stored entries.
 */
public final class Extra4 {

    /* Midday note: one reminder a day at a random time */
    public static class Midday extends Screen {
        /**
         * Activity that owns the store and navigation; each screen keeps one and uses it for both.
         */
        private final MainActivity act;
        public Midday(MainActivity act) { this.act = act; }

        @Override public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                @Override public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "دقيقة في نص اليوم"));
            root.addView(Ui.small(act, "إشعار واحد في اليوم في وقت عشوائي بين ١١ الصبح و٤ العصر: «إنت فين دلوقتي؟». من غير أي تحليل."));

            // Read once per build. The click handler flips this captured value, which stays in
            // step with the store because each click ends in refresh, and refresh rebuilds the
            // screen and reads the flag again.
            final boolean on = act.store.getInt("midday", 0) == 1;
            TextView b = Ui.primary(act, on ? "شغال — دوس تقفله" : "شغّله");
            b.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    act.store.setInt("midday", on ? 0 : 1);
                    // The stored flag and the notification change together: turning the note off
                    // cancels it, and turning it on schedules it.
                    if (on) MiddayNote.cancel(act); else MiddayNote.schedule(act);
                    act.refresh();
                }
            });
            root.addView(b);
            root.addView(Ui.small(act, "الوقت بيتغير كل يوم، عشان ميبقاش روتين تعرفه وتستناه."));
            return Ui.scroll(act, root);
        }
    }

    /* Home mood: the user logs the mood of the people at home */
    public static class HomeMood extends Screen {
        private final MainActivity act;
        public HomeMood(MainActivity act) { this.act = act; }

        @Override public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                @Override public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "مزاج البيت"));
            root.addView(Ui.small(act, "سجل مزاج اللي حواليك، وشوف البيت عامل إيه. ده مش قياس لحد، مجرد ملاحظة لنفسك."));

            LinearLayout vent = Ui.card(act);
            vent.addView(Ui.section(act, "مين في البيت؟"));
            final EditText who = Ui.edit(act, "الاسم (بابا، ماما، أختي…)", InputType.TYPE_CLASS_TEXT);
            vent.addView(who);

            LinearLayout moodRow = Ui.hbox(act);
            // Five chips give mood values 1 to 5, and chip i shows MOOD_LABELS[i], so the array
            // needs at least five labels.
            for (int i = 0; i < 5; i++) {
                final int val = i + 1;
                TextView face = Ui.chip(act, Content.MOOD_LABELS[i], Ui.SOFT, Ui.PRIMARY_D, false);
                face.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        String name = who.getText().toString().trim();
                        // An empty name falls back to a generic label, so the entry is still
                        // listed and counted.
                        if (name.length() == 0) name = "حد في البيت";
                        // Each entry is saved as name|value|time text. The reader below splits on
                        // the bar and uses only the first two parts, and it takes the day from the
                        // note's own ts field.
                        act.store.addNote("homemood", name + "|" + val + "|" + System.currentTimeMillis());
                        // Clearing the field lets the next person be entered; refresh then
                        // rebuilds the list with the new entry.
                        who.setText("");
                        act.refresh();
                    }
                });
                moodRow.addView(face, Ui.weight(1));
            }
            vent.addView(moodRow);
            root.addView(vent);

            // read today's entries and turn them into a gentle sentence
            JSONArray list = act.store.notes("homemood");
            long today = Store.startOfDay(System.currentTimeMillis());
            LinearLayout out = Ui.card(act);
            out.addView(Ui.section(act, "النهاردة"));
            int n = 0, sum = 0;
            // Walks from the last stored note to the first and skips entries from other days, so
            // today's entries are listed in reverse storage order.
            for (int i = list.length() - 1; i >= 0; i--) {
                JSONObject o = list.optJSONObject(i);
                if (o == null) continue;
                if (Store.startOfDay(o.optLong("ts", 0)) != today) continue;
                // The -1 limit keeps empty trailing parts. If the second part is not a number, v
                // keeps its default of 1 and still counts toward the average.
                String[] parts = o.optString("t", "").split("\\|", -1);
                if (parts.length < 2) continue;
                int v = 1;
                try { v = Integer.parseInt(parts[1]); } catch (Exception e) {}
                n++; sum += v;
                // Clamping keeps the label index within 0..4 for out-of-range values; for example,
                // v = 7 shows label 4.
                out.addView(Ui.body(act, "• " + parts[0] + ": " + Content.MOOD_LABELS[Math.max(0, Math.min(4, v - 1))]));
            }
            if (n == 0) {
                out.addView(Ui.small(act, "مفيش تسجيل النهاردة."));
            } else {
                float avg = sum / (float) n;
                // Thresholds on the mean: moods 5 and 2 give 3.5, which is below 4 but at least 3,
                // so the middle sentence is shown.
                String verdict = avg >= 4 ? "البيت هادي النهاردة."
                        : avg >= 3 ? "البيت عادي، فيه حاجة بسيطة."
                        : "البيت فيه شد النهاردة. دورك مش تصلح كل حاجة، بس تحافظ على حالك.";
                out.addView(Ui.text(act, verdict, 16, Ui.PRIMARY_D, true));
            }
            root.addView(out);
            root.addView(Ui.small(act, "كل ده على موبايلك بس، ومحدش بيشوفه غيرك."));
            return Ui.scroll(act, root);
        }
    }

    /* Big text and high contrast toggles */
    public static class BigText extends Screen {
        private final MainActivity act;
        public BigText(MainActivity act) { this.act = act; }

        @Override public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                @Override public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "وضع الخط الكبير"));
            root.addView(Ui.small(act, "خط أكبر ومسافات أوسع، عشان القراية تبقى أسهل من غير ما تدوّر على الزرار."));

            final boolean big = act.store.getInt("bigtext", 0) == 1;
            TextView b = Ui.primary(act, big ? "الخط الكبير شغال — دوس ترجعه عادي" : "شغّل الخط الكبير");
            b.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    act.store.setInt("bigtext", big ? 0 : 1);
                    // Sets the shared Ui flag directly, so the rebuilt views use the new size
                    // without reading the store again.
                    Ui.big = !big;
                    act.refresh();
                }
            });
            root.addView(b);
            root.addView(Ui.small(act, "التباين العالي بيخلي الخلفية والنص أبعد ما يكون عن بعض. مفيد في الشمس أو لو عينك بتتعب."));

            final boolean contrast = act.store.getInt("contrast", 0) == 1;
            TextView c = Ui.primary(act, contrast ? "التباين العالي شغال — دوس ترجعه عادي" : "شغّل التباين العالي");
            c.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    act.store.setInt("contrast", contrast ? 0 : 1);
                    Ui.contrast = !contrast;
                    // Recomputes the theme with the current night setting so the new contrast flag
                    // reaches the colors before the rebuild.
                    Ui.applyTheme(act.store.night());
                    act.refresh();
                }
            });
            root.addView(c);

            LinearLayout sample = Ui.card(act);
            sample.addView(Ui.section(act, "شكل الكلام بعد التغيير"));
            sample.addView(Ui.body(act, "ده حجم الخط اللي هتشوفه في كل الصفحات. جربه، ولو مش مرتاح ارجع عادي."));
            root.addView(sample);
            return Ui.scroll(act, root);
        }
    }

    /* One long timeline of everything the user recorded, from day one */
    public static class JourneyMap extends Screen {
        private final MainActivity act;
        public JourneyMap(MainActivity act) { this.act = act; }

        @Override public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                @Override public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "الرحلة"));
            root.addView(Ui.small(act, "كل اللي عدّى فيه من أول يوم: التسجيلات، الجلسات، الاختبارات والشارات."));

            JSONArray moods = act.store.moods();
            // With no mood entries there is no first day to count from, so only the starting line
            // is shown.
            if (moods.length() == 0) {
                root.addView(Ui.body(act, "لسه البداية. أول تسجيل مزاج هو أول محطة."));
                return Ui.scroll(act, root);
            }
            long first = moods.optJSONObject(0) == null ? System.currentTimeMillis()
                    : moods.optJSONObject(0).optLong("t", System.currentTimeMillis());
            // the first stored entry is taken as the oldest one
            int days = (int) Math.round((Store.startOfDay(System.currentTimeMillis()) - Store.startOfDay(first)) / 86400000d) + 1;

            LinearLayout head = Ui.card(act);
            head.addView(Ui.text(act, Ui.num(days) + " يوم من أول تسجيل", 20, Ui.PRIMARY_D, true));
            head.addView(Ui.small(act, "عدد التسجيلات: " + Ui.num(moods.length())
                    + " · الجلسات: " + Ui.num(act.store.sessions())));
            root.addView(head);

            // group by month
            String[] names = {"يناير","فبراير","مارس","أبريل","مايو","يونيو","يوليو","أغسطس","سبتمبر","أكتوبر","نوفمبر","ديسمبر"};
            // Count and highest mood per calendar month, indexed 0 to 11 as Calendar.MONTH returns
            // them. The same month in different years shares one slot.
            int[] count = new int[12];
            int[] peak = new int[12];
            for (int i = 0; i < moods.length(); i++) {
                JSONObject o = moods.optJSONObject(i);
                if (o == null) continue;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(o.optLong("t", 0));
                int m = c.get(Calendar.MONTH);
                count[m]++;
                // A missing v counts as 0, so a month whose entries have no v keeps a peak of 0.
                peak[m] = Math.max(peak[m], o.optInt("v", 0));
            }
            // Months are shown in January-to-December order, not in the order they were lived, and
            // months with no entries are skipped.
            for (int m = 0; m < 12; m++) {
                if (count[m] == 0) continue;
                LinearLayout card = Ui.card(act);
                LinearLayout rowL = Ui.hbox(act);
                View dot = new View(act);
                dot.setBackground(Ui.round(Ui.PRIMARY, 8, act));
                rowL.addView(dot, new LinearLayout.LayoutParams(Ui.dp(act, 12), Ui.dp(act, 12)));
                TextView nm = Ui.text(act, names[m] + " · " + Ui.num(count[m]) + " تسجيل", 16, Ui.TEXT, true);
                nm.setPadding(Ui.dp(act, 8), 0, 0, 0);
                rowL.addView(nm, Ui.weight(1));
                card.addView(rowL);
                // peak - 1 maps moods 1..5 to labels 0..4; a peak of 0 is clamped to the first
                // label.
                card.addView(Ui.small(act, "أعلى مزاج في الشهر: " + Content.MOOD_LABELS[Math.max(0, peak[m] - 1)]));
                root.addView(card);
            }

            String[] got = act.store.badges();
            // The badge card appears only when the store returns at least one badge.
            if (got.length > 0) {
                LinearLayout bx = Ui.card(act);
                bx.addView(Ui.section(act, "الشارات"));
                for (String s : got) bx.addView(Ui.body(act, "• " + s));
                root.addView(bx);
            }
            return Ui.scroll(act, root);
        }
    }

    /* Week review: simple averages over the user's own mood entries */
    public static class WeekReview extends Screen {
        private final MainActivity act;
        public WeekReview(MainActivity act) { this.act = act; }

        /**
         * Formats with one decimal through Ui.num1 and swaps the period for the Arabic decimal
         * separator.
         */
        private String round(float f) { return Ui.num1(f).replace(".", "٫"); }

        @Override public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                @Override public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "تحليل الأسبوع"));
            root.addView(Ui.small(act, "سطرين بس، محسوبين من بياناتك على الموبايل. مفيش تفسير ولا تشخيص."));

            JSONArray moods = act.store.moods();
            // Start of today minus six days, so the window covers seven calendar days including
            // today. The previous window is the seven days before that.
            long weekStart = Store.startOfDay(System.currentTimeMillis()) - 6L * 86400000L;
            long lastWeekStart = weekStart - 7L * 86400000L;
            float sum = 0, lastSum = 0;
            int n = 0, lastN = 0;
            String best = "", worst = "";
            // Start values lie outside the 1..5 range, so the first tagged entry sets both. The
            // comparisons are strict, so on ties the earliest stored tag wins, and a single tagged
            // entry becomes both best and worst.
            float bestV = 0, worstV = 6;
            for (int i = 0; i < moods.length(); i++) {
                JSONObject o = moods.optJSONObject(i);
                if (o == null) continue;
                long t = o.optLong("t", 0);
                int v = o.optInt("v", 0);
                // Entries without a positive mood are left out of both weeks.
                if (v <= 0) continue;
                // Any time at or after weekStart counts as this week. An older entry counts for
                // last week only if it falls within that week's seven days.
                if (t >= weekStart) {
                    sum += v; n++;
                    String tag = o.optString("tg", "");
                    if (tag.length() > 0) {
                        if (v > bestV) { bestV = v; best = tag; }
                        if (v < worstV) { worstV = v; worst = tag; }
                    }
                } else if (t >= lastWeekStart) {
                    lastSum += v; lastN++;
                }
            }

            LinearLayout out = Ui.card(act);
            if (n == 0) {
                out.addView(Ui.body(act, "لسه مفيش تسجيلات كفاية الأسبوع ده. سجل كام يوم وبعدها يظهر التحليل."));
            } else {
                float avg = sum / n;
                String trend = "";
                // The trend is added only when last week has entries. For example, this week's 4,
                // 5 and 3 average 4.0, against last week's 3.5, which gives the "higher" wording.
                if (lastN > 0) {
                    float lastAvg = lastSum / lastN;
                    trend = avg > lastAvg ? " — أعلى من الأسبوع اللي فات"
                            : avg < lastAvg ? " — أقل من الأسبوع اللي فات"
                            : " — زي الأسبوع اللي فات";
                }
                out.addView(Ui.body(act, "متوسط مزاجك الأسبوع ده " + round(avg) + " من ٥" + trend + "."));
                String pick;
                // Picks the sentence by which tags were found, so a week without tagged entries
                // still gets a line.
                if (best.length() > 0 && worst.length() > 0)
                    pick = "أكتر حاجة رفعت مزاجك: " + best + ". وأكتر حاجة نزّلته: " + worst + ".";
                else if (worst.length() > 0) pick = "أكتر حاجة نزّلت مزاجك: " + worst + ".";
                else if (best.length() > 0) pick = "أكتر حاجة رفعت مزاجك: " + best + ".";
                else pick = "لسه مفيش وسوم على الأيام، فمش باين إيه اللي رفع أو نزّل.";
                out.addView(Ui.body(act, pick));
                // The streak comes from the store and is not limited to this week's window.
                out.addView(Ui.small(act, "عدد التسجيلات: " + Ui.num(n)
                        + " · أيام متتالية: " + Ui.num(act.store.streak())));
            }
            root.addView(out);
            root.addView(Ui.small(act, "الأرقام دي من اللي انت سجلته بنفسك، ومش قياس ولا تشخيص."));
            return Ui.scroll(act, root);
        }
    }

    /* Sleep log: hours slept per night, listed side by side with the day's mood */
    public static class SleepLog extends Screen {
        private final MainActivity act;
        public SleepLog(MainActivity act) { this.act = act; }

        @Override public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                @Override public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "مذكرة النوم"));
            root.addView(Ui.small(act, "سجل نمت كام ساعة، وشوف علاقته بمزاجك. التطبيق بيحسب وبيعرض، ومبيشخصش."));

            LinearLayout pick = Ui.card(act);
            pick.addView(Ui.section(act, "نمت كام ساعة امبارح؟"));
            LinearLayout row = Ui.hbox(act);
            // Chip 9 stands for nine or more hours; every chip stores its plain number as the note
            // text.
            int[] hours = {4, 5, 6, 7, 8, 9};
            for (int i = 0; i < hours.length; i++) {
                final int h = hours[i];
                TextView c = Ui.chip(act, h == 9 ? "٩+" : Ui.num(h), Ui.SOFT, Ui.PRIMARY_D, false);
                c.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Each tap adds a new note rather than replacing the old one; hoursOn
                        // later reads the newest one for the day.
                        act.store.addNote("sleep", String.valueOf(h));
                        act.refresh();
                    }
                });
                row.addView(c, Ui.weight(1));
            }
            pick.addView(row);
            root.addView(pick);

            JSONArray notes = act.store.notes("sleep");
            JSONArray moods2 = act.store.moods();
            LinearLayout week = Ui.card(act);
            week.addView(Ui.section(act, "آخر ٧ أيام"));
            float shortSum = 0, longSum = 0; int shortN = 0, longN = 0;
            // Runs from six days ago to today, so rows are listed oldest first. Each day is placed
            // in a bucket by its hours and mood.
            for (int i = 6; i >= 0; i--) {
                long day = Store.startOfDay(System.currentTimeMillis()) - i * 86400000L;
                int h = hoursOn(notes, day);
                int m = moodOn(moods2, day);
                if (h > 0 && m > 0) {
                    // Nights under 7 hours count as short and 7 or more as long. A night with
                    // hours but no mood for that day is left out of both sums and counts.
                    if (h < 7) { shortSum += m > 0 ? m : 0; shortN++; }
                    else { longSum += m > 0 ? m : 0; longN++; }
                }
                String line = dayName(i) + ": " + (h > 0 ? Ui.num(h) + " ساعات" : "مفيش تسجيل");
                // m - 1 maps moods 1..5 to labels 0..4.
                if (m > 0) line += " · المزاج " + Content.MOOD_LABELS[m - 1];
                TextView t = Ui.body(act, line);
                t.setPadding(0, Ui.dp(act, 3), 0, 0);
                week.addView(t);
            }
            // The comparison needs at least one short night and one long night that both have a
            // mood. The long-night sentence shows only when that mean is strictly higher;
            // otherwise the neutral sentence shows, even if short nights averaged higher. For
            // example, short nights with 3 and 2 give 2.5 and a long night with 4 gives 4, so the
            // first sentence is shown.
            if (shortN > 0 && longN > 0) {
                float a = shortSum / shortN;
                float b = longSum / longN;
                week.addView(Ui.small(act, b > a
                        ? "الليالي اللي نمت فيها ٧ ساعات أو أكتر كان مزاجك أعلى."
                        : "مفيش فرق واضح بين الليالي القصيرة والطويلة عندك لحد دلوقتي."));
            } else {
                week.addView(Ui.small(act, "سجل كام يوم كمان، وبعدها يظهر الفرق."));
            }
            root.addView(week);
            return Ui.scroll(act, root);
        }

        /**
         * Today is labelled by a word. Other days index the abbreviations by Calendar.DAY_OF_WEEK,
         * which runs from 1 for Sunday to 7 for Saturday.
         */
        private String dayName(int daysAgo) {
            String[] names = {"ح", "ن", "ث", "ر", "خ", "ج", "س"};
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, -daysAgo);
            return daysAgo == 0 ? "النهاردة" : names[c.get(Calendar.DAY_OF_WEEK) - 1];
        }

        /**
         * Scans from the last stored note back, so the newest entry for the day wins. Text that is
         * not a number returns 0 at once, and the day is then treated as unrecorded.
         */
        private int hoursOn(JSONArray list, long day) {
            for (int i = list.length() - 1; i >= 0; i--) {
                JSONObject o = list.optJSONObject(i);
                if (o == null) continue;
                if (Store.startOfDay(o.optLong("ts", 0)) != day) continue;
                try { return Integer.parseInt(o.optString("t", "0")); } catch (Exception e) { return 0; }
            }
            return 0;
        }

        /**
         * Scans forward and overwrites on each match, so the last stored mood for the day wins. An
         * entry without v keeps the earlier value, and the result is 0 when the day has no entry.
         */
        private int moodOn(JSONArray moods, long day) {
            int last = 0;
            for (int i = 0; i < moods.length(); i++) {
                JSONObject o = moods.optJSONObject(i);
                if (o == null) continue;
                if (Store.startOfDay(o.optLong("t", 0)) == day) last = o.optInt("v", last);
            }
            return last;
        }
    }
}
