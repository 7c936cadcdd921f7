/*
 * Builds a bedtime routine page of four cards: a breathing exercise, a story picker, a rain sound
 * with a stop timer, and a gradual dimming of the app's own screen. The dimming path runs from the
 * start button to dimOverTime, which queues ten delayed steps on a main-looper Handler, and each
 * step calls act.dimTo. The handler and the running flag are static, so every instance of this
 * screen shares them. The restore button and onHide clear all queued steps, and only the restore
 * button also clears running and calls act.dimTo(-1f).
 */
package com.bridatix.tamaneena;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** NightScreen — the Mindful Darkness. This never locks the phone screen;
 *  it only dims the app screen gradually. */
public class NightScreen extends Screen {
    private final MainActivity act;
    /**
     * Created lazily on the main looper and shared across instances, so clearing it from any
     * instance cancels steps queued by another.
     */
    private static Handler handler;
    private static boolean running = false;

    public NightScreen(MainActivity a) { this.act = a; }

    @Override public View build() {
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "قبل النوم",
            new View.OnClickListener() { public void onClick(View v) { act.goBack(); } }));
        root.addView(Ui.title(act, "روتين قبل النوم"));
        root.addView(Ui.small(act, "عشر دقايق بالترتيب. الشاشة بتعتم لوحدها، والصوت بيقف لوحده."));

        // 1 — breathing
        LinearLayout c1 = Ui.card(act);
        c1.addView(Ui.section(act, "١ · نفس"));
        c1.addView(Ui.body(act, "تمرين ٤-٧-٨ دقيقتين: شهيق أربعة، حبس سبعة، زفير ثمانية."));
        TextView b1 = Ui.soft(act, "ابدأ التنفس");
        b1.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            act.open(new ExerciseScreen(act, "breath478"));
        }});
        c1.addView(b1);
        root.addView(c1);

        // 2 — story
        LinearLayout c2 = Ui.card(act);
        c2.addView(Ui.section(act, "٢ · قصة"));
        c2.addView(Ui.body(act, "قصة قصيرة بصوت هادي، جملة جملة."));
        TextView b2 = Ui.soft(act, "اختار قصة");
        b2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            act.open(new SleepScreen(act));
        }});
        c2.addView(b2);
        root.addView(c2);

        // 3 — sleep sound with a 15-minute timer
        LinearLayout c3 = Ui.card(act);
        c3.addView(Ui.section(act, "٣ · صوت"));
        c3.addView(Ui.body(act, "صوت هادي مع مؤقت ١٥ دقيقة."));
        TextView b3 = Ui.soft(act, "شغّل مطر وشغّل المؤقت");
        b3.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Music.playFade(act, "n01");
            Music.stopAfter(15);
            act.toast("شغال. هيقف لوحده بعد ربع ساعة.");
        }});
        c3.addView(b3);
        root.addView(c3);

        // 4 — mindful darkness
        final TextView state = Ui.small(act, running ? "التعتيم شغال." : "الشاشة عادية دلوقتي.");
        TextView go = Ui.primary(act, "ابدأ العشر دقايق");
        go.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // Set before any step is queued, because every step returns without dimming while this
            // is false.
            running = true;
            state.setText("الشاشة هتعتم شوية شوية على مدى ١٠ دقايق.");
            Voice.play(act, "خد نفس عميق، وسيب كتفك ينزل. مفيش حاجة مستعجلة.");
            dimOverTime(0.55f); // dim the app screen gradually down to 0.55
        }});
        TextView back = Ui.soft(act, "رجّع النور");
        back.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            running = false;
            // The handler is still null if start was never pressed in this process.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            act.dimTo(-1f);
            state.setText("الشاشة رجعت عادية.");
        }});
        root.addView(go); root.addView(back); root.addView(state);
        root.addView(Ui.small(act, "التعتيم بيأثر على شاشة التطبيق بس، ومش بيقفل شاشة الموبايل."));
        return Ui.scroll(act, root);
    }

    /**
     * Queues ten steps, one per minute: level = 1 - (1 - target) * (i / 10), so with 0.55 step 1
     * runs at 60 s with 0.955, step 5 at 300 s with 0.775, and step 10 at 600 s with 0.55.
     */
    private void dimOverTime(float target) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        // Drops any earlier sequence so pressing start twice does not run two interleaved sets of
        // steps.
        handler.removeCallbacksAndMessages(null);
        // step from 1.0 to target over 10 minutes (one step per minute)
        final float start = 1.0f;
        for (int i = 1; i <= 10; i++) {
            // The divisor is a float; with integer division i / 10 would be 0 for every step but
            // the last.
            final float level = start - (start - target) * (i / 10f);
            handler.postDelayed(new Runnable() { public void run() {
                if (!running) return;
                act.dimTo(level);
            }}, i * 60000L);
        }
    }

    /**
     * Cancels the remaining steps but leaves running and the current dim level unchanged.
     */
    @Override public void onHide() { if (handler != null) handler.removeCallbacksAndMessages(null); }
}
