/*
 * Runs a weekly check-in screen whose content is chosen by the integer stage. Every state change
 * calls act.open on this same instance, so fields such as heard, step and pickDay survive each
 * rebuild. Spoken text (via Mic) or typed text goes to analyze, which does one of three things:
 * sends crisis text to CrisisScreen, sends a matched door to the door stage, or matches a
 * ConditionCatalog entry and plays clips through Sound. Confirming a result logs it with Ses, adds
 * the text to the store's voice list and calls Weekly.schedule. Mic and Sound are created lazily
 * and stopped on back, hide or pause.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Weekly check-in screen. The user talks or types, the screen names what it
 * heard, shows the week's step, plays the matching clips and logs the session.
 * Text that needs the crisis screen goes there and stops.
 */
public final class WeeklySession extends Screen {

    /**
     * Host activity that supplies the store, navigation (open, goBack), toasts and the audio
     * permission request used below.
     */
    private final MainActivity act;

    /**
     * Each value from 0 to 6 selects one builder in build(). Every transition sets this field and
     * then calls act.open(this) so the page is rebuilt for the new stage.
     */
    private int stage = 0;          // home, talk, answer, recipe, past, timePick, doorStage
    /**
     * Holds the last text taken from the mic or the box. It is kept across rebuilds so the talk
     * page can echo it and the finish button can reuse it. It is cleared only when a new session
     * starts from home.
     */
    private String heard = "";
    private String condName = "";
    /**
     * Index into ConditionCatalog.CONDS, SYM and REC. A value of -1 means no condition matched,
     * and playAnswer then takes the generic two-clip path.
     */
    private int condIdx = -1;
    private String step = "";
    private String door = "";       // matched door, if the text points to one
    /**
     * The last mic state or failure message. It persists so a rebuilt talk page shows it instead
     * of the default prompt.
     */
    private String status = "";
    /**
     * Set in analyze when any of its four listed words occurs in the text without one of affirms'
     * blocking words right before it.
     */
    private boolean good = false;
    /**
     * A value of -1 means not yet loaded. build() then seeds it from Weekly. After that it holds
     * the picker's unsaved choice until save.
     */
    private int pickDay = -1;
    private int pickHour = -1;

    /**
     * Created on the first talk tap, inside the permission callback, and then reused.
     */
    private Mic mic;
    private Sound snd;
    /**
     * Replaced each time talk() builds. The mic callbacks write to it directly so status updates
     * show without a rebuild.
     */
    private TextView statusView;
    private EditText box;

    public WeeklySession(MainActivity act) { this.act = act; }

    // symptom and recovery clips, per condition index
    public static final String[] SYM = {
            "v166", "v168", "v170", "v172", "v174", "v176", "v178", "v180",
            "v182", "v184", "v186", "v188", "v190", "v192", "v194", "v196",
            "v198", "v200", "v202", "v204", ""
    };
    /**
     * Parallel to SYM, so REC[i] is the recovery clip that follows SYM[i]. Both tables hold 21
     * entries, and the last entry of each is empty.
     */
    public static final String[] REC = {
            "v167", "v169", "v171", "v173", "v175", "v177", "v179", "v181",
            "v183", "v185", "v187", "v189", "v191", "v193", "v195", "v197",
            "v199", "v201", "v203", "v205", ""
    };

    /**
     * Returns "" for any index outside the table. For example, -1 or 21 gives "", which playAnswer
     * treats as having no symptom clip.
     */
    public static String symOf(int i) { return (i >= 0 && i < SYM.length) ? SYM[i] : ""; }
    /**
     * Returns "" out of range, the same way symOf does.
     */
    public static String recOf(int i) { return (i >= 0 && i < REC.length) ? REC[i] : ""; }

    /**
     * Rebuilds the whole page for the current stage. The Sound object and the picker values are
     * set up only once, because this method runs again on every act.open.
     */
    @Override public View build() {
        if (snd == null) snd = new Sound(act);
        // Guarded by -1 so that the rebuild after each picker chip tap does not overwrite the
        // user's choice with the stored day and hour.
        if (pickDay < 0) pickDay = Weekly.day(act.store);
        if (pickHour < 0) pickHour = Weekly.hour(act.store);

        LinearLayout page = Ui.vbox(act);
        // Stops mic and sound before leaving so that recording or playback does not go on behind
        // the previous screen.
        page.addView(Ui.backBar(act, "\u0623\u062f\u0648\u0627\u062a", new View.OnClickListener() {
            @Override public void onClick(View v) { closeAll(); act.goBack(); }
        }));
        page.addView(Ui.title(act, "\u062c\u0644\u0633\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639"));
        page.addView(Ui.small(act,
                "\u062e\u0645\u0633 \u062f\u0642\u0627\u064a\u0642. \u0643\u0644 \u062d\u0627\u062c\u0629 \u0628\u062a\u062d\u0635\u0644 \u0647\u0646\u0627\u060c \u0648\u0645\u0641\u064a\u0634 \u062d\u0627\u062c\u0629 \u0628\u062a\u0637\u0644\u0639 \u0645\u0646 \u0645\u0648\u0628\u0627\u064a\u0644\u0643."));

        // A stage outside 0–6 produces only the shared header.
        if (stage == 0) home(page);
        else if (stage == 1) talk(page);
        else if (stage == 2) answer(page);
        else if (stage == 3) recipe(page);
        else if (stage == 4) past(page);
        else if (stage == 5) timePick(page);
        else if (stage == 6) doorStage(page);
        // Wraps the page so long stages, such as the log, can scroll.
        return Ui.scroll(act, page);
    }

    // ---------------- home ----------------
    private void home(LinearLayout page) {
        // The schedule card shows the stored weekly time from Weekly.whenText.
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act, "\u0645\u064a\u0639\u0627\u062f\u0646\u0627"));
        c.addView(Ui.body(act, Weekly.whenText(act.store) + "\u060c \u0643\u0644 \u0623\u0633\u0628\u0648\u0639."));
        c.addView(Ui.small(act,
                "\u0642\u0628\u0644\u0647\u0627 \u0628\u064a\u0648\u0645 \u0648\u0642\u0628\u0644\u0647\u0627 \u0628\u0633\u0627\u0639\u0629 \u0647\u064a\u062c\u064a\u0644\u0643 \u062a\u0630\u0643\u064a\u0631."));
        LinearLayout row = Ui.hbox(act);
        // The listeners below find these two buttons by child index (0 and 1), so their add order
        // must stay as it is.
        row.addView(Ui.primary(act, "\u0646\u0628\u062f\u0623 \u0627\u0644\u062c\u0644\u0633\u0629 \u062f\u0644\u0648\u0642\u062a\u064a"));
        row.addView(Ui.soft(act, "\u063a\u064a\u0651\u0631 \u0627\u0644\u0645\u064a\u0639\u0627\u062f"));
        c.addView(row);
        ((TextView) row.getChildAt(0)).setOnClickListener(new View.OnClickListener() {
            // Clears every per-session field so the previous answer, door or mood cannot leak into
            // the new session, then moves to the talk stage.
            @Override public void onClick(View v) {
                stage = 1; status = ""; heard = ""; condName = ""; condIdx = -1;
                step = ""; good = false; door = "";
                act.open(WeeklySession.this);
            }
        });
        row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            // Opens the picker. pickDay and pickHour keep any unsaved values from an earlier
            // visit.
            @Override public void onClick(View v) { stage = 5; act.open(WeeklySession.this); }
        });
        Ui.add(page, c);

        LinearLayout log = Ui.card(act);
        log.addView(Ui.section(act, "\u0627\u0644\u062c\u0644\u0633\u0627\u062a \u0627\u0644\u0644\u064a \u0641\u0627\u062a\u062a"));
        // The count picks between the empty-log text and a message that includes the formatted
        // number.
        int n = Ses.count(act.store);
        log.addView(Ui.body(act, n == 0
                ? "\u0644\u0633\u0647 \u0645\u0641\u064a\u0634 \u062c\u0644\u0633\u0627\u062a \u0645\u0633\u062c\u0644\u0629. \u0623\u0648\u0644 \u062c\u0644\u0633\u0629 \u0647\u062a\u0628\u062f\u0623 \u0645\u0646 \u0647\u0646\u0627."
                : "\u0639\u0646\u062f\u0643 " + Ui.num(n) + " \u062c\u0644\u0633\u0629 \u0645\u062d\u0641\u0648\u0638\u0629 \u0639\u0644\u0649 \u0645\u0648\u0628\u0627\u064a\u0644\u0643."));
        // An empty comparison string means nothing is added.
        String cmp = Ses.compare(act.store);
        if (cmp.length() > 0) log.addView(Ui.small(act, cmp));
        TextView prog = Ui.soft(act, "\u0627\u0641\u062a\u062d \u0627\u0644\u062c\u0644\u0633\u0627\u062a");
        prog.setOnClickListener(new View.OnClickListener() {
            // Opens the log stage (4).
            @Override public void onClick(View v) { stage = 4; act.open(WeeklySession.this); }
        });
        log.addView(prog);
        Ui.add(page, log);

        // Shown only while no session has been logged yet.
        if (Ses.count(act.store) == 0) {
            // This card is added only while the count read from the store is zero.
            LinearLayout floor = Ui.card(act);
            floor.addView(Ui.section(act, "\u0642\u0628\u0644 \u0645\u0627 \u0646\u0628\u062f\u0623"));
            floor.addView(Ui.body(act,
                    "\u0627\u0644\u062c\u0644\u0633\u0629 \u0645\u0634 \u0627\u062e\u062a\u0628\u0627\u0631 \u0648\u0645\u0641\u064a\u0634 \u062f\u0631\u062c\u0627\u062a. \u0644\u0648 \u062d\u0633\u064a\u062a \u0625\u0646\u0643 \u0645\u0634 \u0642\u0627\u062f\u0631\u060c \u0627\u0642\u0641\u0644 \u0627\u0644\u062a\u0637\u0628\u064a\u0642\u060c \u0639\u0627\u062f\u064a."));
            floor.addView(Ui.small(act,
                    "\u0644\u0648 \u0641\u064a \u062e\u0637\u0631 \u0639\u0644\u0649 \u0646\u0641\u0633\u0643 \u0623\u0648 \u062d\u062f \u062a\u0627\u0646\u064a\u060c \u062d\u0642\u064a\u0628\u0629 \u0627\u0644\u0637\u0648\u0627\u0631\u0626 \u0641\u064a\u0647\u0627 \u0627\u0644\u0623\u0631\u0642\u0627\u0645\u060c \u0648\u0647\u064a \u0623\u0648\u0644 \u062d\u0627\u062c\u0629."));
            Ui.add(page, floor);
        }
    }

    // ---------------- talk ----------------
    private void talk(LinearLayout page) {
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act, "\u0627\u062a\u0643\u0644\u0645 \u0628\u0631\u0627\u062d\u062a\u0643"));
        c.addView(Ui.body(act,
                "\u0623\u0646\u0627 \u0633\u0627\u0645\u0639\u0643. \u0627\u062a\u0643\u0644\u0645 \u0632\u064a \u0645\u0627 \u0627\u0646\u062a\u060c \u0645\u0634 \u0644\u0627\u0632\u0645 \u062a\u0631\u062a\u0628 \u0643\u0644\u0627\u0645\u0643."));
        // Primary-styled mic button with enlarged text. It is added and wired even when Mic.ok is
        // false.
        TextView talkBtn = Ui.button(act, "\ud83c\udf99  \u0627\u062a\u0643\u0644\u0645", Ui.PRIMARY, -1);
        talkBtn.setTextSize(17);
        c.addView(talkBtn);
        // Shows the saved status if there is one, so a rebuild keeps the last mic message.
        statusView = Ui.small(act, status.length() == 0
                ? "\u062f\u0648\u0633 \u0648\u0627\u062a\u0643\u0644\u0645\u060c \u0623\u0648 \u0627\u0643\u062a\u0628 \u062a\u062d\u062a." : status);
        c.addView(statusView);

        // When speech input is reported unavailable, an extra note is added. Typing still works
        // the same way.
        if (!Mic.ok(act)) {
            c.addView(Ui.small(act,
                    "\u0627\u0644\u062a\u062d\u0648\u064a\u0644 \u0645\u0646 \u0635\u0648\u062a \u0644\u0643\u0644\u0627\u0645 \u0645\u0634 \u0645\u062a\u0627\u062d \u0639\u0644\u0649 \u0627\u0644\u0645\u0648\u0628\u0627\u064a\u0644 \u062f\u0647. \u0627\u0643\u062a\u0628 \u0648\u0623\u0646\u0627 \u0647\u0641\u0647\u0645\u0643."));
        }
        box = Ui.edit(act, "\u0627\u0643\u062a\u0628 \u0627\u0644\u0644\u064a \u062d\u0627\u0633\u0633 \u0628\u064a\u0647...", 4);
        c.addView(box);
        // Child 0 sends the typed text; child 1 finishes. Both are looked up by index below.
        LinearLayout row = Ui.hbox(act);
        row.addView(Ui.soft(act, "\u0627\u0628\u0639\u062a \u0627\u0644\u0643\u0644\u0627\u0645"));
        row.addView(Ui.primary(act, "\u062e\u0644\u0635\u062a"));
        c.addView(row);
        Ui.add(page, c);

        talkBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The mic starts only inside the Runnable given to requestAudioPermission, so
                // recording is tied to that permission request.
                act.requestAudioPermission(new Runnable() {
                    @Override public void run() {
                        // Reuses one Mic across taps and rebuilds.
                        if (mic == null) mic = new Mic(act);
                        mic.start(new Mic.Cb() {
                            // A final transcript is stored in heard and goes straight to analyze.
                            // analyze stops the mic and changes stage.
                            @Override public void onText(String t) { heard = t; status = "\u0633\u0645\u0639\u062a\u0643."; analyze(t); }
                            // Writes both the field and the live view. The null check covers
                            // callbacks that arrive before any talk page has been built.
                            @Override public void onState(String s) { status = s; if (statusView != null) statusView.setText(s); }
                            @Override public void onFail(String r) { status = r; if (statusView != null) statusView.setText(r); }
                        });
                    }
                });
            }
        });
        ((TextView) row.getChildAt(0)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Trimmed text shorter than two characters is rejected with a toast. For example,
                // "a" or spaces only leaves heard unchanged.
                String t = box == null ? "" : box.getText().toString().trim();
                if (t.length() < 2) { act.toast("\u0627\u0643\u062a\u0628 \u062d\u0627\u062c\u0629 \u0635\u063a\u064a\u0631\u0629 \u0627\u0644\u0623\u0648\u0644."); return; }
                heard = t; analyze(t);
            }
        });
        ((TextView) row.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Prefers typed text of two or more characters. If there is none, it falls back to
                // the last mic transcript. If neither exists, it shows a toast. For example, an
                // empty box after speaking analyzes heard.
                String t = box == null ? "" : box.getText().toString().trim();
                if (t.length() >= 2) { heard = t; analyze(t); return; }
                if (heard.length() >= 2) { analyze(heard); return; }
                act.toast("\u0642\u0648\u0644\u064a \u062d\u0627\u062c\u0629 \u0635\u063a\u064a\u0631\u0629 \u0627\u0644\u0623\u0648\u0644\u060c \u062d\u062a\u0649 \u0643\u0644\u0645\u0629.");
            }
        });
        // Added after the button row, so the echoed text appears below the buttons.
        if (heard.length() >= 2) c.addView(Ui.small(act, "\u0627\u0644\u0644\u064a \u0642\u0644\u062a\u0647: " + heard));
    }

    /**
     * The order of checks matters: stop the mic, check for crisis, read the mood, match a door,
     * match a condition, fill the fallback step, then show and play the answer.
     */
    private void analyze(String said) {
        // Stops recording so no further transcript triggers a second analysis.
        if (mic != null) mic.stop();
        if (ConditionCatalog.skipAnalysis(said)) {
            // Crisis text goes straight to the crisis screen.
            act.open(new CrisisScreen(act));
            // Returns before anything is stored or logged.
            return;
        }
        // The normalized text is used only for the mood check. Door and condition matching receive
        // the raw text.
        String txt = Advice.norm(said);
        good = affirms(txt, "\u0643\u0648\u064a\u0633") || affirms(txt, "\u062a\u0645\u0627\u0645")
                || affirms(txt, "\u0627\u062d\u0633\u0646") || affirms(txt, "\u062a\u062d\u0633\u0646\u062a");

        // Clears the previous match before matching, so a replayed answer never shows stale
        // results.
        condName = ""; condIdx = -1; step = ""; door = "";

        // A named door takes precedence over a condition match.
        door = Doors.matchText(said);
        // When no door is named directly, the family data is matched. A null result or null
        // problem leaves door empty.
        if (door.length() == 0) {
            Fam.Result fam = Fam.match(Fam.load(act), said);
            if (fam != null && fam.prob != null) door = Doors.doorFor(fam.prob.code);
        }
        // The door path sets stage 6 and returns before condition matching and before playAnswer.
        // No clips play, and nothing is logged until the door's done button is tapped.
        if (door.length() > 0) {
            condName = Doors.title(door);
            // Uses only the first entry of the door's array as the step.
            step = Doors.today(door)[0];
            stage = 6;
            act.open(WeeklySession.this);
            return;
        }

        // Only what was said in this answer is matched to a condition.
        List<ConditionCatalog.Hit> hits = ConditionCatalog.read(said, act.store);
        // Only the top hit is used. Its index is found by identity (==) over CONDS, so a hit
        // object that is not one of those instances leaves condIdx at -1 even though condName and
        // step are set.
        if (hits != null && !hits.isEmpty()) {
            ConditionCatalog.Cond c = hits.get(0).cond;
            condName = c.name; step = c.step;
            for (int i = 0; i < ConditionCatalog.CONDS.length; i++) {
                if (ConditionCatalog.CONDS[i] == c) { condIdx = i; break; }
            }
        }
        // With no condition index, a good mood takes the step field "s" of the last logged
        // session. If that field is missing, the step becomes "".
        if (good && condIdx < 0) {
            // Doing well with no condition named: keep the last session's step.
            JSONObject last = Ses.last(act.store);
            if (last != null) step = last.optString("s", "");
        }
        // The answer page is rebuilt before playback starts, so it is on screen while the clips
        // play.
        stage = 2;
        act.open(WeeklySession.this);
        playAnswer();
    }

    // True if w occurs in txt at least once without a negation word right before it.
    private static boolean affirms(String txt, String w) {
        // Checks each occurrence of w, resuming one character past the previous match. Only the
        // single word right before the match is examined. Because indexOf matches substrings, w
        // also counts when it sits inside a longer word.
        for (int i = txt.indexOf(w); i >= 0; i = txt.indexOf(w, i + 1)) {
            // When w is at index 0, the trimmed prefix is "" and split returns [""]. prev is then
            // "", which is not a blocking word, so the result is true.
            String[] before = txt.substring(0, i).trim().split("\\s+");
            String prev = before[before.length - 1];
            if (!prev.equals("\u0645\u0634") && !prev.equals("\u0645\u0648")
                    && !prev.equals("\u0644\u0627") && !prev.equals("\u0648\u0644\u0627")) return true;
        }
        // Reached when w never occurs or when every occurrence is preceded by one of the four
        // words.
        return false;
    }

    /**
     * Creates Sound if needed, because the replay button can call this before any build has set it
     * up.
     */
    private void playAnswer() {
        if (snd == null) snd = new Sound(act);
        // The condition path nests three play calls, each one passed as the Runnable argument of
        // the previous: symptom clip, recovery clip, then v162.
        if (condIdx >= 0) {
            String sym = symOf(condIdx);
            // Falls back to the catalog entry's voice when the SYM entry is empty or Sound reports
            // no such clip. For example, index 20 has "" and so uses CONDS[20].voice.
            String talk = sym.length() == 0 || !snd.hasClip(sym) ? ConditionCatalog.CONDS[condIdx].voice : sym;
            // Must be final because the anonymous Runnable captures it.
            final String recClip = recOf(condIdx);
            snd.play(talk, "\u0627\u0644\u0623\u0639\u0631\u0627\u0636", new Runnable() {
                @Override public void run() {
                    snd.play(recClip, "\u0637\u0631\u0642 \u0627\u0644\u062a\u0639\u0627\u0641\u064a", new Runnable() {
                        @Override public void run() {
                            snd.play("v162", "\u062f\u064a \u062e\u0637\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639 \u0628\u062a\u0627\u0639\u062a\u0643", null);
                        }
                    });
                }
            });
        } else {
            // With no condition index, only two clips are chained: v161, then v162.
            snd.play("v161", "\u0647\u0642\u0648\u0644\u0643 \u0627\u0644\u0644\u064a \u0644\u0642\u064a\u062a\u0647", new Runnable() {
                @Override public void run() {
                    snd.play("v162", "\u062f\u064a \u062e\u0637\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639 \u0628\u062a\u0627\u0639\u062a\u0643", null);
                }
            });
        }
    }

    // ---------------- answer ----------------
    private void answer(LinearLayout page) {
        // The heading uses condName when set; otherwise one of two fixed texts chosen by good.
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act, condName.length() > 0
                ? condName
                : (good ? "\u0627\u0644\u062d\u0645\u062f \u0644\u0644\u0647" : "\u062e\u0644\u0627\u0635\u060c \u0633\u0645\u0639\u062a\u0643")));

        // Exactly one of three bodies is shown: condition found, good mood, or neither.
        if (condName.length() > 0) {
            c.addView(Ui.body(act,
                    "\u0627\u0644\u0644\u064a \u062d\u0633\u064a\u062a\u0647 \u062f\u0647 \u062d\u0627\u062c\u0629 \u0627\u0633\u0645\u0647\u0627 " + condName
                    + ". \u0627\u0646\u062a \u0645\u0634 \u0644\u0648\u062d\u062f\u0643 \u0641\u064a\u0647\u0627\u060c \u0648\u0641\u064a \u062d\u0627\u062c\u0627\u062a \u0628\u062a\u062e\u0641\u0641\u0647\u0627."));
        } else if (good) {
            c.addView(Ui.body(act,
                    "\u062f\u0647 \u0643\u0644\u0627\u0645 \u0645\u0647\u0645. \u0645\u0639\u0646\u0627\u0647\u0627 \u0625\u0646 \u0627\u0644\u0644\u064a \u0639\u0645\u0644\u062a\u0647 \u0627\u0644\u0623\u0633\u0628\u0648\u0639 \u0627\u0644\u0644\u064a \u0641\u0627\u062a \u0634\u063a\u0627\u0644. \u0646\u0643\u0645\u0644 \u0639\u0644\u064a\u0647."));
        } else {
            c.addView(Ui.body(act,
                    "\u0645\u0634 \u0643\u0644 \u062d\u0627\u062c\u0629 \u0644\u064a\u0647\u0627 \u0627\u0633\u0645\u060c \u0648\u062f\u0647 \u0639\u0627\u062f\u064a. \u0627\u0644\u0644\u064a \u0642\u0644\u062a\u0647 \u0643\u0641\u0627\u064a\u0629 \u0646\u0628\u062f\u0623 \u0645\u0646\u0647."));
        }
        // The step section is omitted when analyze left the step empty.
        if (step.length() > 0) {
            c.addView(Ui.section(act, "\u062e\u0637\u0648\u0629 \u0627\u0644\u0646\u0647\u0627\u0631\u062f\u0629"));
            c.addView(Ui.body(act, step));
        }

        LinearLayout row = Ui.hbox(act);
        row.addView(Ui.soft(act, "\u0623\u0639\u062f \u0627\u0644\u0635\u0648\u062a"));
        row.addView(Ui.primary(act, "\u062a\u0645\u0627\u0645\u060c \u0643\u0641\u0627\u064a\u0629"));
        c.addView(row);
        Ui.add(page, c);

        ((TextView) row.getChildAt(0)).setOnClickListener(new View.OnClickListener() {
            // Replays the whole chain for the current condIdx.
            @Override public void onClick(View v) { playAnswer(); }
        });
        ((TextView) row.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Logs condName (possibly empty), heard and step, and records heard in the store's
                // voice list. It then reschedules the weekly reminder before moving to stage 3.
                Ses.add(act.store, condName, heard, step);
                act.store.addVoice(null, "\u062c\u0644\u0633\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639: " + heard);
                Weekly.schedule(act);
                stage = 3;
                act.open(WeeklySession.this);
                // Plays after the rebuild, so the stage 3 page is visible during this clip.
                if (snd != null) snd.play("v163", "\u0645\u064a\u0639\u0627\u062f\u0646\u0627 \u0627\u0644\u062c\u0627\u064a", null);
            }
        });
        // Echoes the analyzed text below the buttons when there is any.
        if (heard.length() > 0) c.addView(Ui.small(act, "\u0627\u0644\u0644\u064a \u0642\u0644\u062a\u0647: " + heard));
    }

    // ---------------- matched door ----------------
    // States the door and appends its content from Doors.
    private void doorStage(LinearLayout page) {
        // Heading taken from the door matched in analyze.
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act, Doors.title(door)));
        c.addView(Ui.small(act,
                "\u0627\u0644\u0628\u0627\u0628 \u062f\u0647 \u062c\u0648\u0647 \u0627\u0644\u062c\u0644\u0633\u0629\u060c \u0648\u0645\u0634 \u0647\u062a\u0637\u0644\u0639 \u0645\u0646\u0647\u0627."));
        Ui.add(page, c);

        // Doors.append adds the door's own views straight onto the page, below the heading card.
        Doors.append(act, page, door);

        TextView done = Ui.primary(act, "\u062a\u0645\u0627\u0645\u060c \u0643\u0641\u0627\u064a\u0629");
        done.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Logs the door title as the name. Apart from that, it follows the same steps as
                // the answer confirm, but plays no clip.
                Ses.add(act.store, Doors.title(door), heard, step);
                act.store.addVoice(null, "\u062c\u0644\u0633\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639: " + heard);
                Weekly.schedule(act);
                stage = 3;
                act.open(WeeklySession.this);
            }
        });
        Ui.add(page, done);
        TextView back = Ui.soft(act, "\u0631\u062c\u0648\u0639");
        back.setOnClickListener(new View.OnClickListener() {
            // Returns home without logging. door and heard stay set until the next session start
            // clears them.
            @Override public void onClick(View v) { stage = 0; act.open(WeeklySession.this); }
        });
        Ui.add(page, back);
    }

    // ---------------- the week's one thing ----------------
    private void recipe(LinearLayout page) {
        // Shows the saved step, or a fixed prompt when the step is empty.
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act, "\u0627\u0644\u0644\u064a \u0647\u062a\u0639\u0645\u0644\u0647 \u0627\u0644\u0623\u0633\u0628\u0648\u0639"));
        c.addView(Ui.body(act, step.length() > 0
                ? "\u062e\u0637\u0648\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639: " + step
                : "\u062e\u0637\u0648\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639: \u0627\u0643\u062a\u0628 \u062d\u0627\u062c\u0629 \u0635\u063a\u064a\u0631\u0629 \u0639\u0645\u0644\u062a\u0647\u0627 \u0627\u0644\u0646\u0647\u0627\u0631\u062f\u0647."));
        // Shows the next session time from the stored schedule.
        c.addView(Ui.small(act,
                "\u0627\u0644\u062c\u0644\u0633\u0629 \u0627\u0644\u062c\u0627\u064a\u0629: " + Weekly.whenText(act.store) + "."));
        // Read after Ses.add when reached from a confirm, so the comparison includes the new
        // entry.
        String cmp = Ses.compare(act.store);
        if (cmp.length() > 0) c.addView(Ui.small(act, cmp));
        LinearLayout row = Ui.hbox(act);
        row.addView(Ui.soft(act, "\u0627\u0633\u0645\u0639 \u062a\u0627\u0646\u064a"));
        row.addView(Ui.primary(act, "\u062a\u0645\u0627\u0645"));
        c.addView(row);
        Ui.add(page, c);
        ((TextView) row.getChildAt(0)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Replays only v162, and only when Sound already exists.
                if (snd != null) snd.play("v162", "\u062e\u0637\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639", null);
            }
        });
        ((TextView) row.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { stage = 0; act.open(WeeklySession.this); }
        });
        // Informational card with no actions.
        LinearLayout honest = Ui.card(act);
        honest.addView(Ui.small(act,
                "\u0643\u0644 \u0627\u0644\u0644\u064a \u0642\u0644\u062a\u0647 \u0645\u062d\u0641\u0648\u0638 \u0639\u0644\u0649 \u0645\u0648\u0628\u0627\u064a\u0644\u0643 \u0628\u0633\u060c \u0648\u0628\u064a\u0638\u0647\u0631 \u0641\u064a \u00ab\u0627\u0644\u0644\u064a \u0642\u0644\u062a\u0647\u00bb."));
        Ui.add(page, honest);
    }

    // ---------------- the log ----------------
    private void past(LinearLayout page) {
        // The log is a JSON array. The loop below walks it from the newest end and shows at most
        // 12 entries. For example, length 20 shows indices 19 down to 8, and length 5 shows 4 down
        // to 0.
        final JSONArray arr = Ses.list(act.store);
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act, "\u0627\u0644\u062c\u0644\u0633\u0627\u062a \u0627\u0644\u0644\u064a \u0641\u0627\u062a\u062a"));
        if (arr.length() == 0) c.addView(Ui.body(act, "\u0644\u0633\u0647 \u0645\u0641\u064a\u0634 \u062c\u0644\u0633\u0627\u062a. \u0627\u0628\u062f\u0623 \u0623\u0648\u0644 \u0648\u0627\u062d\u062f\u0629."));
        for (int i = arr.length() - 1; i >= 0 && i >= arr.length() - 12; i--) {
            JSONObject o = arr.optJSONObject(i);
            // Skips elements that are not JSON objects.
            if (o == null) continue;
            // Field "t" holds the time, defaulting to 0. "n" is the name, "s" the step and "x" the
            // text said. Each one is shown only when present.
            c.addView(Ui.small(act, Ses.dayText(o.optLong("t", 0))));
            String nm = o.optString("n", "");
            c.addView(Ui.body(act, (nm.length() > 0 ? nm : "\u062c\u0644\u0633\u0629")
                    + (o.optString("s", "").length() > 0 ? " \u00b7 " + o.optString("s", "") : "")));
            if (o.optString("x", "").length() > 0) {
                c.addView(Ui.small(act, "\u0642\u0644\u062a: " + o.optString("x", "")));
            }
            c.addView(Ui.divider(act));
        }
        Ui.add(page, c);

        // The clear card appears only when there is something to clear.
        if (arr.length() > 0) {
            LinearLayout clr = Ui.card(act);
            clr.addView(Ui.small(act, "\u0644\u0648 \u0645\u0633\u062d\u062a \u0627\u0644\u062c\u0644\u0633\u0627\u062a \u0645\u0634 \u0628\u062a\u0631\u062c\u0639 \u062a\u0627\u0646\u064a."));
            final TextView del = Ui.soft(act, "\u0627\u0645\u0633\u062d \u0643\u0644 \u0627\u0644\u062c\u0644\u0633\u0627\u062a");
            // Held in a one-element array so the anonymous click and timer classes can change it.
            final boolean[] armed = { false };
            // First tap arms the delete for six seconds; a second tap clears the log.
            del.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (!armed[0]) {
                        armed[0] = true;
                        del.setText("\u0645\u062a\u0623\u0643\u062f\u061f \u062f\u0648\u0633 \u062a\u0627\u0646\u064a \u0648\u0643\u0644 \u0627\u0644\u062c\u0644\u0633\u0627\u062a \u0647\u062a\u062a\u0645\u0633\u062d");
                        act.toast("\u062f\u0648\u0633 \u062a\u0627\u0646\u064a \u0639\u0634\u0627\u0646 \u062a\u0645\u0633\u062d. \u0645\u0641\u064a\u0634 \u0631\u062c\u0648\u0639.");
                        // Disarms after 6000 ms only if the flag is still set. After a confirmed
                        // clear the flag is false, so the timer does nothing.
                        del.postDelayed(new Runnable() {
                            @Override public void run() {
                                if (armed[0]) { armed[0] = false; del.setText("\u0627\u0645\u0633\u062d \u0643\u0644 \u0627\u0644\u062c\u0644\u0633\u0627\u062a"); }
                            }
                        }, 6000);
                    } else {
                        armed[0] = false;
                        // Clears the log by overwriting the store key "ses_log" with an empty JSON
                        // array. The page then rebuilds, and past() reads Ses.list again.
                        act.store.set("ses_log", "[]");
                        act.toast("\u0627\u062a\u0645\u0633\u062d\u062a.");
                        act.open(WeeklySession.this);
                    }
                }
            });
            clr.addView(del);
            Ui.add(page, clr);
        }
        TextView bk = Ui.primary(act, "\u0631\u062c\u0648\u0639 \u0644\u0644\u0645\u064a\u0639\u0627\u062f");
        bk.setOnClickListener(new View.OnClickListener() {
            // Returns to home.
            @Override public void onClick(View v) { stage = 0; act.open(WeeklySession.this); }
        });
        Ui.add(page, bk);
    }

    // ---------------- weekly day and hour picker ----------------
    private void timePick(LinearLayout page) {
        // Day chips use indices 1–7 through Weekly.dayName. The chip equal to pickDay is drawn as
        // selected.
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act, "\u0627\u0644\u064a\u0648\u0645"));
        LinearLayout dayRow = Ui.hbox(act);
        for (int i = 1; i <= 7; i++) {
            final int day = i;
            boolean on = day == pickDay;
            TextView d = Ui.chip(act, Weekly.dayName(i),
                    Ui.SOFT, Ui.TEXT, on);
            d.setOnClickListener(new View.OnClickListener() {
                // Changes only the pending day and rebuilds. Nothing is stored until save.
                @Override public void onClick(View v) { pickDay = day; act.open(WeeklySession.this); }
            });
            dayRow.addView(d);
        }
        c.addView(dayRow);
        c.addView(Ui.section(act, "\u0627\u0644\u0633\u0627\u0639\u0629"));
        LinearLayout hrRow = Ui.hbox(act);
        // Fixed hour choices from 9 to 23. A stored hour outside this list leaves no hour chip
        // selected.
        int[] hrs = { 9, 12, 16, 18, 20, 21, 22, 23 };
        for (int i = 0; i < hrs.length; i++) {
            final int hr = hrs[i];
            boolean on = hr == pickHour;
            TextView h = Ui.chip(act, Weekly.hourText(hr),
                    Ui.SOFT, Ui.TEXT, on);
            h.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { pickHour = hr; act.open(WeeklySession.this); }
            });
            hrRow.addView(h);
        }
        c.addView(hrRow);
        // Preview built from the pending values, not the stored ones.
        c.addView(Ui.body(act, "\u0647\u062a\u0628\u0642\u0649 " + Weekly.dayName(pickDay) + " "
                + Weekly.hourText(pickHour) + "\u060c \u0643\u0644 \u0623\u0633\u0628\u0648\u0639."));
        TextView save = Ui.primary(act, "\u0627\u062d\u0641\u0638 \u0627\u0644\u0645\u064a\u0639\u0627\u062f");
        save.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Stores the pending day and hour and reschedules reminders so the new time takes
                // effect. It then confirms with a toast and returns home.
                Weekly.save(act.store, pickDay, pickHour, 0);
                Weekly.schedule(act);
                act.toast("\u0627\u0644\u0645\u064a\u0639\u0627\u062f \u0628\u0642\u0649 " + Weekly.dayName(pickDay) + " "
                        + Weekly.hourText(pickHour) + ".");
                stage = 0;
                act.open(WeeklySession.this);
            }
        });
        c.addView(save);
        Ui.add(page, c);
        TextView bk = Ui.soft(act, "\u0631\u062c\u0648\u0639");
        bk.setOnClickListener(new View.OnClickListener() {
            // Leaves without saving. The pending picks remain in the fields, so reopening the
            // picker shows them while home shows the stored time.
            @Override public void onClick(View v) { stage = 0; act.open(WeeklySession.this); }
        });
        Ui.add(page, bk);
    }

    /**
     * Stops whichever of mic and sound have been created.
     */
    private void closeAll() {
        if (mic != null) mic.stop();
        if (snd != null) snd.stop();
    }
    /**
     * Stops both when the screen is hidden.
     */
    @Override public void onHide() { closeAll(); }
    /**
     * Pause stops only the mic, so sound playback is not stopped here.
     */
    @Override public void onPause() { if (mic != null) mic.stop(); }
}
