/*
 * Builds the mood-logging screen as a new scrolling view tree on each build() call. It has a main
 * 1–5 mood scale, three optional 1–5 rows, toggle tags, a note field, a save button, a seven-day
 * chart with averages, and up to six recent entries. Choices are held in fields (selected, extra,
 * tags, message) rather than in the views, so they outlive the views when build() runs again. The
 * paint helpers then recolour the new chips from that state. Saving needs a main score, writes
 * through act.store.addMood, refreshes both widgets and clears the note.
 */
package com.bridatix.tamaneena;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** شاشة المزاج: ميزان الشعور ١-٥ + صف ثانٍ إختياري (النوم/الطاقة/التوتر) +
 *  علامات "إيه اللي كان في يومك؟" + رسم آخر ٧ أيام وآخر التسجيلات. */
public class MoodScreen extends Screen {
    private final MainActivity act;
    /**
     * Main mood level; 0 means nothing is chosen and save will not record, while a chip click sets
     * it to 1–5.
     */
    private int selected = 0;
    private EditText note;
    /**
     * Status text that every build adds under the save button while it is non-empty; the save
     * handler sets it before calling act.refresh().
     */
    private String message = "";
    /**
     * Refilled on every build so that paint() colours the chips currently on screen.
     */
    private final TextView[] chips = new TextView[5];

    private final int[] extra = new int[3];                         // 0=النوم 1=الطاقة 2=التوتر (٠ = مفيش)
    private final TextView[][] extraChips = new TextView[3][5];

    /**
     * A HashSet, so the order in which tags are joined at save time is not tied to TAGS_LIST
     * order.
     */
    private final Set<String> tags = new HashSet<>();
    private final TextView[] tagChips = new TextView[Store.TAGS_LIST.length];

    public MoodScreen(final MainActivity act) {
        super();
        this.act = act;
    }

    private View.OnClickListener back() {
        return new View.OnClickListener() { public void onClick(View v) { act.goBack(); } };
    }

    @Override
    public View build() {
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "المفكرة", back()));
        root.addView(Ui.title(act, "إزاي حاسس دلوقتي؟"));
        TextView sub = Ui.small(act, "مش لازم تكون دقيق. أقرب كلمة كفاية.");
        sub.setPadding(0, Ui.dp(act, 4), 0, Ui.dp(act, 12));
        root.addView(sub);

        // ميزان الشعور (الصف الأساسي)
        LinearLayout row = Ui.hbox(act);
        for (int i = 0; i < 5; i++) {
            // Chips show 1–5 while the array index runs 0–4; level is final so the click listener
            // can capture it.
            final int level = i + 1;
            LinearLayout cell = Ui.vbox(act); cell.setGravity(Gravity.CENTER);
            TextView chip = new TextView(act); chip.setText(Ui.num(level));
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17); chip.setTypeface(Typeface.DEFAULT_BOLD);
            chip.setTextColor(Color.WHITE); chip.setGravity(Gravity.CENTER); chips[i] = chip;
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(Ui.dp(act, 52), Ui.dp(act, 52));
            cp.bottomMargin = Ui.dp(act, 6);
            cell.addView(chip, cp);
            TextView lab = Ui.text(act, Content.MOOD_LABELS[i], 11.5f, Ui.MUTED, false);
            lab.setGravity(Gravity.CENTER); cell.addView(lab);
            cell.setClickable(true);
            // A click only stores the level and recolours all five chips; the view tree is not
            // rebuilt.
            cell.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { selected = level; paint(); } });
            row.addView(cell, Ui.weight(1));
        }
        // paint() runs after the chips exist, so on a rebuild the earlier selection is highlighted
        // again.
        root.addView(row); paint();

        // صف ثانٍ إختياري (النوم/الطاقة/التوتر) — ٠ = متسجلش
        root.addView(ratingRow("النوم", 0));
        root.addView(ratingRow("الطاقة", 1));
        root.addView(ratingRow("التوتر", 2));
        // Restores the highlight of any sleep/energy/stress value chosen before this build.
        paintExtra(0); paintExtra(1); paintExtra(2);

        // إيه اللي كان في يومك؟ (علامات)
        LinearLayout rep = Ui.card(act);
        rep.addView(Ui.section(act, "إيه اللي كان في يومك؟"));
        rep.addView(Ui.small(act, "دوس على اللي ينفع. ده اللي بيوريك بعدين إيه أكتر حاجة بتنزّل مزاجك."));
        LinearLayout tagRow = Ui.hbox(act);
        for (int i = 0; i < Store.TAGS_LIST.length; i++) {
            final String tag = Store.TAGS_LIST[i];
            tagChips[i] = Ui.chip(act, tag, Ui.SOFT, Ui.PRIMARY_D, false);
            tagChips[i].setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // A second tap on the same tag removes it, so each chip acts as an on/off toggle.
                if (tags.contains(tag)) tags.remove(tag); else tags.add(tag); paintTags(); } });
            tagRow.addView(tagChips[i], Ui.weight(1));
        }
        rep.addView(tagRow); root.addView(rep); paintTags();

        // Reads the text from the previous EditText before replacing it, so typed text survives a
        // rebuild; on the first build note is null and this gives "".
        String kept = note == null ? "" : note.getText().toString();
        note = Ui.edit(act, "تحب تكتب حاجة؟ (اختياري)", 2);
        note.setText(kept);
        root.addView(note);
        TextView save = Ui.primary(act, "سجّل");
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selected == 0) { message = "اختار درجة من ١ لـ٥ الأول."; }
                else {
                    StringBuilder sb = new StringBuilder();
                    // Joins the tags with an Arabic comma, e.g. two tags a and b become "a،b";
                    // with no tags the stored string is empty.
                    for (String t : tags) { if (sb.length() > 0) sb.append("،"); sb.append(t); }
                    act.store.addMood(selected, note.getText().toString().trim(),
                            extra[0], extra[1], extra[2], sb.toString());
                    Widget.refresh(act); B39.WidgetMood.refresh(act);      // يحدّث الويدجتين
                    note.setText("");
                    message = "اتسجل. شكرًا إنك وقفت لحظة لنفسك.";
                }
                // Runs on both branches, so the warning or the thank-you message is shown after
                // the rebuild.
                act.refresh();
            } });
        root.addView(save);
        if (message.length() > 0) {
            TextView msg = Ui.text(act, message, 14, Ui.PRIMARY_D, true);
            msg.setPadding(0, Ui.dp(act, 10), 0, Ui.dp(act, 4)); root.addView(msg);
        }

        // الرسم: آخر ٧ أيام
        LinearLayout weekCard = Ui.card(act);
        weekCard.addView(Ui.section(act, "آخر ٧ أيام"));
        ChartView chart = new ChartView(act);
        float[] wk = act.store.weekMood();
        String[] days = new String[7];
        Calendar cal = Calendar.getInstance();
        // Starts six days back so the seven labels end with today; if today is Wednesday, the
        // first label is Thursday.
        cal.add(Calendar.DAY_OF_YEAR, -6);
        String[] names = {"ح", "ن", "ث", "ر", "خ", "ج", "س"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes names,
        // which starts with Sunday.
        for (int i = 0; i < 7; i++) { days[i] = names[cal.get(Calendar.DAY_OF_WEEK) - 1]; cal.add(Calendar.DAY_OF_YEAR, 1); }
        chart.setData(wk, days);
        weekCard.addView(chart);

        float sum = 0; int n = 0;
        // Zero days count as days without entries, so the average covers only logged days;
        // {0,4,0,2,0,0,3} gives 9/3 = 3.0 over 3 days.
        for (float v : wk) if (v > 0) { sum += v; n++; }
        String summary = (n == 0) ? "لسه مفيش تسجيلات. ابدأ النهاردة، وسجل كل يوم مرة على الأقل."
                : "متوسط الأسبوع: " + Ui.num1(sum / n) + " من ٥ · أيام فيها تسجيل: " + Ui.num(n);
        TextView sm = Ui.body(act, summary);
        sm.setPadding(0, Ui.dp(act, 6), 0, 0); weekCard.addView(sm);
        float aSl = act.store.weekAvg("sl"), aEn = act.store.weekAvg("en"), aAx = act.store.weekAvg("ax");
        // The extra line appears only when at least one weekly average is positive; one() shows a
        // dash for the others.
        if (aSl > 0 || aEn > 0 || aAx > 0) {
            TextView ex = Ui.small(act, "متوسط الأسبوع: نوم " + one(aSl) + " · طاقة " + one(aEn) + " · توتر " + one(aAx));
            ex.setPadding(0, Ui.dp(act, 8), 0, 0); weekCard.addView(ex);
        }
        root.addView(weekCard);

        // آخر تسجيلات
        JSONArray moods = act.store.moods();
        if (moods.length() > 0) {
            LinearLayout recent = Ui.card(act);
            recent.addView(Ui.section(act, "آخر تسجيلاتك"));
            SimpleDateFormat fmt = new SimpleDateFormat("d MMM · h:mm a", new Locale("ar"));
            // The loop walks back from the last array entry, the newest, and shows at most six;
            // with four entries from is 0 and all four appear.
            int from = Math.max(0, moods.length() - 6);
            for (int i = moods.length() - 1; i >= from; i--) {
                // Entries that are not JSON objects are skipped and do not shrink the six-entry
                // window.
                JSONObject o = moods.optJSONObject(i); if (o == null) continue;
                int v = o.optInt("v", 3); String n2 = o.optString("n", "");
                int sl = o.optInt("sl", 0), en = o.optInt("en", 0), ax = o.optInt("ax", 0);
                StringBuilder line = new StringBuilder();
                line.append(fmt.format(new Date(o.optLong("t", 0)))).append(" — ")
                        .append(Content.MOOD_LABELS[Math.max(0, Math.min(4, v - 1))]);
                if (sl > 0) line.append(" · نوم ").append(Ui.num(sl));
                if (en > 0) line.append(" · طاقة ").append(Ui.num(en));
                if (ax > 0) line.append(" · توتر ").append(Ui.num(ax));
                TextView tv = Ui.text(act, line.toString(), 14, Ui.TEXT, false);
                tv.setPadding(0, Ui.dp(act, 7), 0, 0); recent.addView(tv);
                if (n2.length() > 0) { TextView nt = Ui.small(act, n2); nt.setPadding(0, Ui.dp(act, 2), 0, 0); recent.addView(nt); }
            }
            root.addView(recent);
        }

        LinearLayout tip = Ui.card(act);
        tip.setBackground(Ui.roundStroke(Ui.CARD, Ui.LINE, 18, 1, act));
        tip.addView(Ui.small(act, "نصيحة: سجل مرتين في اليوم، الصبح وقبل النوم. بعد أسبوع هتشوف نمط واضح، وتعرف إيه اللي بيرفع مزاجك وإيه اللي بينزله."));
        root.addView(tip);
        return Ui.scroll(act, root);
    }

    /**
     * Non-positive averages, meaning no data, are shown as a dash instead of a number.
     */
    private String one(float v) { return v <= 0 ? "—" : Ui.num1(v); }

    private void paintTags() {
        for (int i = 0; i < Store.TAGS_LIST.length; i++) {
            boolean on = tags.contains(Store.TAGS_LIST[i]);
            tagChips[i].setBackground(on ? Ui.round(Ui.PRIMARY, 12, act)
                    : Ui.roundStroke(Ui.CARD, Ui.LINE, 12, 1, act));
            // Selected tags get a filled PRIMARY background with dark text; the others get an
            // outlined card background.
            tagChips[i].setTextColor(on ? 0xFF0B2623 : Ui.PRIMARY_D);
        }
    }

    /** صف تقييم إختياري ١-٥ باسم بالعربي. ٠ = متسجلش. */
    private LinearLayout ratingRow(String name, final int idx) {
        // Row index idx ties this row's chips to extra[idx] and extraChips[idx]; 0 is sleep, 1
        // energy and 2 stress.
        LinearLayout card = Ui.vbox(act);
        card.setPadding(0, Ui.dp(act, 10), 0, 0);
        card.addView(Ui.text(act, name, 13.5f, Ui.MUTED, true));
        LinearLayout line = Ui.hbox(act);
        line.setPadding(0, Ui.dp(act, 6), 0, 0);
        for (int i = 0; i < 5; i++) {
            final int val = i + 1;
            TextView chip = new TextView(act); chip.setText(Ui.num(val));
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); chip.setGravity(Gravity.CENTER);
            chip.setTextColor(Ui.PRIMARY_D);
            chip.setBackground(Ui.roundStroke(Ui.SOFT, Ui.LINE, 10, 1, act));
            // Zero width with weight 1 lets the five chips share the row width equally.
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(0, Ui.dp(act, 38), 1);
            cp.setMarginEnd(Ui.dp(act, 6)); chip.setLayoutParams(cp);
            chip.setClickable(true); extraChips[idx][i] = chip;
            // A tap stores val for this row only and repaints just that row.
            chip.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { extra[idx] = val; paintExtra(idx); } });
            line.addView(chip);
        }
        card.addView(line); return card;
    }

    private void paintExtra(int idx) {
        for (int i = 0; i < 5; i++) {
            // The null check lets paintExtra run even before a row has been built.
            TextView t = extraChips[idx][i]; if (t == null) continue;
            // The chip whose number equals the stored value is filled; a stored 0 leaves all five
            // outlined.
            if (extra[idx] == i + 1) { t.setBackground(Ui.round(Ui.PRIMARY, 10, act)); t.setTextColor(0xFF0B2623); }
            else { t.setBackground(Ui.roundStroke(Ui.SOFT, Ui.LINE, 10, 1, act)); t.setTextColor(Ui.PRIMARY_D); }
        }
    }

    private void paint() {
        for (int i = 0; i < 5; i++) {
            // Skips chips that are not built yet, so paint() is harmless before the scale row
            // exists.
            if (chips[i] == null) continue;
            int c = Content.MOOD_COLORS[i];
            // Each chip keeps its level colour from MOOD_COLORS; the selected one also gets a
            // thicker PRIMARY_D outline.
            if (selected == i + 1) chips[i].setBackground(Ui.roundStroke(c, Ui.PRIMARY_D, 26, 3, act));
            else chips[i].setBackground(Ui.round(c, 26, act));
        }
    }
}
