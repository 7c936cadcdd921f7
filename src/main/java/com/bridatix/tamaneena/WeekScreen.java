/*
 * Builds the scrollable screen for one course week: a back bar that calls act.goBack(), the week
 * title and intro, then one tappable card per lesson that opens a LessonScreen for it. Lessons
 * whose id is in the store's done set get an outlined card background and a check mark beside the
 * title.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

public class WeekScreen extends Screen {
    private final MainActivity act;
    private final Content.Week week;

    public WeekScreen(MainActivity act, Content.Week week) {
        this.act = act;
        this.week = week;
    }

    @Override
    public View build() {
        LinearLayout col = Ui.vbox(act);
        col.addView(Ui.backBar(act, "الكورس", new View.OnClickListener() {
            @Override public void onClick(View v) { act.goBack(); }
        }));
        col.addView(Ui.title(act, "الأسبوع " + Ui.num(week.n) + ": " + week.title));
        TextView intro = Ui.body(act, week.intro);
        intro.setPadding(0, Ui.dp(act, 6), 0, Ui.dp(act, 14));
        col.addView(intro);

        // The set is read once per build, so check marks only change when the screen is built
        // again.
        final Set<String> done = act.store.done();
        for (final Content.Lesson l : week.lessons) {
            boolean isDone = done.contains(l.id);
            LinearLayout card = Ui.card(act);
            if (isDone) {
                card.setBackground(Ui.roundStroke(Ui.CARD, 0xffbfe3d5, 18, 2, act));
            }
            LinearLayout row = Ui.hbox(act);
            TextView lt = Ui.text(act, l.title, 16, Ui.TEXT, true);
            row.addView(lt, Ui.weight(1));
            if (isDone) row.addView(Ui.text(act, "✓", 16, 0xff3fa98a, true));
            card.addView(row);
            card.setClickable(true);
            card.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { act.open(new LessonScreen(act, l)); }
            });
            col.addView(card);
        }
        return Ui.scroll(act, col);
    }
}
