/*
 * Shows a Sleep.Story one line at a time in a card, with previous and next buttons held inside the
 * story's bounds, a toggle that starts or stops a fading background sound through Music, and a
 * button that swaps the single line for the whole story joined by blank lines. build resets story
 * and line from the constructor's story every time it runs, so rebuilding the screen always
 * returns to the first line. The playing flag is shared by the toggle, stopAll and onHide, and
 * leaving the screen stops the music.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One sleep story, read line by line or whole, with an optional soft background sound. */
public class StoryScreen extends Screen {
    private final MainActivity act;
    /**
     * Kept apart from story so that each build can reset to the story the screen was opened with.
     */
    private final Sleep.Story initialStory;
    private Sleep.Story story;
    private int line = 0;
    /**
     * Toggle state for the sound button; stopAll clears it, so after the whole-story view the next
     * tap starts the sound again.
     */
    private boolean playing = false;
    private TextView shown;
    private TextView counter;
    private TextView status;

    public StoryScreen(MainActivity act, Sleep.Story s) { this.act = act; this.initialStory = s; }
    /**
     * Looks the story up by position in Sleep.STORIES; an index outside that array throws before
     * the screen exists.
     */
    public StoryScreen(MainActivity a, int index) { this(a, Sleep.STORIES[index]); }

    @Override public View build() {
        story = initialStory;
        line = 0;
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "رجوع", v -> act.goBack()));
        root.addView(Ui.title(act, story.title));
        root.addView(status = Ui.small(act, "اقراها على مهل، ومعاها صوت هادي لو حبيت."));

        LinearLayout card = Ui.card(act);
        counter = Ui.small(act, "جملة " + Ui.num(1) + " من " + Ui.num(story.lines.length));
        card.addView(counter);
        // Reads lines[0], so a story with no lines would throw here while building.
        shown = Ui.text(act, story.lines[0], 19, Ui.TEXT, false);
        shown.setLineSpacing(Ui.dp(act, 6), 1f);
        shown.setPadding(0, Ui.dp(act,12), 0, Ui.dp(act,12));
        card.addView(shown);
        root.addView(card);

        TextView play = Ui.primary(act, "شغّل صوت هادي ورا القصة");
        play.setOnClickListener(v -> {
            // A second tap stops the sound and restores the label, returning early so nothing
            // below runs.
            if (playing) { playing = false; Music.stop(); play.setText("شغّل صوت هادي ورا القصة"); return; }
            playing = true; play.setText("وقّف الصوت");
            Music.playFade(act,"n08");
            // When the sleep timer is on, the sound is also scheduled to stop after the timer's
            // minutes.
            if (SleepScreen.timerOn()) Music.stopAfter(SleepScreen.timerMinutes());
        });
        root.addView(play);

        LinearLayout nav = Ui.hbox(act);
        TextView prev = Ui.soft(act, "اللي فات"); prev.setOnClickListener(v -> show(Math.max(0, line-1)));
        TextView next = Ui.soft(act, "اللي بعده"); next.setOnClickListener(v -> show(Math.min(story.lines.length-1, line+1)));
        nav.addView(prev, Ui.weight(1)); nav.addView(next, Ui.weight(1));
        root.addView(nav);

        TextView all = Ui.soft(act, "اقرا القصة كلها مكتوبة");
        all.setOnClickListener(v -> {
            // Clears playing before stopping the sound so the toggle's next tap starts it rather
            // than stopping it.
            stopAll();
            Music.stop();
            play.setText("شغّل صوت هادي ورا القصة");
            StringBuilder whole = new StringBuilder();
            for (String part : story.lines) whole.append(part).append("\n\n");
            // trim drops the trailing blank lines added after the last part; line is left
            // unchanged, so prev or next then resume from the last single line shown.
            shown.setText(whole.toString().trim());
            counter.setText("القصة كاملة");
        });
        root.addView(all);
        return Ui.scroll(act, root);
    }
    private void show(int i) {
        line = i;
        shown.setText(story.lines[i]);
        // Counter is one-based: i = 0 displays sentence 1 of lines.length.
        counter.setText("جملة " + Ui.num(i+1) + " من " + Ui.num(story.lines.length));
    }
    private void stopAll() { playing = false; }
    @Override public void onHide() { stopAll(); Music.stop(); }
}
