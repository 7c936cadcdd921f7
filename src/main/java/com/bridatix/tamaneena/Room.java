/*
 * Runs a two-person question session on one phone as a small state machine kept entirely in
 * act.store: build reads room_step and dispatches to setup (0), questions (1), waiting (2) or the
 * shared reveal (any other value). Every button writes its change to the store and then calls
 * act.refresh(), which rebuilds the screen from the stored state. Sides A and B answer the same
 * fixed questions in turns, each under its own keys and deadline. The reveal combines both sides'
 * stored answers, and onHide stops recording, playback and the countdown handler.
 */
package com.bridatix.tamaneena;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Room — the "shared room". Two people in the same relationship answer the
 * same questions quietly. Strictly local: both people use the same phone, one
 * after the other. Neither sees the other's answers until both are done.
 */
public class Room extends Screen {

    /**
     * Owning activity; its store holds all room state and its refresh() rebuilds this screen after
     * every change.
     */
    private final MainActivity act;

    public Room(MainActivity act) { this.act = act; }

    // States: 0 set up, 1 writing, 2 waiting for the partner, 3 shared result.
    //   stored: room_step, room_side (A/B), room_rel, room_mins, room_deadline_A/B,
    //           room_i, room_A_<n>, room_B_<n>, room_done_A, room_done_B

    private static final String[] RELS =
            {"مخطوبين", "متجوزين", "صحاب", "جيران", "إخوات"};

    // Fixed, ready-made questions.
    private static final String[] Q = {
            "إيه أكتر حاجة بتوجعك في العلاقة دي؟",
            "إيه اللي انت محتاجه منها؟",
            "إيه حاجة هو أو هي بيعملها وبتريحك؟",
            "إيه اللي بيتكرر وبيخنقك؟",
            "إيه حاجة انت ممكن تعملها انت عشان تخفف؟",
            "لو الكلام هيتقال مرة واحدة من غير خوف، هتقول إيه؟",
            "إيه أصغر خطوة ممكن تعملوها الأسبوع ده؟",
    };

    // Generic conversation starters, used when neither side wrote an opening line.
    private static final String[] STARTERS = {
            "أنا مش عايز أخسرك، وعايز أفهمك أحسن.",
            "أنا آسف على اللي زعّلك، ومستعد أسمع.",
            "أنا بحبك، ومحتاج نتكلم بهدوء شوية.",
    };

    /**
     * Storage key for one side's answer, e.g. side "B", index 2 gives "room_B_2"; the recording
     * name at clip start uses the same shape.
     */
    private String k(String side, int i) { return "room_" + side + "_" + i; }
    /**
     * Defaults to "A" when no side was ever chosen, so the first side chip starts highlighted.
     */
    private String side() { return act.store.get("room_side", "A"); }
    private String other() { return "A".equals(side()) ? "B" : "A"; }
    /**
     * True only when the flag is stored as exactly 1; the reset button writes 0.
     */
    private boolean done(String side) { return act.store.getInt("room_done_" + side, 0) == 1; }

    @Override public View build() {
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "أدوات",
                new View.OnClickListener() { public void onClick(View v) { act.goBack(); } }));
        root.addView(Ui.title(act, "غرفة ثنائية"));
        root.addView(Ui.small(act,
                "غرفة لاتنين على نفس الموبايل، من غير نت ومن غير سيرفر. "
                + "كل واحد بياخد جلسة لوحده، ومحدش بيشوف إجابات التاني غير لما الاتنين يخلصوا."));

        // Any stored value other than 0, 1 or 2 falls through to the shared reveal.
        int step = act.store.getInt("room_step", 0);
        if (step == 0) return setup(root);
        if (step == 1) return questions(root);
        if (step == 2) return waiting(root);
        return shared(root);
    }

    // ---------- setup ----------

    private View setup(LinearLayout root) {
        LinearLayout card = Ui.card(act);
        card.addView(Ui.section(act, "نوع العلاقة"));
        LinearLayout rels = Ui.hbox(act);
        final String rel = act.store.get("room_rel", "");
        for (int i = 0; i < RELS.length; i++) {
            // When no relationship has been chosen the stored value is "", which matches no label,
            // so no chip is highlighted.
            final String r = RELS[i]; final boolean on = r.equals(rel);
            TextView c = Ui.chip(act, r,
                    on ? Ui.PRIMARY : Ui.SOFT,
                    on ? 0xFF0B2623 : Ui.PRIMARY_D, on);
            c.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { act.store.set("room_rel", r); act.refresh(); }
            });
            rels.addView(c, Ui.weight(1f));
        }
        card.addView(rels);

        card.addView(Ui.section(act, "انت مين؟"));
        LinearLayout sides = Ui.hbox(act);
        final String[] sideLabels = {"أنا الأول", "أنا التاني"};
        final String[] sideVals = {"A", "B"};
        for (int i = 0; i < 2; i++) {
            final String v = sideVals[i]; final boolean on = v.equals(side());
            TextView c = Ui.chip(act, sideLabels[i],
                    on ? Ui.PRIMARY : Ui.SOFT,
                    on ? 0xFF0B2623 : Ui.PRIMARY_D, on);
            c.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vv) { act.store.set("room_side", v); act.refresh(); }
            });
            sides.addView(c, Ui.weight(1f));
        }
        card.addView(sides);

        card.addView(Ui.section(act, "وقت الجلسة"));
        LinearLayout mins = Ui.hbox(act);
        final int m0 = act.store.getInt("room_mins", 10);
        // Only 5 and 10 minutes are offered; m0 defaults to 10, so with nothing stored the
        // 10-minute chip is on.
        for (int m : new int[]{5, 10}) {
            boolean on = (m0 == m);
            TextView c = Ui.chip(act, Ui.num(m) + " دقايق",
                    on ? Ui.PRIMARY : Ui.SOFT,
                    on ? 0xFF0B2623 : Ui.PRIMARY_D, on);
            c.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { act.store.setInt("room_mins", m); act.refresh(); }
            });
            mins.addView(c, Ui.weight(1f));
        }
        card.addView(mins);
        card.addView(Ui.small(act,
                "اختار الطرف بتاعك، وبعدين خد الجلسة لوحدك. لما تخلص، سيبه ياخد جلسته."));
        root.addView(card);

        TextView go = Ui.primary(act, "ابدأ جلستي");
        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starting resets the question index but keeps this side's saved answers and both
                // done flags, so earlier answers reappear as prefilled text.
                act.store.setInt("room_step", 1);
                act.store.setInt("room_i", 0);
                // stamp a deadline for this side so the gentle timer is per-session
                long end = System.currentTimeMillis()
                        + (long) act.store.getInt("room_mins", 10) * 60000L;
                act.store.set("room_deadline_" + side(), String.valueOf(end));
                act.refresh();
            }
        });
        root.addView(go);

        // Status of the two sides + a way to open the shared screen.
        if (done("A") || done("B")) {
            LinearLayout s = Ui.card(act);
            s.addView(Ui.section(act, "حالة الغرفة"));
            s.addView(Ui.body(act, "الطرف الأول: " + (done("A") ? "خلص ✓" : "لسه")));
            s.addView(Ui.body(act, "الطرف التاني: " + (done("B") ? "خلص ✓" : "لسه")));
            if (done("A") && done("B")) {
                TextView op = Ui.soft(act, "افتح الشاشة المشتركة");
                op.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { act.store.setInt("room_step", 3); act.refresh(); }
                });
                s.addView(op);
            }
            root.addView(s);
        }

        root.addView(Ui.small(act,
                "الجلسة مش استشارة، ومش حكم على حد. لو في عنف أو تهديد، صفحة الطوارئ أهم من أي حاجة."));
        return Ui.scroll(act, root);
    }

    // ---------- one-at-a-time quiz ----------

    private TextView timer;
    /**
     * Handler driving the countdown; onHide clears pending callbacks on the handler held here.
     */
    private android.os.Handler th;

    private View questions(LinearLayout root) {
        // Clamps the stored index into 0..Q.length-1, so an out-of-range room_i shows the first or
        // last question instead of failing.
        int i = Math.max(0, Math.min(Q.length - 1, act.store.getInt("room_i", 0)));
        LinearLayout card = Ui.card(act);
        card.addView(Ui.small(act,
                "سؤال " + Ui.num(i + 1) + " من " + Ui.num(Q.length)));
        // Reassigned on each build so the countdown always writes into the view currently shown.
        timer = Ui.text(act, "", 14, Ui.PRIMARY_D, true);
        card.addView(timer);
        card.addView(Ui.text(act, Q[i], 19, Ui.TEXT, true));

        // Recorded question for this item, if bundled.
        final String voiceName = "v" + (i + 85);
        if (Voice.exists(act, voiceName)) {
            TextView play = Ui.soft(act, "اسمع السؤال بصوت");
            play.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { Voice.playRaw(act, voiceName); }
            });
            card.addView(play);
        }

        // Prefill previous typed draft for this side + item (so a reopen is safe).
        final EditText ed = Ui.edit(act, "اكتب اللي جواك، أو سجله بصوت تحت", 4);
        // Shows the answer already saved for this side and item; typed text reaches the store only
        // through next.
        ed.setText(act.store.get(k(side(), i), ""));
        card.addView(ed);

        // Optional voice answer — still saved only on this phone.
        final TextView rec = Ui.small(act, "");
        TextView vb = Ui.soft(act, "سجل جوابك بصوت (اختياري)");
        vb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // One button toggles recording: if a clip is running it is stopped, otherwise a
                // new one is started; a null file in either case shows the failure message.
                if (Clips.recording()) {
                    File f = Clips.stop();
                    rec.setText(f == null ? "التسجيل مقدرش يتحفظ." : "التسجيل اتحفظ على الموبايل.");
                } else {
                    File f = Clips.start(act, "room_" + side() + "_" + i);
                    rec.setText(f == null ? "مقدرتش أسجل." : "بسجل... دوس تاني يقفل.");
                }
            }
        });
        card.addView(vb);
        card.addView(rec);
        root.addView(card);

        LinearLayout nav = Ui.hbox(act);
        TextView skip = Ui.soft(act, "تخطي السؤال");
        skip.setOnClickListener(new View.OnClickListener() {
            // Skipping passes an empty answer, which next does not store, so an answer saved
            // earlier for this item is kept.
            public void onClick(View v) { next(i, ""); }
        });
        nav.addView(skip, Ui.weight(1f));
        TextView save = Ui.primary(act, i == Q.length - 1 ? "خلصت" : "اللي بعده");
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { next(i, ed.getText().toString()); }
        });
        nav.addView(save, Ui.weight(1f));
        root.addView(nav);
        root.addView(Ui.small(act,
                "إجاباتك متخزنة على الموبايل بس، ومحدش يشوفها غير بعد ما الاتنين يخلصوا."));

        // Started after the timer view exists, since tick returns at once when timer is null.
        tick();
        return Ui.scroll(act, root);
    }

    /** Gentle countdown to this side's deadline, refreshed every second. */
    private void tick() {
        // Each run rereads the deadline for the current side; an unparsable or missing value
        // leaves end at 0, so left is negative and the time-up text shows. Worked example: left =
        // 125400 ms gives s = 125, m = 2, s = 5, shown as "2:05".
        if (timer == null) return;
        final String key = "room_deadline_" + side();
        th = new android.os.Handler();
        th.post(new Runnable() { public void run() {
            long end = 0;
            try { end = Long.parseLong(act.store.get(key, "0")); } catch (Exception e) { }
            long left = end - System.currentTimeMillis();
            if (timer == null) return;
            if (left <= 0) {
                timer.setText("الوقت خلص. كمل براحتك، مفيش استعجال.");
            } else {
                long s = left / 1000, m = s / 60; s = s % 60;
                timer.setText("فاضل " + Ui.num((int) m) + ":"
                        + (s < 10 ? "0" : "") + Ui.num((int) s)
                        + " — بالراحة، الوقت ليك.");
                // Reposts itself every second only while time remains, so the loop ends once the
                // deadline has passed.
                th.postDelayed(this, 1000);
            }
        } });
    }

    /**
     * Saves a non-blank answer trimmed, stops any recording and playback, then either advances the
     * index or finishes this side.
     */
    private void next(int i, String ans) {
        if (ans != null && ans.trim().length() > 0)
            act.store.set(k(side(), i), ans.trim());
        if (Clips.recording()) Clips.stop();
        Voice.stop();
        if (i < Q.length - 1) {
            act.store.setInt("room_i", i + 1);
        } else {
            // This side finished. If the other already did, open the shared reveal.
            act.store.setInt("room_done_" + side(), 1);
            // The side that finishes second goes straight to the reveal (3); the first one goes to
            // waiting (2). room_i is reset so the next session starts at question 0.
            int next = done(other()) ? 3 : 2;
            act.store.setInt("room_step", next);
            act.store.setInt("room_i", 0);
        }
        act.refresh();
    }

    /**
     * Tells the finished side to hand over the phone; the swap button moves the session to the
     * other side and starts that side's own timer.
     */
    private View waiting(LinearLayout root) {
        LinearLayout card = Ui.card(act);
        card.addView(Ui.text(act, "خلصت. سيبه ياخد جلسته", 20, Ui.PRIMARY_D, true));
        card.addView(Ui.body(act,
                "إجاباتك اتقفلت ومتخزنة. الشاشة المشتركة مش هتفتح غير لما الطرف التاني يخلص كمان."));
        root.addView(card);

        TextView swap = Ui.soft(act, "هو دلوقتي هياخد جلسته (بدّل الطرف)");
        swap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // room_side must change first so that side() on the next lines names the incoming
                // side and the new deadline is keyed to it.
                act.store.set("room_side", other());
                long end = System.currentTimeMillis()
                        + (long) act.store.getInt("room_mins", 10) * 60000L;
                act.store.set("room_deadline_" + side(), String.valueOf(end));
                act.store.setInt("room_step", 1);
                act.store.setInt("room_i", 0);
                act.refresh();
            }
        });
        root.addView(swap);

        // After a swap, other() is the side that just finished, so this button appears only when
        // both flags are set.
        if (done(other())) {
            TextView op = Ui.primary(act, "الاتنين خلصوا — افتح الشاشة المشتركة");
            op.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { act.store.setInt("room_step", 3); act.refresh(); }
            });
            root.addView(op);
        }
        return Ui.scroll(act, root);
    }

    // ---------- shared reveal ----------

    private View shared(LinearLayout root) {
        String rel = act.store.get("room_rel", "");
        LinearLayout head = Ui.card(act);
        head.addView(Ui.text(act, "الغرفة المشتركة" + (rel.length() > 0 ? " · " + rel : ""),
                19, Ui.PRIMARY_D, true));
        head.addView(Ui.small(act,
                "ده اللي انتو الاتنين كتبتوه. مفيش حد شاف حاجة قبل التاني."));
        root.addView(head);

        // ---- Match both sides' own words against the offline problem library. ----
        LinearLayout pbCard = Ui.card(act);
        pbCard.addView(Ui.section(act, "اللي شايفينه من اللي كتبتوه"));
        pbCard.addView(Ui.body(act, relLine(rel)));
        // Joins every answer from both sides into one text; if everything is empty, matching is
        // skipped and hit stays null, which shows the fallback message.
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < Q.length; i++)
            words.append(act.store.get(k("A", i), "")).append(' ')
                 .append(act.store.get(k("B", i), "")).append(' ');
        Fam.Prob hit = null;
        String all = words.toString().trim();
        if (all.length() > 0) hit = Fam.match(Fam.load(act), all).prob;
        if (hit != null) {
            pbCard.addView(Ui.text(act, hit.title, 17, Ui.PRIMARY_D, true));
            // Shows at most three steps and two advice lines: n++ >= 3 breaks on the fourth item.
            int n = 0;
            if (hit.steps != null) {
                for (String st : hit.steps) {
                    if (n++ >= 3) break;
                    pbCard.addView(Ui.body(act, "• " + st));
                }
            }
            n = 0;
            if (hit.advice != null) {
                for (String ad : hit.advice) {
                    if (n++ >= 2) break;
                    pbCard.addView(Ui.small(act, "• " + ad));
                }
            }
        } else {
            pbCard.addView(Ui.body(act,
                    "مفيش حاجة واضحة في المكتبة تشبه اللي كتبتوه، فخدوا الجملة اللي تحت "
                    + "والخطوة الصغيرة، وهما كفاية للبداية."));
        }
        pbCard.addView(Ui.small(act,
                "ده كلام من مكتبة المشاكل المصرية اللي في فضفض، مش تشخيص ولا نصيحة طبية."));
        root.addView(pbCard);

        LinearLayout shared = Ui.card(act);
        shared.addView(Ui.section(act, "اللي انتو الاتنين ذكرتوه"));
        int shown = 0;
        for (int i = 0; i < Q.length; i++) {
            String a = act.store.get(k("A", i), "");
            String b = act.store.get(k("B", i), "");
            // Questions answered by only one side, or by neither, are left out of this card.
            if (a.length() == 0 || b.length() == 0) continue; // only answered by both
            shown++;
            shared.addView(Ui.small(act, Q[i]));
            shared.addView(Ui.body(act, "الأول: " + a));
            shared.addView(Ui.body(act, "التاني: " + b));
            shared.addView(Ui.spacer(act, 6));
        }
        if (shown == 0)
            shared.addView(Ui.small(act,
                    "مفيش سؤال كتبوا فيه الاتنين. عادي، المهم إنكو قعدتوا."));
        root.addView(shared);

        LinearLayout needs = Ui.card(act);
        needs.addView(Ui.section(act, "كل واحد محتاج إيه"));
        // Index 1 is the second question, the one about what each person needs.
        String na = act.store.get(k("A", 1), ""); // محتاج منها
        String nb = act.store.get(k("B", 1), "");
        needs.addView(Ui.body(act, "الأول: " + (na.length() == 0 ? "—" : na)));
        needs.addView(Ui.body(act, "التاني: " + (nb.length() == 0 ? "—" : nb)));
        root.addView(needs);

        // What each side would say without fear, or a stock starter when neither wrote one.
        LinearLayout starters = Ui.card(act);
        starters.addView(Ui.section(act, "جملة تبدأوا بيها"));
        // Index 5 is the question about what each would say without fear.
        String sa = act.store.get(k("A", 5), "");
        String sb = act.store.get(k("B", 5), "");
        if (sa.length() > 0) starters.addView(Ui.body(act, "الأول: " + sa));
        if (sb.length() > 0) starters.addView(Ui.body(act, "التاني: " + sb));
        // Used only when both are empty, so sa adds nothing and the choice depends on rel alone:
        // the same relationship always gets the same starter.
        if (sa.length() == 0 && sb.length() == 0)
            starters.addView(Ui.body(act, STARTERS[Math.abs((rel + sa).hashCode())
                    % STARTERS.length]));
        root.addView(starters);

        LinearLayout step = Ui.card(act);
        step.addView(Ui.section(act, "خطوة صغيرة الأسبوع ده"));
        // Index 6 is the last question, the small step for the week; a blank answer gets a default
        // step.
        String a6 = act.store.get(k("A", 6), "");
        String b6 = act.store.get(k("B", 6), "");
        step.addView(Ui.body(act, a6.length() > 0 ? "الأول: " + a6
                : "الأول: ١٠ دقايق كلام هادي من غير موبايل."));
        step.addView(Ui.body(act, b6.length() > 0 ? "التاني: " + b6
                : "التاني: ١٠ دقايق كلام هادي من غير موبايل."));
        root.addView(step);

        TextView reset = Ui.soft(act, "ابدأ غرفة جديدة");
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears both sides' answers, both done flags and the step; the relationship,
                // side, minutes and deadlines stay, and room_i is reset when the next session
                // starts.
                for (int i = 0; i < Q.length; i++) {
                    act.store.set(k("A", i), "");
                    act.store.set(k("B", i), "");
                }
                act.store.setInt("room_done_A", 0);
                act.store.setInt("room_done_B", 0);
                act.store.setInt("room_step", 0);
                act.refresh();
            }
        });
        root.addView(reset);
        root.addView(Ui.small(act,
                "كل حاجة على الموبايل ده بس. مفيش سيرفر ومفيش مشاركة."));
        return Ui.scroll(act, root);
    }

    /** A neutral one-liner by relationship — context, never judgement. */
    private String relLine(String rel) {
        // Compares against the exact stored chip label; an empty or unknown value gets the generic
        // line.
        if ("مخطوبين".equals(rel)) return
                "الخطوبة فترة تعارف، واللي بيتقال فيها بيفضل. المهم إنكو تكمّلوا مع بعض وتستحملوا، مش تخلصوا كل خلاف.";
        if ("متجوزين".equals(rel)) return
                "الجو في البيت بيتعمل من حاجات صغيرة كل يوم. مش كل خلاف محتاج قرار كبير.";
        if ("جيران".equals(rel)) return
                "الجيرة الحلوة بتبدأ من حدود واضحة ومن سلام في السلم، مش من كلام كتير.";
        if ("صحاب".equals(rel)) return
                "الصحاب اللي بيقدر يتكلم بصراحة ويعتذر، بيفضل سنين.";
        if ("إخوات".equals(rel)) return
                "الأخوات بيتعاملوا بطفولة قديمة ساعات. الكلام الهادي بيفكّها.";
        return "الكلام الهادي هو أول خطوة.";
    }

    /**
     * Stops recording, playback and the pending countdown so nothing keeps running or writing into
     * the timer view after the screen is hidden.
     */
    @Override public void onHide() {
        if (Clips.recording()) Clips.stop();
        Voice.stop();
        if (th != null) th.removeCallbacksAndMessages(null);
    }
}
