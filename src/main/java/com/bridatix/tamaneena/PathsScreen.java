/*
 * Shows either a list of every entry in Sleep.PATHS or the numbered steps of one entry, chosen by
 * idx. Tapping a list card opens a new PathsScreen for that index through act.open, and the back
 * bar on both views calls act.goBack. All views come from the Ui helpers and are wrapped in a
 * scroll view.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * شاشة المسارات: قائمة بالمسارات، ولما تختار واحد بتفتح خطواته.
 */
public class PathsScreen extends Screen {
    private final MainActivity act;
    /**
     * -1 selects the list; any value of 0 or more is used directly as an index into Sleep.PATHS by
     * detail(), so it must be in range.
     */
    private final int idx;                  // -1 = القائمة

    public PathsScreen(MainActivity act) { this(act, -1); }

    public PathsScreen(MainActivity act, int idx) {
        this.act = act;
        this.idx = idx;
    }

    @Override
    public View build() {
        // Every non-negative index goes to the detail view, so the list-building code below runs
        // only for the -1 case.
        if (idx >= 0) return detail();
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "مسارات",
                new View.OnClickListener() {
                    @Override public void onClick(View v) { act.goBack(); }
                }));
        root.addView(Ui.title(act, "مسارات"));
        root.addView(Ui.small(act, "حاجات بتحصل لناس كتير هنا. كل مسار فيه كلام عملي من غير تشخيص ومن غير وعظ."));
        for (int i = 0; i < Sleep.PATHS.length; i++) {
            LinearLayout c = Ui.card(act);
            c.addView(Ui.text(act, Sleep.PATHS[i].title, 17,
                    Ui.TEXT, true));
            TextView s = Ui.small(act, Sleep.PATHS[i].sub);
            s.setPadding(0, Ui.dp(act, 6), 0, 0);
            c.addView(s);
            c.setClickable(true);
            // A final copy of the loop index lets each listener open its own entry; for example,
            // the third card opens PathsScreen(act, 2).
            final int k = i;
            c.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    act.open(new PathsScreen(act, k));
                }
            });
            root.addView(c);
        }
        root.addView(Ui.small(act, "لو حسيت إنك في خطر أو مش قادر تكمل، صفحة الطوارئ فيها أرقام شغالة ٢٤ ساعة."));
        return Ui.scroll(act, root);
    }

    private View detail() {
        Sleep.Path p = Sleep.PATHS[idx];
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "مسارات",
                new View.OnClickListener() {
                    @Override public void onClick(View v) { act.goBack(); }
                }));
        root.addView(Ui.title(act, p.title));
        root.addView(Ui.small(act, p.sub));
        for (int i = 0; i < p.steps.length; i++) {
            LinearLayout c = Ui.card(act);
            // Steps are shown numbered from 1 through Ui.num(i + 1), so the first step shows
            // Ui.num(1).
            c.addView(Ui.text(act, Ui.num(i + 1), 13,
                    Ui.PRIMARY_D, true));
            TextView g = Ui.body(act, p.steps[i]);
            g.setLineSpacing(Ui.dp(act, 5), 1f);
            g.setPadding(0, Ui.dp(act, 6), 0, 0);
            c.addView(g);
            root.addView(c);
        }
        root.addView(Ui.small(act, "ده كلام مساعدة ذاتية، مش تشخيص ومش بديل عن دكتور."));
        return Ui.scroll(act, root);
    }
}
