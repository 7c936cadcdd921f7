/*
 * Builds a screen for recording voice clips and then listing, playing and deleting them, with all
 * audio work handed to Clips under one folder name. build() assembles a scrolling column: a back
 * bar, an optional name field, a record button that toggles on Clips.recording(), and a list
 * container. refresh() fills that container from Clips.list. It runs once the container exists,
 * again after each recording stops, and again after each delete, so the list always mirrors what
 * is on disk. onHide() stops any recording or playback still running when the screen goes away.
 */
package com.bridatix.tamaneena;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * The Voices screen: record short audio clips of a loved one's voice, then list, play and delete them.
 */
public class VoicesScreen extends Screen {

    /**
     * Both Clips.start and Clips.list use this name, so new recordings show up in the list only
     * because the two calls agree on it.
     */
    private static final String FOLDER = "voices";
    private final MainActivity act;
    /**
     * This stays null until build() runs, and refresh() relies on that to know it has no container
     * to fill yet.
     */
    private LinearLayout listBox;
    private TextView recLabel;
    private EditText name;

    public VoicesScreen(MainActivity a) { this.act = a; }

    @Override public View build() {
        LinearLayout col = Ui.vbox(act);
        col.addView(Ui.backBar(act, "صوت اللي بيحبك", new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) { act.goBack(); }
        }));
        col.addView(Ui.title(act, "صوت اللي بيحبك"));
        col.addView(Ui.small(act, "سجّل صوت حد قريب منك بيقول لك حاجة حلوة، أو خلّيه هو يسجل. الصوت بيتخزن على موبايلك بس، ومش بيطلع منه."));

        LinearLayout box = Ui.card(act);
        name = Ui.edit(act, "اسم صاحب الصوت (اختياري)", InputType.TYPE_CLASS_TEXT);
        box.addView(name);

        // Kept final because the click listener rewrites its caption each time recording starts or
        // stops.
        final TextView recBtn = Ui.primary(act, "ابدأ التسجيل");
        recLabel = Ui.small(act, "دوس ابدأ، اتكلم، وبعدين دوس وقّف.");
        recBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                // The toggle reads Clips.recording() instead of keeping its own flag, so the
                // button follows the recorder's real state.
                if (Clips.recording()) {
                    File out = Clips.stop();
                    recBtn.setText("ابدأ التسجيل");
                    recLabel.setText(out == null ? "التسجيل مقدرش يتحفظ." : "اتحفظ. اسمع ٤ ثواني تتأكد إن الصوت واضح.");
                    // Rebuilds the list so the clip just saved appears at once.
                    refresh();
                } else {
                    if (Clips.start(act, FOLDER) == null) {
                        recLabel.setText("مقدرتش أسجل. اتأكد إن المايك مسموح في إعدادات الموبايل.");
                    } else {
                        recBtn.setText("وقّف التسجيل");
                        recLabel.setText("بسجل...");
                    }
                }
            }
        });
        box.addView(recBtn);
        box.addView(recLabel);
        col.addView(box);

        listBox = Ui.vbox(act);
        col.addView(listBox);
        // Called only after listBox is assigned, so the first list is drawn inside build().
        refresh();

        col.addView(Ui.small(act, "التسجيل محفوظ جوه التطبيق مش في الذاكرة العامة، ومش بيتشفر، ومش بيتبعت لأي مكان."));
        return Ui.scroll(act, col);
    }

    private void refresh() {
        // Guards calls that arrive before build() has created the container.
        if (listBox == null) return;
        listBox.removeAllViews();
        final File[] files = Clips.list(act, FOLDER);
        if (files.length == 0) {
            listBox.addView(Ui.small(act, "لسه مفيش تسجيلات."));
            return;
        }
        // Newest first
        for (int i = files.length - 1; i >= 0; i--) {
            // Captured by the play and delete listeners, so each card acts on its own file.
            final File f = files[i];
            LinearLayout box = Ui.card(act);
            // Numbers count down as the loop walks backward: with 3 files, index 2 is labelled 3
            // and index 0 is labelled 1.
            box.addView(Ui.text(act, "تسجيل " + Ui.num(files.length - i), 16, Ui.TEXT, true));
            box.addView(Ui.small(act, Clips.size(f)));
            LinearLayout row = Ui.hbox(act);
            TextView play = Ui.soft(act, "اسمع");
            play.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) { Clips.play(f, null); }
            });
            TextView del = Ui.soft(act, "امسح");
            del.setOnClickListener(new android.view.View.OnClickListener() {
                // Rebuilds every card after the delete, so the remaining clips are renumbered from
                // 1.
                public void onClick(android.view.View v) { Clips.delete(f); refresh(); }
            });
            row.addView(play, Ui.weight(1));
            row.addView(del, Ui.weight(1));
            box.addView(row);
            listBox.addView(box);
        }
    }

    /**
     * Any recording still running is stopped here, so the recorder is not left active after the
     * screen is hidden.
     */
    @Override public void onHide() {
        if (Clips.recording()) Clips.stop();
        Clips.stopPlay();
    }
}
