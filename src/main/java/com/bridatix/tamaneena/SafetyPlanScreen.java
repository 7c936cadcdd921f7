/*
 * Builds the safety-plan page as a scrolling column: one card per plan entry, each with a text
 * field prefilled from the activity's store, followed by three buttons. Save writes every field
 * back under its key. The show button reads the stored entries rather than the fields, so only
 * saved text appears in its dialog. The last button opens the crisis page. KEYS, TITLES and HINTS
 * are read by the same index, so the three arrays must keep the same length and order.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Safety plan: filled out on a calm day, kept on the phone to be read on a hard one. */
public class SafetyPlanScreen extends Screen {
    private final MainActivity act;
    public SafetyPlanScreen(MainActivity a) { act = a; }

    /**
     * Store keys for the plan entries; their count sets how many cards are built and how many
     * entries are saved.
     */
    private static final String[] KEYS = {"signs", "people", "numbers", "calm", "place"};
    private static final String[] TITLES = {"علاماتي", "٣ ناس أتكلم معاهم", "أرقام مهمة", "حاجات تهديني", "مكان أروحه"};
    private static final String[] HINTS = {
            "إزاي بتعرف إن الدنيا بتتعبك؟ (مش بنام، بقفل على نفسي، بعصب بسرعة)",
            "اسم حد ورقمه: صاحب، أخ، خالتك...",
            "دكتور، خط ساخن، أو رقم الطوارئ اللي بتحبه",
            "حاجات صغيرة بتريحك: دش سخن، مشي، قرآن، قعدة على السطوح",
            "مكان بتحس فيه بالأمان: بيت جدتك، الجامع، قهوة معينة"};

    @Override public View build() {
        LinearLayout g = Ui.vbox(act);
        g.addView(Ui.backBar(act, "خطة أمان", new View.OnClickListener() {
            public void onClick(View v) { act.goBack(); }}));
        g.addView(Ui.title(act, "خطة أمان"));
        g.addView(Ui.small(act, "تكتبها في يوم هادي، وتلاقيها في يوم صعب. بتتخزن على موبايلك بس، ومحدش بيشوفها غيرك."));

        // Kept in an array so the save listener can still read every field after build returns.
        final EditText[] f = new EditText[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            LinearLayout c = Ui.card(act);
            c.addView(Ui.section(act, TITLES[i]));
            f[i] = Ui.edit(act, HINTS[i], 2);
            f[i].setText(act.store.plan(KEYS[i]));
            c.addView(f[i]);
            g.addView(c);
        }

        TextView save = Ui.primary(act, "احفظ الخطة");
        save.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // Each value is trimmed before saving, so a field holding only spaces is stored empty
            // and later skipped by the show button.
            for (int i = 0; i < KEYS.length; i++) act.store.setPlan(KEYS[i], f[i].getText().toString().trim());
            act.toast("اتحفظت. هتلاقيها في «لما تحتاج».");
        }});
        g.addView(save);

        TextView share = Ui.soft(act, "وريني الخطة كاملة");
        share.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < KEYS.length; i++) {
                String s = act.store.plan(KEYS[i]);
                // Empty entries are skipped; each kept one adds its title, a colon and line break,
                // the text, and a blank line.
                if (s.length() != 0) sb.append(TITLES[i]).append(":\n").append(s).append("\n\n");
            }
            // When no entry has been saved, a toast is shown instead of an empty dialog.
            if (sb.length() == 0) { act.toast("الخطة فاضية لسه."); return; }
            new android.app.AlertDialog.Builder(act).setTitle("خطة الأمان بتاعتك")
                    .setMessage(sb.toString().trim()).setPositiveButton("تمام", null).show();
        }});
        g.addView(share);

        TextView c = Ui.soft(act, "افتح صفحة الطوارئ");
        c.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            act.open(new CrisisScreen(act));
        }});
        g.addView(c);
        return Ui.scroll(act, g);
    }
}
