/*
 * Runs the venting chat screen. It builds a scrollable view with mode chips, a big microphone
 * button, a chat column, a text box, a privacy card and a voice log. Every user utterance goes
 * into reply(): typed text, recognised speech, or a tapped stuck phrase. Dictation only fills the
 * box until Send is pressed. reply() tests the input in a fixed order (music command, danger
 * wording, exercise and encyclopedia keywords, small talk, then family-problem matching) and
 * either listens back or starts a problem whose queued advice and steps are served one per turn.
 * Bot lines pass through bot(), which drops repeats and may add a warm line every third turn.
 * Recording and speech recognition share the bigMic button, the recording/listening flags and
 * music pausing; onHide tears all of these down and relocks the screen.
 */
package com.bridatix.tamaneena;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All conversation state belongs to the instance, except unlocked, which is static and so is
 * shared by every VentScreen until onHide clears it.
 */
public class VentScreen extends Screen {

    private final MainActivity act;
    private final List<Fam.Rel> fam;
    /**
     * Loaded once in the constructor and passed to Rec.suggest on each reply, then kept as lastRc
     * for rebuildQueue.
     */
    private final List<Rec> recs;
    private final Listen listen;

    private EditText box;
    private LinearLayout chat;
    private TextView status;
    private LinearLayout logBox;
    /**
     * recordOffer is set by the first talk() tap when no recogniser is available, so that a second
     * tap starts a plain recording instead.
     */
    private boolean recording = false, recordOffer = false;
    private boolean forceRecord = false;
    private TextView bigMic;
    private MediaRecorder mrec; private File recFile; private MediaPlayer mplay;
    private SpeechRecognizer sr;

    /**
     * True while a SpeechRecognizer session opened by dictate() or recognise() is running; talk()
     * and the autoMic callback check it before starting another.
     */
    private boolean listening = false;
    private int given = 0;
    private boolean easy = false;
    /**
     * Each question is asked at most once per screen instance; after that, long inputs start the
     * generic problem instead.
     */
    private boolean askedWho = false, askedRel = false;
    /**
     * Title of the last matched family problem or relation; finish() names it in the closing
     * summary.
     */
    private String topic = "";
    /**
     * Holds every line shown by bot() or botQuiet(), so the same wording never appears twice in
     * one instance; the wipe button clears it.
     */
    private final Set<String> said = new HashSet<>();
    /**
     * The user's raw lines joined by newlines; finish() summarises it and passes it to
     * ConditionCatalog.
     */
    private final StringBuilder saidAll = new StringBuilder();
    private final Handler handler = new Handler();
    private boolean started = false;
    private final boolean autoTalk, autoMic;
    /**
     * Static, so it survives a rebuild: after a successful unlock, build() skips the gate. onHide
     * sets it back to false.
     */
    private static boolean unlocked = false;

    private Fam.Prob cur;
    private Fam.Rel rel;
    private Rec lastRc;
    /**
     * Pending bot lines for the current problem, consumed from the front by nextFromQueue() and
     * rebuilt by rebuildQueue().
     */
    private final ArrayList<String> queue = new ArrayList<>();
    /**
     * 0 means listen only, 1 advice, 2 practical steps, in the same order as the three chip labels
     * in build().
     */
    private int mode = 0;
    private TextView[] chips = new TextView[3];

    private final Warm warm = new Warm();
    /**
     * warmPending asks for one warm line; warmThisTurn blocks a second one until the next reply()
     * resets it.
     */
    private boolean warmPending = false, warmThisTurn = false;
    private boolean crisisMode = false;
    private boolean famNote = false;   // ملاحظة إن قسم العيلة نص من غير صوت بتظهر مرة واحدة
    /**
     * Counts reply() calls; every third call (3, 6, 9…) sets warmPending.
     */
    private int warmTick = 0;
    /**
     * A rolling window of the user's recent text, capped at 700 characters, so Fam.match can see a
     * relation named one turn and a problem described the next.
     */
    private String recent = "";
    private boolean firstStepShown = false, friendShown = false;
    /**
     * Set when Small.answer asks the errand question, so that the next turn's answer can be
     * replaced by a send-off line.
     */
    private boolean awaitingErrand = false;

    /**
     * Added once to the chat by startProblem() when the problem has no audio id at all.
     */
    public static final String FAMSECTION = "قسم العيلة هنا نص من غير صوت. الصوت متسجل لمكتبة المشاكل بس.";

    /**
     * Same wording as the footer line that build() places under the chat.
     */
    public static final String FOOTER = "ده كلام يساعدك تهدّي، مش تشخيص ومش بديل عن حد متخصص.";

    /**
     * Night means dark theme or a local hour from 23 through 4. For example 23:30 and 04:59 count
     * as night, but 05:00 does not.
     */
    private boolean isNight() {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return Ui.dark || h >= 23 || h < 5;
    }

    /**
     * The Listen instance gets the night flag only once, here, so it keeps that setting even if
     * the screen stays open across 23:00.
     */
    public VentScreen(MainActivity a, boolean talk, boolean mic) {
        act = a;
        autoTalk = talk;
        autoMic = mic;
        recs = Rec.load(a);
        fam = Fam.load(a);
        listen = new Listen(isNight());
    }
    public VentScreen(MainActivity a) { this(a, false, false); }
    public VentScreen(MainActivity a, boolean talk) { this(a, talk, false); }

    /**
     * Builds a fresh chat column each time it runs. Because said already holds the opening line
     * and started is already set, a second build on the same instance adds no greeting.
     */
    @Override public View build() {
        LinearLayout v = Ui.vbox(act);
        v.addView(Ui.backBar(act, "رجوع", new View.OnClickListener() { public void onClick(View x) { act.goBack(); } }));

        // While a lock hash exists and this screen has not been unlocked, only the back bar and
        // the password gate are shown.
        if (act.store.lockHash().length() > 0 && !unlocked)
            return Ui.scroll(act, gate(v));

        v.addView(Ui.title(act, "احكي براحتك"));
        // Rotates the tagline by session count. For example, 7 sessions with 3 tags picks index 7
        // % 3 = 1.
        TextView tag = Ui.small(act, Ui.TAGS[act.store.sessions() % Ui.TAGS.length]);
        tag.setTextColor(Ui.PRIMARY_D);
        v.addView(tag);
        TextView sub = Ui.small(act, "كلامك وتسجيلاتك بيفضلوا على موبايلك ومش بنرفع أي صوت لأي سيرفر. تحويل الصوت لكلام بيتم بمحرك الموبايل نفسه، وممكن يستخدم النت حسب جهازك.");
        sub.setPadding(0, Ui.dp(act, 4), 0, Ui.dp(act, 10));
        v.addView(sub);

        LinearLayout modes = Ui.hbox(act);
        String[] modeNames = {"أفضفض بس", "نصايح", "خطوات عملية"};
        for (int i = 0; i < 3; i++) {
            final int m = i;
            // The chip for the current mode gets the PRIMARY background and a dark text colour;
            // setMode() repaints the same way later.
            chips[i] = Ui.chip(act, modeNames[i], i == mode ? Ui.PRIMARY : Ui.SOFT, i == mode ? 0xFF0B2623 : Ui.PRIMARY_D, i == mode);
            chips[i].setOnClickListener(new View.OnClickListener() { public void onClick(View x) { setMode(m); } });
            modes.addView(chips[i], Ui.weight(1));
        }
        v.addView(modes);

        LinearLayout bar = Ui.card(act);
        // One button shared by talk(), recognise() and the recorder; its label always shows which
        // of these states is active.
        bigMic = Ui.primary(act, "🎙  اتكلم");
        bigMic.setTextSize(24);
        bigMic.setPadding(Ui.dp(act, 14), Ui.dp(act, 30), Ui.dp(act, 14), Ui.dp(act, 30));
        bigMic.setOnClickListener(new View.OnClickListener() { public void onClick(View x) { talk(); } });
        bar.addView(bigMic);
        bar.addView(Ui.small(act, "دوس واتكلم براحتك، من غير كتابة. هرد عليك بصوت والكلام مكتوب تحت."));
        TextView rec = Ui.soft(act, "سجّل صوتي بس (من غير تحويل لنص)");
        // The same button toggles recording; stopRecord() also resets bigMic and resumes the
        // music.
        rec.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
            if (recording) stopRecord(); else startRecord();
        } });
        bar.addView(rec);
        v.addView(bar);

        v.addView(musicCard());

        String lastT = act.store.lastTopic();

        chat = Ui.vbox(act);
        v.addView(chat);

        TextView safe = Ui.small(act, "ده كلام يساعدك تهدّي، مش تشخيص ومش بديل عن حد متخصص.");
        safe.setPadding(0, Ui.dp(act, 6), 0, Ui.dp(act, 10));
        v.addView(safe);

        // friendShown is an instance field, so this note appears only on the first build of this
        // screen instance.
        if (!friendShown) {
            friendShown = true;
            TextView fri = Ui.small(act, "أنا صاحبك هنا، بس مش بديل عن الناس. لو اتعلقت بيا زيادة، هتنسى تكلم صحابك.");
            fri.setTextColor(Ui.PRIMARY_D);
            fri.setPadding(0, 0, 0, Ui.dp(act, 10));
            v.addView(fri);
        }

        // The small card appears only when Real.entered returns non-empty text.
        String keep = Real.entered(act.store);
        if (keep.length() > 0) {
            LinearLayout kc = Ui.card(act);
            kc.addView(Ui.section(act, "حاجة صغيرة"));
            kc.addView(Ui.body(act, keep));
            v.addView(kc);
        }
        v.addView(Real.card(act, "مين اللي هتكلمه الأسبوع ده؟", true));

        // tHist starts as a recap of the last two entries in topic_hist, which is
        // newline-separated with the newest last. A last session note overrides it, and if there
        // is none, the last topic does.
        String tHist = act.store.get("topic_hist", "");
        if (tHist.length() > 0) {
            String[] tl = tHist.split("\n");
            if (tl.length >= 2)
                tHist = "آخر مرتين حكيت عن " + tl[tl.length - 2] + " و" + tl[tl.length - 1] + ". في حاجة بينهم؟";
        }
        String lastSes = lastSession();
        if (lastSes.length() > 0)
            tHist = "اتكلمنا المرة اللي فاتت في " + lastSes + ". ووصلت لحد إنك حكيت. تحب نكمل من هناك؟";
        else if (lastT.length() > 0)
            tHist = "آخر مرة كنت بتحكي عن " + lastT + ". إيه اللي حصل من وقتها؟";
        else
            isNight();
        // The opening line adds the last session's text only when a "ses" note exists.
        String open;
        if (lastSes.length() > 0)
            open = greet() + " آخر مرة حكيت عن " + lastSes + ". انت عامل إيه دلوقتي؟";
        else
            open = greet() + " انت عامل إيه دلوقتي؟";
        // The autoTalk path shows the opening silently with botQuiet and plays it through playOr,
        // only once per instance. With autoMic it also starts listening 450 ms later, unless
        // recording or listening has begun by then.
        if (autoTalk && !started) {
            started = true;
            botQuiet(open);
            Voice.playOr(act, open, "v284");
            if (autoMic) {
                handler.postDelayed(new Runnable() { public void run() {
                    if (!recording && !listening) talk();
                } }, 450);
            }
        } else {
            // Here bot() already calls Voice.play; playOr runs as well only when Voice.has reports
            // no clip for this exact text.
            bot(open);
            if (!Voice.has(open)) Voice.playOr(act, open, "v284");
        }

        LinearLayout inp = Ui.card(act);
        inp.addView(Ui.small(act, "أو اكتب (اختياري)"));
        box = Ui.edit(act, "اكتب هنا اللي حصل...", 4);
        inp.addView(box);
        LinearLayout row = Ui.hbox(act);
        TextView send = Ui.primary(act, "ابعت");
        send.setOnClickListener(new View.OnClickListener() { public void onClick(View x) { send(); } });
        row.addView(send, Ui.weight(1));
        TextView mic = Ui.soft(act, "املا من صوتي");
        mic.setOnClickListener(new View.OnClickListener() { public void onClick(View x) { dictate(); } });
        row.addView(mic, Ui.weight(1));
        inp.addView(row);
        v.addView(inp);

        LinearLayout opts = Ui.hbox(act);
        TextView short1 = Ui.soft(act, "مش قادر أتكلم");
        // Each tap appends a fresh card of stuck phrases. Tapping one sends that label through
        // reply() as if the user had typed it.
        short1.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
            LinearLayout c = Ui.card(act);
            c.addView(Ui.small(act, "دوس على اللي شبهك، وأنا هرد."));
            for (final String lab : Listen.STUCK) {
                TextView b = Ui.soft(act, lab);
                b.setOnClickListener(new View.OnClickListener() { public void onClick(View x) { reply(lab); } });
                c.addView(b);
            }
            chat.addView(c);
            trim();
        } });
        opts.addView(short1, Ui.weight(1));
        TextView say = Ui.soft(act, "أقوله إيه؟");
        say.setOnClickListener(new View.OnClickListener() { public void onClick(View x) { sayIt(); } });
        opts.addView(say, Ui.weight(1));
        v.addView(opts);

        TextView endT = Ui.primary(act, "خلصت");
        endT.setOnClickListener(new View.OnClickListener() { public void onClick(View x) { finish(); } });
        v.addView(endT);
        status = Ui.text(act, "", 14, Ui.PRIMARY_D, true);
        v.addView(status);
        v.addView(privacyCard());
        logBox = Ui.card(act);
        v.addView(logBox);
        // refreshLog() returns early while logBox is null, so it can fill the log only after
        // logBox has been created above.
        refreshLog();

        return Ui.scroll(act, v);
    }

    /**
     * The wait time is checked before the password. After a failure, notePinFail runs and the wait
     * is read again, so a failure that starts a wait shows that wait at once. Otherwise the
     * message counts down from 5: after 2 failures it says 3 tries are left, and from 5 failures
     * on it shows no count.
     */
    private View gate(LinearLayout v) {
        v.addView(Ui.title(act, "الجلسات مقفولة"));
        LinearLayout c = Ui.card(act);
        // The fingerprint button is offered only when PrivateRoom.bioReady is true; its callback
        // unlocks exactly like a correct password.
        if (PrivateRoom.bioReady(act)) {
            TextView bio = Ui.primary(act, "افتح بالبصمة");
            bio.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                PrivateRoom.bioAsk(act, "جلساتك", new Runnable() { public void run() { unlocked = true; act.refresh(); } });
            } });
            c.addView(bio);
            c.addView(Ui.small(act, "أو بكلمة السر تحت."));
        }
        final EditText p = Ui.edit(act, "كلمة السر", 1);
        c.addView(p);
        final TextView msg = Ui.small(act, "");
        TextView b = Ui.primary(act, "افتح");
        b.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
            int waitS = act.store.pinWaitSeconds();
            if (waitS > 0) { msg.setText("استنى " + waitS + " ثانية وجرب تاني."); return; }
            if (act.store.checkLock(p.getText().toString().trim())) {
                act.store.resetPinFails();
                unlocked = true;
                act.refresh();
            } else {
                act.store.notePinFail();
                int w2 = act.store.pinWaitSeconds();
                if (w2 > 0) msg.setText("كلمة السر مش صح. استنى " + w2 + " ثانية قبل ما تجرب تاني.");
                else {
                    int left = 5 - act.store.pinFails();
                    msg.setText(left > 0 ? "كلمة السر مش صح. باقي " + left + " محاولات." : "كلمة السر مش صح.");
                }
            }
        } });
        c.addView(b);
        c.addView(msg);
        v.addView(c);
        return v;
    }

    /**
     * Saving sets unlocked to true, so the screen that set the password does not lock its own user
     * out. Per the status text, an empty field removes the lock.
     */
    private View privacyCard() {
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act, "خصوصيتك"));
        c.addView(Ui.small(act, "كله على موبايلك. تقدر تقفل الجلسات بكلمة سر، وتمسح كل حاجة في أي وقت."));
        final EditText p = Ui.edit(act, "كلمة سر جديدة (سيبها فاضية لو مش عايز)", 1);
        c.addView(p);
        TextView save = Ui.soft(act, "احفظ كلمة السر");
        save.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
            act.store.setLock(p.getText().toString().trim());
            unlocked = true;
            setStatus(p.getText().toString().trim().length() == 0 ? "القفل اتشال." : "اتقفلت بكلمة سر.");
        } });
        c.addView(save);
        TextView wipe = Ui.soft(act, "امسح كل حاجة");
        // Clears the stored vent data and the in-memory chat, dedupe set, transcript, problem,
        // relation, topic and input box, so earlier lines can be said again.
        wipe.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
            act.store.wipeVent();
            chat.removeAllViews();
            said.clear();
            saidAll.setLength(0);
            cur = null;
            rel = null;
            topic = "";
            if (box != null) box.setText("");
            setStatus("اتمسح كل اللي في فضفض.");
        } });
        c.addView(wipe);
        return c;
    }

    private View musicCard() {
        return Ui.musicBar(act);
    }

    /** «صديقي» with a music command changes the music instead of getting an answer. */
    private boolean musicCmd(String raw) {
        if (raw == null || !VoiceCmd.hasWake(raw)) return false;
        VoiceCmd.Cmd c = VoiceCmd.parse(raw);
        if (c.type == VoiceCmd.PLAY) Music.play(act, c.track);
        else if (c.type == VoiceCmd.STOP) Music.stop();
        else if (c.type == VoiceCmd.LOUDER) Music.louder();
        else if (c.type == VoiceCmd.QUIETER) Music.quieter();
        else if (c.type == VoiceCmd.NEXT) Music.next(act);
        else return false;
        act.refresh();
        return true;
    }

    private void showMusic(String id) {
        Music.play(act, id);
        act.refresh();
    }

    /**
     * Before build() the chips are null and are skipped. When a problem is active and the new mode
     * is not listen-only, the queue is rebuilt for that mode and its first item is said at once.
     */
    private void setMode(final int m) {
        mode = m;
        for (int i = 0; i < 3; i++) {
            if (chips[i] == null) continue;
            chips[i].setBackground(Ui.round(i == m ? Ui.PRIMARY : Ui.SOFT, 14, act));
            chips[i].setTextColor(i == m ? 0xFF0B2623 : Ui.PRIMARY_D);
        }
        if (cur != null && m != 0) { rebuildQueue(); nextFromQueue(); }
    }

    private void setStatus(String s) { if (status != null) status.setText(s); }

    /**
     * The user's bubbles use PRIMARY and START gravity; the bot's use CARD and END, which puts the
     * two sides on opposite edges of the chat.
     */
    private void bubble(String s, boolean mine) {
        TextView t = Ui.text(act, s, 15, mine ? 0xFF0B2623 : Ui.TEXT, false);
        t.setBackground(Ui.round(mine ? Ui.PRIMARY : Ui.CARD, 16, act));
        t.setPadding(Ui.dp(act, 12), Ui.dp(act, 10), Ui.dp(act, 12), Ui.dp(act, 10));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.setMargins(0, Ui.dp(act, 4), 0, Ui.dp(act, 4));
        lp.gravity = mine ? Gravity.START : Gravity.END;
        chat.addView(t, lp);
    }

    /**
     * Returns the "t" text of the newest "ses" note. finish() writes these notes as the topic plus
     * a short gist, and any JSON problem yields an empty string.
     */
    private String lastSession() {
        try {
            JSONArray n = act.store.notes("ses");
            if (n.length() == 0) return "";
            return n.getJSONObject(n.length() - 1).getString("t");
        } catch (Exception e) { return ""; }
    }

    /**
     * Ages that do not parse as an integer, or that fall outside 12 to 19, return silently;
     * otherwise the opener is shown and played, then the first question for that age.
     */
    private void teenAsk() {
        int age;
        try { age = Integer.parseInt(act.store.profAge().trim()); } catch (Exception e) { return; }
        if (age < 12 || age > 19) return;
        String[] qs = Encyclopedia.teenQuestions(age);
        String opener = "مش لازم تتكسف. هنا محدش بيشوف كلامك.";
        bot(opener);
        Voice.playOr(act, opener, "v286");
        bot(qs[0]);
    }

    /**
     * Says the segment's lines and bullet steps, then adds a row of buttons that open the yoga
     * catalogue or the 4-7-8 breathing exercise.
     */
    private void saySeg(Encyclopedia.Seg seg) {
        for (String l : Encyclopedia.say(seg)) bot(l);
        for (String s : seg.steps) bot("• " + s);
        bot("لو حبيت، نبدأ بتمرين بسيط دلوقتي.");

        LinearLayout row = Ui.hbox(act);
        TextView yoga = Ui.button(act, "يوغا واسترخاء", Ui.SOFT, Ui.PRIMARY_D);
        yoga.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            act.open(new PoseCatalog.Yoga(act));
        } });
        TextView br = Ui.button(act, "تنفس ٤-٧-٨", Ui.SOFT, Ui.PRIMARY_D);
        br.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            act.open(new ExerciseScreen(act, "breath478"));
        } });
        row.addView(yoga, Ui.weight(1));
        row.addView(br, Ui.weight(1));
        chat.addView(row);
    }

    /**
     * If Warm returns an empty id or text, warmPending stays true and the next bot() call tries
     * again. Because bot() calls this after each line, the warm line follows the first bot line of
     * a pending turn.
     */
    private void warmMaybe() {
        if (!warmPending || warmThisTurn || crisisMode) return;
        String id = warm.next();
        String ar = Warm.text(id);
        if (id.length() == 0 || ar.length() == 0) return;
        warmPending = false;
        warmThisTurn = true;
        bubble(ar, false);
        Voice.playRaw(act, id);
    }

    /**
     * The filters run in this order: empty, forbidden, already said. The line is added to said
     * before it is shown, so its text is never shown twice.
     */
    private void bot(String s) {
        if (s == null || s.length() == 0) return;
        if (Fam.forbidden(s)) return;
        if (said.contains(s)) return;                 // مفيش جملة تتقال مرتين
        said.add(s);
        bubble(s, false);
        Voice.play(act, s);
        warmMaybe();
    }
    /**
     * Uses the same filters as bot() but without voice or a warm line; it is used when the caller
     * plays the audio itself.
     */
    private void botQuiet(String s) {
        if (s == null || s.length() == 0) return;
        if (Fam.forbidden(s)) return;
        if (said.contains(s)) return;
        said.add(s);
        bubble(s, false);
    }

    /**
     * Hours 5 to 14 get the morning greeting and the rest the evening one. A two-word profile name
     * keeps only the first word, and an empty or null name drops the address.
     */
    private String greet() {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String g = (h >= 5 && h < 15) ? "صباح الخير" : "مساء الخير";
        String n = act.store.profName();
        if (n != null) { n = n.trim(); int sp = n.indexOf(' '); if (sp > 0) n = n.substring(0, sp); }
        return n == null || n.length() == 0 ? g + "." : g + " يا " + n + ".";
    }

    /**
     * Empty or whitespace-only input is ignored, and the box is cleared before the reply is built.
     */
    private void send() {
        String s = box.getText().toString().trim();
        if (s.length() == 0) return;
        box.setText("");
        reply(s);
    }

    /**
     * Normalises each keyword with Advice.norm before the contains check, so callers must pass
     * text that is already normalised, like n in reply().
     */
    private static boolean has(String s, String... ks) {
        for (String k : ks) if (s.contains(Advice.norm(k))) return true;
        return false;
    }

    void reply(String raw) {
        // Music commands return before any bookkeeping, so they are not counted, stored or shown
        // as a bubble.
        if (musicCmd(raw)) return;
        warmThisTurn = false;
        crisisMode = false;
        // warmTick goes 1, 2, 3…, so warmPending is true on the 3rd, 6th and 9th reply.
        warmTick++;
        warmPending = (warmTick % 3 == 0);
        // Only non-empty input reaches the transcript, the "qa" notes and VentMemory.
        if (raw != null && raw.length() > 0) {
            saidAll.append(raw).append("\n");
            act.store.addNote("qa", "أنا: " + raw);
            VentMemory.note(act.store, raw);
        }
        bubble(raw, true);

        // Danger wording is tested before any other matching. It blocks the warm line, schedules a
        // follow-up reminder, opens CrisisScreen and ends the turn.
        if (Rec.danger(raw)) {
            crisisMode = true;
            warmPending = false;
            String m = "أنا معاك. ابعد عن أي حاجة ممكن تأذيك، وكلّم حد قريب منك. خليني أفتحلك حاجة تساعدك دلوقتي.";
            bot(m);
            Reminder.followUp(act);
            act.open(new CrisisScreen(act));
            return;
        }

        String n = Advice.norm(raw);
        if (has(n, "يوجا", "يوغا", "تمارين تنفس", "عايز اتنفس", "درس تنفس")) {
            String m = "تعالى نبدأ دلوقتي، من غير ما تخرج من هنا.";
            bot(m);
            Voice.playOr(act, m, "v287");
            LinearLayout b = Ui.hbox(act);
            TextView y = Ui.button(act, "يوغا", Ui.SOFT, Ui.PRIMARY_D);
            y.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                act.open(new PoseCatalog.Yoga(act));
            } });
            TextView br = Ui.button(act, "تنفس", Ui.SOFT, Ui.PRIMARY_D);
            br.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                act.open(new ExerciseScreen(act, "breath478"));
            } });
            b.addView(y, Ui.weight(1));
            b.addView(br, Ui.weight(1));
            chat.addView(b);
            trim();
            return;
        }

        // The keyword list only gates the Encyclopedia lookup, which then matches on the raw text.
        // If no segment matches, the turn goes on to the later checks.
        if (has(n, "اكتئاب", "انفصال", "طلاق", "اذى نفسي", "بعد الولاده", "ضغط المذاكره",
                "صاحب وحش", "مراهق", "مراهقه", "مشاكل مع", "مشكله مع",
                "مش بيسمع كلامي", "بيأذيني", "بياذيني")) {
            Encyclopedia.Seg s2 = Encyclopedia.match(raw);
            if (s2 != null) { saySeg(s2); trim(); return; }
        }
        // A non-empty result holds the button label at index 0 and the screen key at index 1; the
        // key chooses sleep, yoga or ExerciseScreen with that key.
        String[] done = DailyChallenge.exerciseFor(raw);
        if (done.length > 0) {
            final String key = done[1];
            bot("تعالى نعمل التمرين ده مع بعض.");
            LinearLayout b = Ui.hbox(act);
            TextView lis = Ui.button(act, "اسمع", Ui.SOFT, Ui.PRIMARY_D);
            lis.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                Voice.playRaw(act, "v296");
            } });
            b.addView(lis, Ui.weight(1));
            TextView go = Ui.button(act, done[0], Ui.SOFT, Ui.PRIMARY_D);
            go.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                if ("sleepsound".equals(key)) act.open(new SleepScreen(act));
                else if ("relax".equals(key)) act.open(new PoseCatalog.Yoga(act));
                else act.open(new ExerciseScreen(act, key));
            } });
            b.addView(go, Ui.weight(1));
            chat.addView(b);
            trim();
            return;
        }

        String ans = Small.answer(raw, isNight());
        // After the errand question, the next turn's answer is replaced when it would repeat the
        // question or be empty, and the flag is cleared either way.
        if (awaitingErrand) {
            if ("هتطول هناك؟".equals(ans) || ans.length() == 0) ans = "ربنا معاك، لما ترجع تطمني.";
            awaitingErrand = false;
        } else if ("هتطول هناك؟".equals(ans)) awaitingErrand = true;
        if (ans.length() > 0) { bot(ans); trim(); return; }

        if (has(n, "مش عارف مالي", "مش عارفه مالي", "مش فاهم مالي", "مش عارفة مالي", "مش عارف انا مالي")) {
            bot("مش لازم تعرف انت مالك. احكي أي حاجة جواك، ولو مش مرتبة. أنا سامعك.");
            bot("حاجة تعملها دلوقتي: خد ٤ أنفاس طويلة، واكتب أول حاجة جات في دماغك.");
            trim();
            return;
        }

        // The music offer does not end the turn; processing continues below it.
        String mood = Listen.moodTrack(raw);
        if (mood.length() > 0) offer(mood);

        n = Advice.norm(raw);
        // A listen-only request switches to mode 0. It replies through note(), which skips the
        // dedupe set, so the confirmation can be heard again on later requests.
        if (has(n, "افضفض بس", "اسمعني بس", "من غير نصايح", "مش عايز نصايح", "مش عايز نصيحه")) {
            setMode(0);
            String m = "تمام، هسمعك بس. احكي براحتك.";
            note(m);
            Voice.playOr(act, m, "v83");
            return;
        }
        // An advice request only moves mode 0 to mode 1; the practical-steps mode 2 is left as it
        // is.
        if (has(n, "عايز نصيحه", "عايز نصايح", "اعمل ايه", "عايز حل", "ايه الحل") && mode == 0) {
            setMode(1);
        }

        // For example, 720 characters of history keep only their last 700 before matching.
        recent = (recent + " " + raw).trim();
        if (recent.length() > 700) recent = recent.substring(recent.length() - 700);
        Fam.Result f = Fam.match(fam, recent);
        Rec rc = Rec.suggest(recs, raw);
        // When a relation matches, the topic becomes the problem title, or the relation title if
        // no problem matched, and it is saved as the last topic and in the three-item history.
        if (f.rel != null) {
            rel = f.rel;
            topic = f.prob != null ? f.prob.title : f.rel.title;
            act.store.setLastTopic(topic);
            remember(topic);
        }
        if (Convo.stop(raw)) { Convo.reset(); note("تمام. وقفنا. اللي قلته كفاية، وممكن نكمل وقت تاني."); trim(); return; }

        // Listen-only mode always gives a listening line. Inputs of 15 characters or more also get
        // the next Convo line, or a thank-you once Convo has none.
        if (mode == 0) {
            bot(listen.next());
            if (raw.length() >= 15) { if (Convo.hasMore()) bot(Convo.next()); else bot("شكرًا إنك حكيت. ده مش سهل."); }
            trim(); return;
        }

        // A newly matched problem that differs from cur restarts the flow; otherwise an active
        // problem just advances its queue.
        if (f.prob != null && f.prob != cur) { startProblem(f.prob, rc, raw); trim(); return; }
        if (cur != null) { nextFromQueue(); trim(); return; }
        // A general Advice match is wrapped as a problem coded "GEN_" plus its id. If it has no
        // steps, the intro is used as the only step, so steps.get(0) in startProblem and
        // rebuildQueue has a value.
        Content.Adv ga = Advice.match(raw);
        if (ga != null && !"general".equals(ga.id) && !"crisis".equals(ga.id)) {
            Fam.Prob virt = new Fam.Prob();
            virt.code = "GEN_" + ga.id; virt.title = ga.title; virt.rel = "general";
            virt.reply = new ArrayList<>(); virt.reply.add(ga.intro);
            virt.ask = ""; virt.keys = new ArrayList<>(); virt.advice = new ArrayList<>();
            virt.steps = new ArrayList<>();
            for (String s : ga.steps) virt.steps.add(s);
            if (virt.steps.size() == 0) virt.steps.add(ga.intro);
            startProblem(virt, rc, raw);
            trim();
            return;
        }
        // With no relation known, the first turn asks who the matter is with. Later inputs of 25
        // characters or more start Fam.other, and shorter ones get a listening line.
        if (rel == null) {
            if (!askedWho) { askedWho = true; bot("الموضوع ده بينك وبين مين؟"); }
            else if (raw.length() >= 25) startProblem(Fam.other(), rc, raw);
            else bot(listen.next());
            trim(); return;
        }
        if (!askedRel) { askedRel = true; bot("الموضوع بينك وبين " + rel.title + "، صح؟"); }
        else if (raw.length() >= 25) startProblem(Fam.other(), rc, raw);
        else bot(listen.next());
        trim();
    }
    /**
     * Removes only the oldest view, once, when there are more than 60 children, so a turn that
     * adds several views can leave the count above 60.
     */
    private void trim() { if (chat.getChildCount() > 60) chat.removeViewAt(0); }

    /* بيحفظ آخر ٣ مواضيع من غير تكرار، والأحدث في الآخر */
    private void remember(String t) {
        if (t == null || t.length() == 0) return;
        String h = act.store.get("topic_hist", "");
        StringBuilder sb = new StringBuilder();
        if (h.length() > 0) for (String s : h.split("\\n")) if (s.length() != 0 && !s.equals(t)) sb.append(s).append('\n');
        sb.append(t);
        String[] lines = sb.toString().split("\\n");
        StringBuilder out = new StringBuilder();
        int from = Math.max(0, lines.length - 3);
        for (int i = from; i < lines.length; i++) if (lines[i].length() != 0) { if (out.length() > 0) out.append('\n'); out.append(lines[i]); }
        act.store.set("topic_hist", out.toString());
    }

    /**
     * Needs p.reply to be non-empty: at night it opens with the last reply entry, by day with the
     * first. Audio plays only when the id exists and Voice.exists confirms it. The text-only note
     * appears once and only when there is no id at all.
     */
    private void startProblem(Fam.Prob p, Rec rc, String raw) {
        Convo.reset();
        cur = p;
        queue.clear();
        firstStepShown = false;

        String first = isNight() ? p.reply.get(p.reply.size() - 1) : p.reply.get(0);
        bot(first);

        lastRc = rc;

        /* لو فيه تسجيل جاهز للمشكلة يتشغل، ولو مفيش تسجيل خالص
         * تظهر مرة واحدة ملاحظة إن ده نص من غير صوت. */
        String aud = LibAudio.idFor(act, p.code);
        if (aud.length() > 0 && Voice.exists(act, aud)) {
            Voice.playRaw(act, aud);
        } else if (aud.length() == 0 && !famNote) {
            famNote = true;
            TextView note = Ui.small(act, FAMSECTION);
            note.setPadding(0, Ui.dp(act, 2), 0, Ui.dp(act, 8));
            chat.addView(note);
        }

        /* باب مناسب للمشكلة، ولو مفيش يتدور عليه في الكلام نفسه. */
        String door = Doors.doorFor(p.code);
        // If the problem code has no door, the raw text is searched for one instead.
        if (door.length() == 0 && raw != null) door = Doors.matchText(raw);
        if (door.length() > 0) Doors.append(act, chat, door);

        // The queue is rebuilt while firstStepShown is still false, so it starts with the
        // easiest-step line. Outside listen mode, the first step is then also said right away.
        rebuildQueue();
        if (mode != 0 && p.steps != null && p.steps.size() > 0) {
            firstStepShown = true;
            bot("حاجة تعملها النهاردة: " + p.steps.get(0));
        }
    }
    /**
     * In mode 2 with 5 steps and 3 advice lines, the queue is: first step, "2. s1\n3. s2", "4.
     * s3\n5. s4", "a0\na1", "a2", then the Rec say and avoid lines. Modes 0 and 1 put the advice
     * first and then "then:" pairs of steps 1–4. It requires steps to be non-empty whenever
     * firstStepShown is false.
     */
    private void rebuildQueue() {
        queue.clear();
        Fam.Prob p = cur;
        if (p == null) return;
        Rec rc = lastRc;
        if (!firstStepShown) queue.add("أسهل حل تبدأ بيه: " + p.steps.get(0));
        if (mode == 2) {
            for (int i = 1; i < p.steps.size(); i += 2) {
                String t = (i + 1) + ". " + p.steps.get(i);
                if (i + 1 < p.steps.size()) t += "\n" + (i + 2) + ". " + p.steps.get(i + 1);
                queue.add(t);
            }
        }
        for (int i = 0; i < p.advice.size(); i += 2) {
            String t = p.advice.get(i);
            if (i + 1 < p.advice.size()) t += "\n" + p.advice.get(i + 1);
            queue.add(t);
        }
        if (rc != null) {
            if (rc.say.size() > 0) queue.add("ولو عايز تصالحه، ممكن تقول: «" + rc.say.get(0) + "»");
            if (rc.avoid.size() > 0) queue.add("وتجنب: " + rc.avoid.get(0));
        }
        if (mode != 2) {
            for (int i = 1; i < p.steps.size(); i += 2) {
                String t = "وبعدها: " + p.steps.get(i);
                if (i + 1 < p.steps.size()) t += "\n" + p.steps.get(i + 1);
                queue.add(t);
            }
        }
    }
    /**
     * bot() silently drops a queued line that was already said, so such an item uses up a turn
     * with no visible output.
     */
    private void nextFromQueue() {
        if (queue.isEmpty()) bot(listen.next());
        else bot(queue.remove(0));
    }

    /**
     * Shows the mood's offer text, then a button that starts that track.
     */
    private void offer(final String id) {
        bot(Listen.offerText(id));
        TextView b = Ui.soft(act, "شغّل: " + Music.nameOf(id));
        b.setOnClickListener(new View.OnClickListener() { public void onClick(View x) { showMusic(id); } });
        chat.addView(b);
    }

    /**
     * Takes the text between the first « and » of the first step that has both in that order. For
     * example, a step with «sorry» yields sorry; with no problem or no quoted step, a default
     * sentence is used.
     */
    private void sayIt() {
        Fam.Prob p = cur;
        String line = "";
        if (p != null) for (String st : p.steps) {
            int a = st.indexOf('«'), b = st.indexOf('»');
            if (a >= 0 && b > a) { line = st.substring(a + 1, b); break; }
        }
        bot("ممكن تقول له: «" + (line.length() == 0 ? "أنا بحس بزعل لما ده بيحصل، ومحتاج نتكلم فيه بهدوء." : line) + "» ولو حبيت غيّرها بكلامك.");
    }

    /**
     * The closing lines go through note() so they always show. The local said is the transcript
     * text, not the dedupe set. The gist flattens newlines and cuts after 60 characters, so 80
     * characters become 60 plus an ellipsis.
     */
    private void finish() {
        String t = topic.length() > 0 ? topic : "اللي كان شاغلك";
        note("النهارده حكيت عن " + t + ". وإنك اتكلمت ده في حد ذاته خطوة.");
        for (String s : Content.encourage(act.store.sessions())) note(s);
        act.store.addSession();
        String said = saidAll.toString();
        try {
            String gist = said.replace("\n", " ").trim();
            if (gist.length() > 60) gist = gist.substring(0, 60) + "…";
            act.store.addNote("ses", t + (gist.length() > 0 ? " — " + gist : ""));
        } catch (Exception ignore) {}

        // When skipAnalysis is true, the condition buttons, feeling buttons and closing card are
        // all skipped in favour of CrisisScreen.
        if (ConditionCatalog.skipAnalysis(said)) {
            chat.addView(Ui.small(act, "خليني أفتحلك حاجة تساعدك دلوقتي."));
            act.open(new CrisisScreen(act));
            return;
        }
        final List<ConditionCatalog.Hit> hits = ConditionCatalog.read(said, act.store);
        if (!hits.isEmpty()) {
            // Only the first hit is used. Its index is found by reference in CONDS and stays -1 if
            // it is not there.
            final ConditionCatalog.Cond c = hits.get(0).cond;
            int ci = -1;
            for (int k2 = 0; k2 < ConditionCatalog.CONDS.length; k2++) {
                if (ConditionCatalog.CONDS[k2] == c) { ci = k2; break; }
            }
            final Sound snd = new Sound(act);
            TextView csay = Ui.button(act, "اسمع الأعراض وطرق التعافي (" + c.name + ")", Ui.SOFT, Ui.PRIMARY_D);
            final int condIndex = ci;
            // Plays a three-clip chain. It starts with the symptom clip if Sound has it, otherwise
            // the condition's own voice, then moves through the recovery clip and the closing
            // clip, each started from the previous one's callback.
            csay.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                String sym = WeeklySession.symOf(condIndex);
                String t = (sym.length() > 0 && snd.hasClip(sym)) ? sym : c.voice;
                final String r = WeeklySession.recOf(condIndex);
                snd.play(t, c.name, new Runnable() { public void run() {
                    snd.play(r, "طرق التعافي", new Runnable() { public void run() {
                        snd.play("v162", "دي خطة الأسبوع بتاعتك", null);
                    } });
                } });
            } });
            chat.addView(csay);
            TextView catb = Ui.button(act, "شوف العلامات اللي في كلامك", Ui.SOFT, Ui.PRIMARY_D);
            catb.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                act.open(new ConditionCatalog.ListScreen(act, saidAll.toString()));
            } });
            chat.addView(catb);
        }

        LinearLayout f = Ui.hbox(act);
        // The three buttons store 1, 0 or -1 for better, same or worse, and then show the weekly
        // summary.
        final int[] vals = {1, 0, -1};
        final String[] labs = {"حسيت أحسن", "زي ما أنا", "وحش"};
        for (int i = 0; i < 3; i++) {
            final int v = vals[i];
            TextView b = Ui.soft(act, labs[i]);
            b.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                act.store.addFeel(v);
                setStatus(feelNote());
            } });
            f.addView(b, Ui.weight(1));
        }
        chat.addView(f);

        chat.addView(Real.card(act, "كلم حد حقيقي النهارده", false));
    }

    /* ملخص الشعور في آخر أسبوع، ولو الأحسن أغلبه بالليل بيقول كده */
    String feelNote() {
        JSONArray fe = act.store.feels();
        long now = System.currentTimeMillis();
        long week = 7L * 24 * 60 * 60 * 1000;
        int good = 0, poor = 0, bad = 0, nightGood = 0, dayGood = 0;
        for (int i = 0; i < fe.length(); i++) {
            JSONObject o = fe.optJSONObject(i);
            if (o == null || now - o.optLong("t") > week) continue;
            int v = o.optInt("v");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(o.optLong("t"));
            int h = c.get(Calendar.HOUR_OF_DAY);
            boolean night = h >= 20 || h < 5;
            if (v > 0) { good++; if (night) nightGood++; else dayGood++; }
            else if (v == 0) poor++;
            else bad++;
        }
        String s = "آخر أسبوع: أحسن " + Ui.num(good) + "، زي ما أنا " + Ui.num(poor) + "، وحش " + Ui.num(bad) + ".";
        if (nightGood >= 2 && nightGood > dayGood)
            s += " انت بتحسن لما بتحكي بالليل.";
        return s;
    }

    /**
     * A second tap while listening stops the session. The top result is appended to the text box
     * with a space and is not sent until the user presses Send.
     */
    private void dictate() {
        if (listening) { stopDictate(); return; }
        if (!MicLocal.supported(act)) { setStatus("التحويل من صوت لكلام مش متاح على الموبايل ده. اكتب وأنا هفهمك."); return; }
        act.requestAudioPermission(new Runnable() {
        public void run() {
        try {
            stopDictate();
            sr = MicLocal.create(act);
            if (sr == null) { setStatus("التحويل من صوت لكلام مش متاح على الموبايل ده. اكتب وأنا هفهمك."); return; }
            sr.setRecognitionListener(new RecognitionListener() {
                public void onReadyForSpeech(Bundle p) { setStatus("سامعك..."); }
                public void onBeginningOfSpeech() {}
                public void onRmsChanged(float v) {}
                public void onBufferReceived(byte[] b) {}
                public void onEndOfSpeech() {}
                // Clears listening on every error, so the next tap opens a new session instead of
                // stopping one.
                public void onError(int e) {
                    listening = false;
                    if (MicLocal.langMissing(e)) setStatus("التحويل للعربي مش متاح على الموبايل ده. اكتب وأنا هفهمك.");
                    else setStatus("مسمعتش حاجة. جرب تاني أو اكتب.");
                }
                public void onResults(Bundle results) {
                    listening = false;
                    ArrayList<String> m = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    if (m != null && m.size() > 0 && box != null) {
                        String cur = box.getText().toString();
                        box.setText(cur.length() == 0 ? m.get(0) : cur + " " + m.get(0));
                    }
                    setStatus("");
                }
                public void onPartialResults(Bundle b) {}
                public void onEvent(int t, Bundle p) {}
            });
            listening = true;
            sr.startListening(MicLocal.intent());
        } catch (Exception e) { listening = false; setStatus("مش قادر أفتح المايك. اكتب وأنا هفهمك."); }
        }});
    }

    private void note(String s) { bubble(s, false); Voice.play(act, s); }

    public void talkNow() { talk(); }

    /**
     * Taps are handled in order: stop a recording, stop recognition, start recognition when it is
     * supported, otherwise offer recording on the first tap and start it on the second.
     */
    private void talk() {
        if (recording) { stopRecord(); return; }
        if (listening) { stopDictate(); Music.resumeAfterMic(); bigMic.setText("🎙  اتكلم"); return; }
        if (MicLocal.supported(act)) {
            recordOffer = false;
            bigMic.setText("🎙  اتكلم");
            recognise();
            return;
        }
        if (!recordOffer) {
            recordOffer = true;
            bigMic.setText("🎙  سجّل صوتك بس");
            setStatus("التحويل من صوت لكلام مش متاح على الموبايل ده، فاكتب وأنا هفهمك. ولو عايز تسجل صوتك عندك على الموبايل، دوس تاني.");
            return;
        }
        recordOffer = false;
        bigMic.setText("🎙  اتكلم");
        note("هسجل صوتك عندك على الموبايل وبس، ومش هقدر أفهم الكلام.");
        startRecord();
    }

    /* التحويل من صوت→كلام: بيحوّل صوتك لكلام ويرد عليه في الجلسة (مش مجرد تسجيل) */
    private void recognise() {
        act.requestAudioPermission(new Runnable() {
        public void run() {
        try {
            stopDictate();
            Music.pauseForMic();
            sr = MicLocal.create(act);
            if (sr == null) { Music.resumeAfterMic(); setStatus("التحويل من صوت لكلام مش متاح على الموبايل ده. اكتب وأنا هفهمك."); return; }
            sr.setRecognitionListener(new RecognitionListener() {
                public void onReadyForSpeech(Bundle p) { setStatus("سامعك..."); }
                public void onBeginningOfSpeech() {}
                public void onRmsChanged(float v) {}
                public void onBufferReceived(byte[] b) {}
                public void onEndOfSpeech() {}
                public void onPartialResults(Bundle b) {}
                public void onEvent(int t, Bundle p) {}
                public void onError(int e) {
                    listening = false;
                    Music.resumeAfterMic();
                    bigMic.setText("🎙  اتكلم");
                    // Codes 7 and 6 are SpeechRecognizer's no-match and speech-timeout errors,
                    // which get a "speak again" hint instead of the general failure text.
                    if (MicLocal.langMissing(e))
                        setStatus("التحويل للعربي مش متاح على الموبايل ده. اكتب وأنا هفهمك.");
                    else if (e == 7 /* NO_MATCH */ || e == 6 /* SPEECH_TIMEOUT */)
                        setStatus("مسمعتش كلام واضح. دوس واتكلم تاني.");
                    else
                        setStatus("مقدرتش أسمع. جرب تاني أو اكتب.");
                }
                public void onResults(Bundle results) {
                    listening = false;
                    Music.resumeAfterMic();
                    bigMic.setText("🎙  اتكلم");
                    setStatus("");
                    ArrayList<String> m = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    if (m == null || m.size() == 0 || m.get(0).trim().length() == 0) {
                        setStatus("مسمعتش كلام واضح. دوس واتكلم تاني.");
                        return;
                    }
                    // The recognised text goes to the voice log with no file, so refreshLog shows
                    // it as a text preview. It is then answered like typed input.
                    act.store.addVoice(null, m.get(0));
                    refreshLog();
                    reply(m.get(0));
                }
            });
            listening = true;
            bigMic.setText("⏹  وقّف");
            sr.startListening(MicLocal.intent());
        } catch (Exception e) { listening = false; Music.resumeAfterMic(); setStatus("مش قادر أفتح المايك. جرب تاني أو اكتب."); }
        }});
    }

    /* التسجيل العادي: بيسجل عندك على الموبايل بس من غير تحويل لكلام */
    private void startRecord() {
        act.requestAudioPermission(new Runnable() {
        public void run() {
        try {
            File dir = new File(act.getFilesDir(), "vent");
            dir.mkdirs();
            recFile = new File(dir, "v_" + System.currentTimeMillis() + ".m4a");
            mrec = new MediaRecorder();
            mrec.setAudioSource(MediaRecorder.AudioSource.MIC);
            mrec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mrec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mrec.setAudioEncodingBitRate(64000);
            mrec.setAudioSamplingRate(22050);
            mrec.setOutputFile(recFile.getAbsolutePath());
            mrec.prepare();
            Music.pauseForMic();
            mrec.start();
            recording = true;
            bigMic.setText("⏹  وقّف التسجيل");
            setStatus("بسجل... اتكلم براحتك، ودوس وقّف لما تخلص.");
            handler.postDelayed(new Runnable() { public void run() { if (recording) stopRecord(); } }, 300000);
        } catch (Exception e) {
            recording = false;
            try { if (mrec != null) mrec.release(); } catch (Exception ignore) {}
            mrec = null;
            Music.resumeAfterMic();
            setStatus("مش قادر أفتح المايك. جرب تاني أو اكتب.");
        }
        }});
    }

    /**
     * stop() can throw when the recording captured nothing. The file is kept only if stop
     * succeeded and the file is over 500 bytes; otherwise it is deleted.
     */
    private void stopRecord() {
        if (!recording) return;
        recording = false;
        boolean ok = true;
        try { mrec.stop(); } catch (Exception e) { ok = false; }
        try { mrec.release(); } catch (Exception ignore) {}
        mrec = null;
        Music.resumeAfterMic();
        bigMic.setText("🎙  اتكلم");
        recordOffer = false;
        setStatus("");
        if (ok && recFile != null && recFile.length() > 500) {
            act.store.addVoice(recFile.getAbsolutePath(), "");
            refreshLog();
            note("سجلت كلامك وسمعتك. أنا معاك. التحويل من صوت لكلام مش متاح على الموبايل ده، فالتسجيل عندك على الموبايل وبس، ومش بيطلع منه حاجة.");
        } else {
            if (recFile != null) recFile.delete();
            setStatus("التسجيل كان قصير جدًا. جرب تاني.");
        }
    }

    /**
     * Lists up to 15 entries, newest first. Null entries still count toward the 15. Entries with a
     * file get a play button, and text entries show at most 40 characters. Delete uses the entry's
     * index in the stored array, then redraws the log.
     */
    private void refreshLog() {
        if (logBox == null) return;
        logBox.removeAllViews();
        logBox.addView(Ui.section(act, "سجل الفضفضة"));
        JSONArray va = act.store.voiceLog();
        if (va.length() == 0) {
            logBox.addView(Ui.small(act, "لسه مفيش حاجة. أي حاجة تتسجل بصوتك هتظهر هنا وتقدر تسمعها تاني."));
            return;
        }
        int shown = 0;
        for (int i = va.length() - 1; i >= 0 && shown < 15; i--, shown++) {
            JSONObject o = va.optJSONObject(i);
            if (o == null) continue;
            final String file = o.optString("f");
            String txt = o.optString("x");
            String when = DateFormat.format("d/M  h:mm a", o.optLong("t")).toString();
            String label = when + "  ·  " + (file.length() > 0 ? "تسجيل صوتي" : (txt.length() > 40 ? txt.substring(0, 40) + "..." : txt));
            logBox.addView(Ui.body(act, label));
            LinearLayout b = Ui.hbox(act);
            if (file.length() > 0) {
                TextView play = Ui.soft(act, "اسمعه");
                play.setOnClickListener(new View.OnClickListener() { public void onClick(View x) { playFile(file); } });
                b.addView(play, Ui.weight(1));
            }
            final int idx = i;
            TextView del = Ui.soft(act, "امسح");
            del.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                act.store.removeVoice(idx);
                refreshLog();
            } });
            b.addView(del, Ui.weight(1));
            logBox.addView(b);
        }
    }

    /**
     * Any previous player is stopped and released first. Music is ducked until playback completes,
     * and it is unducked at once if setup fails.
     */
    private void playFile(String path) {
        try {
            if (mplay != null) { try { mplay.stop(); } catch (Exception ignore) {} mplay.release(); mplay = null; }
            Music.duck(true);
            mplay = new MediaPlayer();
            mplay.setDataSource(path);
            mplay.prepare();
            mplay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) { Music.duck(false); }
            });
            mplay.start();
        } catch (Exception e) { Music.duck(false); setStatus("مش قادر أشغل التسجيل."); }
    }

    /**
     * Clears the flag and destroys the recogniser. Called before each new session, so only one
     * recogniser is held at a time.
     */
    private void stopDictate() {
        listening = false;
        if (sr != null) { try { sr.stopListening(); sr.destroy(); } catch (Exception ignore) {} sr = null; }
    }

    /**
     * Stops recording first so the file is finalised. It then cancels the pending autoMic and
     * auto-stop callbacks, releases playback and recognition, stops the music and relocks the
     * screen for the next visit.
     */
    @Override public void onHide() {
        if (recording) stopRecord();
        Voice.stop();
        handler.removeCallbacksAndMessages(null);
        if (mplay != null) { try { mplay.stop(); } catch (Exception ignore) {} try { mplay.release(); } catch (Exception ignore) {} mplay = null; }
        stopDictate();
        Music.stop();
        unlocked = false;
    }
}
