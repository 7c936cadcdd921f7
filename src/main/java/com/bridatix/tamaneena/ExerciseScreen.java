/*
 * Builds and runs one guided exercise screen chosen by its id: a paced breathing circle, a
 * step-by-step walkthrough, a thought-record form, a gratitude form, or a timed worry or
 * small-task countdown. build() reads the exercise title and description, then calls exactly one
 * builder, and each builder stores the views it needs in fields. Two main-thread runnables, tick
 * for breathing and worryTick for the countdowns, repost themselves until a flag is cleared. Both
 * write to the shared msg line through say(). onHide() clears both flags, removes pending
 * callbacks and releases the sound player.
 */
package com.bridatix.tamaneena;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Run-through player for interactive exercises. */
public class ExerciseScreen extends Screen {
    /**
     * Hosting activity; it supplies navigation, the shared store and the context for every view
     * built here.
     */
    private final MainActivity act;
    /**
     * Exercise key; build() and buildBreath() compare it against fixed ids to pick the layout.
     */
    private final String id;

    public ExerciseScreen(MainActivity act, String id) { this.act = act; this.id = id; }
    /**
     * Back-bar listener that returns through the activity's own back navigation.
     */
    private View.OnClickListener back() { return new View.OnClickListener() { public void onClick(View v){ act.goBack(); } }; }
    /**
     * Handler on the main looper, so both runnables may touch views directly.
     */
    private final Handler h = new Handler(Looper.getMainLooper());

    /**
     * Breathing state: phase indexes dur and names, phaseLeft counts down in seconds, and cycles
     * counts completed passes through all phases up to totalCycles.
     */
    private boolean running = false; private int phase = 0; private double phaseLeft = 0; private int cycles = 0; private final int totalCycles = 4;
    /**
     * Per-phase seconds and labels, filled by buildBreath; the labels are also compared in tick to
     * choose the circle scale.
     */
    private int[] dur; private String[] names; private boolean boxMode = false;
    private BreathView breath; private TextView phaseLabel, msg, startBtn; private Sound sound;
    /**
     * Countdown state shared by the worry and small-step timers; only one of them is built per
     * screen.
     */
    private int countdown = 0; private TextView countLabel; private boolean counting = false;
    /**
     * Walkthrough text and the index of the step currently shown.
     */
    private String[] steps; private int stepIdx = 0; private TextView stepText, stepCounter;

    /**
     * Null check covers calls made before build() has created msg.
     */
    private void say(String s){ if(msg!=null) msg.setText(s); }

    /**
     * Lays out the common header and then the exercise-specific body; an unknown id gets a fixed
     * "not available" body.
     */
    @Override public View build() {
        LinearLayout root = Ui.vbox(act);
        Content.Ex ex = Content.exercise(id);
        String title = ex == null ? "تمرين" : ex.title;
        root.addView(Ui.backBar(act, "التمارين", back()));
        root.addView(Ui.musicBar(act));
        root.addView(Ui.title(act, title));
        if (ex != null) { TextView exDesc = Ui.small(act, ex.desc); exDesc.setPadding(0,Ui.dp(act,6),0,Ui.dp(act,12)); root.addView(exDesc); }
        // Dispatch on id; the two walkthroughs pass their step arrays inline to buildSteps.
        if (id.equals("breath478") || id.equals("box")) buildBreath(root);
        else if (id.equals("ground")) buildSteps(root, "تمرين الحواس", "ده بيرجعك للحظة الحالية لما دماغك تسرح في المستقبل أو الماضي.",
                new String[]{"٥ حاجات بتشوفها حواليك دلوقتي. قولهم بصوت واطي أو في دماغك.","٤ حاجات بتلمسها: هدومك، الكرسي، الأرض، الحيطة.","٣ أصوات بتسمعها: مروحة، عربية، صوت حد.","٢ ريحة: عطر، قهوة، هواء.","حاجة واحدة بتتذوقها، أو نفس عميق وتحس بالهوا في مناخيرك."});
        else if (id.equals("bodyscan")) buildSteps(root, "مسح الجسد", "خد وقتك في كل خطوة. ٢٠ لـ٣٠ ثانية كفاية.",
                new String[]{"اقعد مستند كويس، واقفل عينيك لو مرتاح.","رجلك: حسها على الأرض، وفك أي شد في سمانك.","بطنك: سيبها تطلع وتنزل من غير ما تتحكم فيها.","كتافك: ارفعهم لفوق، وبعدين سيبهم يقعوا.","رقبتك وفكك: فك الفك، وسيب لسانك مرتاح.","وشك: جبهتك، حول عينيك، سيبهم ناعمين.","جسمك كله: حس بيه كتلة واحدة، ولو في حتة لسه مشدودة ارجع لها وفكها."});
        else if (id.equals("thought")) buildThought(root);
        else if (id.equals("worry")) buildWorry(root);
        else if (id.equals("thanks")) buildThanks(root);
        else if (id.equals("step")) buildStep(root);
        else root.addView(Ui.body(act, "التمرين ده مش متاح."));
        // msg is added last so feedback from any exercise appears below its controls.
        msg = Ui.text(act, "", 14, Ui.PRIMARY_D, true); msg.setPadding(0,Ui.dp(act,10),0,0); root.addView(msg);
        return Ui.scroll(act, root);
    }

    // -------- breathing --------
    private void buildBreath(LinearLayout root) {
        // Box mode uses four equal 4-second phases; otherwise the 4-7-8 pattern has three phases.
        boxMode = id.equals("box");
        if (boxMode) { dur = new int[]{4,4,4,4}; names = new String[]{"شهيق","احبس","زفير","احبس"}; }
        else { dur = new int[]{4,7,8}; names = new String[]{"شهيق","احبس","زفير"}; }
        // Sound is created only for breathing, so other exercises leave it null.
        sound = new Sound(act);
        String descText = boxMode ? "٤ دورات. لو دخت، ارجع لتنفسك الطبيعي على طول."
                                  : "٤ دورات. الزفير الطويل هو اللي بيهدي، فمتحاولش تسرع فيه.";
        breath = new BreathView(act); root.addView(breath);
        phaseLabel = Ui.text(act, "دوس ابدأ، وخلي نفسك يتبع الدايرة.", 16, Ui.PRIMARY_D, true);
        phaseLabel.setGravity(Gravity.CENTER); phaseLabel.setPadding(0,Ui.dp(act,4),0,Ui.dp(act,10)); root.addView(phaseLabel);
        final TextView start = Ui.primary(act, "ابدأ"); startBtn = start;
        // One button toggles start and stop, and its label follows the running flag.
        start.setOnClickListener(new View.OnClickListener() { public void onClick(View v){ if(running){ stopBreath(); start.setText("ابدأ"); } else { startBreath(); start.setText("وقّف"); } } });
        root.addView(start);
        root.addView(Ui.small(act, descText));
    }
    /**
     * Each start resets phase and cycles, so a stopped session restarts from the first inhale.
     */
    private void startBreath(){ running=true; phase=0; cycles=0; phaseLeft=dur[0]; cue(); }
    private void cue() {
        int p = phase;
        // Voice cues play only in 4-7-8 mode; box mode runs silently.
        if (!boxMode) {
            if (p == 0) sound.play("b01", "شهيق من أنفك، أربعة.", null);
            else if (p == 1) sound.play("b02", "احبسه، سبعة.", null);
            else sound.play("b03", "طلّعه ببطء، تمانية.", null);
        }
        // Removing first keeps a single tick chain, then posts so the new phase starts updating at
        // once.
        h.removeCallbacks(tick); h.post(tick);
    }
    /**
     * Null checks let this run safely after onHide has released the sound.
     */
    private void stopBreath(){ running=false; h.removeCallbacks(tick); if(sound!=null) sound.stop(); if(phaseLabel!=null) phaseLabel.setText("وقفت. تقدر ترجع في أي وقت."); }
    private final Runnable tick = new Runnable() { public void run(){
        // Once running is false, the chain ends because nothing reposts.
        if(!running||breath==null) return;
        phaseLeft -= 0.1;
        if(phaseLeft<=0){
            // Passing the last phase wraps to inhale and counts one full cycle; in 4-7-8 mode, 4
            // cycles take 4 × 19 = 76 seconds.
            phase++; if(phase>=dur.length){ phase=0; cycles++; }
            // Completion resets the button and leaves the circle at its resting size.
            if(cycles>=totalCycles){ stopBreath(); if(startBtn!=null) startBtn.setText("ابدأ"); breath.set(0.55f,"خلصت"); phaseLabel.setText("خلصت. إزاي جسمك دلوقتي؟"); say("٤ دورات خلصوا. لو لسه مشدود، اعملها تاني بعد شوية."); return; }
            phaseLeft = dur[phase];
            cue(); return;
        }
        // frac runs from 0 to 1 over the phase. Inhale grows the circle from 0.55 to 1.0 and
        // exhale shrinks it back. A hold after an exhale stays at 0.55; any other hold is drawn at scale 1.
        double frac = 1.0 - (phaseLeft/dur[phase]); String ph = names[phase]; float scale = 1f;
        // Example: inhale of 4 s with phaseLeft 2 gives frac 0.5 and scale 0.55 + 0.225 = 0.775.
        if(ph.equals("شهيق")) scale = (float)(0.55 + 0.45*frac);
        else if(ph.equals("زفير")) scale = (float)(1.0 - 0.45*frac);
        else if(phase>0 && names[phase-1].equals("زفير")) scale = 0.55f;
        // The label shows the seconds rounded up, so 3.9 left reads as 4.
        breath.set(scale, ph + " " + (int)Math.ceil(phaseLeft));
        // A 100 ms step matches the 0.1 subtracted from phaseLeft each run.
        h.postDelayed(this, 100);
    }};

    // -------- steps --------
    private void buildSteps(LinearLayout root, String title, String intro, String[] stepsArr) {
        // stepsArr must be non-empty, because the first step is shown immediately.
        steps = stepsArr; stepIdx = 0; LinearLayout c = Ui.card(act);
        c.addView(Ui.small(act, intro));
        stepCounter = Ui.text(act, "", 13, Ui.MUTED, true); stepCounter.setPadding(0,Ui.dp(act,10),0,Ui.dp(act,4)); c.addView(stepCounter);
        stepText = Ui.text(act, stepsArr[0], 17, Ui.TEXT, false); c.addView(stepText); root.addView(c);
        final TextView next = Ui.primary(act, "التالي");
        // Going past the last step pins the index at the last step and only shows the finish text.
        // Example with 5 steps: the fourth tap shows step 5 and relabels the button; the fifth tap
        // finishes.
        next.setOnClickListener(new View.OnClickListener() { public void onClick(View v){ stepIdx++; if(stepIdx>=steps.length){ stepIdx=steps.length-1; say("خلصت. حس جسمك دلوقتي، ولو عايز تكتب في المفكرة."); next.setText("خلصت"); return; } stepText.setText(steps[stepIdx]); stepCounter.setText("خطوة " + Ui.num(stepIdx+1) + " من " + Ui.num(steps.length)); if(stepIdx==steps.length-1) next.setText("آخر خطوة"); } });
        root.addView(next);
        // Initial counter is written here because the handler only updates it after a tap.
        stepCounter.setText("خطوة ١ من " + Ui.num(steps.length));
    }

    // -------- thought record --------
    private void buildThought(LinearLayout root) {
        LinearLayout c = Ui.card(act);
        // Six free-text fields; only the thought field is required when saving.
        c.addView(Ui.section(act,"الموقف")); final EditText sit = Ui.edit(act,"إيه اللي حصل بالحرف؟",2); c.addView(sit);
        c.addView(Ui.section(act,"الفكرة اللي عدت في دماغك")); final EditText th = Ui.edit(act,"مثال: أكيد هفشل",2); c.addView(th);
        c.addView(Ui.section(act,"الإحساس اللي كان معاها")); final EditText feel = Ui.edit(act,"خوف، ضيق، ذنب، إحراج…",1); c.addView(feel);
        c.addView(Ui.section(act,"الدليل مع الفكرة")); final EditText evf = Ui.edit(act,"وقائع مش إحساس",2); c.addView(evf);
        c.addView(Ui.section(act,"الدليل ضد الفكرة")); final EditText eva = Ui.edit(act,"وقائع مش إحساس",2); c.addView(eva);
        c.addView(Ui.section(act,"فكرة أعدل وأرحم")); final EditText bal = Ui.edit(act,"فكرة بتشيل الدليلين مع بعض",2); c.addView(bal);
        root.addView(c);
        TextView save = Ui.primary(act, "احفظ الفكرة");
        // After saving, the fields keep their text; the list below is built only once, in build(),
        // so it does not show the new entry yet.
        save.setOnClickListener(new View.OnClickListener() { public void onClick(View v){ String th2 = th.getText().toString().trim(); if(th2.length()==0){ say("اكتب الفكرة الأولى، ولو سطر واحد."); return; } act.store.addThought(sit.getText().toString().trim(), th2, feel.getText().toString().trim(), evf.getText().toString().trim(), eva.getText().toString().trim(), bal.getText().toString().trim()); say("اتحفظ. لو الفكرة رجعت تاني، افتح السجل واقراه."); } });
        root.addView(save);
        JSONArray arr = act.store.thoughts();
        if (arr.length()>0) {
            LinearLayout lc = Ui.card(act); lc.addView(Ui.section(act,"أفكارك المسجلة"));
            // Day number plus abbreviated month in Arabic.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM", new Locale("ar"));
            // Caps the list at the five most recent entries.
            int start = Math.max(0, arr.length()-5);
            // Newest first. Entries that are not objects are skipped, a missing "t" becomes epoch
            // 0, and "b" is shown only when non-empty.
            for (int i = arr.length()-1; i >= start; i--) { JSONObject o = arr.optJSONObject(i); if(o==null) continue; TextView t1 = Ui.text(act, sdf.format(new Date(o.optLong("t",0))) + " · " + o.optString("h"), 14, Ui.TEXT, true); t1.setPadding(0,Ui.dp(act,8),0,0); lc.addView(t1); String bb = o.optString("b",""); if(bb.length()>0){ TextView t2 = Ui.small(act, "البديل: " + bb); t2.setPadding(0,Ui.dp(act,2),0,0); lc.addView(t2); } }
            root.addView(lc);
        }
    }

    // -------- worry time --------
    private void buildWorry(LinearLayout root) {
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act,"اكتب كل القلق"));
        c.addView(Ui.small(act,"اكتب كل حاجة مقلقاك، من غير ترتيب. ده وقت القلق، وبعده نقفل."));
        EditText list = Ui.edit(act,"أنا قلقان من ...",4); c.addView(list); root.addView(c);
        countLabel = Ui.text(act,"١٥:٠٠",34,Ui.PRIMARY_D,true); countLabel.setGravity(Gravity.CENTER); root.addView(countLabel);
        // 15 minutes in seconds. The label text is set separately and is replaced on the first
        // tick.
        countdown = 15*60;
        final TextView btn = Ui.primary(act,"ابدأ ١٥ دقيقة");
        // Pausing only clears the flag, and the pending tick then returns without reposting.
        // Resuming removes any pending tick before posting so a single chain runs.
        btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v){ if(counting){ counting=false; btn.setText("كمّل"); } else { counting=true; btn.setText("وقّف"); h.removeCallbacks(worryTick); h.post(worryTick); } } });
        root.addView(btn);
        root.addView(Ui.small(act,"لما الوقت يخلص، اقفل الصفحة وقول لنفسك: «باقي اليوم مش وقت القلق»."));
    }
    private final Runnable worryTick = new Runnable() { public void run(){
        // The count drops before display, so the first run turns 900 into 899 and shows 14:59.
        if(!counting||countLabel==null) return; countdown--;
        if(countdown<=0){ counting=false; countLabel.setText("خلص الوقت"); say("خلص وقت القلق. اكتب في المفكرة: إيه اللي تحت إيدك فعلًا؟"); return; }
        // Seconds below ten get a leading zero and minutes are not padded. Example: 545 gives 9
        // minutes and 5 seconds.
        int m=countdown/60, s=countdown%60; countLabel.setText(Ui.num(m)+":"+(s<10?"٠":"")+Ui.num(s)); h.postDelayed(this,1000);
    }};

    // -------- gratitude --------
    private void buildThanks(LinearLayout root) {
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act,"٣ حاجات حلوة النهاردة"));
        c.addView(Ui.small(act,"صغيرة جدًا عادي: شمس، مكالمة، أكل حلو، إنك قومت من السرير."));
        // Three one-line entries; any subset may be filled.
        EditText g1 = Ui.edit(act,"١",1), g2 = Ui.edit(act,"٢",1), g3 = Ui.edit(act,"٣",1); c.addView(g1); c.addView(g2); c.addView(g3); root.addView(c);
        TextView save = Ui.primary(act,"احفظ");
        // Saving needs at least one non-empty entry and clears all three fields afterwards.
        save.setOnClickListener(new View.OnClickListener() { public void onClick(View v){ String A=g1.getText().toString().trim(),B=g2.getText().toString().trim(),C=g3.getText().toString().trim(); if(A.length()==0&&B.length()==0&&C.length()==0){ say("اكتب حاجة واحدة على الأقل."); return; } act.store.addGratitude(A,B,C); g1.setText("");g2.setText("");g3.setText(""); say("اتحفظ. جرب تعملها كل يوم قبل النوم."); } });
        root.addView(save);
        JSONArray arr = act.store.gratitude();
        // Shows up to four recent entries newest first, joining the non-empty a, b and c values
        // with a separator.
        if(arr.length()>0){ LinearLayout lc = Ui.card(act); lc.addView(Ui.section(act,"اللي كتبته قبل كده")); SimpleDateFormat sdf=new SimpleDateFormat("d MMM", new Locale("ar")); int start=Math.max(0,arr.length()-4); for(int i=arr.length()-1;i>=start;i--){ JSONObject o=arr.optJSONObject(i); if(o==null) continue; StringBuilder sb=new StringBuilder(); for(String k:new String[]{"a","b","c"}){ String x=o.optString(k); if(x!=null&&x.length()>0){ if(sb.length()>0) sb.append(" · "); sb.append(x); } } TextView t=Ui.small(act, sdf.format(new Date(o.optLong("t",0)))+" — "+sb); t.setPadding(0,Ui.dp(act,6),0,0); lc.addView(t); } root.addView(lc); }
    }

    // -------- behavioral step --------
    private void buildStep(LinearLayout root) {
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act,"خطوة واحدة صغيرة"));
        c.addView(Ui.small(act,"اختار حاجة تخلصها في ١٠ دقايق أو أقل. مش لازم تكون مهمة، لازم تتحرك."));
        final EditText step = Ui.edit(act,"مثال: أفتح الغسالة، أروح للبقالة، أكلم حد", 2); c.addView(step); root.addView(c);
        countLabel = Ui.text(act,"٠٥:٠٠",34,Ui.PRIMARY_D,true); countLabel.setGravity(Gravity.CENTER); root.addView(countLabel);
        // Five minutes in seconds, run by the same worryTick and countdown fields.
        countdown = 5*60;
        final TextView btn = Ui.primary(act,"ابدأ ٥ دقايق");
        // Same pause and resume logic as the worry timer, including removing the pending tick
        // before posting.
        btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v){ if(counting){ counting=false; btn.setText("كمّل"); } else { counting=true; btn.setText("وقّف"); h.removeCallbacks(worryTick); h.post(worryTick); } } });
        root.addView(btn);
        TextView done = Ui.soft(act,"عملتها");
        // Marking done pauses a running timer but keeps the remaining time.
        done.setOnClickListener(new View.OnClickListener() { public void onClick(View v){ if(counting){ counting=false; btn.setText("كمّل"); } say("تمام. سجلها في المفكرة، وقول لنفسك «عملتها» مش «كان لازم أكتر»."); } });
        root.addView(done);
    }

    /**
     * Clearing both flags and callbacks stops any reposting. Setting sound to null makes later
     * stopBreath calls skip it.
     */
    @Override public void onHide() { running=false; counting=false; h.removeCallbacks(tick); h.removeCallbacks(worryTick); if(sound!=null){ sound.release(); sound=null; } }
}
