/*
 * Gathers the app's local session data for one page: audio files in a vent folder under the app's
 * files directory, listed newest first, and text notes kept in the store under the ses group. List
 * builds the page with a delete button for each item and a two-tap button that clears the ses and
 * qa note groups and every listed audio file. Each delete reopens a fresh List, so the page is
 * rebuilt from current data.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Voice recordings in the "vent" folder and saved session notes, all local to this phone.
 */
public final class Sessions {
    public static File dir(MainActivity a) {
        File d = new File(a.getFilesDir(), "vent");
        // Creates the folder on first use so the listing below has a folder to read.
        if (!d.exists()) d.mkdirs();
        return d;
    }

    public static File[] audio(MainActivity a) {
        File d = dir(a);
        File[] all = d.listFiles();
        // listFiles returns null when the folder can't be read, which becomes an empty array.
        if (all == null) return new File[0];
        ArrayList<File> list = new ArrayList<>();
        for (File f : all) if (f.isFile()) list.add(f);
        Collections.sort(list, new Comparator<File>() {
            // The arguments are swapped, so larger modification times sort first.
            public int compare(File x, File y) { return Long.compare(y.lastModified(), x.lastModified()); }
        });
        return list.toArray(new File[0]);
    }

    public static String when(long t) {
        return new SimpleDateFormat("d MMM · h:mm a", new Locale("ar")).format(new Date(t));
    }

    public static String size(File f) {
        long b = f.length();
        // Whole kilobytes rounded down, never below one: 500 bytes shows 1 and 5000 bytes shows 4.
        return Ui.num((int) Math.max(1, b / 1024)) + " كيلو";
    }

    public static void wipeAll(MainActivity a) {
        a.store.clearNotes("ses");
        a.store.clearNotes("qa");
        // Goes through audio(), so only regular files in the folder are removed and subfolders
        // stay.
        for (File f : audio(a)) try { f.delete(); } catch (Exception ignored) {}
    }

    /** The "my sessions" page: everything that was recorded, in one place. */
    public static class List extends Screen {
        private final MainActivity act;
        public List(MainActivity act) { this.act = act; }

        @Override public View build() {
            LinearLayout g = ArabicPages.page(act, "جلساتي",
                "كل اللي اتسجل في الفضفضة على موبايلك. تقدر تمسح أي حاجة، أو تمسح الكل.");

            // Voice recordings.
            LinearLayout vc = Ui.card(act);
            vc.addView(Ui.section(act, "تسجيلات صوتية"));
            final File[] audio = audio(act);
            if (audio.length == 0) {
                vc.addView(Ui.small(act, "مفيش تسجيلات محفوظة."));
            } else {
                for (final File f : audio) {
                    LinearLayout row = Ui.hbox(act);
                    row.addView(Ui.small(act, when(f.lastModified()) + " · " + size(f)),
                        Ui.weight(1));
                    TextView del = Ui.soft(act, "امسح");
                    del.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                        try { f.delete(); } catch (Exception ignored) {}
                        act.toast("اتمسح.");
                        // Opening a new List rebuilds the page from disk, so the deleted row
                        // disappears.
                        act.open(new Sessions.List(act));
                    }});
                    row.addView(del);
                    vc.addView(row);
                }
            }
            g.addView(vc);

            // The text sessions, newest first, at most 30.
            LinearLayout tc = Ui.card(act);
            tc.addView(Ui.section(act, "ملخصات الجلسات"));
            JSONArray sess = act.store.notes("ses");
            if (sess.length() == 0) {
                tc.addView(Ui.small(act, "مفيش ملخصات محفوظة."));
            } else {
                // Walks from the newest note backwards and stops after 30: with 45 notes, i runs
                // from 44 down to 15.
                for (int i = sess.length() - 1; i >= 0 && i >= sess.length() - 30; i--) {
                    // Copied into a final local so the listener removes the note at this row's
                    // index.
                    final int idx = i;
                    LinearLayout row = Ui.hbox(act);
                    String t;
                    // A note that isn't an object or has no t value shows an empty label.
                    try { t = sess.getJSONObject(i).getString("t"); } catch (Exception e) { t = ""; }
                    row.addView(Ui.small(act, "• " + t), Ui.weight(1));
                    TextView del = Ui.soft(act, "امسح");
                    del.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                        act.store.removeNote("ses", idx);
                        act.toast("اتمسح.");
                        act.open(new Sessions.List(act));
                    }});
                    row.addView(del);
                    tc.addView(row);
                }
            }
            g.addView(tc);

            // Wiping everything needs a second tap within 6 seconds.
            final TextView wipe = Ui.soft(act, "امسح كل الجلسات (النص والصوت)");
            // A one-element array lets the anonymous listeners change the flag; the tap handler
            // and the delayed reset share it.
            final boolean[] armed = {false};
            wipe.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                if (!armed[0]) {
                    armed[0] = true;
                    wipe.setText("متأكد؟ دوس تاني وكل الجلسات هتتمسح");
                    act.toast("دوس تاني عشان تمسح. مفيش رجوع.");
                    // After 6 seconds, if the second tap hasn't come, the button disarms and its
                    // original label is restored.
                    wipe.postDelayed(new Runnable() { @Override public void run() {
                        if (armed[0]) { armed[0] = false; wipe.setText("امسح كل الجلسات (النص والصوت)"); }
                    }}, 6000);
                    return;
                }
                // Cleared before wiping, so the pending reset finds the flag off and does nothing.
                armed[0] = false;
                wipeAll(act);
                act.toast("اتمسح كله.");
                act.open(new Sessions.List(act));
            }});
            g.addView(wipe);

            g.addView(Ui.small(act, "المسح نهائي، ومفيش نسخة في أي مكان تاني. مفيش سيرفر ولا نسخة احتياطية سحابية."));

            return Ui.scroll(act, g);
        }
    }
}
