/*
 * Builds the app's Arabic wellness screens as Screen subclasses, plus the shared helpers they use.
 * Each screen rebuilds its whole view tree in build() whenever MainActivity.refresh() runs, so
 * anything that must survive a rebuild lives in fields such as step, tab, day and range. Click
 * handlers change one of those fields and then ask for a refresh. The two timed screens, FiveMin
 * and TwoMin, count down with a main-looper Handler that reposts a Runnable every second, and they
 * cancel it in onHide(). Moods, notes and test results go through act.store, recordings through
 * Clips, and playback through Voice and Music.
 */
package com.bridatix.tamaneena;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user-facing wellness pages: five-minute reset, two-minute talk, pages for every age,
 * family audio, the ten-minute session and the progress screen. Plus the shared helpers they all use.
 */
public final class ArabicPages {

    /**
     * Builds the header every screen starts with: a vertical box, a back bar wired to
     * act.goBack(), the title, and the subtitle only when it is non-null and non-empty. Callers
     * append their own cards and then wrap the box in Ui.scroll.
     */
    static LinearLayout page(final MainActivity act, String title, String subtitle) {
        LinearLayout page = Ui.vbox(act);
        page.addView(Ui.backBar(act, "رجوع", new View.OnClickListener() { public void onClick(View v) { act.goBack(); } }));
        page.addView(Ui.title(act, title));
        if (subtitle != null && subtitle.length() > 0) page.addView(Ui.small(act, subtitle));
        return page;
    }

    /** Friendly Arabic date+time for a per-user history list. */
    static String when(long ts) {
        // Calendar.getInstance() uses the device's default time zone, so the printed day and time
        // follow the phone's settings.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(ts);
        // The array is indexed by DAY_OF_WEEK - 1. Calendar numbers Sunday as 1 through Saturday
        // as 7, so index 0 must be Sunday.
        String[] days = {"الأحد", "الاتنين", "التلات", "الأربع", "الخميس", "الجمعة", "السبت"};
        int h = c.get(java.util.Calendar.HOUR_OF_DAY);
        int mi = c.get(java.util.Calendar.MINUTE);
        // The morning/evening marker is picked before h is folded into 12-hour form. For example,
        // 0 becomes 12 with the morning marker, 12 stays 12 with the evening marker, and 13
        // becomes 1 with the evening marker.
        String ampm = h < 12 ? "ص" : "م";
        h = h % 12; if (h == 0) h = 12;
        // Calendar.MONTH is zero-based, hence the +1. Minutes below ten get a leading Arabic zero,
        // so five past nine prints as 9:05 rather than 9:5.
        return days[c.get(java.util.Calendar.DAY_OF_WEEK) - 1] + " " + Ui.num(c.get(java.util.Calendar.DAY_OF_MONTH))
                + "/" + Ui.num(c.get(java.util.Calendar.MONTH) + 1) + " · "
                + Ui.num(h) + ":" + (mi < 10 ? "٠" + Ui.num(mi) : Ui.num(mi)) + " " + ampm;
    }

    /** Rounds to one decimal and writes it with Arabic-Indic digits. */
    private static String one(float v) {
        // Math.round(float) returns an int, and dividing by 10.0 turns it back into a double. For
        // example, 3.46 becomes 34.6, rounds to 35 and prints as "3.5". A whole average such as 4
        // prints as "4.0".
        String s = String.valueOf(Math.round(v * 10) / 10.0);
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Each ASCII digit is replaced by the character at the same index in the Arabic-Indic
            // digit string. Anything else, such as the decimal point, is copied unchanged.
            if (c >= '0' && c <= '9') sb.append("٠١٢٣٤٥٦٧٨٩".charAt(c - '0'));
            else sb.append(c);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------
    public static class FiveMin extends Screen {
        private final MainActivity act;
        /**
         * The handler is bound to the main looper, so tick runs on the UI thread and may update
         * clock directly.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * build() renders only the card for the current step. Step advances from mood choice, to
         * breathing, to writing the one task, to the finished card.
         */
        private int step = 0;          // 0 mood, 1 breath, 2 one-thing, 3 done
        /**
         * Seconds remaining in the breathing minute. It is reset to 60 each time the start button
         * begins a countdown.
         */
        private int left = 60;
        /**
         * Set while a countdown chain is live. tick checks it on every run, so clearing it ends
         * the chain at its next run.
         */
        private boolean timing = false;
        /**
         * The clock view is recreated on every build of step 1. tick writes to whichever instance
         * is current.
         */
        private TextView clock;

        public FiveMin(MainActivity a) { act = a; }

        public View build() {
            LinearLayout page = page(act, "٥ دقايق", "خمس دقايق بس: مزاجك، دقيقة تنفس، وحاجة واحدة تعملها. كله أوفلاين.");
            LinearLayout steps = Ui.hbox(act);
            // Three progress dots. A dot is coloured when its index is at most step: at step 1,
            // dots 0 and 1 are coloured, and at step 3 all three are.
            for (int i = 0; i < 3; i++) {
                View dot = new View(act);
                dot.setBackground(Ui.round(i <= step ? 0xFF63C6B8 : Ui.SOFT, 3, act));
                // A width of 0 with weight 1 splits the row evenly between the three dots.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Ui.dp(act, 5), 1);
                lp.setMargins(Ui.dp(act, 2), 0, Ui.dp(act, 2), Ui.dp(act, 10));
                steps.addView(dot, lp);
            }
            page.addView(steps);

            if (step == 0) {
                LinearLayout card = Ui.card(act);
                card.addView(Ui.section(act, "عامل إيه دلوقتي؟"));
                LinearLayout row = Ui.hbox(act);
                // Five chips give scores 1 to 5 (index + 1). Labels and colours come from Content
                // arrays at the same index, so both arrays need at least five entries.
                for (int i = 0; i < 5; i++) {
                    final int score = i + 1;
                    TextView chip = Ui.chip(act, Content.MOOD_LABELS[i], Ui.SOFT,
                            Content.MOOD_COLORS[i], false);
                    chip.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                        // Today's mood is stored first, then both widget refreshers run so
                        // home-screen widgets reflect it, and only then does the page move to the
                        // breathing step.
                        act.store.setMoodToday(score);
                        Widget.refresh(act); B39.WidgetMood.refresh(act);
                        step = 1;
                        act.refresh();
                    }});
                    row.addView(chip, Ui.weight(1));
                }
                card.addView(row);
                page.addView(card);
                page.addView(Ui.small(act, "مش لازم تحدد بالظبط. أقرب حاجة بتحسها كفاية."));
            } else if (step == 1) {
                LinearLayout card = Ui.card(act);
                card.addView(Ui.section(act, "دقيقة تنفس"));
                card.addView(Ui.body(act,
                        "شهيق ٤ ثواني، حبس ٧، زفير ٨. لو حسيت بدوخة، ارجع لنفسك الطبيعي."));
                // The clock shows 1:00 at build time. If the page is rebuilt mid-countdown, it
                // shows 1:00 again until the next tick overwrites it.
                clock = Ui.text(act, "١:٠٠", 36, Ui.PRIMARY_D, true);
                clock.setGravity(Gravity.CENTER);
                card.addView(clock);
                // The label reads timing only when the page is built. Pressing the button does not
                // rebuild the page, so the running label appears only after a later refresh.
                TextView btn = Ui.primary(act, timing ? "شغال…" : "ابدأ الدقيقة");
                btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    // Without this guard a second press would start a second tick chain, and the
                    // countdown would drop two seconds per second.
                    if (timing) return;
                    timing = true; left = 60;
                    Voice.play(act, "خد نفس عميق، وسيب كتفك ينزل. مفيش حاجة مستعجلة.");
                    // The first tick is posted one second out. Each later tick reposts itself.
                    handler.postDelayed(tick, 1000);
                }});
                card.addView(btn);
                TextView skip = Ui.soft(act, "من غير الدقيقة، كمّل");
                skip.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { step = 2; act.refresh(); }});
                card.addView(skip);
                page.addView(card);
            } else if (step == 2) {
                LinearLayout card = Ui.card(act);
                card.addView(Ui.section(act, "حاجة واحدة صغيرة النهاردة"));
                card.addView(Ui.small(act, "مش قائمة. حاجة واحدة بس، صغيرة، تقدر تعملها وانت تعبان."));
                final EditText box = Ui.edit(act, "مثال: أروح أتمشى ١٠ دقايق", 2);
                card.addView(box);
                TextView done = Ui.primary(act, "خلصت");
                done.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    String t = box.getText().toString().trim();
                    // An empty note is not stored, but the day is still marked as done on the next
                    // line.
                    if (t.length() > 0) act.store.addNote("one5", t);
                    // Writes today's key from Streak under five_day, whether or not a note was
                    // written.
                    act.store.set("five_day", Streak.todayKey());
                    step = 3;
                    act.refresh();
                }});
                card.addView(done);
                page.addView(card);
            } else {
                LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, "خلصت الخمس دقايق.", 19, Ui.TEXT, true));
                card.addView(Ui.body(act,
                        "مزاجك اتسجل، وخدت دقيقة لنفسك، وعندك حاجة واحدة تعملها. ده كفاية النهارده."));
                TextView back = Ui.primary(act, "ارجع للرئيسية");
                back.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { act.goBack(); }});
                card.addView(back);
                TextView again = Ui.soft(act, "أعمله تاني");
                // Only step is reset here. left and timing are reset the next time the breathing
                // minute is started.
                again.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { step = 0; act.refresh(); }});
                card.addView(again);
                page.addView(card);
            }
            return Ui.scroll(act, page);
        }

        /**
         * Each run takes one second off, clamps at zero and redraws the clock as 0:ss. For
         * example, 60 becomes "0:59", and 9 becomes "0:09" with an Arabic zero. On reaching zero
         * it clears timing, stops the voice, moves to step 2 and refreshes without reposting.
         */
        private final Runnable tick = new Runnable() {
            public void run() {
                // Returning without reposting ends the chain once onHide or completion has cleared
                // timing.
                if (!timing) return;
                left--;
                if (left < 0) left = 0;
                if (clock != null) clock.setText("٠:" + (left < 10 ? "٠" + Ui.num(left) : Ui.num(left)));
                if (left <= 0) { timing = false; Voice.stop(); step = 2; act.refresh(); return; }
                handler.postDelayed(this, 1000);
            }
        };

        /**
         * removeCallbacksAndMessages(null) drops every pending tick on this handler. Clearing
         * timing lets a later visit start the minute again. step is kept, so returning shows the
         * same card.
         */
        public void onHide() { handler.removeCallbacksAndMessages(null); timing = false; Voice.stop(); }
    }

    // ---------------------------------------------------------------------
    public static class TwoMin extends Screen {
        private final MainActivity act;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Seconds remaining out of two minutes. begin() resets it to 120.
         */
        private int left = 120;
        /**
         * Index of the prompt currently shown from LINES.
         */
        private int lineIndex = 0;
        /**
         * True while Clips is recording for this session. finish() and onHide() use it to decide
         * whether to call Clips.stop().
         */
        private boolean recording = false;
        /**
         * Ensures build(), which reruns on every refresh, asks for microphone permission only once
         * per session. The record-again button clears it.
         */
        private boolean started = false;
        /**
         * Set by finish(). It blocks a second finish() and any late call to begin().
         */
        private boolean over = false;
        /**
         * The clip file returned by Clips.start. It is null when start failed, and askSave() then
         * shows the no-audio message.
         */
        private File file;
        /**
         * These views are reassigned on every build(). The timer and finish paths null-check the
         * views they touch.
         */
        private TextView clock;
        private TextView line;
        private TextView status;
        private LinearLayout foot;
        private LinearLayout logBox;

        /**
         * Six prompts. tick advances one each time left hits 100, 80, 60, 40 or 20, which is five
         * steps from index 0. The last prompt therefore appears with twenty seconds left and the
         * array is exactly used up.
         */
        private static final String[] LINES = {
            "خد نفس. مفيش حد مستعجل عليك.",
            "قول اللي جواك، مش لازم يكون مرتب ولا مفهوم.",
            "مفيش حد بيسمعك دلوقتي غير الموبايل.",
            "لو الكلام وقف، خد وقتك وابدأ من أي حتة.",
            "اللي بتقوله بيفضل عندك، ومش بيروح لأي مكان.",
            "آخر شوية. كمّل زي ما انت."
        };

        public TwoMin(MainActivity a) { act = a; }

        public View build() {
            LinearLayout page = page(act, "دقيقتين", "دقيقتين تتكلم فيهم براحتك. كله على موبايلك، مفيش نت ومفيش سيرفر.");

            clock = Ui.text(act, "٢:٠٠", 46, Ui.PRIMARY_D, true);
            clock.setGravity(Gravity.CENTER);
            page.addView(clock);
            line = Ui.text(act, LINES[0], 17, Ui.TEXT, false);
            line.setGravity(Gravity.CENTER);
            line.setPadding(Ui.dp(act, 6), Ui.dp(act, 12), Ui.dp(act, 6), Ui.dp(act, 12));
            page.addView(line);
            status = Ui.small(act, "");
            status.setGravity(Gravity.CENTER);
            page.addView(status);

            TextView stop = Ui.soft(act, "وقّف");
            // Stop goes straight to finish(). This works even before recording starts: file is
            // still null, so the no-audio message is shown.
            stop.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { finish(); }});
            page.addView(stop);

            foot = Ui.vbox(act);
            page.addView(foot);

            LinearLayout log = Ui.card(act);
            log.addView(Ui.section(act, "اللي قلته"));
            logBox = Ui.vbox(act);
            log.addView(logBox);
            page.addView(log);
            // The saved-recordings list is read from disk on every build, so it reflects deletions
            // made elsewhere.
            fillLog();

            if (!started) {
                started = true;
                // The callback passed to requestAudioPermission is what calls begin(). Nothing
                // starts recording until it runs.
                act.requestAudioPermission(new Runnable() { public void run() { begin(); } });
            }
            return Ui.scroll(act, page);
        }

        private void begin() {
            // Ignored while already recording or after finish(). A late callback therefore cannot
            // restart a finished session.
            if (recording || over) return;
            // Records under the talk2 tag, the same tag fillLog lists, so saved clips show up
            // there.
            file = Clips.start(act, "talk2");
            // If start fails, recording stays false and no tick is posted. The user can still
            // press stop, which leads to the no-audio message.
            if (file == null) {
                status.setText("مش قادر أفتح المايك. اقفل التطبيق وافتحه تاني، أو اسمح للميكروفون.");
                return;
            }
            recording = true;
            left = 120;
            lineIndex = 0;
            line.setText(LINES[0]);
            status.setText("بسجل دلوقتي…");
            handler.postDelayed(tick, 1000);
        }

        private final Runnable tick = new Runnable() {
            public void run() {
                if (!recording) return;
                left--;
                if (left < 0) left = 0;
                // Formats minutes:seconds. For example, 75 shows as 1:15, and 65 shows as 1:05
                // with an Arabic zero before the single-digit seconds.
                if (clock != null) clock.setText(Ui.num(left / 60) + ":" + (left % 60 < 10 ? "٠" + Ui.num(left % 60) : Ui.num(left % 60)));
                // left > 0 keeps the change off the final second. The bound on lineIndex stops it
                // running past the last prompt.
                if (left > 0 && left % 20 == 0 && lineIndex < LINES.length - 1) {
                    lineIndex++;
                    if (line != null) line.setText(LINES[lineIndex]);
                }
                // At zero the recording ends through finish(), which also offers the save choice.
                if (left <= 0) { finish(); return; }
                handler.postDelayed(this, 1000);
            }
        };

        private void finish() {
            // Makes finish idempotent. A stop press after the timer has run out, or a second stop
            // press, does nothing.
            if (over) return;
            over = true;
            // Pending ticks are removed before the recorder stops, so no tick can run against a
            // stopped session.
            handler.removeCallbacksAndMessages(null);
            if (recording) { Clips.stop(); recording = false; }
            if (status != null) status.setText("خلصت. التسجيل لسه على الموبايل، وانت اللي تقرر.");
            if (clock != null) clock.setText("٠:٠٠");
            askSave();
        }

        private void askSave() {
            if (foot == null) return;
            foot.removeAllViews();
            // A missing file, or one under 512 bytes, is treated as no audio, and the save/delete
            // choice is not offered.
            if (file == null || !file.exists() || file.length() < 512) {
                foot.addView(Ui.body(act, "مفيش صوت اتسجل. جرّب تاني، وخلي الموبايل قريب منك."));
                return;
            }
            LinearLayout card = Ui.card(act);
            card.addView(Ui.section(act, "تحفظ التسجيل ده؟"));
            card.addView(Ui.small(act,
                    "لو حفظت، هيفضل على موبايلك ويظهر في «اللي قلته». لو مسحت، بيتشال خلاص ومش بيرجع."));
            LinearLayout row = Ui.hbox(act);
            TextView save = Ui.primary(act, "احفظ");
            save.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { saved(); }});
            TextView drop = Ui.soft(act, "امسح");
            drop.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { dropped(); }});
            row.addView(save, Ui.weight(1));
            row.addView(drop, Ui.weight(1));
            card.addView(row);
            foot.addView(card);
        }

        private void saved() {
            // Plans the three-day reminder for this recording.
            B39.ThreeDay.plan(act, file);
            // After the reminder is planned, the prompt is replaced with a confirmation. fillLog()
            // is rerun so the list reflects what is on disk.
            foot.removeAllViews();
            LinearLayout card = Ui.card(act);
            card.addView(Ui.text(act, "اتحفظ على موبايلك.", 18, Ui.TEXT, true));
            card.addView(Ui.body(act,
                    "اللي قلته ده خطوة، مش حاجة صغيرة. لو حسيت إنك محتاج تحكيه لحد، الأرقام في «حقيبة طوارئ»."));
            card.addView(Ui.small(act,
                    "بعد ٣ أيام هفكّرك تسمعه تاني، وتشوف إنت حاسس بإيه ساعتها."));
            TextView breathe = Ui.primary(act, "خد نفس");
            breathe.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // Opens the exercise screen with the breath478 exercise id.
                act.open(new ExerciseScreen(act, "breath478"));
            }});
            card.addView(breathe);
            foot.addView(card);
            fillLog();
        }

        private void dropped() {
            // The file is deleted first, so the fillLog() at the end no longer lists it.
            Clips.delete(file);
            foot.removeAllViews();
            LinearLayout card = Ui.card(act);
            card.addView(Ui.body(act, "اتمسح خلاص. مفيش حاجة محفوظة، ومفيش نسخة في أي مكان."));
            TextView again = Ui.soft(act, "أسجل تاني");
            // Clearing started and over, then refreshing, makes build() request permission again.
            // begin() then starts a fresh recording and resets left and lineIndex.
            again.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { started = false; over = false; act.refresh(); }});
            card.addView(again);
            foot.addView(card);
            fillLog();
        }

        private void fillLog() {
            if (logBox == null) return;
            logBox.removeAllViews();
            // Lists every saved talk2 clip. The clips are sorted newest first, and only the ten
            // most recent become rows.
            final File[] saved = Clips.list(act, "talk2");
            if (saved.length == 0) {
                logBox.addView(Ui.small(act, "لسه مفيش تسجيلات محفوظة."));
                return;
            }
            java.util.Arrays.sort(saved, new java.util.Comparator<File>() {
                // Compares b against a to get descending lastModified order, newest first.
                public int compare(File a, File b) { return Long.valueOf(b.lastModified()).compareTo(a.lastModified()); }
            });
            int shown = 0;
            for (final File f : saved) {
                if (shown >= 10) break;
                shown++;
                LinearLayout row = Ui.hbox(act);
                LinearLayout meta = Ui.vbox(act);
                meta.addView(Ui.body(act, when(f.lastModified())));
                meta.addView(Ui.small(act, Clips.size(f)));
                row.addView(meta, Ui.weight(1));
                TextView play = Ui.soft(act, "اسمع");
                // Plays the clip through Clips.play, passing null as its second argument.
                play.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { Clips.play(f, null); }});
                TextView del = Ui.soft(act, "امسح");
                // Each delete reruns fillLog(), which rebuilds every row from disk, so the list
                // and the files stay in step.
                del.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { Clips.delete(f); fillLog(); }});
                row.addView(play);
                row.addView(del);
                logBox.addView(row);
            }
        }

        /**
         * Cancels ticks and stops an active recording. It does not set over or show the save
         * prompt. Because started stays true, a later rebuild does not begin a new recording.
         */
        public void onHide() {
            handler.removeCallbacksAndMessages(null);
            if (recording) { Clips.stop(); recording = false; }
        }
    }

    // ---------------------------------------------------------------------
    public static class Young extends Screen {
        /**
         * Each row is {title, body, suggestion}. build() reads indexes 0, 1 and 2, so every row in
         * TEEN, KID and COUPLE needs all three entries.
         */
        private static final String[][] TEEN = {
            {"الامتحانات",
                "الامتحان مش قياس لقيمتك. اللي بتحاول فيه مش معناه إنك أقل من حد لو الدرجة ما جاتش.",
                "تنفس ٤-٧-٨ قبل المذاكرة"},
            {"أصحابك",
                "لو صحابك بيخلوك تحس إنك مش كفاية، ده مش صحاب. الصحاب اللي بتحس معاهم إنك مرتاح.",
                "جملة لنفسك"},
            {"أهلك مش فاهمينك",
                "الكلام معاهم بيبقى تقيل لما تحس إنهم مش سامعين. جرّب تقول حاجة واحدة بس، بالراحة، وفي وقت هادي.",
                "كلام مع نفسي"},
            {"الموبايل والسوشيال",
                "الصور اللي بتشوفها مش حياة حد. السوشيال بيوريك أحسن ٥ ثواني من يوم طويل.",
                "٢٠ دقيقة من غير موبايل"},
            {"شكلك ومظهرك",
                "جسمك بيتغير، وده مش عيب. كل اللي حواليك في نفس المرحلة، وحتى اللي بتبصله.",
                "قبل ما أفتح السوشيال"},
            {"إحساس إنك لوحدك",
                "الوحدة في السن ده بتحصل أكتر مما بتتخيل. قول لحد واحد بس، ولو بالكتابة.",
                "حد يسمعك"},
            {"أول حب",
                "أول إحساس قوي مش نهاية الدنيا لو خلص. الألم حقيقي، والحياة أطول منه.",
                "٥ دقايق زعل"},
            {"لما الدنيا تبقى تقيلة",
                "لو بقى فيه أفكار تأذيك، ده وقت كبير. اتكلم مع حد كبير تثق فيه، أو اتصل برقم الطوارئ.",
                "خطة أمان"}
        };
        private static final String[][] KID = {
            {"الوشوش",
                "كل وش بيقول حاجة. اختار الوش اللي شبهك النهاردة.",
                "مفكرة المزاج"},
            {"النفس اللي زي البالونة",
                "خد نفس كبير كأنك بتنفخ بالونة، وبعدين سيب الهوا بالراحة.",
                "تنفس ٤-٧-٨"},
            {"حاجة حلوة حصلت",
                "قول ٣ حاجات حلوة حصلت النهاردة، حتى لو صغيرة خالص.",
                "دفتر امتنان"},
            {"لما أزعل",
                "الزعل طبيعي. لو عايز، ارسم اللي جواك على ورق.",
                "رسم بالصباع"},
            {"قصة قبل النوم",
                "اختار قصة قصيرة، واسمعها وانت مرتاح في السرير.",
                "صوت العيلة"},
            {"أنا شجاع",
                "كل مرة تعمل حاجة صعبة، انت بتكبر شوية. حتى لو حد ما شافهاش.",
                "إيه اللي قدرت تعمله"}
        };
        private static final String[][] COUPLE = {
            {"الكلام اليومي",
                "١٠ دقايق كل يوم من غير موبايل، في أي حاجة غير الشغل والبيت.",
                "كورس للثنائي"},
            {"الاعتذار",
                "اعتذار من غير «بس» بيسدّ حاجة كبيرة. «أنا آسف إني قلت كده» كفاية.",
                "كورس للثنائي"},
            {"الحدود مع الأهل",
                "اتفقوا مين بيرد على مين، وإيه اللي ميتقالش برة البيت.",
                "غرفة ثنائية"},
            {"الفلوس",
                "الكلام في الفلوس بيفضل هادي لما يبقى له وقت محدد، مش وسط خناقة.",
                "إيه اللي في إيدك"},
            {"لما الخناقة تكبر",
                "١٠ دقايق سكوت، وبعدها كلام هادي. مفيش حد بيكسب في خناقة.",
                "قبل ما ترد"},
            {"المسافة والتعب",
                "المسافة مش رفض، ساعات هي تعب. قولوا اللي محتاجينه بالراحة.",
                "٥ أسئلة للزوجين"}
        };
        private final MainActivity act;
        /**
         * Selects which topic array build() shows. Tab clicks set it and refresh.
         */
        private int tab = 0; // 0 teens, 1 kids, 2 couples

        public Young(MainActivity a) { act = a; }

        public View build() {
            LinearLayout page = page(act, "لكل السنّين",
                    "كلام للمراهقين، وللأطفال، وللزوجين. بالمصري، ومن غير أي تشخيص.");

            LinearLayout tabs = Ui.hbox(act);
            String[] names = {"مراهقين", "أطفال", "زوجين"};
            for (int i = 0; i < 3; i++) {
                final int index = i;
                boolean on = tab == i;
                // The chip for the current tab is drawn as selected. The others use the soft
                // style.
                TextView chip = Ui.chip(act, names[i], on ? Ui.PRIMARY : Ui.SOFT, on ? 0xFF0B2623 : Ui.PRIMARY_D, on);
                chip.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { tab = index; act.refresh(); }});
                tabs.addView(chip, Ui.weight(1));
            }
            page.addView(tabs);

            // Maps tab to its array. Any value other than 0 or 1 falls through to COUPLE.
            String[][] topics = tab == 0 ? TEEN : tab == 1 ? KID : COUPLE;
            for (String[] topic : topics) {
                LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, topic[0], 16.5f, Ui.TEXT, true));
                card.addView(Ui.body(act, topic[1]));
                card.addView(Ui.small(act, "جرّب: " + topic[2]));
                page.addView(card);
            }
            page.addView(Ui.small(act, "لو في خطر على حد، صفحة الطوارئ هي أول حاجة. الأرقام موجودة في «حقيبة طوارئ»."));
            return Ui.scroll(act, page);
        }
    }

    // ---------------------------------------------------------------------
    public static class FamilyAudio extends Screen {
        /**
         * Each row is {title, clip id}. The id is passed to Voice.exists to decide whether the row
         * is shown, and to Voice.playRaw to play it.
         */
        private static final String[][] ITEMS = {
            {"حكاية قيم: الأمانة", "v93"},
            {"حكاية قيم: الصبر", "v94"},
            {"حكاية قيم: الكلام الحلو", "v95"},
            {"قصة نوم: البيت الهادي", "v96"},
            {"قصة نوم: القمر اللي سهر", "v97"}
        };
        private final MainActivity act;

        public FamilyAudio(MainActivity a) { act = a; }

        public View build() {
            LinearLayout page = page(act, "صوت العيلة",
                    "قصص نوم وحكايات قيم بصوت مسجل حقيقي. للأطفال، وللكبار كمان.");

            // Counts only clips that Voice reports as present. Missing ones are skipped entirely,
            // and if none exist a placeholder card is shown instead.
            int available = 0;
            for (int i = 0; i < ITEMS.length; i++) {
                if (!Voice.exists(act, ITEMS[i][1])) continue;
                available++;
                LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, ITEMS[i][0], 16.5f, Ui.TEXT, true));
                // Copied into a final local so each card's listener plays its own clip.
                final String clip = ITEMS[i][1];
                LinearLayout row = Ui.hbox(act);
                TextView play = Ui.soft(act, "اسمع");
                play.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { Voice.playRaw(act, clip); }});
                TextView stop = Ui.soft(act, "وقّف");
                stop.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { Voice.stop(); }});
                row.addView(play, Ui.weight(1));
                row.addView(stop, Ui.weight(1));
                card.addView(row);
                page.addView(card);
            }
            if (available == 0) {
                LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, "التسجيلات لسه ما وصلتش", 17, Ui.TEXT, true));
                card.addView(Ui.small(act, "لما توصل، الحكايات والقصص هتظهر هنا وتشتغل بالضغط بس."));
                page.addView(card);
            }

            LinearLayout timer = Ui.card(act);
            timer.addView(Ui.section(act, "مؤقت النوم"));
            timer.addView(Ui.small(act, "بيوقف أي صوت شغال بعد المدة اللي تختارها، عشان تنام وانت مرتاح."));
            LinearLayout row = Ui.hbox(act);
            int[] minutes = {10, 20, 30};
            for (int i = 0; i < 3; i++) {
                // Each button passes its own minute count to Music.stopAfter. Cancel calls
                // Music.cancelTimer.
                final int mm = minutes[i];
                TextView pick = Ui.soft(act, Ui.num(mm) + " دقيقة");
                pick.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    Music.stopAfter(mm);
                    act.toast("الصوت هيقف بعد " + Ui.num(mm) + " دقيقة.");
                }});
                row.addView(pick, Ui.weight(1));
            }
            timer.addView(row);
            TextView cancel = Ui.soft(act, "إلغاء المؤقت");
            cancel.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                Music.cancelTimer();
                act.toast("المؤقت اتلغى.");
            }});
            timer.addView(cancel);
            page.addView(timer);
            return Ui.scroll(act, page);
        }

        /**
         * Only Voice is stopped on hide. A sleep timer set on this page is left running.
         */
        public void onHide() { Voice.stop(); }
    }

    // ---------------------------------------------------------------------
    public static class Session10 extends Screen {
        /**
         * Fourteen recorded lines. picks() chooses three of them per day by index, and each is
         * played by passing the line text itself to Voice.play.
         */
        private static final String[] POOL = {
            "خد نفس عميق، وسيب كتفك ينزل. مفيش حاجة مستعجلة.",
            "أنا هنا.",
            "خد وقتك.",
            "كمل براحتك.",
            "اللي حسيته حقيقي. لو حبيت، احكيه وأنا هسمعك.",
            "مش مطلوب منك تحل كل حاجة. خطوة واحدة صغيرة كفاية النهارده.",
            "انت أدرى واحد بإيه اللي بيتعبك، وده أول الطريق.",
            "مش لازم تبقى تمام كل يوم. المهم إنك ترجع تاني.",
            "خد بالك من نفسك النهارده: نوم بدري، وماية، وأكل حقيقي. جسمك بيساعدك تفكر أحسن.",
            "طلب المساعدة مش عيب، ده دليل إنك بتاخد نفسك بجدية.",
            "قلبي معاك.",
            "سامعك.",
            "الهدوء مش إن مفيش مشاكل، ده إنك تعرف تتنفس وسطها. وانت بتتعلم ده.",
            "كل مرة تسمّي إحساسك باسمه، الحمل بيخف شويّة. وانت عملت ده النهارده."
        };
        private final MainActivity act;
        /**
         * Day of the seven-day path. The next button wraps it from 6 back to 0.
         */
        private int day = 0; // 0..6

        public Session10(MainActivity a) { act = a; }

        public View build() {
            LinearLayout page = page(act, "جلسة ١٠ دقايق",
                    "مسار أسبوع: كل يوم ٣ مقاطع من التسجيلات الموجودة، ورا بعض. بالضغط بس، ومفيش صوت بيشتغل لوحده.");

            int[] picked = picks();
            LinearLayout card = Ui.card(act);
            card.addView(Ui.section(act, "النهاردة · اليوم " + Ui.num(day + 1) + " من ٧"));
            for (int i = 0; i < picked.length; i++) {
                final String line = POOL[picked[i]];
                TextView item = Ui.soft(act, "▶  " + line);
                item.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { Voice.play(act, line); }});
                card.addView(item);
                card.addView(Ui.spacer(act, 4));
            }
            page.addView(card);

            LinearLayout row = Ui.hbox(act);
            TextView stop = Ui.soft(act, "وقّف");
            stop.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { Voice.stop(); }});
            TextView next = Ui.primary(act, day >= 6 ? "ابدأ من الأول" : "يوم تاني");
            next.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // Advances the day, or restarts at day 0 after the seventh. The rebuilt page then
                // shows that day's three lines.
                day = day >= 6 ? 0 : day + 1;
                act.refresh();
            }});
            row.addView(stop, Ui.weight(1));
            row.addView(next, Ui.weight(1));
            page.addView(row);
            page.addView(Ui.small(act,
                    "المسار بيتبني من ١٤ جملة متسجلة، وكل يوم بياخد ٣ منهم بترتيب مختلف. مفيش صوت جديد بيتولد."));
            return Ui.scroll(act, page);
        }

        /** Three pool indexes for the current day, five apart. */
        private int[] picks() {
            // Returns indexes base, base+5 and base+10 modulo 14, with base = day*3. For example,
            // day 0 gives 0, 5, 10; day 1 gives 3, 8, 13; day 6 gives 4, 9, 0. Offsets of 0, 5 and
            // 10 never collide modulo 14, so the three lines are always distinct.
            int[] picked = new int[3];
            int base = day * 3;
            for (int i = 0; i < 3; i++) picked[i] = (i * 5 + base) % POOL.length;
            return picked;
        }

        public void onHide() { Voice.stop(); }
    }

    // ---------------------------------------------------------------------
    public static class Progress extends Screen {
        private final MainActivity act;
        /**
         * 0 shows the last 7 days, 1 the last 30. Each chip sets it and refreshes.
         */
        private int range = 0; // 0 week, 1 month

        public Progress(MainActivity a) { act = a; }

        public View build() {
            LinearLayout page = page(act, "خط التحسّن",
                    "مزاجك اليومي ونتايج اختباراتك بالتاريخ، على موبايلك. مفيش تفسير ومفيش تشخيص.");

            LinearLayout switcher = Ui.hbox(act);
            TextView week = Ui.chip(act, "أسبوع", range == 0 ? Ui.PRIMARY : Ui.SOFT, range == 0 ? 0xFF0B2623 : Ui.PRIMARY_D, range == 0);
            week.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { range = 0; act.refresh(); }});
            TextView mon = Ui.chip(act, "شهر", range == 1 ? Ui.PRIMARY : Ui.SOFT, range == 1 ? 0xFF0B2623 : Ui.PRIMARY_D, range == 1);
            mon.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { range = 1; act.refresh(); }});
            switcher.addView(week, Ui.weight(1));
            switcher.addView(mon, Ui.weight(1));
            page.addView(switcher);

            int days = range == 0 ? 7 : 30;
            // Holds one value per day, oldest first, with today in the last slot. Zero means no
            // mood was recorded that day.
            int[] buckets = daily(days);
            LinearLayout mood = Ui.card(act);
            mood.addView(Ui.section(act, range == 0 ? "آخر ٧ أيام" : "آخر ٣٠ يوم"));
            LinearLayout bars = Ui.hbox(act);
            bars.setGravity(Gravity.BOTTOM);
            float total = 0;
            int counted = 0;
            for (int d = 0; d < days; d++) {
                View bar = new View(act);
                int value = buckets[d];
                // Empty days get a 6dp stub. Recorded days get 10 + 12 × mood, so mood 1 is 22dp
                // and mood 5 is 70dp.
                int height = value <= 0 ? 6 : 10 + value * 12;
                // The colour index is the mood minus one, so mood 1 uses MOOD_COLORS[0].
                bar.setBackground(Ui.round(value <= 0 ? Ui.SOFT : Content.MOOD_COLORS[Math.max(0, buckets[d] - 1)], 5, act));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Ui.dp(act, height), 1);
                lp.setMargins(Ui.dp(act, 1), 0, Ui.dp(act, 1), 0);
                bars.addView(bar, lp);
                // The average counts only days with a mood. For example, days scoring 3, 4 and 5
                // give 12/3, shown as 4.0.
                if (value > 0) { total += value; counted++; }
            }
            mood.addView(bars);
            mood.addView(Ui.small(act, counted == 0
                    ? "لسه مفيش تسجيلات في الفترة دي."
                    : ("متوسط " + one(total / counted) + " من ٥ · " + Ui.num(counted) + " يوم مسجل")));
            page.addView(mood);

            LinearLayout tests = Ui.card(act);
            tests.addView(Ui.section(act, "نتايج الاختبارات"));
            JSONArray results = act.store.tests();
            if (results.length() == 0) {
                tests.addView(Ui.small(act, "لسه مفيش اختبارات مسجلة. الاختبارات القصيرة في «اختبارات»."));
            }
            int shown = 0;
            // Walks from the last stored result backwards and shows at most eight. Non-object
            // entries are skipped and do not count toward the eight.
            for (int i = results.length() - 1; i >= 0 && shown < 8; i--) {
                JSONObject result = results.optJSONObject(i);
                if (result == null) continue;
                shown++;
                // Each result has t for the test code, s for the score and ts for the timestamp. A
                // missing ts falls back to the current time.
                String code = result.optString("t", "");
                int score = result.optInt("s", 0);
                TextView line = Ui.body(act, Tests.title(code) + ": " + Ui.num(score) + " من " + Ui.num(Tests.max(code))
                        + " · " + Tests.band(code, score));
                line.setPadding(0, Ui.dp(act, 6), 0, 0);
                tests.addView(line);
                tests.addView(Ui.small(act, when(result.optLong("ts", System.currentTimeMillis()))));
            }
            page.addView(tests);

            TextView pdf = Ui.primary(act, "احفظ التقرير PDF");
            pdf.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // Builds the report text from the store and hands it to Pdf.askSave.
                Pdf.askSave(act, Pdf.reportText(act.store));
            }});
            page.addView(pdf);
            page.addView(Ui.small(act, "التقرير بيتحفظ على موبايلك، ومش بيتبعت لأي مكان. ولو حبيت توريه لحد، انت اللي تختار."));
            return Ui.scroll(act, page);
        }

        /**
         * Keeps the highest mood per calendar day over the last days days. Both today and each
         * entry are reduced to the start of their day. The difference is divided by a 24-hour day
         * and rounded, so a 23- or 25-hour daylight-saving day still counts as one day.
         */
        private int[] daily(int days) {
            int[] best = new int[days];
            JSONArray moods = act.store.moods();
            long day = Store.startOfDay(System.currentTimeMillis());
            for (int i = 0; i < moods.length(); i++) {
                JSONObject m = moods.optJSONObject(i);
                if (m == null) continue;
                long start = Store.startOfDay(m.optLong("t", 0));
                int ago = (int) Math.round((day - start) / 86400000d);
                // Entries dated in the future, or days or more ago, are dropped. An entry with no
                // t falls back to 0 and so lands far in the past.
                if (ago < 0 || ago >= days) continue;
                // Converts days-ago into a slot. For example, with seven days, today is slot 6 and
                // yesterday is slot 5.
                int index = days - 1 - ago;
                int value = m.optInt("v", 0);
                if (value > best[index]) best[index] = value;
            }
            return best;
        }
    }

}
