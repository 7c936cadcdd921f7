/*
 * Records short voice clips into the "thanks" folder through Clips, lists them in reverse of the
 * order Clips.list returns with play and delete actions, and can play them all one after another.
 * One button starts or stops recording depending on Clips.recording(). Each stop or delete calls
 * refresh, which rebuilds the list from the folder. Playing everything chains through each clip's
 * completion callback. onHide stops any active recording and calls stopPlay when the screen is
 * left.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * دفتر امتنان صوتي: كل يوم تسجل ٣ حاجات حلوة حصلت (تسجيل صوتي، من غير كتابة).
 */
public class GratitudeScreen extends Screen {

    /**
     * Folder name passed to Clips.start and Clips.list, so new recordings land where the list and
     * sequential playback look.
     */
    private static final String FOLDER = "thanks";
    private final MainActivity act;
    /**
     * Assigned in build; refresh does nothing while this is still null.
     */
    private LinearLayout listBox;
    private TextView label;

    public GratitudeScreen(MainActivity a) { this.act = a; }

    @Override public View build() {
        LinearLayout root = Ui.vbox(act);
        root.addView(Ui.backBar(act, "دفتر امتنان", new View.OnClickListener() {
            public void onClick(View v) { act.goBack(); }
        }));
        root.addView(Ui.title(act, "دفتر امتنان صوتي"));
        root.addView(Ui.small(act, "كل يوم، سجل تلات حاجات حلوة حصلوا. بصوتك، من غير كتابة. بعد شهر هتسمع نفسك بتتغير."));

        LinearLayout recCard = Ui.card(act);
        final TextView recBtn = Ui.primary(act, "سجّل حاجة حلوة");
        label = Ui.small(act, "دوس وسجل حاجة واحدة، ولو صغيرة.");
        recBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button has no state of its own: each tap asks Clips whether recording is
                // active, so the same button both starts and stops.
                if (Clips.recording()) {
                    File f = Clips.stop();
                    recBtn.setText("سجّل حاجة حلوة");
                    label.setText(f == null ? "مقدرتش أحفظ." : "اتحفظت. لو حبيت زوّد تاني، دوس تاني.");
                    refresh();
                } else {
                    // A null from start means recording did not begin; returning early keeps the
                    // button on its record label so the next tap tries again.
                    if (Clips.start(act, FOLDER) == null) { label.setText("مقدرتش أسجل. اتأكد من إذن المايك."); return; }
                    recBtn.setText("وقّف");
                    label.setText("بسجل...");
                }
            }
        });
        recCard.addView(recBtn);
        recCard.addView(label);
        root.addView(recCard);

        listBox = Ui.vbox(act);
        root.addView(listBox);
        // Called only after listBox is set, because refresh returns early while it is null.
        refresh();

        TextView playAll = Ui.primary(act, "اسمع الشهر كله ورا بعض");
        playAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { playAll(0); }
        });
        root.addView(playAll);
        root.addView(Ui.small(act, "بيشغّل التسجيلات بالترتيب، واحد ورا التاني، من غير ما تلمس الموبايل."));
        return Ui.scroll(act, root);
    }

    /** شغل التسجيلات بالترتيب، واحد ورا التاني، من غير ما تلمس الموبايل. */
    private void playAll(final int i) {
        // The folder is listed again on every step. With 3 files, playAll(0) plays files[0], its
        // callback runs playAll(1), and so on until playAll(3) finds 3 >= 3 and shows the toast.
        File[] files = Clips.list(act, FOLDER);
        if (i >= files.length) {
            act.toast("خلص التسجيل.");
            return;
        }
        Clips.play(files[i], new Runnable() {
            public void run() {
                // The next step is posted with runOnUiThread, so the toast and the next play start
                // on the UI thread whatever thread runs the completion callback.
                act.runOnUiThread(new Runnable() {
                    public void run() { playAll(i + 1); }
                });
            }
        });
    }

    private void refresh() {
        if (listBox == null) return;
        listBox.removeAllViews();
        File[] files = Clips.list(act, FOLDER);
        if (files.length == 0) {
            listBox.addView(Ui.small(act, "لسه مفيش حاجة مسجلة."));
            return;
        }
        listBox.addView(Ui.section(act, Ui.num(files.length) + " تسجيل"));
        // Walks the array backwards. With 3 files, files[2] appears first as "تسجيل 1" and
        // files[0] appears last as "تسجيل 3".
        for (int i = files.length - 1; i >= 0; i--) {
            final File f = files[i];
            LinearLayout card = Ui.card(act);
            card.addView(Ui.body(act, "تسجيل " + Ui.num(files.length - i)));
            LinearLayout row = Ui.hbox(act);
            TextView play = Ui.soft(act, "اسمع");
            play.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { Clips.play(f, null); }
            });
            TextView del = Ui.soft(act, "امسح");
            del.setOnClickListener(new View.OnClickListener() {
                // After a delete the whole list is rebuilt, so the count and the numbering update.
                public void onClick(View v) { Clips.delete(f); refresh(); }
            });
            row.addView(play, Ui.weight(1));
            row.addView(del, Ui.weight(1));
            card.addView(row);
            listBox.addView(card);
        }
    }

    @Override public void onHide() {
        // The file returned by stop is ignored here.
        if (Clips.recording()) Clips.stop();
        Clips.stopPlay();
    }
}
