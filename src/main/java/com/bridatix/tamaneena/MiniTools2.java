/*
 * Builds several small self-contained screens. Each is a Screen subclass whose build() creates a
 * fresh view tree under the shared page() header. Dates and Dreams save entries through act.store
 * notes under the kinds "date" and "dream", then call their fill() to rebuild the list, once at
 * build and again after each add. OneThing keeps one string under the key "oneThing". Move runs a
 * 60-second countdown on a static main-looper Handler, which onHide() cancels. Busy hosts a
 * BreathView, and Draw hosts a DrawView whose strokes live only in memory.
 */
package com.bridatix.tamaneena;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * أدوات يومية صغيرة: تواريخ، حاجة واحدة، قعدت كتير، مشغول، أحلام، رسم.
 */
public final class MiniTools2 {

    /**
     * Builds the column every screen here starts from: a back bar that calls act.goBack(), then
     * the title. The subtitle is added only when it is non-null and non-empty, so passing null or
     * "" gives a header without it.
     */
    private static LinearLayout page(final MainActivity act, String title, String sub) {
        LinearLayout col = Ui.vbox(act);
        col.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
            @Override public void onClick(View v) { act.goBack(); }
        }));
        col.addView(Ui.title(act, title));
        if (sub != null && sub.length() > 0) col.addView(Ui.small(act, sub));
        return col;
    }

    // =============================================================
    // تواريخ صعبة
    // =============================================================
    public static class Dates extends Screen {
        private final MainActivity act;
        public Dates(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout col = page(act, "تواريخ صعبة",
                    "ذكرى فقد، أو يوم كان صعب. التطبيق بيعدّ الأيام، وانت تعرف إنه جاي.");
            final EditText what = Ui.edit(act, "اليوم ده إيه؟ (مثال: ذكرى وفاة بابا)", 1);
            final EditText day = Ui.edit(act, "اليوم في الشهر (١-٣١)", 1);
            final EditText month = Ui.edit(act, "الشهر (١-١٢)", 1);
            col.addView(what); col.addView(day); col.addView(month);

            final LinearLayout list = Ui.vbox(act);
            TextView add = Ui.primary(act, "ضيف التاريخ");
            add.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    int d, m;
                    // Empty or non-numeric text makes parseInt throw. The catch shows a toast and
                    // returns before anything is stored.
                    try {
                        d = Integer.parseInt(day.getText().toString().trim());
                        m = Integer.parseInt(month.getText().toString().trim());
                    } catch (Exception e) {
                        act.toast("اكتب اليوم والشهر أرقام."); return;
                    }
                    // Each field is range-checked on its own. Whether that day exists in that
                    // month is not checked here.
                    if (d < 1 || d > 31 || m < 1 || m > 12) {
                        act.toast("اليوم من ١ لـ٣١، والشهر من ١ لـ١٢."); return;
                    }
                    String w = what.getText().toString().trim();
                    // An empty description gets a default label, so every stored entry has text
                    // after the pipe.
                    if (w.length() == 0) w = "تاريخ صعب";
                    // بيتخزن بالشكل: يوم/شهر|الوصف
                    act.store.addNote("date", d + "/" + m + "|" + w);
                    // Clearing the fields and then calling fill() makes the new entry show at once
                    // without rebuilding the screen.
                    what.setText(""); day.setText(""); month.setText("");
                    fill(list);
                }
            });
            col.addView(add);
            col.addView(list);
            fill(list);
            col.addView(Ui.small(act,
                    "التطبيق بيحسب الأيام، ومش بيبعت إشعار من نفسه للتاريخ ده."));
            return Ui.scroll(act, col);
        }

        private void fill(LinearLayout list) {
            // Removing the old children first lets fill() run any number of times without
            // duplicating cards.
            list.removeAllViews();
            JSONArray a = act.store.notes("date");
            if (a.length() == 0) {
                list.addView(Ui.small(act, "لسه مفيش تواريخ.")); return;
            }
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                // Array slots that are not JSON objects are skipped rather than failing the whole
                // list.
                if (o == null) continue;
                String raw = o.optString("t", "");
                // The pipe is escaped because split takes a regex. The limit of 2 splits only at
                // the first "|", so a description containing "|" reaches p[1] whole.
                String[] p = raw.split("\\|", 2);
                // Entries without a pipe cannot be split into date and text, so they are left out.
                if (p.length < 2) continue;
                String[] dm = p[0].split("/");
                int d = 1, m = 1;
                // Both values start at 1. If dm[0] parses but dm[1] is missing or bad, d keeps its
                // parsed value and m stays 1. An index error from a string with no slash is caught
                // the same way.
                try { d = Integer.parseInt(dm[0]); m = Integer.parseInt(dm[1]); } catch (Exception ignored) {}

                // التاريخ الجاي: السنة دي، أو السنة الجاية لو عدّى
                Calendar now = Calendar.getInstance();
                Calendar date = Calendar.getInstance();
                // Calendar months are zero-based, hence m - 1. Hour, minute and second are zeroed,
                // but the milliseconds from getInstance() remain, and the rounding below absorbs
                // them.
                date.set(now.get(Calendar.YEAR), m - 1, d, 0, 0, 0);
                // The date moves to next year only when it is more than a full day before now.
                // Example: at 15:00 on 10 March, 10 March 00:00 is 15 hours back, so it stays this
                // year and counts as today. 9 March 00:00 is 39 hours back and moves on a year.
                if (date.getTimeInMillis() < System.currentTimeMillis() - 86400000L)
                    date.add(Calendar.YEAR, 1);
                // Days are counted from today's midnight and rounded, so tomorrow gives 1 at any
                // hour today. Anything at or below 0 is shown as today.
                Calendar today = Calendar.getInstance();
                today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                        today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                // Rounding also covers days that are not exactly 24 hours long. Example: a 47-hour
                // gap gives 47/24 ≈ 1.96, which rounds to 2 days.
                long left = Math.round((date.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);

                LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, p[1], 16, Ui.TEXT, true));
                // The long count is cast to int for Ui.num; a value at or below 0 shows the today
                // label instead.
                card.addView(Ui.small(act, left <= 0 ? "النهاردة"
                        : "باقي " + Ui.num((int) left) + " يوم"));
                list.addView(card);
            }
        }
    }

    // =============================================================
    // حاجة واحدة النهاردة
    // =============================================================
    public static class OneThing extends Screen {
        private final MainActivity act;
        public OneThing(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout col = page(act, "حاجة واحدة النهاردة",
                    "مش قائمة. حاجة واحدة بس، والباقي بكره.");
            final EditText t = Ui.edit(act, "الحاجة الوحيدة النهاردة هي...", 2);
            // Shows whatever was last saved under "oneThing". This screen never clears it, by date
            // or otherwise.
            String cur = act.store.get("oneThing", "");
            if (cur.length() > 0)
                col.addView(Ui.text(act, "النهاردة: " + cur, 17, Ui.PRIMARY_D, true));
            col.addView(t);
            TextView save = Ui.primary(act, "احفظ");
            save.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String s = t.getText().toString().trim();
                    // Blank input is ignored and the stored value stays. After a save, the label
                    // above keeps its old text until build() runs again.
                    if (s.length() == 0) return;
                    act.store.set("oneThing", s);
                    act.toast("اتحفظت. حاجة واحدة، وده كفاية.");
                }
            });
            col.addView(save);
            return Ui.scroll(act, col);
        }
    }

    // =============================================================
    // قعدت كتير — حركة واحدة، دقيقة واحدة
    // =============================================================
    public static class Move extends Screen {
        /**
         * Static, so all Move instances share it and it is created lazily on the main looper.
         * Starting or hiding any instance cancels pending ticks from every instance.
         */
        private static Handler handler;
        /**
         * Seconds remaining; reset to 60 on each start.
         */
        private int left = 60;
        /**
         * Assigned in build(); tick checks it for null before writing.
         */
        private TextView clock;

        /**
         * Each tick subtracts one second and renders it as "0:ss", adding a leading zero below 10
         * (9 shows as 09). At 0 it plays the voice line and stops reposting itself; otherwise it
         * posts itself again one second later.
         */
        private final Runnable tick = new Runnable() {
            @Override public void run() {
                left--;
                if (clock != null) clock.setText("٠:" + (left < 10 ? "٠" + Ui.num(left) : Ui.num(left)));
                if (left <= 0) {
                    Voice.play(act, "خلصت. ارجع لشغلك، وابقى قوم تاني بعد ساعة.");
                    return;
                }
                if (handler != null) handler.postDelayed(this, 1000);
            }
        };

        private final MainActivity act;
        public Move(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout col = page(act, "قعدت كتير",
                    "دقيقة واحدة حركة. قوم من الكرسي وخلاص.");
            String[] m = { "قوم واقف، ومد إيديك لفوق.",
                    "لف كتفك ٥ مرات ورا و٥ قدام.",
                    "امشي في الأوضة ٢٠ خطوة.",
                    "اشرب مية." };
            for (String s : m) col.addView(Ui.body(act, "• " + s));

            // Shows a full minute until the first tick replaces it.
            clock = Ui.text(act, "١:٠٠", 36, Ui.PRIMARY_D, true);
            clock.setGravity(Gravity.CENTER);
            col.addView(clock);

            TextView start = Ui.primary(act, "ابدأ الدقيقة");
            start.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    left = 60;
                    if (handler == null) handler = new Handler(Looper.getMainLooper());
                    // Cancelling first means repeated taps restart the count rather than adding a
                    // second chain of ticks, which would take two seconds off per second.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(tick, 1000);
                }
            });
            col.addView(start);
            col.addView(Ui.small(act,
                    "التطبيق مش بيعرف انت قعدت قد إيه، فخليها على نفسك كل ساعة."));
            return Ui.scroll(act, col);
        }

        /**
         * Leaving the screen drops any pending tick, so neither the countdown nor the closing
         * voice line runs in the background.
         */
        @Override public void onHide() { if (handler != null) handler.removeCallbacksAndMessages(null); }
    }

    // =============================================================
    // مشغول — شاشة واحدة بس
    // =============================================================
    public static class Busy extends Screen {
        private final MainActivity act;
        public Busy(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout col = page(act, "مشغول",
                    "شاشة واحدة بس: دايرة بتتنفس. مفيش حاجة تانية تلمسها.");
            // Width -1 is MATCH_PARENT; height is fixed at 360dp, converted with Ui.dp.
            col.addView(new BreathView(act),
                    new LinearLayout.LayoutParams(-1, Ui.dp(act, 360)));
            col.addView(Ui.small(act,
                    "اقعد، وحط إيدك على بطنك، وامشي مع الدايرة. لما تحس إنك هديت، اطلع."));
            TextView exit = Ui.soft(act, "أنا كويس، اطلع");
            exit.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { act.goBack(); }
            });
            col.addView(exit);
            return Ui.scroll(act, col);
        }
    }

    // =============================================================
    // دفتر الأحلام
    // =============================================================
    public static class Dreams extends Screen {
        private final MainActivity act;
        public Dreams(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout col = page(act, "دفتر أحلام",
                    "اكتب الحلم قبل ما تنساه، وشوف لو بيتكرر.");
            final EditText t = Ui.edit(act, "حلمت إيه؟", 3);
            col.addView(t);
            TextView save = Ui.primary(act, "احفظ الحلم");
            final LinearLayout list = Ui.vbox(act);
            save.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String s = t.getText().toString().trim();
                    if (s.length() == 0) return;
                    // Each dream becomes a separate note; Dreams only adds notes and never edits
                    // or deletes them.
                    act.store.addNote("dream", s);
                    t.setText("");
                    fill(list);
                }
            });
            col.addView(save);
            col.addView(list);
            fill(list);
            col.addView(Ui.small(act,
                    "الأحلام مش نبوءة. أحيانًا الدماغ بيرتب اليوم في النوم، ومش كل حلم له معنى."));
            return Ui.scroll(act, col);
        }

        private void fill(LinearLayout list) {
            list.removeAllViews();
            JSONArray a = act.store.notes("dream");
            if (a.length() == 0) { list.addView(Ui.small(act, "لسه مفيش أحلام مكتوبة.")); return; }
            // Walks from the last index to the first, so later array entries appear at the top.
            for (int i = a.length() - 1; i >= 0; i--) {
                JSONObject o = a.optJSONObject(i);
                if (o == null) continue;
                LinearLayout card = Ui.card(act);
                card.addView(Ui.body(act, o.optString("t", "")));
                list.addView(card);
            }
        }
    }

    // =============================================================
    // رسم بالصباع
    // =============================================================
    public static class DrawView extends android.view.View {
        /**
         * Stroke style with 4dp width and round caps, so each drag renders as a smooth line.
         */
        private final android.graphics.Paint p;
        /**
         * One Path holds every stroke; each new touch adds a subpath instead of replacing the old
         * ones.
         */
        private final android.graphics.Path path = new android.graphics.Path();

        public DrawView(android.content.Context c) {
            super(c);
            p = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            p.setColor(Ui.PRIMARY_D);
            p.setStyle(android.graphics.Paint.Style.STROKE);
            p.setStrokeWidth(Ui.dp(c, 4));
            p.setStrokeCap(android.graphics.Paint.Cap.ROUND);
            setBackground(Ui.round(Ui.CARD, 18, c));
        }

        @Override protected void onDraw(android.graphics.Canvas c) {
            super.onDraw(c);
            c.drawPath(path, p);
        }

        /**
         * DOWN starts a subpath at the finger and MOVE draws a straight segment to the newest
         * point. Only the current coordinates are read, so a fast drag becomes longer straight
         * segments. Returning true claims the gesture so MOVE events keep arriving.
         */
        @Override public boolean onTouchEvent(android.view.MotionEvent e) {
            float x = e.getX(), y = e.getY();
            if (e.getAction() == android.view.MotionEvent.ACTION_DOWN) path.moveTo(x, y);
            else if (e.getAction() == android.view.MotionEvent.ACTION_MOVE) path.lineTo(x, y);
            invalidate();
            return true;
        }

        /**
         * Resetting the path removes every stroke, and invalidate() redraws the empty card.
         */
        public void clear() { path.reset(); invalidate(); }
    }

    public static class Draw extends Screen {
        private final MainActivity act;
        public Draw(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout col = page(act, "رسم بالصباع",
                    "مش لازم ترسم حاجة. حرّك صباعك وخلاص.");
            // A new DrawView is made on each build and nothing is saved, so the drawing is gone
            // once the view is discarded.
            final DrawView dv = new DrawView(act);
            col.addView(dv, new LinearLayout.LayoutParams(-1, Ui.dp(act, 380)));
            TextView clear = Ui.soft(act, "امسح وابدأ من جديد");
            clear.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { dv.clear(); }
            });
            col.addView(clear);
            col.addView(Ui.small(act,
                    "الرسم مش بيتحفظ، وبيتمسح أول ما تخرج."));
            return Ui.scroll(act, col);
        }
    }
}
