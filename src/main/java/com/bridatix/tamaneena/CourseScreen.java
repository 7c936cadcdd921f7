/*
 * Builds the course overview: it counts how many of the course's lessons appear in the store's
 * done set, shows a total-progress card with a text bar, a highlighted card for the first
 * unfinished lesson, and one tappable card per week with that week's own done count. Tapping the
 * next-lesson card or its button opens a LessonScreen, and tapping a week card opens a WeekScreen.
 * All counts are recomputed on every build call, and the column is wrapped in a scroll view.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

/**
 * شاشة الكورس — الأسابيع مع التقدم، والدرس الجاي لو فيه.
 */
public class CourseScreen extends Screen {
    private final MainActivity act;

    public CourseScreen(MainActivity act) { this.act = act; }

    @Override public View build() {
        LinearLayout v = Ui.vbox(act);
        v.addView(Ui.backBar(act, "الكورس", new View.OnClickListener() {
            @Override public void onClick(View x) { act.goBack(); }
        }));
        v.addView(Ui.title(act, "كورس ١٢ أسبوع"));
        TextView intro = Ui.small(act, "درس صغير كل يوم، ٤ دروس في الأسبوع. مش لازم تخلصه بسرعة، المهم التكرار.");
        intro.setPadding(0, Ui.dp(act, 4), 0, Ui.dp(act, 12));
        v.addView(intro);

        List<Content.Week> weeks = Content.course(act);
        Set<String> done = act.store.done();
        // A lesson counts as finished only when its id is in the done set; ids in the set that
        // match no course lesson add nothing to fin.
        int total = 0; for (Content.Week w : weeks) total += w.lessons.size();
        int fin = 0; for (Content.Week w : weeks) for (Content.Lesson l : w.lessons) if (done.contains(l.id)) fin++;

        // تقدم إجمالي
        LinearLayout rp = Ui.card(act);
        rp.addView(Ui.section(act, "تقدمك"));
        rp.addView(Ui.body(act, Ui.num(fin) + " درس من " + Ui.num(total)));
        // The zero check avoids dividing by zero when there are no lessons. Integer division
        // rounds down, so 7 of 48 gives 700 / 48 = 14 percent.
        TextView bar = Ui.text(act, progressBar(total == 0 ? 0 : (fin * 100 / total)), 13, Ui.PRIMARY_D, true);
        bar.setPadding(0, Ui.dp(act, 8), 0, 0);
        rp.addView(bar);
        v.addView(rp);

        // الدرس الجاي
        final Content.Lesson next = nextLesson(weeks, done);
        // next is null when every lesson is done or the course has no weeks, and then the card is
        // left out.
        if (next != null) {
            LinearLayout nx = Ui.card(act);
            nx.setBackground(Ui.round(Ui.PRIMARY, 18, act));
            nx.addView(Ui.text(act, "الدرس الجاي", 13, 0xFF0B2623, false));
            nx.addView(Ui.text(act, next.title, 18, 0xFF0B2623, true));
            TextView go = Ui.button(act, "افتح الدرس", 0x33000000, 0xFF0B2623);
            nx.addView(go);
            View.OnClickListener o = new View.OnClickListener() {
                @Override public void onClick(View x) { act.open(new LessonScreen(act, next)); }
            };
            // The button and the whole card share one listener, so a tap anywhere on the card
            // opens the same lesson.
            go.setOnClickListener(o); nx.setClickable(true); nx.setOnClickListener(o);
            v.addView(nx);
        }

        if (weeks.isEmpty()) {
            v.addView(Ui.body(act, "محتوى الكورس مش محمّل. جرب تقفل التطبيق وتفتحه تاني."));
        }

        // خريطة الأسابيع
        for (final Content.Week w : weeks) {
            int wd = 0; for (Content.Lesson l : w.lessons) if (done.contains(l.id)) wd++;
            LinearLayout c = Ui.card(act);
            LinearLayout hr = Ui.hbox(act);
            hr.addView(Ui.text(act, "الأسبوع " + Ui.num(w.n) + " · " + w.title, 16, Ui.TEXT, true),
                    Ui.weight(1));
            hr.addView(Ui.text(act, Ui.num(wd) + "/" + Ui.num(w.lessons.size()), 13,
                    wd == w.lessons.size() ? 0xFF3FA98A : Ui.MUTED, true));
            c.addView(hr);
            TextView s = Ui.small(act, w.intro);
            s.setPadding(0, Ui.dp(act, 6), 0, 0);
            c.addView(s);
            c.setClickable(true);
            c.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View x) { act.open(new WeekScreen(act, w)); }
            });
            v.addView(c);
        }
        return Ui.scroll(act, v);
    }

    /** يولّد شريط تقدم نصي. */
    private String progressBar(int pct) {
        // Each of the 20 blocks stands for 5 percent. For example, 14 percent gives fill 2, so 2
        // filled blocks and 18 empty ones.
        int fill = pct / 5;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append(i < fill ? "█" : "░");
        return sb.toString() + "  " + Ui.num(pct) + "٪";
    }

    /** أول درس لسه مش مكتمل. */
    static Content.Lesson nextLesson(List<Content.Week> weeks, Set<String> done) {
        // Weeks are walked in list order and lessons in order, so the first lesson not in done is
        // returned even if later lessons are already finished.
        for (Content.Week w : weeks)
            for (Content.Lesson l : w.lessons)
                if (!done.contains(l.id)) return l;
        return null;
    }
}
