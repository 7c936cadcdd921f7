/*
 * Builds the sleep screen: a timer card, rows of sound chips that start playback through Music,
 * and cards that open a StoryScreen for each story or tale. The timer choice lives in a static
 * field, so it survives rebuilding this screen and other code can read it through timerOn and
 * timerMinutes. A chosen timer is passed to Music when it is set and again whenever a sound
 * starts. onHide is overridden to do nothing, so leaving the screen does not stop the sound.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Calm sleep: recorded sounds, bedtime stories and a stop timer. */
public class SleepScreen extends Screen {
    private final MainActivity act;
    /**
     * Shared by every instance; 0 means no timer, any positive value is the stop delay in minutes.
     */
    private static int timerMin = 0;

    public SleepScreen(MainActivity a) { act = a; }

    public static boolean timerOn() { return timerMin > 0; }
    public static int timerMinutes() { return timerMin; }

    @Override public View build() {
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "نوم هادي", v -> act.goBack()));
        root.addView(Ui.title(act, "نوم هادي"));
        root.addView(Ui.small(act, "أصوات حقيقية مسجلة، وقصص بتتحكي "
                + "بصوت هادي. المؤقت بيطفي الصوت لوحده."));

        LinearLayout timer = Ui.card(act);
        timer.addView(Ui.section(act, "المؤقت"));
        // Reads the static value, so reopening the screen shows the choice made earlier.
        TextView tmsg = Ui.small(act, timerMin > 0
                ? "الصوت هيقف بعد " + Ui.num(timerMin) + " دقيقة."
                : "المؤقت مقفول، الصوت هيفضل شغال.");
        LinearLayout trow = Ui.hbox(act);
        int[] mins = {15, 30, 45, 60};
        for (int m : mins) {
            TextView b = Ui.soft(act, Ui.num(m));
            // Each lambda captures its own m; tapping 30 sets timerMin to 30 and calls
            // Music.stopAfter(30).
            b.setOnClickListener(v -> {
                timerMin = m;
                Music.stopAfter(m);
                tmsg.setText("الصوت هيقف بعد " + Ui.num(m) + " دقيقة.");
            });
            trow.addView(b, Ui.weight(1f));
        }
        timer.addView(trow);
        TextView notimer = Ui.soft(act, "بدون مؤقت");
        // Sets the field back to 0 and cancels the countdown while any playing sound keeps going.
        notimer.setOnClickListener(v -> {
            timerMin = 0;
            Music.cancelTimer();
            tmsg.setText("المؤقت مقفول، الصوت هيفضل شغال.");
        });
        timer.addView(notimer);
        timer.addView(tmsg);
        root.addView(timer);

        LinearLayout sounds = Ui.card(act);
        sounds.addView(Ui.section(act, "أصوات"));
        LinearLayout srow = null;
        for (int i = 0; i < Sleep.SOUND_IDS.length; i++) {
            // A new row starts at indices 0, 3, 6 and so on, so seven sounds give rows of 3, 3 and
            // 1; index 0 always makes a row, so srow is never null below. SOUND_NAMES must be at
            // least as long as SOUND_IDS.
            if (i % 3 == 0) { srow = Ui.hbox(act); sounds.addView(srow); }
            final String id = Sleep.SOUND_IDS[i];
            TextView chip = Ui.chip(act, Sleep.SOUND_NAMES[i],
                    Ui.SOFT, Ui.PRIMARY_D, false);
            chip.setOnClickListener(v -> {
                Music.playFade(act, id);
                // Passes the stored minutes to Music.stopAfter again at every sound start, so a
                // timer set earlier is applied from this tap.
                if (timerMin > 0) Music.stopAfter(timerMin);
                // The label comes from the tapped chip itself, which is why the view is cast to
                // TextView.
                act.toast("شغال: " + ((TextView) v).getText());
            });
            srow.addView(chip, Ui.weight(1f));
        }
        TextView stop = Ui.soft(act, "وقّف الصوت");
        // Stopping the sound leaves timerMin as it is, so the next sound started here is timed
        // again.
        stop.setOnClickListener(v -> Music.stop());
        sounds.addView(stop);
        sounds.addView(Ui.small(act, "كل الأصوات تسجيلات، مش نغمات مولّدة "
                + "بالكود. مصادر التراخيص مكتوبة في ملف الأصوات جوه التطبيق."));
        root.addView(sounds);

        root.addView(Ui.section(act, "قصص قبل النوم"));
        for (int i = 0; i < Sleep.STORIES.length; i++) {
            LinearLayout card = Ui.card(act);
            card.addView(Ui.text(act, Sleep.STORIES[i].title, 17f,
                    Ui.TEXT, true));
            // The count shown is the length of the story's lines array.
            TextView meta = Ui.small(act, "قصة قصيرة، "
                    + Ui.num(Sleep.STORIES[i].lines.length)
                    + " جملة، بتتحكي بصوت هادي");
            meta.setPadding(0, Ui.dp(act, 6), 0, 0);
            card.addView(meta);
            card.setClickable(true);
            // A final copy of i is needed for the lambda; StoryScreen gets the index into
            // Sleep.STORIES.
            final int idx = i;
            card.setOnClickListener(v ->
                    act.open(new StoryScreen(act, idx)));
            root.addView(card);
        }

        root.addView(Ui.section(act, "حكايات مصرية للكبار"));
        for (Sleep.Story s : Sleep.TALES) {
            LinearLayout card = Ui.card(act);
            card.addView(Ui.text(act, s.title, 17f, Ui.TEXT, true));
            card.addView(Ui.small(act, "حكاية قصيرة، "
                    + "بتتحكي بصوت هادي"));
            card.setClickable(true);
            card.setOnClickListener(v ->
                    act.open(new StoryScreen(act, s)));
            root.addView(card);
        }
        return Ui.scroll(act, root);
    }

    @Override public void onHide() { /* keep sounds playing */ }
}
