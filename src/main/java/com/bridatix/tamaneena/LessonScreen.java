/*
 * Shows one course lesson: its text, an audio button, the daily task, a done marker, and a link to
 * the next lesson in course order. lessonCode turns a lesson's week and id into the audio resource
 * name that Voice looks up. Marking a lesson done writes through act.store.markDone and restyles
 * the button in place, without rebuilding the screen.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LessonScreen extends Screen {
  private final MainActivity act;
  private final Content.Lesson lesson;

  public LessonScreen(MainActivity act, Content.Lesson l) {
    this.act = act; this.lesson = l;
  }

  /* الكود بتاع ملف الصوت (محسوب من رقم الأسبوع والدرس) */
  public static String lessonCode(Content.Lesson l) {
    int week = l.week < 1 ? 1 : l.week;
    String id = l.id == null ? "" : l.id;
    int dayNum = 1;
    int li = id.lastIndexOf('l');
    if (li >= 0) {
      try { dayNum = Integer.parseInt(id.substring(li + 1)); }
      catch (Exception ex) { dayNum = 1; }
    }
    int num = (week - 1) * 4 + dayNum;
    if (num < 1) num = 1;
    if (num > 48) num = 48;
    return "c" + (num < 10 ? "0" + num : String.valueOf(num));
  }

  @Override public View build() {
    LinearLayout v = Ui.vbox(act);
    v.addView(Ui.backBar(act, "الأسبوع " + Ui.num(lesson.week), new View.OnClickListener() {
      public void onClick(View x) { act.goBack(); }
    }));
    v.addView(Ui.title(act, lesson.title));

    LinearLayout c = Ui.card(act);
    c.addView(Ui.body(act, lesson.body));
    v.addView(c);

    final String code = lessonCode(lesson);
    TextView listen = Ui.primary(act, "اسمع الدرس");
    listen.setOnClickListener(new View.OnClickListener() {
      public void onClick(View x) {
        if (Voice.exists(act, code)) Voice.playRaw(act, code);
        else act.toast("الصوت لسه مش متسجل. النص موجود فوق.");
      }
    });
    v.addView(listen);

    LinearLayout tc = Ui.card(act);
    tc.setBackground(Ui.roundStroke(Ui.SOFT, Ui.PRIMARY, 18, 1, act));
    tc.addView(Ui.text(act, "مهمة اليوم", 14, Ui.PRIMARY_D, true));
    TextView tk = Ui.body(act, lesson.task);
    tk.setPadding(0, Ui.dp(act, 6), 0, 0);
    tc.addView(tk);
    v.addView(tc);

    // The listener is attached in both states, so tapping an already-done lesson calls markDone
    // again.
    TextView mark;
    if (act.store.done().contains(lesson.id)) mark = Ui.soft(act, "✓ خلصته");
    else mark = Ui.primary(act, "خلصت الدرس");
    // The anonymous listener needs a final reference to the chosen view so that it can restyle it.
    final TextView markFinal = mark;
    mark.setOnClickListener(new View.OnClickListener() {
      public void onClick(View x) {
        act.store.markDone(lesson.id);
        markFinal.setText("✓ خلصته");
        markFinal.setBackground(Ui.round(Ui.SOFT, 14, act));
        markFinal.setTextColor(Ui.PRIMARY_D);
      }
    });
    v.addView(mark);

    // Walks every week in order and takes the lesson right after the matching id, even when it
    // sits in the next week. If the id is last or not found, nextLesson stays null and the
    // end-of-course note is shown.
    Content.Lesson nextLesson = null;
    boolean found = false;
    for (Content.Week w : Content.course(act)) {
      for (Content.Lesson l : w.lessons) {
        if (found) { nextLesson = l; break; }
        if (l.id.equals(lesson.id)) found = true;
      }
      if (nextLesson != null) break;
    }
    if (nextLesson != null) {
      final Content.Lesson np = nextLesson;
      TextView after = Ui.soft(act, "الدرس الجاي: " + nextLesson.title);
      after.setOnClickListener(new View.OnClickListener() {
        public void onClick(View x) { act.open(new LessonScreen(act, np)); }
      });
      v.addView(after);
    } else {
      v.addView(Ui.small(act, "ده آخر درس في الكورس. رجع للأسبوع اللي تحبه في أي وقت."));
    }
    return Ui.scroll(act, v);
  }
}
