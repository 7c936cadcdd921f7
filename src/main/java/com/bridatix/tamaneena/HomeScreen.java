/*
 * Builds the app's home screen as one scrolling vertical column. The column holds a greeting, a
 * five-face mood picker over a pulsing glow, two large action buttons, four shortcut tiles,
 * several status cards, four titled rows of navigation tiles and a footer. build fills the faces,
 * marks, glow and note fields, and pick reads them later when a face is tapped. Most cards and
 * subtitles read act.store and Streak once, at build time, so they show a snapshot until the
 * screen is built again. Cards whose conditions fail return null and are skipped, and every tap
 * opens a new screen through act.open or act.openTile.
 */
package com.bridatix.tamaneena;

import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import static com.bridatix.tamaneena.Ui.*;

public class HomeScreen extends Screen {

    /**
     * Activity used as the Android context for every view, as the source of the store and as the
     * navigator for all taps.
     */
    private final MainActivity act;
    /**
     * Both arrays are indexed by mood level minus one (0..4). build fills them, and pick reads
     * them to restyle the picker, so pick must not run before build.
     */
    private final FrameLayout[] faces = new FrameLayout[5];
    private final TextView[] marks = new TextView[5];
    /**
     * Assigned in build. The animator update listener checks it for null before setting the pulse.
     */
    private GlowView glow;
    /**
     * Starts empty. pick fills it with a confirmation message after a mood is saved.
     */
    private TextView note;

    public HomeScreen(MainActivity a) { act = a; }

    /**
     * Picks one of two greetings by the local hour and adds the first word of the stored profile
     * name when there is one.
     */
    private String greet() {
        // Hours 5 through 14 use the first greeting, and every other hour uses the second. For
        // example, 14:59 gives the first and 15:00 or 04:00 gives the second.
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String g = (h >= 5 && h < 15) ? "\u0635\u0628\u0627\u062D \u0627\u0644\u062E\u064A\u0631" : "\u0645\u0633\u0627\u0621 \u0627\u0644\u062E\u064A\u0631";
        String nm = act.store.profName();
        // Trims the name, then cuts it at the first space. A stored "  first last " becomes
        // "first". A name of spaces only trims to empty, so the length check below leaves the
        // greeting without a name.
        if (nm != null) { nm = nm.trim(); int sp = nm.indexOf(' '); if (sp > 0) nm = nm.substring(0, sp); }
        if (nm != null && nm.length() > 0) g = g + " \u064A\u0627 " + nm;
        return g;
    }

    /**
     * Creates every view on the screen in display order and returns the column wrapped in a scroll
     * container. It also starts the glow animation and assigns the fields that pick uses.
     */
    @Override public View build() {
        LinearLayout root = vbox(act);

        root.addView(text(act, greet(), 23, TEXT, true));
        TextView sub = small(act, "\u062F\u0627\u064A\u0631\u0629 \u064A\u0648\u0645\u0643 \u0643\u0644\u0647\u0627 \u0641\u064A \u0645\u0643\u0627\u0646 \u0648\u0627\u062D\u062F");
        sub.setPadding(0, dp(act, 4), 0, 0);
        root.addView(sub);

        // A frame that stacks the full-size glow behind the centered picker content.
        FrameLayout stage = new FrameLayout(act);
        glow = new GlowView(act);
        stage.addView(glow, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout inner = vbox(act);
        inner.setGravity(Gravity.CENTER);
        TextView q = text(act, "\u0639\u0627\u0645\u0644 \u0625\u064A\u0647 \u0627\u0644\u0646\u0647\u0627\u0631\u062F\u0629\u061F", 21, TEXT, true);
        q.setGravity(Gravity.CENTER);
        inner.addView(q);
        TextView hint = small(act, "\u0627\u062E\u062A\u0627\u0631 \u0627\u0644\u0648\u0634 \u0627\u0644\u0644\u064A \u0634\u0628\u064A\u0643");
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, dp(act, 2), 0, dp(act, 12));
        inner.addView(hint);

        LinearLayout row = hbox(act);
        row.setGravity(Gravity.CENTER);
        // Columns are added from level 5 down to level 1, but faces and marks are stored at index
        // i (level minus one). pick can therefore find a face by level no matter what order the
        // row shows.
        for (int i = 4; i >= 0; i--) {
            // Copied into a final local so each click listener keeps its own level from 1 to 5.
            final int lv = i + 1;
            LinearLayout col = vbox(act);
            col.setGravity(Gravity.CENTER);
            FrameLayout dot = new FrameLayout(act);
            // Unselected look: a ring in the mood's color. pick swaps in a filled circle for the
            // chosen level.
            dot.setBackground(roundStroke(0, Content.MOOD_COLORS[i], 26, 2, act));
            Icons ic = new Icons(act, "face" + lv).color(Content.MOOD_COLORS[i]).width(1.7f);
            FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(dp(act, 26), dp(act, 26));
            ip.gravity = Gravity.CENTER;
            dot.addView(ic, ip);
            // pick expects the Icons view to be this frame's first child when it recolors the
            // face.
            faces[i] = dot;
            col.addView(dot, new LinearLayout.LayoutParams(dp(act, 52), dp(act, 52)));
            TextView mark = text(act, Content.MOOD_LABELS[i], 10.5f, MUTED, false);
            mark.setGravity(Gravity.CENTER);
            mark.setPadding(0, dp(act, 4), 0, 0);
            marks[i] = mark;
            col.addView(mark);
            col.setClickable(true);
            press(col);
            col.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { pick(lv); }
            });
            // Width 0 with weight 1 splits the row equally among the five columns.
            row.addView(col, new LinearLayout.LayoutParams(0, -2, 1));
        }
        inner.addView(row);
        // Empty until pick writes into it. Creating it now keeps its space in the layout.
        note = small(act, "");
        note.setGravity(Gravity.CENTER);
        note.setPadding(0, dp(act, 10), 0, 0);
        inner.addView(note);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The picker spans the stage minus 26dp on
        // each side and sits vertically centered over the glow.
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(-1, -2);
        cp.gravity = Gravity.CENTER;
        cp.leftMargin = cp.rightMargin = dp(act, 26);
        stage.addView(inner, cp);

        // The stage has a fixed height of 330dp, and the glow fills all of it.
        LinearLayout.LayoutParams sp2 = new LinearLayout.LayoutParams(-1, dp(act, 330));
        sp2.topMargin = dp(act, 6);
        root.addView(stage, sp2);

        TextView cta = button(act, "\u062F\u0642\u064A\u0642\u062A\u064A\u0646 \u00B7 \u0627\u062A\u0643\u0644\u0645 \u0628\u0631\u0627\u062D\u062A\u0643", PRIMARY, 0xFFFFFFFF);
        // Set after button() has returned, so 17sp replaces whatever size that helper applied.
        cta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        cta.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { act.open(new ArabicPages.TwoMin(act)); }
        });
        LinearLayout.LayoutParams cp2 = new LinearLayout.LayoutParams(-1, -2);
        cp2.topMargin = dp(act, 2); cp2.bottomMargin = dp(act, 8);
        root.addView(cta, cp2);

        // Uses a fixed dark red background instead of the PRIMARY color, which sets it apart from
        // the button above.
        TextView hero = button(act, "\u0623\u0646\u0627 \u0645\u0634 \u062A\u0645\u0627\u0645", 0xFFA63A32, 0xFFFFFFFF);
        hero.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        hero.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { act.open(new EmergencyBag(act)); }
        });
        root.addView(hero);

        // Pulse value goes 0 → 1 → 0, 2600 ms each way, repeating while the glow is attached. The
        // null check covers updates that arrive before glow is assigned.
        final ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(2600); va.setRepeatCount(ValueAnimator.INFINITE); va.setRepeatMode(ValueAnimator.REVERSE);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator a) {
                if (glow != null) glow.setPulse((Float) a.getAnimatedValue());
            }
        });
        va.start();
        // Pairs the animator with the glow's window lifetime. It is cancelled on detach, so no
        // update runs while the view is off-screen. Because cancel leaves isStarted false, it
        // starts again on reattach.
        glow.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) { if (!va.isStarted()) va.start(); }
            @Override public void onViewDetachedFromWindow(View v) { va.cancel(); }
        });

        LinearLayout tiles = hbox(act);
        // Each row is {icon key, title, subtitle}. The mood count and next lesson number (done
        // lessons plus one, e.g. 3 done gives lesson 4) are read once here and are not updated
        // until build runs again.
        String[][] td = {
                {"mood", "\u0645\u0641\u0643\u0631\u0629 \u0627\u0644\u0645\u0632\u0627\u062C", Ui.num(act.store.moodCount()) + " \u0623\u064A\u0627\u0645"},
                {"pulse", "\u062A\u0645\u0627\u0631\u064A\u0646", "\u062F\u0642\u0627\u064A\u0642"},
                {"play", "\u0627\u0644\u0643\u0648\u0631\u0633", "\u0627\u0644\u062F\u0631\u0633 " + Ui.num(act.store.doneCount() + 1)},
                {"sun", "\u0623\u0630\u0643\u0627\u0631", "\u064A\u0648\u0645\u064A"},
        };
        // The fixed count of 4 matches the rows of td. k is the position passed to act.openTile.
        for (int i = 0; i < 4; i++) {
            final int k = i;
            LinearLayout tl = tile(act, td[i][0], td[i][1], td[i][2], 60, LINE, CARD, PRIMARY);
            tl.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { act.openTile(k); }
            });
            // Equal weights give the four tiles the same width.
            tiles.addView(tl, new LinearLayout.LayoutParams(0, -2, 1));
        }
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(-1, -2);
        tp.topMargin = dp(act, 20); tp.bottomMargin = dp(act, 6);
        root.addView(tiles, tp);

        // \u064a\u0648\u063A\u0627
        root.addView(yogaCard());

        // \u0627\u0644\u0640\u0665 \u062F\u0642\u0627\u064A\u0642 \u0627\u0644\u064A\u0648\u0645\u064A\u0629
        root.addView(fiveCard());
        // \u0643\u0627\u0631\u062A \u0627\u0644\u064A\u0648\u0645
        root.addView(dayCardCard());

        // \u0645\u0632\u0627\u062C\u0643 \u0627\u0644\u0623\u0633\u0628\u0648\u0639
        root.addView(weekCard());
        // \u0631\u0633\u0627\u0644\u0629 \u0645\u0646 \u0646\u0641\u0633\u0643
        View sv = selfVoiceCard(); if (sv != null) root.addView(sv);
        // \u0645\u0631\u0627\u062C\u0639\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639
        View wp = weekPlanCard(); if (wp != null) root.addView(wp);

        // Each section pairs its item rows with listeners at the same index. Item order therefore
        // decides which screen each tile opens.
        root.addView(sectionRow("\u0646\u0648\u0645 \u0648\u062A\u0623\u0645\u0644", new String[][]{
                {"moonstar", "\u0646\u0648\u0645 \u0647\u0627\u062F\u064A", "\u062D\u0643\u0627\u064A\u0629 \u0648\u0635\u0648\u062A"},
                {"moon", "\u062A\u0623\u0645\u0644", "\u062E\u0637\u0648\u0627\u062A"},
                {"grid", "\u0645\u0633\u0627\u0631\u0627\u062A", "\u062A\u0645\u0627\u0631\u064A\u0646"},
                {"book", "\u0627\u062E\u062A\u0628\u0627\u0631\u0627\u062A", "\u0642\u0635\u064A\u0631\u0629"}},
                new View.OnClickListener[]{
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new SleepScreen(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new ReflectScreen(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new PathsScreen(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new TestsScreen(act)); } }}));

        root.addView(sectionRow("\u0644\u0645\u0627 \u062A\u062D\u062A\u0627\u062C", new String[][]{
                {"chat", "\u0645\u0634 \u0642\u0627\u062F\u0631 \u0623\u062A\u0643\u0644\u0645", "\u062F\u0648\u0651\u0633 \u0648\u062E\u0644\u0627\u0635"},
                {"book", "\u0622\u064A\u0627\u062A \u0648\u0623\u0630\u0643\u0627\u0631", "\u0647\u062F\u0648\u0621"},
                {"shield", "\u062E\u0637\u0629 \u0623\u0645\u0627\u0646", act.store.hasPlan() ? "\u0645\u0643\u062A\u0648\u0628\u0629" : "\u0665 \u062E\u0627\u0646\u0627\u062A"},
                {"pulse", "\u0623\u0646\u0627 \u0641\u064A\u0646", "\u0631\u062D\u0644\u062A\u0643"}},
                new View.OnClickListener[]{
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new SilentScreen(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new VersesScreen(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new SafetyPlanScreen(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new JourneyScreen(act)); } }}));

        root.addView(sectionRow("كل يوم والموسوعة", new String[][]{
                {"sun", "كل يوم", "ورد وحساب"},
                {"grid", "الموسوعة", "أكواد وصوت"},
                {"user", "للأهل", "إزاي تتعامل"},
                {"chat", "للمراهقين", "من غير كسوف"}},
                new View.OnClickListener[]{
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new Night17.Day(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new Encyclopedia.List(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new Encyclopedia.Parents(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new Encyclopedia.List(act)); } }}));
        root.addView(sectionRow("اختبارات وتعلّم وتهدئة", new String[][]{
                {"book", "اختبارات", "١٢ اختبار"},
                {"grid", "إحصائياتي", "مزاجك"},
                {"play", "مقالات", "مسموعة"},
                {"pulse", "العب واهدا", "٥ ألعاب"}},
                new View.OnClickListener[]{
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new Questionnaires.List(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new MoodStats.Stats(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new Articles.List(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new Games.List(act)); } }}));

        root.addView(sectionRow("أدوات وإعدادات", new String[][]{
                {"grid", "كل الأدوات", "أكتر من ٩٠"},
                {"gear", "الإعدادات", "تذكير وقفل"},
                {"book", "الدليل", "إزاي تستخدمه"},
                {"user", "بياناتك", act.store.hasProfile() ? act.store.profName() : "بروفايلك"}},
                new View.OnClickListener[]{
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new MiniTools.Hub(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new InfoScreen(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new GuideScreen(act)); } },
                new View.OnClickListener() { @Override public void onClick(View v) { act.open(new ProfileScreen(act)); } }}));

        // Footer text, padded 12dp above and centered below the last section.
        TextView foot = small(act, "\u0637\u0645\u0623\u0646\u064A\u0646\u0629 \u0645\u0633\u0627\u0639\u062F\u0629 \u0630\u0627\u062A\u064A\u0629: \u0645\u0641\u0643\u0631\u0629 \u0645\u0632\u0627\u062C\u060C \u062A\u0645\u0627\u0631\u064A\u0646 \u0642\u0635\u064A\u0631\u0629\u060C \u0648\u0643\u0644\u0627\u0645 \u0628\u0627\u0644\u0645\u0635\u0631\u064A. \u0645\u0634 \u062A\u0634\u062E\u064A\u0635\u060C \u0648\u0645\u0634 \u0628\u062F\u064A\u0644 \u0639\u0646 \u062F\u0643\u062A\u0648\u0631\u060C \u0648\u0645\u0634 \u0628\u064A\u0648\u0635\u0641 \u062F\u0648\u0627.");
        foot.setGravity(Gravity.CENTER);
        foot.setPadding(0, dp(act, 12), 0, 0);
        root.addView(foot);

        // The whole column scrolls as one unit, because its height goes beyond the screen.
        return scroll(act, root);
    }

    /**
     * Builds a heading plus one row of equal-width tiles, 56dp tall against 60dp for the top
     * tiles. items[i] is {icon key, title, subtitle}, and fns must have at least as many entries
     * as items, because fns[i] is read for each item.
     */
    private View sectionRow(String title, String[][] items, View.OnClickListener[] fns) {
        LinearLayout wrap = vbox(act);
        TextView h = section(act, title);
        h.setPadding(0, dp(act, 16), 0, dp(act, 10));
        wrap.addView(h);
        LinearLayout row = hbox(act);
        for (int i = 0; i < items.length; i++) {
            LinearLayout t = tile(act, items[i][0], items[i][1], items[i][2], 56, LINE, CARD, PRIMARY);
            t.setOnClickListener(fns[i]);
            row.addView(t, new LinearLayout.LayoutParams(0, -2, 1));
        }
        wrap.addView(row);
        return wrap;
    }

    /**
     * Saves level lv (1..5) as today's mood, notifies the other parts that read it, then restyles
     * all five faces so only the chosen one looks selected.
     */
    private void pick(int lv) {
        act.store.setMoodToday(lv);
        // Called after the mood has been saved, so any refresh that reads the store already sees
        // today's value.
        com.bridatix.tamaneena.Widget.refresh(act); B39.WidgetMood.refresh(act);
        KindNote.check(act);
        // Covers every face, not just the chosen one, so a previous selection is cleared. For lv
        // 3, index 2 gets the filled style and indexes 0, 1, 3 and 4 go back to rings.
        for (int i = 0; i < 5; i++) {
            boolean on = (i + 1) == lv;
            faces[i].setBackground(on ? round(Content.MOOD_COLORS[i], 26, act)
                    : roundStroke(0, Content.MOOD_COLORS[i], 26, 2, act));
            // The type check keeps the recolor to frames whose first child is the Icons added in
            // build.
            if (faces[i].getChildCount() > 0 && faces[i].getChildAt(0) instanceof Icons) {
                ((Icons) faces[i].getChildAt(0)).color(on ? 0xFF0B2623 : Content.MOOD_COLORS[i]);
            }
            marks[i].setTextColor(on ? TEXT : MUTED);
            marks[i].setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (on) {
                // Grows the chosen face to 112% over 140ms. When that ends, every face is scaled
                // back to 100% over 160ms, which also resets any face left enlarged by an earlier
                // tap.
                faces[i].animate().scaleX(1.12f).scaleY(1.12f).setDuration(140).withEndAction(new Runnable() {
                    @Override public void run() {
                        for (FrameLayout f : faces) f.animate().scaleX(1f).scaleY(1f).setDuration(160).start();
                    }
                }).start();
            }
        }
        // The null check allows this call before build has created the note.
        if (note != null) note.setText("\u0627\u062A\u0633\u062C\u0644 \u0641\u064A \u0627\u0644\u0645\u0641\u0643\u0631\u0629. \u0634\u0643\u0631\u064B\u0627 \u0625\u0646\u0643 \u0648\u0642\u0641\u062A \u0644\u062D\u0638\u0629 \u0644\u0646\u0641\u0633\u0643.");
    }

    // بطاقة رئيسية في الصفحة الرئيسية: فتح قسم اليوغا والاسترخاء
    private View yogaCard() {
        // The whole card is clickable and responds to presses. It has no separate button.
        LinearLayout c = card(act);
        LinearLayout row = hbox(act); row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(PoseCatalog.picture(act, "tree", 46, PRIMARY_D), new LinearLayout.LayoutParams(dp(act, 46), dp(act, 46)));
        LinearLayout col = vbox(act);
        TextView t = text(act, "\u064A\u0648\u063A\u0627 \u0648\u0627\u0633\u062A\u0631\u062E\u0627\u0621", 16.5f, TEXT, true); t.setPadding(dp(act,10),0,0,0); col.addView(t);
        TextView sm = small(act, "\u0648\u0636\u0639\u064A\u0627\u062A \u0648\u062F\u0631\u0648\u0633 \u0665 \u0648\u0661\u0660 \u0648\u0661\u0665 \u062F\u0642\u064A\u0642\u0629"); sm.setPadding(dp(act,10),0,0,0); col.addView(sm);
        // weight(1) lets the text column take the row width left after the 46dp picture.
        row.addView(col, weight(1)); c.addView(row);
        c.setClickable(true); press(c);
        c.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { act.open(new PoseCatalog.Yoga(act)); } });
        return c;
    }

    // الـ ٥ دقائق اليومية
    private View fiveCard() {
        // Counts as done only when the stored "five_day" value equals today's key. A missing value
        // defaults to "", which never matches, so both the hint text and the button label switch
        // on this flag.
        boolean done = com.bridatix.tamaneena.Streak.todayKey().equals(act.store.get("five_day", ""));
        LinearLayout c = card(act);
        c.addView(section(act, "\u0665 \u062F\u0642\u0627\u064A\u0642 \u0627\u0644\u0646\u0647\u0627\u0631\u062F\u0629"));
        c.addView(small(act, done ? "\u062E\u0644\u0635\u062A\u0647\u0627 \u0627\u0644\u0646\u0647\u0627\u0631\u062F\u0629. \u062A\u0642\u062F\u0631 \u062A\u0639\u064A\u062F\u0647\u0627 \u0644\u0648 \u062D\u0628\u064A\u062A." : "\u0645\u0632\u0627\u062C + \u062F\u0642\u064A\u0642\u0629 \u062A\u0646\u0641\u0633 + \u062D\u0627\u062C\u0629 \u0648\u0627\u062D\u062F\u0629 \u062A\u0639\u0645\u0644\u0647\u0627."));
        TextView b = primary(act, done ? "\u0623\u0639\u0645\u0644\u0647\u0627 \u062A\u0627\u0646\u064A" : "\u0627\u0628\u062F\u0623 \u0627\u0644\u0640\u0665 \u062F\u0642\u0627\u064A\u0642");
        b.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { act.open(new ArabicPages.FiveMin(act)); } });
        c.addView(b); return c;
    }
    // كارت اليوم
    private View dayCardCard() {
        LinearLayout c = card(act);
        c.addView(section(act, "\u0643\u0627\u0631\u062A \u0627\u0644\u064A\u0648\u0645"));
        c.addView(small(act, "\u0635\u0648\u0631\u0629 \u0635\u063A\u064A\u0631\u0629 \u0641\u064A\u0647\u0627 \u064A\u0648\u0645\u0643\u060C \u062A\u0628\u0639\u062A\u0647\u0627 \u0644\u0646\u0641\u0633\u0643 \u0623\u0648 \u0644\u062D\u062F."));
        TextView b = soft(act, "\u0627\u0641\u062A\u062D \u0627\u0644\u0643\u0627\u0631\u062A");
        b.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { act.open(new B38b.DayCard(act)); } });
        c.addView(b); return c;
    }
    // كارت "رسالة من نفسك" — يظهر بعد ٣ أيام صعبة، ويشغّل الرسالة تلقائيًا مرة واحدة في اليوم
    private View selfVoiceCard() {
        // Returns null, so build skips the card, unless the stored moods show three hard days and
        // a self-recorded clip exists.
        if (!com.bridatix.tamaneena.Streak.threeHardDays(act.store.moods())) return null;
        final File f = Extra.selfClip(act);
        if (f == null) return null;
        String td = com.bridatix.tamaneena.Streak.todayKey();
        // Auto-plays the clip at most once per day. Today's key is written before playing, so
        // rebuilding the screen later the same day does not play it again, even if this playback
        // fails.
        if (!td.equals(act.store.get("selfvoice_day", ""))) {
            act.store.set("selfvoice_day", td);
            Clips.play(f, null);
        }
        LinearLayout c = card(act);
        c.addView(section(act, "\u0631\u0633\u0627\u0644\u0629 \u0645\u0646 \u0646\u0641\u0633\u0643"));
        c.addView(small(act, "\u0663 \u0623\u064A\u0627\u0645 \u0648\u0631\u0627 \u0628\u0639\u0636 \u0643\u0627\u0646\u0648\u0627 \u062A\u0642\u064A\u0644\u064A\u0646. \u062F\u064A \u0631\u0633\u0627\u0644\u0629 \u0633\u062C\u0644\u062A\u0647\u0627 \u0644\u0646\u0641\u0633\u0643 \u0648\u0627\u0646\u062A \u0643\u0648\u064A\u0633."));
        LinearLayout row = hbox(act);
        // The two buttons share one row, each weighted to half its width. Both reuse the same clip
        // file captured above.
        TextView a = primary(act, "\u0627\u0633\u0645\u0639\u0647\u0627"); a.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { Clips.play(f, null); } });
        TextView stop = soft(act, "\u0648\u0642\u0651\u0641"); stop.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { Clips.stopPlay(); } });
        row.addView(a, weight(1)); row.addView(stop, weight(1));
        c.addView(row); return c;
    }

    // كارت مراجعة الأسبوع — يظهر آخر الأسبوع
    private View weekPlanCard() {
        // Shown only at the end of the week and only when a plan is stored under "wp_" plus the
        // current week key. An empty or missing value returns null.
        if (!com.bridatix.tamaneena.Streak.endOfWeek()) return null;
        if (act.store.get("wp_" + com.bridatix.tamaneena.Streak.weekKey(), "").length() == 0) return null;
        LinearLayout c = card(act);
        c.addView(section(act, "\u062E\u0637\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639"));
        c.addView(small(act, "\u0663 \u062D\u0627\u062C\u0627\u062A \u0635\u063A\u064A\u0631\u0629 \u0627\u062E\u062A\u0627\u0631\u062A\u0647\u0645 \u0627\u0644\u0633\u0628\u062A. \u0639\u0645\u0644\u062A \u0625\u064A\u0647 \u0645\u0646\u0647\u0645\u061F"));
        c.setClickable(true); press(c);
        c.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { act.open(new Extra.WeekPlan(act)); } });
        return c;
    }

    // بطاقة: مزاجك الأسبوع — أعمدة ٧ أيام ومتوسط وشارات
    private View weekCard() {
        LinearLayout c = card(act);
        LinearLayout head = hbox(act);
        head.addView(section(act, "\u0645\u0632\u0627\u062C\u0643 \u0627\u0644\u0623\u0633\u0628\u0648\u0639 \u062F\u0647"));
        TextView avgV = small(act, ""); avgV.setGravity(Gravity.END);
        head.addView(avgV, weight(1)); c.addView(head);

        float[] w = act.store.weekMood();
        // Days with no entry (values of 0 or less) are left out of the average. For example,
        // {0,3,0,4,5,0,0} gives s=12 and n=3, so the average is 4.0.
        float s = 0; int n = 0; for (float x : w) { if (x > 0) { s += x; n++; } }
        avgV.setText(n == 0 ? "\u0644\u0633\u0647 \u0645\u0641\u064A\u0634 \u0628\u064A\u0627\u0646\u0627\u062A" : "\u0645\u062A\u0648\u0633\u0637 " + oneDecimal(s / n));

        LinearLayout bars = hbox(act);
        bars.setGravity(Gravity.BOTTOM);
        String[] days = {"\u062D", "\u0646", "\u062B", "\u0631", "\u062E", "\u062C", "\u0633"};
        Calendar cal = Calendar.getInstance();
        // Starts six days back, so w[0] lines up with that day and w[6] with today. The loop below
        // moves the calendar forward one day per bar.
        cal.add(Calendar.DAY_OF_YEAR, -6);
        for (int i = 0; i < 7; i++) {
            LinearLayout col = vbox(act); col.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            View bar = new View(act);
            // Empty days get an 8dp stub. Otherwise the height is 12 + mood × 14, truncated: mood
            // 1 gives 26dp, 3.5 gives 61dp and 5 gives 82dp.
            int h = w[i] <= 0 ? 8 : (int) (12 + w[i] * 14);
            // Only the last bar, today, uses PRIMARY. The earlier days use SOFT.
            bar.setBackground(round(i == 6 ? PRIMARY : SOFT, 8, act));
            col.addView(bar, new LinearLayout.LayoutParams(dp(act, 22), dp(act, h)));
            // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting one indexes the seven labels in
            // days.
            TextView d = small(act, days[cal.get(Calendar.DAY_OF_WEEK) - 1]);
            d.setGravity(Gravity.CENTER); d.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.5f);
            d.setPadding(0, dp(act, 6), 0, 0);
            col.addView(d);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            bars.addView(col, new LinearLayout.LayoutParams(0, -2, 1));
        }
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(-1, -2);
        bp.topMargin = dp(act, 10); c.addView(bars, bp);

        c.addView(small(act, "\u0623\u064A\u0627\u0645 \u0645\u062A\u062A\u0627\u0644\u064A\u0629 \u0641\u064A \u0627\u0644\u0645\u0641\u0643\u0631\u0629: " + Ui.num(act.store.streak())));

        // When present, bad[0] is shown as the tag label and bad[1] must be a Double, which the
        // cast below requires.
        Object[] bad = act.store.worstTag();
        if (bad != null) {
            TextView tip = text(act, "\u0623\u0643\u062A\u0631 \u062D\u0627\u062C\u0629 \u0628\u062A\u0646\u0632\u0651\u0644 \u0645\u0632\u0627\u062C\u0643: " + bad[0] + " (\u0645\u062A\u0648\u0633\u0637 " + oneDecimal(((Double) bad[1]).floatValue()) + " \u0644\u0645\u0627 \u0628\u062A\u062F\u0648\u0633 \u0639\u0644\u064A\u0647\u0627)",
                    13, PRIMARY_D, true);
            tip.setPadding(0, dp(act, 8), 0, 0); c.addView(tip);
        }

        String[] badges = act.store.badges();
        if (badges.length > 0) {
            LinearLayout bl = hbox(act); bl.setPadding(0, dp(act, 10), 0, 0);
            // Caps the chips at four, each taking an equal share of the row. Any further badges
            // are not shown.
            int show = 0;
            for (String b : badges) {
                if (show >= 4) break;
                TextView chip = chip(act, b, SOFT, PRIMARY_D, false);
                LinearLayout.LayoutParams cp2 = new LinearLayout.LayoutParams(0, -2, 1);
                cp2.setMargins(dp(act, 2), 0, dp(act, 2), 0);
                bl.addView(chip, cp2); show++;
            }
            c.addView(bl);
        }
        // Calls length() directly, so nextBadge must return a non-null string. An empty string
        // hides the line.
        String nb = act.store.nextBadge();
        if (nb.length() > 0) c.addView(small(act, "\u0627\u0644\u0634\u0627\u0631\u0629 \u0627\u0644\u062C\u0627\u064A\u0629: " + nb));
        return c;
    }

    /**
     * Rounds to one decimal place: 3.46 gives round(34.6)=35, then 3.5. A whole value keeps its
     * ".0", so 4 gives "4.0".
     */
    private String oneDecimal(float v) {
        String s = String.valueOf(Math.round(v * 10) / 10.0);
        // When Ui.num(0) returns a non-empty string, each ASCII digit is swapped for the matching
        // Arabic-Indic digit (U+0660 to U+0669). The decimal point is left as it is.
        return Ui.num(0).length() > 0
                ? s.replace("0", "\u0660").replace("1", "\u0661").replace("2", "\u0662").replace("3", "\u0663")
                .replace("4", "\u0664").replace("5", "\u0665").replace("6", "\u0666").replace("7", "\u0667")
                .replace("8", "\u0668").replace("9", "\u0669") : s;
    }
}
