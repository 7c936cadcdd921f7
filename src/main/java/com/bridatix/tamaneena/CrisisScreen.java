/*
 * Builds a three-step crisis screen with grounding text, a guided 4-7-8 breathing exercise, and a
 * card of hotline buttons that pass each number to act.call, plus a button that goes back. The
 * breathing state (phase, cycles, left) is driven by the tick Runnable, which reschedules itself
 * on a Handler every 100 ms. startBreath resets the state and calls cue, which plays the phase's
 * sound and restarts tick. tick counts down, moves through the phases and stops after CYCLES
 * rounds. stopBreath clears the running flag, drops pending ticks and stops the sound, and it is
 * called on hide and pause.
 */
package com.bridatix.tamaneena;

import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * شاشة الأزمة — "إنت مش لوحدك": تثبيت في اللحظة، تنفس موجّه ٤-٧-٨،
 * وأرقام مساعدة.
 */
public class CrisisScreen extends Screen {

    // 4-7-8: شهيق 4، احبس 7، زفير 8
    private static final int[] DUR = {4, 7, 8};
    /**
     * Indexed in parallel with DUR. tick compares these names to decide how the circle scales.
     */
    private static final String[] NAMES = {"شهيق", "احبس", "زفير"};
    /**
     * Three cycles of 4 + 7 + 8 = 19 seconds each take 57 seconds, which is the "about a minute"
     * the text promises.
     */
    private static final int CYCLES = 3;

    private final MainActivity act;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the screen.
     */
    private final Handler h = new Handler();

    /**
     * Set only in build. tick does nothing while it is still null.
     */
    private BreathView breath;
    private TextView instruction;
    /**
     * Created lazily on the first start and then reused, so it may still be null when stopBreath
     * runs.
     */
    private Sound sound;
    private boolean running = false;
    private int phase = 0;
    private int cycles = 0;
    /**
     * Seconds left in the current phase, reduced by 0.1 on each 100 ms tick. The starting value 4
     * matches DUR[0].
     */
    private double left = 4;

    public CrisisScreen(MainActivity act) { this.act = act; }

    @Override
    public View build() {
        LinearLayout v = Ui.vbox(act);

        v.addView(Ui.backBar(act, "إنت مش لوحدك",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View x) {
                        act.goBack();
                    }
                }));
        v.addView(Ui.title(act, "إنت مش لوحدك"));
        TextView lead = Ui.body(act,
                "اللي جابك هنا تقيل، ومش مطلوب منك تعديه لوحدك. تلات خطوات " +
                        "بالترتيب، واحدة واحدة.");
        lead.setPadding(0, Ui.dp(act, 6), 0, Ui.dp(act, 10));
        v.addView(lead);

        // خطوة ١ — ثبّت في الحاضر
        LinearLayout g = Ui.card(act);
        g.addView(Ui.section(act, "١ · اللي انت فيه مش نهايتك"));
        g.addView(Ui.body(act,
                "الوجع اللي جواك دلوقتي لحظة، واللحظة بتتغير. مش مطلوب منك " +
                        "تشوف قدامك كتير، مطلوب منك تعدّي الدقيقة دي بس."));
        v.addView(g);

        // خطوة ٢ — تنفس 4-7-8
        LinearLayout br = Ui.card(act);
        br.addView(Ui.section(act, "٢ · حاجة صغيرة في ٦٠ ثانية"));
        br.addView(Ui.body(act,
                "اقعد، وحط رجليك على الأرض. سمّي ٣ حاجات شايفها حواليك. " +
                        "وبعدها خد نفسك معايا لدقيقة."));
        TextView start = Ui.primary(act, "ابدأ الدقيقة معايا");
        start.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View x) {
                        startBreath();
                    }
                });
        br.addView(start);
        breath = new BreathView(act);
        br.addView(breath);
        instruction = Ui.text(act, "جاهز لما تدوس", 17,
                Ui.PRIMARY_D, true);
        instruction.setGravity(Gravity.CENTER);
        instruction.setPadding(0, Ui.dp(act, 4), 0,
                Ui.dp(act, 8));
        br.addView(instruction);
        TextView stop = Ui.soft(act, "وقّف");
        stop.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View x) {
                        stopBreath();
                        // Set after stopBreath, so this message replaces the cycle counter shown
                        // during the exercise.
                        instruction.setText("وقفت. تقدر ترجع في أي وقت.");
                    }
                });
        br.addView(stop);
        br.addView(Ui.small(act,
                "تلات دورات ٤-٧-٨، حوالي دقيقة. الزفير الطويل هو اللي بيهدي، " +
                        "فمتستعجلش فيه. لو دخت، ارجع لتنفسك الطبيعي."));
        v.addView(br);

        // خطوة ٣ — كلم حد
        LinearLayout h2 = Ui.card(act);
        h2.setBackground(Ui.round(0xFFA63A32, 18, act));
        h2.addView(Ui.text(act, "٣ · متسيبش نفسك لوحدك", 18, 0xFFFFFFFF, true));
        h2.addView(Ui.text(act,
                "كلم حد تثق فيه النهارده. ولو مفيش حد تقدر تكلمه دلوقتي، الأرقام دي " +
                        "مجانية وشغالة ٢٤ ساعة، واللي بيرد متدرب على كده.",
                14.5f, 0xFFFFFFFF, true));
        for (final Content.Hot hot : Content.HOTLINES) {
            TextView b = Ui.button(act, hot.name + "  ·  " + hot.number, 0xFFFFFFFF, 0xFFA63A32);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View x) {
                    act.call(hot.number);
                }
            });
            h2.addView(b);
        }
        v.addView(h2);

        // زر طوارئ
        TextView e = Ui.primary(act, "أنا في أمان دلوقتي");
        e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View x) {
                act.goBack();
            }
        });
        v.addView(e);
        v.addView(Ui.small(act,
                "لو في خطر على حياتك دلوقتي، اتصل ١٢٣ فورًا. وابعد عن أي " +
                        "حاجة ممكن تأذيك."));

        return Ui.scroll(act, v);
    }

    // ===== التنفس الموجّه =====

    private final Runnable tick = new Runnable() {
        @Override public void run() {
            // When stopped, the method returns without reposting itself, which ends the tick
            // chain.
            if (!running || breath == null) return;
            left -= 0.1;
            if (left <= 0) {
                phase++;
                // After the exhale (index 2), the phase wraps to 0 and one full cycle is counted.
                if (phase >= DUR.length) {
                    phase = 0;
                    cycles++;
                }
                // This check runs only after the wrap, so the third exhale finishes completely
                // before the exercise ends.
                if (cycles >= CYCLES) {
                    stopBreath();
                    breath.set(0.55f, "خلصت");
                    instruction.setText("خلصت الدقيقة. إزاي جسمك دلوقتي؟");
                    return;
                }
                // The new phase's time is loaded before cue, and cue posts the next tick itself.
                // The return keeps this call from posting a second one.
                left = DUR[phase];
                cue();
                return;
            }
            // frac rises from 0 to 1 over the phase. For example, on the inhale with left = 1 of
            // 4, frac is 0.75 and the scale is 0.55 + 0.3375 = 0.8875.
            double frac = 1.0 - (left / DUR[phase]);
            String nm = NAMES[phase];
            // الدائرة تكبر على الشهيق وتصغر على الزفير
            float s;
            // The inhale grows the circle from 0.55 to 1.0, the exhale shrinks it from 1.0 back to
            // 0.55, and the hold keeps it at 1.0.
            if (nm.equals("شهيق")) s = (float) (0.55 + 0.45 * frac);
            else if (nm.equals("زفير")) s = (float) (1.0 - 0.45 * frac);
            else s = 1.0f;
            // Rounding up turns left into a 4, 3, 2, 1 countdown. For example, left = 3.95 shows
            // 4.
            breath.set(s, nm + " " + (int) Math.ceil(left));
            // Shows the cycle number counting from one, so cycles = 0 reads "1 of 3".
            instruction.setText(cycles + 1 <= CYCLES
                    ? "الدورة " + Ui.num(cycles + 1) + " من " + Ui.num(CYCLES)
                    : "");
            h.postDelayed(this, 100);
        }
    };

    private void startBreath() {
        // Ignores presses while the exercise runs, so a second tick chain is never started.
        if (running) return;
        running = true;
        phase = 0;
        cycles = 0;
        left = DUR[0];
        if (sound == null) sound = new Sound(act);
        cue();
    }

    private void cue() {
        // Plays the clip for the current phase each time a phase begins, including the first.
        if (phase == 0) sound.play("b01", "شهيق من أنفك، أربعة.", null);
        else if (phase == 1) sound.play("b02", "احبسه، سبعة.", null);
        else sound.play("b03", "طلّعه ببطء، تمانية.", null);
        // Removing queued ticks before posting keeps exactly one tick chain pending.
        h.removeCallbacks(tick);
        h.post(tick);
    }

    private void stopBreath() {
        running = false;
        h.removeCallbacks(tick);
        // sound is null if the exercise was never started.
        if (sound != null) sound.stop();
    }

    @Override
    public void onHide() {
        // Stops the ticks and audio when the screen is left, so they do not keep running behind
        // another screen.
        stopBreath();
    }

    @Override
    public void onPause() {
        stopBreath();
    }
}
