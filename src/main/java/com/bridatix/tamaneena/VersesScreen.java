/*
 * Builds a scrollable screen: a back bar and heading, then one card per entry in Faith.STATES,
 * each holding the texts from the Faith.ITEMS group at the same index, every text followed by its
 * source in small type.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * الآيات والأذكار — كل نص معاه مصدره، مقسّمة حسب الحال.
 * مفيش تفسير ولا فتوى. لو حد محتاج حكم شرعي يسأل حد من أهل العلم.
 */
public class VersesScreen extends Screen {
    private final MainActivity act;
    public VersesScreen(MainActivity a) { act = a; }

    @Override public View build() {
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "آيات وأذكار", new View.OnClickListener() { public void onClick(View v) { act.goBack(); } }));
        root.addView(Ui.title(act, "آيات وأذكار"));
        root.addView(Ui.small(act, "اختار حالك. النص زي ما هو، ومكتوب مصدره. التطبيق مش بيفسّر ومش بيفتي."));

        // STATES and ITEMS are paired by index g, so ITEMS needs at least as many groups as
        // STATES.
        for (int g = 0; g < Faith.STATES.length; g++) {
            LinearLayout card = Ui.card(act);
            card.addView(Ui.section(act, Faith.STATES[g]));
            // كل عنصر: النص|المصدر
            for (String it : Faith.ITEMS[g]) {
                // split takes a regex, so the pipe is escaped; "A|B" gives ["A","B"], while an
                // item without a pipe gives one part and an empty source line.
                String[] parts = it.split("\\|");
                TextView bait = Ui.text(act, parts[0], 17, Ui.TEXT, false);
                bait.setLineSpacing(Ui.dp(act, 6), 1f);
                bait.setPadding(0, Ui.dp(act, 10), 0, 0);
                card.addView(bait);
                card.addView(Ui.small(act, parts.length > 1 ? parts[1] : ""));
            }
            root.addView(card);
        }
        root.addView(Ui.small(act, "لو محتاج حكم شرعي في حاجة، اسأل حد من أهل العلم. ولو حسيت إنك في خطر، صفحة الطوارئ فيها أرقام شغالة ٢٤ ساعة."));
        return Ui.scroll(act, root);
    }
    /**
     * Returns the text before the first '|', or the whole string when there is none.
     */
    private static String parts0(String s) { int i = s.indexOf('|'); return i >= 0 ? s.substring(0, i) : s; }
}
