/*
 * Holds two unrelated Screen subclasses. Walk counts down 300 seconds with a Handler that reposts
 * tick about once a second; each tick picks the latest prompt whose start second has passed,
 * updates the clock, and at zero shows a closing message and stops. Walk's running flag and
 * pending handler callbacks are shared by start, tick and stop, and stop runs on the back button,
 * the stop button, onHide and onPause. Story walks a fixed table of nodes: each build shows the
 * current node's text and either two choice buttons that set node to a target index and call
 * act.refresh, or, at an end node, a restart button and a link to VentScreen.
 */
package com.bridatix.tamaneena;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two small features in one file.
 *
 * 1) Walk - a 5-minute walk countdown with written prompts that change at
 *    set points during the walk.
 *
 * 2) Story - a short branching story the reader taps through, choosing
 *    between two options at each step. No choice is shown as wrong.
 */
public final class WalkAndStory {

    /* ============ 1) Walk timer ============ */

    public static class Walk extends Screen {
        // Prompts fired at fixed seconds during the 5-minute walk.
        private static final int[] lineTimes = {0, 60, 120, 210, 270};
        /**
         * Matches lineTimes index for index; both hold five entries, so any index tick picks from
         * lineTimes is also valid here.
         */
        private static final String[] SAY = {
            "\u0627\u0645\u0634\u064a \u0639\u0644\u0649 \u0631\u0627\u062d\u062a\u0643. \u0645\u062a\u0633\u0631\u0639\u0634\u060c \u0648\u062e\u0644\u064a \u0627\u0644\u0645\u0648\u0628\u0627\u064a\u0644 \u0641\u064a \u0625\u064a\u062f\u0643 \u0628\u0633 \u0639\u0634\u0627\u0646 \u0627\u0644\u0633\u0627\u0639\u0629.",
            "\u0628\u0635 \u062d\u0648\u0627\u0644\u064a\u0643: \u0663 \u062d\u0627\u062c\u0627\u062a \u0634\u0627\u064a\u0641\u0647\u0627. \u0633\u0645\u0651\u064a\u0647\u0645 \u0641\u064a \u0633\u0631\u0643.",
            "\u062e\u062f \u0646\u0641\u0633 \u0637\u0648\u064a\u0644 \u0645\u0646 \u0623\u0646\u0641\u0643\u060c \u0648\u0637\u0644\u0651\u0639\u0647 \u0628\u0628\u0637\u0621. \u0643\u0631\u0631\u0647\u0627 \u0664 \u0645\u0631\u0627\u062a \u0648\u0627\u0646\u062a \u0645\u0627\u0634\u064a.",
            "\u0627\u0633\u0645\u0639 \u0623\u0628\u0639\u062f \u0635\u0648\u062a \u0648\u0635\u0644\u0643 \u062f\u0644\u0648\u0642\u062a\u064a. \u0631\u0643\u0651\u0632 \u0639\u0644\u064a\u0647 \u062b\u0627\u0646\u064a\u0629.",
            "\u0622\u062e\u0631 \u062f\u0642\u064a\u0642\u0629. \u0627\u0647\u062f\u0649\u060c \u0648\u0645\u062a\u062e\u0637\u0637\u0634 \u0644\u062d\u0627\u062c\u0629. \u062e\u0644\u0627\u0635."
        };
        /**
         * Start value of left and the base tick uses to work out elapsed seconds.
         */
        private static final int TOTAL = 300;   // 5 minutes

        /**
         * Seconds remaining; start resets it to TOTAL and tick lowers it by one per tick down to
         * 0.
         */
        private int left = TOTAL;
        private boolean running = false;
        /**
         * The no-argument Handler posts to the Looper of the thread that creates the screen, so
         * tick runs on that thread and can touch the views.
         */
        private final Handler handler = new Handler();
        /**
         * Both are created in build and written by tick and the stop button, so tick must not run
         * before build.
         */
        private TextView clock, line;
        private final MainActivity act;

        public Walk(MainActivity act) { this.act = act; }

        @Override public View build() {
            LinearLayout root = Ui.vbox(act);
            // Stopping first removes any pending tick before leaving the screen.
            root.addView(Ui.backBar(act, "\u0631\u062c\u0648\u0639", v -> { stop(); act.goBack(); }));
            root.addView(Ui.title(act, "\u0627\u0645\u0634\u064a \u0665 \u062f\u0642\u0627\u064a\u0642"));
            root.addView(Ui.small(act,
                "\u0645\u0634\u064a \u0647\u0627\u062f\u064a \u0645\u0646 \u063a\u064a\u0631 \u0647\u062f\u0641. "
                + "\u0644\u0648 \u062a\u0639\u0628\u062a \u0623\u0648 \u062d\u0633\u064a\u062a \u0628\u062f\u0648\u062e\u0629\u060c "
                + "\u0648\u0642\u0641 \u0639\u0644\u0649 \u0637\u0648\u0644."));

            LinearLayout c = Ui.card(act);
            clock = Ui.text(act, "\u0665:\u0660\u0660", 34, Ui.PRIMARY_D, true);
            c.addView(clock);

            line = Ui.body(act, SAY[0]);
            c.addView(line);

            TextView go = Ui.primary(act, "\u0627\u0628\u062f\u0623");
            // start ignores taps while a walk is already running.
            go.setOnClickListener(v -> start());
            c.addView(go);
            TextView stop = Ui.soft(act, "\u0648\u0642\u0651\u0641");
            // Overwrites the prompt after stopping; a later start begins again from the full five
            // minutes, not from where it stopped.
            stop.setOnClickListener(v -> { stop(); line.setText(
                "\u0648\u0642\u0641\u062a. \u062a\u0645\u0634\u064a \u062a\u0627\u0646\u064a \u0641\u064a \u0623\u064a \u0648\u0642\u062a."); });
            c.addView(stop);

            // Note that the guidance is text only for now.
            c.addView(Ui.small(act,
                "\u0627\u0644\u0625\u0631\u0634\u0627\u062f \u0645\u0643\u062a\u0648\u0628 \u062f\u0644\u0648\u0642\u062a\u064a. "
                + "\u0644\u0648 \u0639\u0627\u064a\u0632\u0647 \u0628\u0635\u0648\u062a\u060c "
                + "\u0645\u062d\u062a\u0627\u062c \u062a\u0633\u062c\u064a\u0644 \u062c\u062f\u064a\u062f \u0648\u0623\u0646\u0627 \u0623\u0637\u0644\u0628\u0647."));
            root.addView(c);
            return Ui.scroll(act, root);
        }

        private void start() {
            // Guards against a second tick chain, which would lower left twice per second.
            if (running) return;
            running = true;
            // Resets the countdown so a stopped walk restarts at full length.
            left = TOTAL;
            // The first tick runs at once, so the first prompt and clock appear without waiting a
            // second.
            tick();
        }

        private void tick() {
            // A tick already queued when running goes false ends here without updating or
            // reposting.
            if (!running) return;
            // Pick the prompt line that matches how far into the walk we are.
            int elapsed = TOTAL - left;
            // Worked example: left = 180 gives elapsed = 120, which passes 0, 60 and 120 but not
            // 210, so idx ends at 2; left = 300 gives elapsed 0 and idx 0.
            int idx = 0;
            for (int i = 0; i < lineTimes.length; i++)
                if (elapsed >= lineTimes[i]) idx = i;
            line.setText(SAY[idx]);
            clock.setText(time(left));

            // At zero the clock is still drawn once by the line above before the closing message
            // replaces the prompt, so a full walk takes 301 ticks, about 300 seconds.
            if (left <= 0) {
                running = false;
                line.setText("\u062e\u0644\u0635\u062a \u0665 \u062f\u0642\u0627\u064a\u0642. "
                    + "\u0625\u0632\u0627\u064a \u062c\u0633\u0645\u0643 \u062f\u0644\u0648\u0642\u062a\u064a\u061f");
                return;
            }
            // Decrement happens after drawing, so the first tick shows the full TOTAL and the next
            // one is posted about 1000 ms later.
            left--;
            handler.postDelayed(new Runnable() { public void run() { tick(); } }, 1000);
        }

        /**
         * Passing null removes every pending callback and message on this handler, so no queued
         * tick survives a stop.
         */
        private void stop() { running = false; handler.removeCallbacksAndMessages(null); }

        private static String time(int s) {
            // Splits seconds into minutes and seconds and prepends a fixed padding character when
            // the seconds are under ten: s = 65 gives minutes 1 and seconds 5, so the seconds are
            // padded; s = 300 gives minutes 5 and seconds 0.
            return Ui.num(s / 60) + ":" + (s % 60 < 10 ? "\u0660" : "") + Ui.num(s % 60);
        }

        @Override public void onHide() { stop(); }
        /**
         * Pausing also stops the walk; it does not resume, and a later start begins again at
         * TOTAL.
         */
        @Override public void onPause() { stop(); }
    }

    /* ============ 2) Choice story ============ */

    public static class Story extends Screen {
        // Each node: text + two choices, each pointing at another node index.
        // End nodes have empty choices pointing at "-1". No choice is "wrong".
        private static final String[][] NODES = new String[][] {
            /* idx 0 */ {
                "\u0645\u062d\u0645\u0648\u062f \u0631\u062c\u0639 \u0627\u0644\u0628\u064a\u062a \u062a\u0639\u0628\u0627\u0646. "
                + "\u0627\u0644\u0634\u063a\u0644 \u0643\u0627\u0646 \u0632\u062d\u0645\u0629\u060c \u0648\u0627\u0644\u0643\u0644\u0627\u0645 "
                + "\u0627\u0644\u0644\u064a \u0627\u062a\u0642\u0627\u0644 \u0644\u0633\u0647 \u0641\u064a \u062f\u0645\u0627\u063a\u0647. "
                + "\u0642\u0639\u062f \u0639\u0644\u0649 \u0627\u0644\u0643\u0646\u0628\u0629\u060c \u0648\u0627\u0644\u0645\u0648\u0628\u0627\u064a\u0644 \u0641\u064a \u0625\u064a\u062f\u0647.",
                "\u064a\u0641\u062a\u062d \u0627\u0644\u0645\u0648\u0628\u0627\u064a\u0644 \u0648\u064a\u0641\u0636\u0644 \u064a\u0642\u0644\u0651\u0628", "1",
                "\u064a\u0642\u0648\u0645 \u064a\u0641\u062a\u062d \u0627\u0644\u0634\u0628\u0627\u0643 \u0648\u064a\u0642\u0641 \u0634\u0648\u064a\u0629", "2"
            },
            /* idx 1: phone */ {
                "\u0642\u0639\u062f \u064a\u0642\u0644\u0651\u0628 \u0641\u064a \u0627\u0644\u0634\u0627\u0634\u0629. "
                + "\u0643\u0644 \u062d\u0627\u062c\u0629 \u0628\u062a\u0632\u0639\u0651\u0644\u0647 \u0623\u0643\u062a\u0631\u060c "
                + "\u0648\u0627\u0644\u0633\u0627\u0639\u0629 \u0628\u062a\u0639\u062f\u064a \u0645\u0646 \u063a\u064a\u0631 \u0645\u0627 \u064a\u062d\u0633.",
                "\u064a\u0642\u0641\u0644 \u0627\u0644\u0645\u0648\u0628\u0627\u064a\u0644 \u0648\u064a\u0642\u0648\u0645 \u064a\u062a\u0645\u0634\u0649 \u0665 \u062f\u0642\u0627\u064a\u0642", "3",
                "\u064a\u0643\u0645\u0651\u0644 \u0642\u0644\u0628\u0629 \u0644\u062d\u062f \u0645\u0627 \u064a\u0632\u0647\u0642", "4"
            },
            /* idx 2: window */ {
                "\u0627\u0644\u0647\u0648\u0627 \u0627\u0644\u0628\u0627\u0631\u062f \u062e\u0628\u0637 \u0641\u064a \u0648\u0634\u0647. "
                + "\u0623\u0648\u0644 \u0646\u0641\u0633 \u0637\u0644\u0639 \u0645\u0646 \u0635\u062f\u0631\u0647 \u062a\u0642\u064a\u0644\u060c "
                + "\u0648\u062a\u0627\u0646\u064a \u0646\u0641\u0633 \u0628\u0642\u0649 \u0623\u0647\u062f\u0649 \u0634\u0648\u064a\u0629.",
                "\u064a\u0643\u0644\u0645 \u0648\u0627\u062d\u062f \u0645\u0646 \u0635\u062d\u0627\u0628\u0647", "5",
                "\u064a\u0643\u062a\u0628 \u0627\u0644\u0644\u064a \u062c\u0648\u0627\u0647 \u0639\u0644\u0649 \u0648\u0631\u0642\u0629", "6"
            },
            /* idx 3: walk more */ {
                "\u0645\u0634\u064a \u0641\u064a \u0627\u0644\u0634\u0627\u0631\u0639. "
                + "\u0631\u062c\u0644\u0647 \u0628\u062a\u062a\u062d\u0631\u0643\u060c \u0648\u062f\u0645\u0627\u063a\u0647 \u0628\u062a\u0647\u062f\u0649 "
                + "\u0634\u0648\u064a\u0629 \u0628\u0634\u0648\u064a\u0629\u060c \u0645\u0646 \u063a\u064a\u0631 \u0645\u0627 \u064a\u062d\u0627\u0648\u0644.",
                "\u064a\u0643\u0645\u0651\u0644 \u0644\u062d\u062f \u0645\u0627 \u064a\u062d\u0633 \u0625\u0646\u0647 \u0623\u062e\u0641", "5",
                "\u064a\u0642\u0641 \u0648\u064a\u0628\u0635 \u062d\u0648\u0627\u0644\u064a\u0647", "6"
            },
            /* idx 4: kept scrolling */ {
                "\u0642\u0641\u0644 \u0627\u0644\u0645\u0648\u0628\u0627\u064a\u0644 \u0628\u0639\u062f \u0645\u0627 \u0632\u0647\u0642. "
                + "\u062d\u0633 \u0625\u0646\u0647 \u0636\u064a\u0651\u0639 \u0633\u0627\u0639\u0629\u060c "
                + "\u0648\u062d\u0633 \u0643\u0645\u0627\u0646 \u0625\u0646\u0647 \u0645\u0634 \u0642\u0627\u062f\u0631 \u064a\u0639\u0645\u0644 \u063a\u064a\u0631 \u0643\u062f\u0647.",
                "\u064a\u0642\u0648\u0645 \u064a\u0639\u0645\u0644 \u062d\u0627\u062c\u0629 \u0635\u063a\u064a\u0631\u0629", "3",
                "\u064a\u0642\u0639\u062f \u0634\u0648\u064a\u0629 \u0641\u064a \u0627\u0644\u0647\u062f\u0648", "2"
            },
            /* idx 5: ended branch */ {
                "\u0645\u062d\u0645\u0648\u062f \u0645\u0627 \u062d\u0644\u0651\u0634 \u0643\u0644 \u062d\u0627\u062c\u0629 \u0627\u0644\u0646\u0647\u0627\u0631\u062f\u0629. "
                + "\u0628\u0633 \u0639\u0645\u0644 \u062d\u0627\u062c\u0629 \u0648\u0627\u062d\u062f\u0629 \u0635\u063a\u064a\u0631\u0629\u060c "
                + "\u0648\u062d\u0633 \u0625\u0646\u0647 \u0645\u0634 \u0648\u0627\u0642\u0641 \u0645\u0643\u0627\u0646\u0647.\n\n"
                + "\u0627\u0644\u062d\u0643\u0627\u064a\u0629 \u0648\u0642\u0641\u062a \u0647\u0646\u0627\u060c "
                + "\u0648\u0627\u0644\u062f\u0646\u064a\u0627 \u0645\u0634 \u0647\u062a\u062a\u063a\u064a\u0631 \u0641\u064a \u064a\u0648\u0645. "
                + "\u0627\u0644\u0644\u064a \u0628\u064a\u062a\u063a\u064a\u0631 \u0625\u0646\u0647 \u0628\u0642\u0649 \u0639\u0646\u062f\u0647 "
                + "\u062e\u0637\u0648\u0629 \u064a\u0639\u0645\u0644\u0647\u0627 \u062a\u0627\u0646\u064a.",
                "", "-1", "", "-1"
            },
            /* idx 6: writing branch */ {
                "\u0643\u062a\u0628 \u0639\u0644\u0649 \u0648\u0631\u0642\u0629 \u0643\u0644 \u0627\u0644\u0644\u064a "
                + "\u062c\u0648\u0627\u0647\u060c \u0645\u0646 \u063a\u064a\u0631 \u062a\u0631\u062a\u064a\u0628. "
                + "\u0644\u0645\u0627 \u062e\u0644\u0635\u060c \u0628\u0635 \u0644\u0644\u0648\u0631\u0642\u0629 "
                + "\u0648\u062d\u0633 \u0625\u0646 \u0627\u0644\u062d\u0643\u0627\u064a\u0629 \u0628\u0642\u062a "
                + "\u0628\u0631\u0647 \u062f\u0645\u0627\u063a\u0647.\n\n"
                + "\u0645\u0634 \u0643\u0644 \u062d\u0627\u062c\u0629 \u0644\u064a\u0647\u0627 "
                + "\u062d\u0644 \u0627\u0644\u0646\u0647\u0627\u0631\u062f\u0629\u060c "
                + "\u0648\u0628\u0639\u0636\u0647\u0627 \u0628\u064a\u062a\u062d\u0644 \u0644\u0645\u0627 "
                + "\u062a\u0646\u0627\u0645 \u0648\u062a\u0635\u062d\u0649.",
                "", "-1", "", "-1"
            }
        };

        /**
         * Index into NODES that build reads to choose the text and buttons; the click handlers
         * change it and call act.refresh, and it stays on the instance across those rebuilds.
         */
        private int node = 0;
        private final MainActivity act;

        public Story(MainActivity act) { this.act = act; }

        @Override public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "\u0631\u062c\u0648\u0639", v -> act.goBack()));
            root.addView(Ui.title(act, "\u062d\u0643\u0627\u064a\u0629 \u0628\u0642\u0631\u0627\u0631\u0627\u062a"));
            root.addView(Ui.small(act, "\u062d\u0643\u0627\u064a\u0629 \u0642\u0635\u064a\u0631\u0629\u060c "
                + "\u0648\u0627\u0646\u062a \u0627\u0644\u0644\u064a \u062a\u062e\u062a\u0627\u0631. "
                + "\u0645\u0641\u064a\u0634 \u0627\u062e\u062a\u064a\u0627\u0631 \u063a\u0644\u0637."));

            LinearLayout c = Ui.card(act);
            // Column 0 of each node is its text; columns 1 and 3 are choice labels and columns 2
            // and 4 their target indices as strings.
            c.addView(Ui.body(act, NODES[node][0]));
            root.addView(c);

            // A node counts as an end if its first target is "-1" or its first label is empty;
            // nodes 5 and 6 meet both tests, and every other node has targets between 1 and 6.
            if (NODES[node][2].equals("-1") || NODES[node][1].length() == 0) {
                // End node: offer to restart or to tell one's own story.
                LinearLayout end = Ui.card(act);
                TextView again = Ui.primary(act, "\u0627\u0631\u062c\u0639 \u0645\u0646 \u0627\u0644\u0623\u0648\u0644");
                // Resets to the opening node so the rebuild starts the story over.
                again.setOnClickListener(v -> { node = 0; act.refresh(); });
                end.addView(again);
                TextView note = Ui.soft(act, "\u0627\u062d\u0643\u064a\u0644\u064a \u062d\u0643\u0627\u064a\u062a\u0643 \u0627\u0646\u062a");
                note.setOnClickListener(v -> act.open(new VentScreen(act)));
                end.addView(note);
                root.addView(end);
            } else {
                LinearLayout choice = Ui.card(act);
                TextView a1 = Ui.primary(act, NODES[node][1]);
                a1.setOnClickListener(v -> {
                    // Reads node at click time, when it still holds the node this build showed;
                    // from node 0 the first choice parses "1" and moves to node 1.
                    node = Integer.parseInt(NODES[node][2]); act.refresh(); });
                choice.addView(a1);
                TextView a2 = Ui.soft(act, NODES[node][3]);
                a2.setOnClickListener(v -> {
                    // Targets only ever point to higher nodes or, from node 4, to 2 or 3, which
                    // lead on to 5 or 6, so every path ends at an end node without looping.
                    node = Integer.parseInt(NODES[node][4]); act.refresh(); });
                choice.addView(a2);
                root.addView(choice);
            }
            return Ui.scroll(act, root);
        }
    }
}
