/*
 * Builds four small tool screens, each a Screen subclass created with the MainActivity that hosts
 * it and turned into a view by build(). All four start from the same header made by page().
 * BreathMusic runs a timer on the main looper that moves through breathing phases once a second
 * and changes music volume as the phase changes. Through lists stories that each open a
 * StoryScreen. Branch walks a fixed story graph and keeps the current node in act.store under
 * "branchNode", so a choice made before a refresh is picked up again by the next build().
 */
package com.bridatix.tamaneena;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** مجموعة أدوات صغيرة. */
public final class MiniTools4 {

    /**
     * Builds the common header: a back bar that calls act.goBack(), then the title. The subtitle
     * line is added only when it is non-null and non-empty.
     */
    private static LinearLayout page(final MainActivity act, String title, String subtitle) {
        LinearLayout box = Ui.vbox(act);
        box.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
            public void onClick(View v) { act.goBack(); }
        }));
        box.addView(Ui.title(act, title));
        if (subtitle != null && subtitle.length() > 0) box.addView(Ui.small(act, subtitle));
        return box;
    }

    /**
     * Breathing pacer that plays a track and raises or lowers its volume as the phase changes. It
     * does not read the microphone.
     */
    public static class BreathMusic extends Screen {
        private final MainActivity act;
        private TextView phase;
        private static final String[] NAMES = {"شهيق", "احبس", "زفير", "احبس"};
        /**
         * Seconds for each entry in NAMES, matched by index, so one full cycle lasts 4+7+8+2 = 21
         * seconds.
         */
        private static final int[] SECS = {4, 7, 8, 2};
        /**
         * step indexes NAMES and SECS; left counts down the whole seconds still to go in that
         * phase.
         */
        private int step = 0, left = SECS[0];

        /**
         * Static, so every BreathMusic instance shares one handler, and stop or onHide on any
         * instance clears the ticks of all of them.
         */
        private static android.os.Handler h;

        public BreathMusic(MainActivity a) { act = a; }

        public View build() {
            LinearLayout box = page(act, "تنفس مع مزيكا",
                "الصوت بيعلى مع الشهيق، ويهدى مع الزفير. مش بيقرا نفسك بالمايك، بيمشي على إيقاع ثابت.");

            phase = Ui.text(act, "شهيق", 34f, Ui.PRIMARY_D, true);
            phase.setGravity(Gravity.CENTER);
            box.addView(phase);

            TextView note = Ui.body(act, "");
            note.setGravity(Gravity.CENTER);
            box.addView(note);

            TextView start = Ui.primary(act, "ابدأ");
            start.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Music.playFade(act, "n08");
                    Music.setVolume(0.15f);
                    step = 0; left = SECS[0];
                    if (h == null) h = new android.os.Handler(android.os.Looper.getMainLooper());
                    // Clears any pending tick before posting, so tapping start again restarts the
                    // cycle instead of running two tick chains side by side.
                    h.removeCallbacksAndMessages(null);
                    h.postDelayed(tick, 1000);
                }
            });
            box.addView(start);

            TextView stop = Ui.soft(act, "وقّف");
            stop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (h != null) h.removeCallbacksAndMessages(null);
                    Music.stop();
                }
            });
            box.addView(stop);

            box.addView(Ui.small(act,
                "المؤقت بيقف لوحده بعد ١٥ دقيقة لو سبت الموبايل."));
            return Ui.scroll(act, box);
        }

        /**
         * Runs once a second and posts itself again, so it keeps going until the handler's
         * callbacks are removed. Starting from left = 4, the fourth tick drops left to 0, moves
         * step to 1, sets left to 7 and shows the second name.
         */
        private final Runnable tick = new Runnable() {
            public void run() {
                left--;
                if (left <= 0) {
                    // Wraps after the last phase, so step goes 3 to 0. Only steps 0 and 2 change
                    // the volume; steps 1 and 3 keep the level set before them.
                    step = (step + 1) % 4;
                    left = SECS[step];
                    if (phase != null) phase.setText(NAMES[step]);
                    // الصوت: أعلى مع الشهيق، أهدأ مع الزفير
                    if (step == 0) Music.setVolume(0.55f);
                    if (step == 2) Music.setVolume(0.12f);
                }
                // The null check guards the repost, but h is already set once start has been
                // tapped.
                if (h != null) h.postDelayed(this, 1000);
            }
        };

        /**
         * Stops both the timer and the music when the screen is hidden, so neither keeps running
         * in the background.
         */
        public void onHide() {
            if (h != null) h.removeCallbacksAndMessages(null);
            Music.stop();
        }
    }

    /** ناس عدّوا — حكايات قصيرة. */
    public static class Through extends Screen {
        private final MainActivity act;
        public Through(MainActivity a) { act = a; }
        public View build() {
            LinearLayout box = page(act, "ناس عدّوا",
                "عشر حكايات قصيرة عن ناس عدّوا حاجات صعبة.");
            // Adds one clickable card per entry in Sleep.THROUGH, in array order.
            for (int i = 0; i < Sleep.THROUGH.length; i++) {
                // Declared final so the click listener below can capture this loop's story.
                final Sleep.Story st = Sleep.THROUGH[i];
                LinearLayout row = Ui.card(act);
                row.addView(Ui.text(act, st.title, 16.5f, Ui.TEXT, true));
                row.setClickable(true);
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { act.open(new StoryScreen(act, st)); }
                });
                box.addView(row);
            }
            box.addView(Ui.small(act,
                "الحكايات دي مكتوبة عندنا كتجميع لتجارب شائعة، مش شهادات حقيقية من ناس بأسمائهم."));
            return Ui.scroll(act, box);
        }
    }

    /** حكاية بقرارات — بتختار وتشوف اللي حصل. مفيهاش قرار صح. */
    public static class Branch extends Screen {
        private final MainActivity act;
        private int node = 0;

        /**
         * Each next-node index is stored as text and parsed by go(). A row whose column 2 is "-1"
         * is an ending, so its button texts are never shown.
         */
        private static final String[][] NODES = {
            // {نص, زر1, node1, زر2, node2}  — نهاية: node = "-1"
            {"الساعة ١١ بالليل، وانت راجع البيت. الموبايل بيرن، وانت شايف الاسم. حد كنت متضايق منه من فترة.",
             "ترد", "1", "تسيب المكالمة", "2"},
            {"رديت. صوته هادي. قال: عارف إن بينا حاجة، وأنا مش عايز نسيبها كده.",
             "تقول له إني مش قادر أتكلم دلوقتي", "3", "تسمع لحد ما يخلص", "4"},
            {"سِبت المكالمة. بعد عشر دقايق وصلت البيت، وقعدت على السرير، وحسيت بضيق.",
             "تبعتله رسالة بكره", "3", "تسيبها لحد ما ربنا يفرجها", "5"},
            {"قلت له: مش قادر دلوقتي، بس مش سايب. قال: تمام، أنا موجود. حسيت بخفة.",
             "تنام", "6", "تفكر في اللي قاله", "6"},
            {"سمعته للآخر. الكلام كان تقيل، بس مفيهوش خناقة. حسيت إنك قدرت تسمع من غير ما تنفعل.",
             "تقول له نكمل بكره", "3", "تقفل وتنام", "6"},
            {"عدت الأيام، والموضوع فضل مفتوح. مش كل حاجة محتاجة قرار النهاردة.",
             "تقرر تكلمه بكره", "3", "تسيبها وخلاص", "6"},
            {"قفلت النور. النهاردة مش يوم مثالي، بس انت ما خدتش قرار هتندم عليه.",
             "", "-1", "", "-1"},
        };

        public Branch(MainActivity a) { act = a; }

        public View build() {
            // The node is read back from the store on every build, which is how a choice made in
            // go() survives the refresh.
            node = act.store.getInt("branchNode", 0);
            // The stored value may point outside NODES, so it falls back to the first node.
            if (node < 0 || node >= NODES.length) node = 0;
            return render();
        }

        private View render() {
            LinearLayout box = page(act, "حكاية بقرارات",
                "انت اللي بتختار. مفيش إجابة صح، فيه إجابة تناسبك.");
            LinearLayout card = Ui.card(act);
            TextView text = Ui.body(act, NODES[node][0]);
            text.setLineSpacing(Ui.dp(act, 6f), 1f);
            card.addView(text);
            box.addView(card);

            // Only column 2 is checked to decide whether this node is an ending. Column 4 is
            // assumed to match it.
            if (!"-1".equals(NODES[node][2])) {
                String[] row = NODES[node];
                final String nextA = row[2];
                final String nextB = row[4];
                // For node 0, the first button "ترد" leads to "1" and the second leads to "2".
                TextView first = Ui.primary(act, row[1]);
                first.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { go(nextA); }
                });
                TextView second = Ui.soft(act, row[3]);
                second.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { go(nextB); }
                });
                box.addView(first);
                box.addView(second);
            } else {
                TextView restart = Ui.soft(act, "من الأول");
                restart.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Restarting only resets the stored index to 0. The next build then shows
                        // the first node.
                        act.store.setInt("branchNode", 0);
                        act.refresh();
                    }
                });
                box.addView(restart);
            }
            return Ui.scroll(act, box);
        }

        /**
         * Saves the chosen node index to the store and asks the activity to refresh.
         */
        private void go(String next) {
            int i = 0;
            try {
                // If the text cannot be parsed, i stays 0, so the story returns to its start.
                // Parsed values outside NODES are caught later in build().
                i = Integer.parseInt(next);
            } catch (Exception e) {}
            act.store.setInt("branchNode", i);
            act.refresh();
        }
    }
}
