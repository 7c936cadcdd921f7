package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * بيفتكر آخر حالة صعبة اتفهمت من الفضفضة وقد إيه فات عليها وعدد الجلسات،
 * وكل ده متخزن على الموبايل بس. وكمان اختيار نبرة الكلام.
 */
public final class VentMemory {

    private static final String K_NOW = "ph_now";      // حالة آخر جلسة
    private static final String K_COUNT = "ph_count";  // عدد الجلسات
    private static final String K_AT = "ph_at";        // تاريخ آخر جلسة
    private static final String K_HIST = "ph_hist";    // سجل قصير "تاريخ|حالة"

    public static final String[] TALK = {"هادي", "مباشر", "هزار خفيف"};

    private static String today() {
        // Locale.US keeps ASCII digits, so sinceText can parse this value with the same pattern.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** استنتاج حالة من نوع آخر جلسة. */
    public static String stateOf(String kind) {
        // The second element is the exercise code; an empty array means no state can be derived.
        String[] e = DailyChallenge.exerciseFor(kind);   // العنصر التاني هو كود التمرين
        if (e.length == 0) return "";
        String code = e[1];
        if ("breath478".equals(code)) return "قلقان ومتوتر";
        if ("sleepsound".equals(code)) return "مش قادر تنام";
        if ("bodyscan".equals(code)) return "متنرفز";
        if ("relax".equals(code)) return "تعبان ومفيش نفس";
        return "";
    }

    /** زوّد عدد الجلسات وخزّن حالة آخر جلسة. */
    public static void note(Store store, String kind) {
        if (store == null) return;
        // The session count goes up even when no state is recognised; the rest is stored only for
        // known states.
        store.set(K_COUNT, String.valueOf(count(store) + 1));
        String state = stateOf(kind);
        if (state.length() == 0) return;
        store.set(K_NOW, state);
        store.set(K_AT, today());
        // سجل قصير: آخر ٤ سطور والحالة الجديدة
        String hist = store.get(K_HIST, "");
        StringBuilder sb = new StringBuilder();
        if (hist.length() > 0) {
            String[] lines = hist.split("\\n");
            for (int i = Math.max(0, lines.length - 4); i < lines.length; i++) {
                // Empty lines are dropped, so fewer than four older lines may be kept.
                if (lines[i].length() == 0) continue;
                sb.append(lines[i]).append('\n');
            }
        }
        sb.append(today()).append('|').append(state);
        store.set(K_HIST, sb.toString());
    }

    public static int count(Store store) {
        // A missing or non-numeric stored count reads as 0.
        try { return Integer.parseInt(store.get(K_COUNT, "0")); } catch (Exception e) { return 0; }
    }

    public static String lastState(Store store) { return store.get(K_NOW, ""); }

    /** قد إيه فات على آخر جلسة، كنص عربي. */
    public static String since(Store store) {
        String at = store.get(K_AT, "");
        if (at.length() == 0) return "";
        return sinceText(at, today());
    }

    /** قد إيه فات بين يومين، بعدد الأيام. */
    public static String sinceText(String fromDay, String todayDay) {
        if (fromDay == null || fromDay.length() == 0) return "";
        if (todayDay == null || todayDay.length() == 0) return "";
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Strict parsing rejects out-of-range dates, which then return an empty string.
            fmt.setLenient(false);
            long d0 = fmt.parse(fromDay).getTime();
            long d1 = fmt.parse(todayDay).getTime();
            // Rounding absorbs days that are an hour short or long across daylight-saving changes.
            // A three-day gap gives "من 3 أيام".
            long d = Math.round((d1 - d0) / 86_400_000.0);
            // A start day later than today also counts as today.
            if (d <= 0) return "النهاردة";
            if (d == 1) return "من يوم";
            if (d == 2) return "من يومين";
            if (d <= 10) return "من " + d + " أيام";
            return "من فترة";
        } catch (Exception e) {
            return "";
        }
    }

    /** سطر جاهز من الحالة وقد إيه فات وعدد الجلسات. */
    public static String line(Store store) {
        return lineFor(lastState(store), since(store), count(store));
    }

    /** يركب الجملة من بيانات جاهزة: الحالة، وقد إيه فات، وعدد الجلسات. */
    public static String lineFor(String lastState, String since, int count) {
        if (lastState == null || lastState.length() == 0)
            return "لسه ما اتكلمناش. لما تفضفض، هفهم من كلامك من غير ما أسألك.";
        String s = "آخر مرة قلتلي إنك " + lastState;
        if (since != null && since.length() > 0) s += "، وده كان " + since;
        // The session count is mentioned only from the second session on.
        if (count > 1) s += ". قعدت معاك " + count + " مرة";
        return s + ".";
    }

    public static String talk(Store store) { return Profile.pref(store, "talk"); }

    /** بطاقة الفترة الصعبة، واختيار النبرة، وزر يفتح الفضفضة. */
    public static View card(final MainActivity act) {
        LinearLayout box = Ui.card(act);
        box.addView(Ui.section(act, "فترتك الصعبة"));
        View aura = Profile.photoView(act);
        if (aura != null) box.addView(aura);
        box.addView(Ui.body(act, line(act.store)));
        box.addView(Ui.small(act,
                "بتتحدّث لوحدها من كلامك في الفضفضة، على موبايلك بس، ومحدش بيشوفها."));

        // اختيار نبرة الكلام
        box.addView(Ui.section(act, "بتحب نتكلم إزاي؟"));
        LinearLayout row = Ui.hbox(act);
        final String cur = talk(act.store);
        for (final String v : TALK) {
            // The chip is drawn as selected when its tone matches the stored "talk" preference.
            TextView c = Ui.chip(act, v, Ui.SOFT, Ui.TEXT, v.equals(cur));
            c.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View x) {
                    Profile.setPref(act.store, "talk", v);
                    // After saving the choice, the Profile.Prefs screen is opened.
                    act.toast("تمام، هكلمك كده."); act.open(new Profile.Prefs(act));
                }
            });
            row.addView(c);
        }
        box.addView(row);

        TextView go = Ui.soft(act, "تعالى نتكلم");
        go.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View x) { act.open(new VentScreen(act)); }
        });
        box.addView(go);
        return box;
    }
}
