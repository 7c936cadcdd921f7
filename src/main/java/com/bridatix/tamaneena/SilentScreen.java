/*
 * Shows each prompt from Faith.SILENT as a tappable card, and a tap puts the paired reply into one
 * shared answer card placed below the whole list. The answer card starts hidden and becomes
 * visible on the first tap. A last button opens a new crisis screen.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** "When I can't talk": one-tap scripts for being unable to speak. */
public class SilentScreen extends Screen {
    private final MainActivity act;

    public SilentScreen(MainActivity a) { act = a; }

    @Override public View build() {
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "مش قادر أتكلم", v -> act.goBack()));
        root.addView(Ui.title(act, "مش قادر أتكلم"));
        root.addView(Ui.small(act,
            "دوس على اللي أقرب لك. مش لازم تكتب ولا تتكلم."));

        LinearLayout answer = Ui.card(act);
        // Hidden until a prompt is tapped, so an empty card never shows.
        answer.setVisibility(View.GONE);
        TextView answerText = Ui.body(act, "");
        answerText.setLineSpacing(Ui.dp(act, 5), 1f);
        answer.addView(answerText);

        // Each entry needs a prompt at index 0, read while building, and a reply at index 1, read
        // only on tap.
        for (String[] qa : Faith.SILENT) {
            LinearLayout q = Ui.card(act);
            q.addView(Ui.text(act, qa[0], 16.5f, Ui.TEXT, true));
            q.setClickable(true);
            Ui.press(q);
            q.setOnClickListener(v -> {
                // Every card writes to the same view, so tapping another prompt replaces the reply
                // instead of adding one.
                answerText.setText(qa[1]);
                answer.setVisibility(View.VISIBLE);
            });
            root.addView(q);
        }
        // Added after the loop, so the reply always appears below the full list, not under the
        // tapped card.
        root.addView(answer);

        TextView emergency = Ui.soft(act, "أنا في خطر دلوقتي");
        emergency.setOnClickListener(v -> act.open(new CrisisScreen(act)));
        root.addView(emergency);

        return Ui.scroll(act, root);
    }
}
