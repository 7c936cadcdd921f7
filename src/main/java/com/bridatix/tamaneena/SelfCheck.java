/*
 * Runs a ten-question self-check as a screen. Each build shows the current question and four
 * answer buttons. A click adds that answer's points to a running score, moves to the next question
 * and asks the activity to refresh. Once the index passes the last question, build shows the
 * result instead: it stores the score and a day number, picks one of three bands, and offers voice
 * playback, a link to VentScreen and a restart. Voice lines are offered only when Voice.exists
 * finds them.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SelfCheck {

    // Ten questions, each answered 0..3 in the order of ANS. Items 5 and 6
    // are reverse-scored; the total maps to three bands.

    public static final String[] Q = {
        "نومك مظبوط الأيام اللي فاتت؟",
        "بتقدر تعمل حاجة واحدة صغيرة في يومك؟",
        "فيه حد بتتكلم معاه من غير ما تتكسف؟",
        "جسمك بيرتاح في وقت من اليوم؟",
        "بتقدر تقول «لأ» لما تكون مش قادر؟",
        "بتفكر في نفس الحاجة أكتر من اللازم؟",
        "بتزعل من كلام الناس بسرعة؟",
        "بتلاقي حاجة حلوة في يومك، ولو صغيرة؟",
        "بتعمل حاجة لنفسك من غير ما تحس بالذنب؟",
        "بتبص قدامك وانت شايف خطوة تعملها؟",
    };

    // Answer options, scored 0..3 in this order.
    public static final String[] ANS = { "أبدًا", "أحيانًا", "كتير", "دايمًا" };

    /**
     * Progress lives in the i and score fields, so answers add up only while the same instance is
     * rebuilt.
     */
    public static class Quiz extends Screen {
        private final MainActivity act;
        private int i = 0;          // current question index
        private int score = 0;      // accumulated score

        public Quiz(MainActivity act) { this.act = act; }

        @Override public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "رجوع", new View.OnClickListener() {
                public void onClick(View v) { act.goBack(); }
            }));
            // Reached when the tenth answer raises i to 10; the restart button sets it back to 0.
            if (i >= Q.length) {
                return Ui.scroll(act, result(root));
            }
            root.addView(Ui.title(act, "تقويم النفس"));
            root.addView(Ui.small(act,
                "سؤال " + Ui.num(i + 1) + " من " + Ui.num(Q.length) +
                ". مفيش إجابة غلط، ومحدش شايفها غيرك."));
            LinearLayout qc = Ui.card(act);
            qc.addView(Ui.body(act, Q[i]));
            // listen to question if a voice line exists
            final String qid = "ass_q" + (i + 1);
            if (Voice.exists(act, qid)) {
                TextView ls = Ui.soft(act, "اسمع السؤال");
                ls.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { Voice.playRaw(act, qid); }
                });
                qc.addView(ls);
            }
            for (int k = 0; k < ANS.length; k++) {
                // Only the first option, worth 0 points, gets the primary style.
                TextView b = (k == 0) ? Ui.primary(act, ANS[k])
                                      : Ui.soft(act, ANS[k]);
                final int v = k;
                b.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View x) {
                        // voice the chosen answer, then score and advance
                        final String aid = "ass_an" + (v + 1);
                        if (Voice.exists(act, aid)) Voice.playRaw(act, aid);
                        // items 5 and 6 are reverse-scored: (3 - v)
                        int gain;
                        // i is read at click time and is zero-based, so this reverses the sixth
                        // and seventh questions shown; there, the first option gives 3 points and
                        // the last gives 0.
                        if (i == 5 || i == 6) gain = 3 - v;   // reverse-scored
                        else gain = v;
                        score += gain;
                        // The index advances only after scoring, because the reverse test above
                        // needs the index of the question just answered.
                        i++;
                        act.refresh();
                    }
                });
                qc.addView(b);
            }
            root.addView(qc);
            return Ui.scroll(act, root);
        }

        private View result(LinearLayout root) {
            // band thresholds (out of 30).
            act.store.setInt("assessScore", score);
            // Divides the start-of-day milliseconds by the length of a day to get a whole day
            // count stored as an int.
            act.store.setInt("assessDay",
                (int)(Store.startOfDay(System.currentTimeMillis())
                       / (24L * 60 * 60 * 1000)));
            root.addView(Ui.title(act, "انت فين دلوقتي"));
            int band; String head; String body;
            // Scores run from 0 to 30. Example: picking the third option everywhere gives 8×2 plus
            // 2×1 for the reversed items, which is 18, so band 2 (14..23); 24..30 is band 1 and
            // 0..13 is band 3.
            if (score >= 24) {
                band = 1; head = "الأساسيات واقفة معاك";
                body = "أغلب الأجوبة بتقول إن عندك أرضية تمشي عليها. حافظ عليها، وخصوصًا النوم والناس.";
            } else if (score >= 14) {
                band = 2; head = "فيه حاجات محتاجة وقفة";
                body = "فيه جزء من يومك ماشي، وجزء بيتعبك. شوف السؤال اللي حسيت فيه بأصعب حاجة، وده اللي تبدأ بيه.";
            } else {
                band = 3; head = "انت ماشي أحسن من اللي انت فاكره";
                body = "نومك، وناسك، وحاجتك لنفسك، التلاتة فيهم شد. مش مطلوب منك تصلّحهم كلهم. اختار واحدة بس، وابدأ منها النهارده.";
            }
            LinearLayout rc = Ui.card(act);
            rc.addView(Ui.section(act, head));
            rc.addView(Ui.body(act, body));
            rc.addView(Ui.small(act, "ده مش تشخيص. ده تقويم لحالك النهارده، وبيتغير."));
            root.addView(rc);

            // voice lines for the band: ass_rN_h / ass_rN_b
            LinearLayout acts = Ui.card(act);
            TextView listen = Ui.soft(act, "اسمع النتيجة");
            listen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each branch above assigns band exactly once, which keeps it effectively
                    // final and usable here; the list plays the band's heading, then its body,
                    // then the shared footer.
                    Voice.playList(act, new String[]{
                        "ass_r" + band + "_h", "ass_r" + band + "_b", "ass_foot"}, 0, null);
                }
            });
            acts.addView(listen);
            TextView vent = Ui.primary(act, "كمّل في الفضفضة");
            vent.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { act.open(new VentScreen(act)); }
            });
            acts.addView(vent);
            TextView again = Ui.soft(act, "ابدأ التقويم من الأول");
            again.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both fields are cleared before refresh so the next build starts again at the
                    // first question.
                    i = 0; score = 0; act.refresh();
                }
            });
            acts.addView(again);
            root.addView(acts);
            return root;
        }
    }
}
