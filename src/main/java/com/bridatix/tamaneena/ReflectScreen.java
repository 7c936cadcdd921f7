package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * شاشة التأمل: قائمة بالتأملات، ولما تختار واحد بتفتح خطواته.
 */
public class ReflectScreen extends Screen {
    /**
     * A value of -1 means the list; any value of zero or more is read as an index into
     * Sleep.REFLECTIONS and must be below its length.
     */
    private final MainActivity act;
    private final int idx;                  // -1 = القائمة

    public ReflectScreen(MainActivity act) { this(act, -1); }

    public ReflectScreen(MainActivity act, int idx) {
        this.act = act;
        this.idx = idx;
    }

    @Override
    public View build() {
        // The same class draws both screens: a non-negative index shows that meditation's steps
        // instead of the list.
        if (idx >= 0) return detail();
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "رجوع",
                new View.OnClickListener() {
                    @Override public void onClick(View v) { act.goBack(); }
                }));
        root.addView(Ui.title(act, "تأمل موجّه"));
        root.addView(Ui.small(act, "تأملات قصيرة، كل واحد كام خطوة. اختار واحد، واقعد في مكان هادي، وامشي معاه على مهلك."));
        for (int i = 0; i < Sleep.REFLECTIONS.length; i++) {
            String[] r = Sleep.REFLECTIONS[i];
            LinearLayout c = Ui.card(act);
            c.addView(Ui.text(act, r[0], 17,
                    Ui.TEXT, true));
            // Index 0 is the heading, so a row of n strings has n - 1 steps.
            TextView s = Ui.small(act, Ui.num(r.length - 1) + " خطوات");
            s.setPadding(0, Ui.dp(act, 6), 0, 0);
            c.addView(s);
            c.setClickable(true);
            // Each listener captures its own copy of the loop index, so the card opens the
            // meditation at its own position.
            final int k = i;
            c.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The detail view opens as a new screen, so goBack from it leaves the list
                    // underneath.
                    act.open(new ReflectScreen(act, k));
                }
            });
            root.addView(c);
        }
        return Ui.scroll(act, root);
    }

    private View detail() {
        String[] r = Sleep.REFLECTIONS[idx];
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "تأمل موجّه",
                new View.OnClickListener() {
                    @Override public void onClick(View v) { act.goBack(); }
                }));
        root.addView(Ui.title(act, r[0]));
        root.addView(Ui.small(act, "خد وقتك في كل خطوة، ومفيش طريقة غلط."));
        // Steps start at index 1, after the heading.
        for (int i = 1; i < r.length; i++) {
            LinearLayout c = Ui.card(act);
            c.addView(Ui.text(act, Ui.num(i), 13,
                    Ui.PRIMARY_D, true));
            TextView g = Ui.body(act, r[i]);
            g.setLineSpacing(Ui.dp(act, 5), 1f);
            g.setPadding(0, Ui.dp(act, 6), 0, 0);
            c.addView(g);
            root.addView(c);
        }
        root.addView(Ui.small(act, "ده كلام مساعدة ذاتية، مش تشخيص ومش بديل عن دكتور."));
        return Ui.scroll(act, root);
    }
}
