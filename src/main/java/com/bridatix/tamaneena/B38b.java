/*
 * Builds several screens and shared text and image helpers, all of which read from and write to
 * the activity's Store. survivalText and FirstSession.prepText assemble plain-text summaries from
 * stored plan values, typed answers and Content.HOTLINES, and both are headed by dateLine. DayCard
 * renders a fixed-size bitmap from today's mood, the streak and a rotating line, then hands that
 * same bitmap to CardShare, which writes it to the media store and opens the system share chooser.
 * Family and Thought7 save user input as store notes under string keys and then call
 * act.refresh(); their build methods read those notes back to draw lists and summaries. Each
 * screen keeps the MainActivity from its constructor and per-instance field state, such as the
 * chosen relation or the EditText arrays that its click handlers read.
 */
package com.bridatix.tamaneena;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Survival card text, share helper, and the Day card, Family, First session and thought journal screens.
 */
public final class B38b {

    /**
     * Weekday names are indexed by Calendar.DAY_OF_WEEK minus one. Calendar numbers Sunday as 1
     * and Saturday as 7, so index 0 must hold Sunday's entry and the order must run through
     * Saturday.
     */
    private static final String[] DAYS = {"\u0627\u0644\u0623\u062d\u062f", "\u0627\u0644\u0627\u062a\u0646\u064a\u0646", "\u0627\u0644\u062a\u0644\u0627\u062a", "\u0627\u0644\u0623\u0631\u0628\u0639", "\u0627\u0644\u062e\u0645\u064a\u0633", "\u0627\u0644\u062c\u0645\u0639\u0629", "\u0627\u0644\u0633\u0628\u062a"};
    /**
     * Twelve month names indexed directly by Calendar.MONTH, which runs from 0 to 11, so no offset
     * is applied and the order must follow January through December.
     */
    private static final String[] MONTHS = {"\u064a\u0646\u0627\u064a\u0631", "\u0641\u0628\u0631\u0627\u064a\u0631", "\u0645\u0627\u0631\u0633", "\u0623\u0628\u0631\u064a\u0644", "\u0645\u0627\u064a\u0648", "\u064a\u0648\u0646\u064a\u0648", "\u064a\u0648\u0644\u064a\u0648", "\u0623\u063a\u0633\u0637\u0633", "\u0633\u0628\u062a\u0645\u0628\u0631", "\u0623\u0643\u062a\u0648\u0628\u0631", "\u0646\u0648\u0641\u0645\u0628\u0631", "\u062f\u064a\u0633\u0645\u0628\u0631"};

    /**
     * Formats a millisecond timestamp as weekday, day number and month name, joined by single
     * spaces, with the day number passed through Ui.num. For example, a Calendar reporting
     * DAY_OF_WEEK 3 and MONTH 0 uses DAYS[2] and MONTHS[0]. No year is included.
     */
    public static String dateLine(long ts) {
        // Calendar.getInstance uses the device's default time zone, so the same timestamp can
        // produce a different weekday or day number on a device set to another zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ts);
        return DAYS[c.get(Calendar.DAY_OF_WEEK) - 1] + " " + Ui.num(c.get(Calendar.DAY_OF_MONTH)) + " " + MONTHS[c.get(Calendar.MONTH)];
    }

    // ================= Survival card text =================

    public static String survivalText(Store st) {
        // Builds the survival card as one string: a heading, today's date line, three fixed steps,
        // then the three plan fields, the hotline list and a closing emergency line. length() is
        // called on every st.plan result, so a null from st.plan would throw here.
        StringBuilder b = new StringBuilder();
        b.append("\u0628\u0637\u0627\u0642\u0629 \u0646\u062c\u0627\u0629 - \u0637\u0645\u0623\u0646\u064a\u0646\u0629").append("\n");
        b.append(dateLine(System.currentTimeMillis())).append("\n\n");
        b.append("\u0644\u0648 \u0627\u0644\u062f\u0646\u064a\u0627 \u0636\u0627\u0642\u062a \u0639\u0644\u064a\u0651:").append("\n");
        b.append("\u0661. \u0623\u0628\u0639\u062f \u0639\u0646 \u0623\u064a \u062d\u0627\u062c\u0629 \u0645\u0645\u0643\u0646 \u062a\u0623\u0630\u064a\u0646\u064a.").append("\n");
        b.append("\u0662. \u0623\u062a\u0646\u0641\u0633 \u0664-\u0667-\u0668 \u062a\u0644\u0627\u062a \u0645\u0631\u0627\u062a.").append("\n");
        b.append("\u0663. \u0623\u0643\u0644\u0645 \u062d\u062f \u0645\u0646 \u0627\u0644\u0623\u0633\u0645\u0627\u0621 \u0627\u0644\u0644\u064a \u062a\u062d\u062a.").append("\n\n");
        // An empty plan value prints as a row of ellipsis characters instead of nothing, so each
        // labelled line always carries a value.
        String people = st.plan("people"), calm = st.plan("calm"), place = st.plan("place");
        b.append("\u0623\u0633\u0645\u0627\u0621: ").append(people.length() == 0 ? "\u2026\u2026\u2026\u2026\u2026\u2026" : people).append("\n");
        b.append("\u062d\u0627\u062c\u0629 \u0628\u062a\u0647\u062f\u064a\u0646\u064a: ").append(calm.length() == 0 ? "\u2026\u2026\u2026\u2026\u2026\u2026" : calm).append("\n");
        b.append("\u0645\u0643\u0627\u0646 \u0623\u0631\u0648\u062d\u0647: ").append(place.length() == 0 ? "\u2026\u2026\u2026\u2026\u2026\u2026" : place).append("\n\n");
        // Writes one line per Content.HOTLINES entry, number first and then name, separated by two
        // spaces, in the array's order.
        for (Content.Hot h : Content.HOTLINES) b.append(h.number).append("  ").append(h.name).append("\n");
        b.append("\n").append("\u0644\u0648 \u0641\u064a \u062e\u0637\u0631 \u0639\u0644\u0649 \u062d\u064a\u0627\u062a\u064a: 123\n");
        return b.toString();
    }

    /**
     * Stateless holder for the share routine, so share can be called with any Activity and Bitmap.
     */
    public static final class CardShare {
        /** Save bitmap to the public gallery then open the share sheet. */
        public static void share(Activity a, Bitmap bmp) {
            // Every failure inside this block, including the explicit one thrown for a missing
            // URI, is caught below and turned into a toast. It never reaches the caller.
            try {
                // The current millisecond count makes the display name unique across shares made
                // in different milliseconds.
                String name = "tamaneena-" + System.currentTimeMillis() + ".png";
                Uri uri = null;
                // From API level 29 the image is inserted through MediaStore with a relative path
                // under Pictures; earlier versions take the insertImage branch instead.
                if (Build.VERSION.SDK_INT >= 29) {
                    ContentValues cv = new ContentValues();
                    cv.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                    cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    cv.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Tamaneena");
                    // IS_PENDING 1 marks the row as still being written, which keeps it hidden
                    // from other apps until the update below resets it to 0 after the PNG bytes
                    // are in place.
                    cv.put(MediaStore.Images.Media.IS_PENDING, 1);
                    uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                    if (uri != null) {
                        try {
                            OutputStream os = a.getContentResolver().openOutputStream(uri);
                            try {
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                            } finally {
                                os.close();
                            }
                        } catch (Exception e) {
                            a.getContentResolver().delete(uri, null, null);
                            throw e;
                        }
                        ContentValues done = new ContentValues();
                        done.put(MediaStore.Images.Media.IS_PENDING, 0);
                        // Clearing IS_PENDING publishes the finished image. Without this update
                        // the entry would stay pending and would not be visible to the receiving
                        // app.
                        a.getContentResolver().update(uri, done, null, null);
                    }
                } else {
                    // insertImage returns the new item's URI as a string, or null if the insert
                    // fails. In that case uri stays null and the check below throws.
                    String path = MediaStore.Images.Media.insertImage(a.getContentResolver(), bmp, name, "كارت من طمأنينة");
                    if (path != null) uri = Uri.parse(path);
                }
                // A null uri means neither branch produced an image. Throwing sends control to the
                // same toast used for any other failure.
                if (uri == null) throw new Exception("no uri");
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.putExtra(Intent.EXTRA_TEXT, "\u0645\u0646 \u062a\u0637\u0628\u064a\u0642 \u0637\u0645\u0623\u0646\u064a\u0646\u0629");
                // This flag grants the app chosen in the chooser read access to the content URI,
                // so it can open the image stream.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                a.startActivity(Intent.createChooser(share, "\u0634\u0627\u0631\u0643 \u0627\u0644\u0643\u0627\u0631\u062a"));
            } catch (Exception e) {
                // The toast has its own try, so a failure while showing it cannot escape share
                // either.
                try { Toast.makeText(a, "\u0645\u0634 \u0642\u0627\u062f\u0631 \u0623\u0641\u062a\u062d \u0627\u0644\u0645\u0634\u0627\u0631\u0643\u0629. \u062c\u0631\u0651\u0628 \u0645\u0646 \u062a\u0637\u0628\u064a\u0642 \u062a\u0627\u0646\u064a.", Toast.LENGTH_LONG).show(); } catch (Exception ignored) { }
            }
        }
    }

    // ================= Day card =================

    public static class DayCard extends Screen {
        /**
         * Used as the Context for every view built here, and read in make for a.store to get the
         * mood and streak.
         */
        private final MainActivity act;

        public DayCard(MainActivity a) {
            this.act = a;
        }

        @Override
        public View build() {
            // The card bitmap is rendered once per build call, and the share listener captures
            // that same instance. The shared image therefore matches the one on screen even if the
            // date changes before the tap.
            LinearLayout root = ArabicPages.page(act, "\u0643\u0627\u0631\u062a \u0627\u0644\u064a\u0648\u0645", "\u0635\u0648\u0631\u0629 \u0635\u063a\u064a\u0631\u0629 \u0641\u064a\u0647\u0627 \u064a\u0648\u0645\u0643. \u062a\u0628\u0639\u062a\u0647\u0627 \u0644\u0646\u0641\u0633\u0643 \u0623\u0648 \u0644\u062d\u062f \u0639\u0644\u0649 \u0648\u0627\u062a\u0633\u0627\u0628 \u0623\u0648 \u0628\u0644\u0648\u062a\u0648\u062b. \u0645\u0641\u064a\u0634 \u0646\u062a \u0645\u0637\u0644\u0648\u0628.");
            final Bitmap bmp = make(act);
            ImageView iv = new ImageView(act);
            iv.setImageBitmap(bmp);
            iv.setAdjustViewBounds(true);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Together with setAdjustViewBounds, the
            // image fills the width and takes a height that keeps the 1080 by 1350 aspect ratio.
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(-1, -2);
            ip.topMargin = Ui.dp(act, 10);
            ip.bottomMargin = Ui.dp(act, 10);
            root.addView(iv, ip);
            TextView share = Ui.primary(act, "\u0634\u0627\u0631\u0643 \u0627\u0644\u0635\u0648\u0631\u0629");
            share.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CardShare.share(act, bmp);
                }
            });
            root.addView(share);
            root.addView(Ui.small(act, "\u0627\u0644\u0635\u0648\u0631\u0629 \u0628\u062a\u062a\u0628\u0646\u064a \u0645\u0646 \u0628\u064a\u0627\u0646\u0627\u062a\u0643 \u0639\u0644\u0649 \u0627\u0644\u0645\u0648\u0628\u0627\u064a\u0644. \u0645\u0641\u064a\u0634 \u062d\u0627\u062c\u0629 \u0628\u062a\u062a\u0631\u0641\u0639 \u0644\u0623\u064a \u0633\u064a\u0631\u0641\u0631."));
            return Ui.scroll(act, root);
        }

        /**
         * Rotating quote lines. make picks one per day as the day number modulo this array's
         * length, so adding, removing or reordering entries changes which line a given day shows.
         */
        private static final String[] LINES = {
                "\u064a\u0648\u0645 \u0648\u062d\u0634 \u0645\u0634 \u0645\u0639\u0646\u0627\u0647 \u0625\u0646\u0643 \u0648\u062d\u0634.",
                "\u062e\u0637\u0648\u0629 \u0635\u063a\u064a\u0631\u0629 \u0627\u0644\u0646\u0647\u0627\u0631\u062f\u0647 \u0623\u062d\u0633\u0646 \u0645\u0646 \u062e\u0637\u0629 \u0643\u0628\u064a\u0631\u0629 \u0628\u0643\u0631\u0629.",
                "\u0627\u0646\u062a \u0628\u062a\u062d\u0627\u0648\u0644\u060c \u0648\u062f\u0647 \u0645\u0634 \u062d\u0627\u062c\u0629 \u0635\u063a\u064a\u0631\u0629.",
                "\u0645\u0634 \u0644\u0627\u0632\u0645 \u062a\u0628\u0642\u0649 \u062a\u0645\u0627\u0645 \u0639\u0634\u0627\u0646 \u062a\u0643\u0648\u0646 \u0643\u0641\u0627\u064a\u0629.",
                "\u0627\u0644\u0644\u064a \u062d\u0633\u064a\u062a\u0647 \u0627\u0644\u0646\u0647\u0627\u0631\u062f\u0647 \u062d\u0642\u064a\u0642\u064a\u060c \u0648\u0645\u0634 \u0644\u0627\u0632\u0645 \u062a\u0634\u0631\u062d\u0647 \u0644\u062d\u062f.",
                "\u062e\u062f \u0646\u0641\u0633\u060c \u0648\u0628\u0639\u062f\u0647\u0627 \u062e\u0637\u0648\u0629 \u0648\u0627\u062d\u062f\u0629.",
                "\u0627\u0644\u0631\u062c\u0648\u0639 \u0628\u0639\u062f \u0627\u0644\u062a\u0639\u062b\u0631 \u0647\u0648 \u0627\u0644\u0634\u063a\u0644 \u0627\u0644\u062d\u0642\u064a\u0642\u064a."
        };

        /**
         * Draws the card on a new 1080 by 1350 ARGB_8888 bitmap: a dark fill, a rounded outline
         * inset 40 px with corner radius 44, centered rows at baselines 140, 270, 400 and 500, a
         * wrapped quote from 700, and a footer at 1240. Every drawText passes W/2 as x, which
         * centers the text because the paint's alignment is CENTER.
         */
        static Bitmap make(MainActivity a) {
            int W = 1080, H = 1350;
            Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // Colors are ARGB ints with 0xFF alpha, so every fill, stroke and text color here is
            // opaque.
            c.drawColor(0xFF18181C);
            Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
            bg.setStyle(Paint.Style.STROKE);
            bg.setStrokeWidth(3);
            bg.setColor(0xFF63C6B8);
            c.drawRoundRect(new RectF(40, 40, W - 40, H - 40), 44, 44, bg);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setTextAlign(Paint.Align.CENTER);
            p.setColor(0xFF63C6B8);
            p.setTextSize(46);
            c.drawText("\u0637\u0645\u0623\u0646\u064a\u0646\u0629", W / 2f, 140, p);
            p.setColor(0xFFF2F2F5);
            p.setTextSize(72);
            c.drawText(dateLine(System.currentTimeMillis()), W / 2f, 270, p);
            // todayMood returns 0 when nothing matches today. A positive value v is used as index
            // v - 1 into both Content.MOOD_COLORS and Content.MOOD_LABELS, so stored mood values
            // must lie between 1 and the length of those arrays.
            int mood = todayMood(a);
            p.setTextSize(52);
            if (mood > 0) {
                p.setColor(Content.MOOD_COLORS[mood - 1]);
                c.drawText("\u0645\u0632\u0627\u062c\u064a \u0627\u0644\u0646\u0647\u0627\u0631\u062f\u0629: " + Content.MOOD_LABELS[mood - 1], W / 2f, 400, p);
            } else {
                p.setColor(0xFF9A9AA6);
                c.drawText("\u0627\u0644\u0646\u0647\u0627\u0631\u062f\u0629 \u0644\u0633\u0647 \u0645\u0627 \u0633\u062c\u0644\u062a\u0634 \u0645\u0632\u0627\u062c\u064a", W / 2f, 400, p);
            }
            // A count is shown only when the streak is above zero; zero or a negative value takes
            // the alternative text.
            int streak = a.store.streak();
            p.setColor(0xFFF2F2F5);
            p.setTextSize(46);
            c.drawText(streak > 0 ? "\u0645\u0641\u0643\u0631\u062a\u064a: " + Ui.num(streak) + " \u064a\u0648\u0645 \u0648\u0631\u0627 \u0628\u0639\u0636" : "\u0645\u0641\u0643\u0631\u062a\u064a: \u0628\u062f\u0627\u064a\u0629 \u062c\u062f\u064a\u062f\u0629", W / 2f, 500, p);
            // The start of today divided by 86,400,000 gives a whole day number. For example, a
            // start-of-day value of 1,728,000,000,000 gives day 20,000, and 20,000 % 7 = 1 selects
            // LINES[1].
            long day = Store.startOfDay(System.currentTimeMillis()) / 86400000L;
            String line = LINES[(int) (day % LINES.length)];
            p.setTypeface(Typeface.DEFAULT);
            p.setTextSize(58);
            p.setColor(0xFFE8DCC8);
            // Wraps the quote into rows no wider than 820 px at text size 58, placing them 84 px
            // apart starting at baseline 700.
            drawWrapped(c, p, line, W / 2f, 700, 820, 84);
            p.setTypeface(Typeface.DEFAULT);
            p.setTextSize(34);
            p.setColor(0xFF9A9AA6);
            c.drawText("\u0643\u0644\u0647 \u0639\u0644\u0649 \u0645\u0648\u0628\u0627\u064a\u0644\u064a \u00b7 \u0645\u0646 \u063a\u064a\u0631 \u0646\u062a", W / 2f, 1240, p);
            return b;
        }

        /**
         * Scans moods from the last index to the first and returns the "v" of the first entry
         * whose "t" falls on today's start of day. If moods are appended in time order, the most
         * recent one logged today wins. Null entries are skipped, a missing "t" or "v" reads as 0,
         * and 0 means no mood.
         */
        private static int todayMood(MainActivity a) {
            JSONArray mo = a.store.moods();
            long t = Store.startOfDay(System.currentTimeMillis());
            for (int i = mo.length() - 1; i >= 0; i--) {
                JSONObject o = mo.optJSONObject(i);
                if (o != null && Store.startOfDay(o.optLong("t", 0)) == t) return o.optInt("v", 0);
            }
            return 0;
        }

        /**
         * Greedy word wrap. Words split on single spaces are added to the current line until the
         * measured candidate would exceed width; then the current line is emitted and the word
         * starts a new one. A single word wider than width still gets its own line, because a
         * break only happens when cur is non-empty. Each line is drawn at baseline y, which then
         * advances by lineH, with no lower limit.
         */
        private static void drawWrapped(Canvas c, Paint p, String text, float cx, float y, int width, int lineH) {
            String[] words = text.split(" ");
            List<String> lines = new ArrayList<String>();
            StringBuilder cur = new StringBuilder();
            for (String w : words) {
                String cand = cur.length() == 0 ? w : cur + " " + w;
                if (p.measureText(cand) > width && cur.length() > 0) {
                    lines.add(cur.toString());
                    cur = new StringBuilder(w);
                } else cur = new StringBuilder(cand);
            }
            // The last partial line is emitted after the loop. An empty text splits into one empty
            // word, leaves cur empty and draws nothing.
            if (cur.length() > 0) lines.add(cur.toString());
            for (String ln : lines) {
                c.drawText(ln, cx, y, p);
                y += lineH;
            }
        }
    }

    // ================= Family profiles =================

    public static class Family extends Screen {
        private final MainActivity act;
        /**
         * Relation options shown as chips. A new member's note stores the chosen text itself
         * rather than its index, so reordering this array changes only future entries.
         */
        private static final String[] RELS = {"\u0627\u0628\u0646", "\u0627\u0628\u0646\u0629", "\u0632\u0648\u062c", "\u0632\u0648\u062c\u0629", "\u0623\u0645", "\u0623\u0628", "\u062a\u0627\u0646\u064a"};
        /**
         * Index into RELS of the selected chip. As instance state, it survives build calls on the
         * same Family object and starts at 0 for a new one.
         */
        private int rel = 0;
        private EditText name;

        public Family(MainActivity a) {
            this.act = a;
            this.name = null;
        }

        @Override
        public View build() {
            // Lays out the add form, then one card per saved member with the newest first, then a
            // closing note.
            LinearLayout root = ArabicPages.page(act, "\u0628\u0631\u0648\u0641\u0627\u064a\u0644\u0627\u062a \u0627\u0644\u0639\u064a\u0644\u0629", "\u0623\u0643\u062a\u0631 \u0645\u0646 \u062d\u062f \u0639\u0644\u0649 \u0646\u0641\u0633 \u0627\u0644\u0645\u0648\u0628\u0627\u064a\u0644: \u0643\u0644 \u0648\u0627\u062d\u062f \u0627\u0633\u0645\u0647\u060c \u0648\u062a\u0630\u0643\u064a\u0631 \u0627\u0644\u062a\u0637\u0639\u064a\u0645 \u0648\u0627\u0644\u062f\u0648\u0627 \u0628\u062a\u0627\u0639\u0647. \u062a\u0630\u0643\u064a\u0631 \u0628\u0633\u060c \u0645\u0634 \u0648\u0635\u0641.");

            LinearLayout add = Ui.card(act);
            add.addView(Ui.section(act, "\u0636\u064a\u0641 \u062d\u062f"));
            final EditText nm = Ui.edit(act, "\u0627\u0644\u0627\u0633\u0645", 1);
            if (name != null) nm.setText(name.getText());
            name = nm;
            add.addView(nm);

            LinearLayout chips = Ui.hbox(act);
            // Each chip's colors and selected flag come from rel at build time. Tapping stores
            // that chip's index and calls act.refresh() instead of recoloring the chips in place.
            for (int i = 0; i < RELS.length; i++) {
                // k copies i so that each anonymous listener holds its own final index.
                final int k = i;
                TextView cc = Ui.chip(act, RELS[i], rel == i ? Ui.PRIMARY : Ui.SOFT,
                        rel == i ? 0xFF0B2623 : Ui.PRIMARY_D, rel == i);
                cc.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        rel = k;
                        act.refresh();
                    }
                });
                // Four chips per row
                if (i % 4 == 0) {
                    // A new row is started and added to the card at indexes 0, 4, 8 and so on.
                    // With seven relations this gives rows of four and three chips, and each chip
                    // takes equal weight within its row.
                    chips = Ui.hbox(act);
                    add.addView(chips);
                }
                chips.addView(cc, Ui.weight(1f));
            }
            TextView ok = Ui.primary(act, "\u0636\u064a\u0641");
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The name is trimmed and required. If it is empty, only a toast appears and
                    // nothing is stored.
                    String t = nm.getText().toString().trim();
                    if (t.length() == 0) {
                        act.toast("\u0627\u0643\u062a\u0628 \u0627\u0644\u0627\u0633\u0645 \u0627\u0644\u0623\u0648\u0644.");
                        return;
                    }
                    // Stores the member as a single "fam" note of the form "name|relation|millis".
                    // The millisecond field later serves as the key for that member's "vac_" and
                    // "med_" note lists.
                    act.store.addNote("fam", t + "|" + RELS[rel] + "|" + System.currentTimeMillis());
                    nm.setText("");
                    act.refresh();
                    act.toast("\u0627\u062a\u0636\u0627\u0641.");
                }
            });
            add.addView(ok);
            root.addView(add);

            // Members are listed from the last index to the first, so the most recently added one
            // appears at the top.
            JSONArray fam = act.store.notes("fam");
            if (fam.length() == 0) {
                root.addView(Ui.small(act, "\u0644\u0633\u0647 \u0645\u0641\u064a\u0634 \u062d\u062f. \u0627\u0644\u0628\u0631\u0648\u0641\u0627\u064a\u0644\u0627\u062a \u062f\u064a \u0639\u0644\u0649 \u0627\u0644\u0645\u0648\u0628\u0627\u064a\u0644 \u0628\u0633\u060c \u0648\u0645\u062d\u062f\u0634 \u0628\u064a\u0634\u0648\u0641\u0647\u0627."));
            }
            for (int i = fam.length() - 1; i >= 0; i--) {
                JSONObject o = fam.optJSONObject(i);
                if (o == null) continue;
                // The note's "t" text is split on a literal pipe, escaped because split takes a
                // regex. Entries with fewer than three parts are skipped rather than shown.
                String[] p = o.optString("t", "").split("\\|");
                if (p.length < 3) continue;
                root.addView(memberCard(p[0], p[1], p[2]));
            }
            root.addView(Ui.small(act, "\u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0628\u064a\u0641\u0643\u0651\u0631\u0643 \u0628\u0627\u0644\u0644\u064a \u0627\u0646\u062a \u0643\u062a\u0628\u062a\u0647 \u0628\u0633\u060c \u0648\u0645\u0634 \u0628\u064a\u0648\u0635\u0641 \u062f\u0648\u0627 \u0648\u0644\u0627 \u062c\u0631\u0639\u0629. \u0627\u0644\u062c\u0631\u0639\u0629 \u0648\u0627\u0644\u0645\u0648\u0627\u0639\u064a\u062f \u0632\u064a \u0645\u0627 \u0627\u0644\u062f\u0643\u062a\u0648\u0631 \u0642\u0627\u0644\u0647\u0627."));
            return Ui.scroll(act, root);
        }

        /**
         * Builds one member card: name and relation, then two lists read from notes keyed "vac_" +
         * key and "med_" + key, each followed by an input and an add button. Lists appear in
         * stored order with a bullet prefix, and an empty list shows a placeholder line.
         */
        private View memberCard(final String nm, String rel, final String key) {
            LinearLayout crd = Ui.card(act);
            crd.addView(Ui.text(act, nm, 17, Ui.TEXT, true));
            crd.addView(Ui.small(act, rel));

            crd.addView(Ui.section(act, "\u062a\u0637\u0639\u064a\u0645\u0627\u062a"));
            JSONArray vac = act.store.notes("vac_" + key);
            if (vac.length() == 0) crd.addView(Ui.small(act, "\u0645\u0641\u064a\u0634 \u062a\u0637\u0639\u064a\u0645 \u0645\u0633\u062c\u0644."));
            for (int i = 0; i < vac.length(); i++) {
                JSONObject o = vac.optJSONObject(i);
                if (o != null) crd.addView(Ui.body(act, "\u2022 " + o.optString("t", "")));
            }
            final EditText ve = Ui.edit(act, "\u0627\u0633\u0645 \u0627\u0644\u062a\u0637\u0639\u064a\u0645 \u0648\u0627\u0644\u062a\u0627\u0631\u064a\u062e \u0627\u0644\u0644\u064a \u062c\u0627\u064a", 1);
            crd.addView(ve);
            TextView v1 = Ui.soft(act, "\u0636\u064a\u0641 \u062a\u0637\u0639\u064a\u0645");
            // Each handler captures key and its own EditText, so a card writes only into its own
            // member's list. Empty input only shows a toast.
            v1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String t = ve.getText().toString().trim();
                    if (t.length() == 0) {
                        act.toast("\u0627\u0643\u062a\u0628 \u0627\u0633\u0645 \u0627\u0644\u062a\u0637\u0639\u064a\u0645.");
                        return;
                    }
                    act.store.addNote("vac_" + key, t);
                    act.refresh();
                }
            });
            crd.addView(v1);

            crd.addView(Ui.section(act, "\u062a\u0630\u0643\u064a\u0631 \u062f\u0648\u0627"));
            JSONArray med = act.store.notes("med_" + key);
            if (med.length() == 0) crd.addView(Ui.small(act, "\u0645\u0641\u064a\u0634 \u062a\u0630\u0643\u064a\u0631 \u0645\u0633\u062c\u0644."));
            for (int i = 0; i < med.length(); i++) {
                JSONObject o = med.optJSONObject(i);
                if (o != null) crd.addView(Ui.body(act, "\u2022 " + o.optString("t", "")));
            }
            final EditText mee = Ui.edit(act, "\u0627\u0633\u0645 \u0627\u0644\u062f\u0648\u0627 \u0648\u0627\u0644\u0648\u0642\u062a (\u0632\u064a \u0645\u0627 \u0645\u0643\u062a\u0648\u0628 \u0639\u0646\u062f\u0643)", 1);
            crd.addView(mee);
            TextView m1 = Ui.soft(act, "\u0636\u064a\u0641 \u062a\u0630\u0643\u064a\u0631");
            // Same flow as the vaccination button, but the note goes into the "med_" list for this
            // member's key.
            m1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String t = mee.getText().toString().trim();
                    if (t.length() == 0) {
                        act.toast("\u0627\u0643\u062a\u0628 \u0627\u0633\u0645 \u0627\u0644\u062f\u0648\u0627 \u0648\u0627\u0644\u0648\u0642\u062a.");
                        return;
                    }
                    act.store.addNote("med_" + key, t);
                    act.refresh();
                }
            });
            crd.addView(m1);
            return crd;
        }
    }

    // ================= First session pack =================

    public static class FirstSession extends Screen {
        private final MainActivity act;
        /**
         * The three answer fields are created by build and read by prepText when the save button
         * is tapped.
         */
        private final EditText[] answers = new EditText[3];

        public FirstSession(MainActivity a) {
            this.act = a;
        }

        @Override
        public View build() {
            LinearLayout root = ArabicPages.page(act, "\u062d\u0632\u0645\u0629 \u0623\u0648\u0644 \u062c\u0644\u0633\u0629", "\u0644\u0648 \u0642\u0631\u0631\u062a \u062a\u0643\u0644\u0645 \u0623\u062e\u0635\u0627\u0626\u064a\u060c \u0627\u0644\u0635\u0641\u062d\u0629 \u062f\u064a \u0628\u062a\u062c\u0647\u0632\u0643 \u0642\u0628\u0644\u0647\u0627 \u0648\u062a\u062e\u0644\u064a\u0643 \u062a\u0639\u0631\u0641 \u062a\u0642\u0648\u0644 \u0625\u064a\u0647.");

            LinearLayout qa = Ui.card(act);
            qa.addView(Ui.section(act, "\u0642\u0628\u0644 \u0645\u0627 \u062a\u0631\u0648\u062d"));
            // prompts and hints are parallel arrays read with the same index. Each hint is both
            // the input's hint text and a small line shown under the input.
            String[] prompts = {
                    "\u0625\u064a\u0647 \u0623\u0643\u062a\u0631 \u0663 \u062d\u0627\u062c\u0627\u062a \u0628\u062a\u062a\u0639\u0628\u0643 \u062f\u0644\u0648\u0642\u062a\u064a\u061f",
                    "\u0645\u0646 \u0627\u0645\u062a\u0649 \u0627\u0644\u062d\u0643\u0627\u064a\u0629 \u062f\u064a\u061f",
                    "\u062c\u0631\u0651\u0628\u062a \u0625\u064a\u0647 \u0642\u0628\u0644 \u0643\u062f\u0647\u060c \u0648\u0637\u0644\u0639 \u0625\u064a\u0647 \u0645\u0646\u0647\u061f"};
            String[] hints = {
                    "\u0645\u062b\u0627\u0644: \u0627\u0644\u0646\u0648\u0645\u060c \u0648\u0627\u0644\u062e\u0646\u0627\u0642 \u0641\u064a \u0627\u0644\u0628\u064a\u062a\u060c \u0648\u0625\u0646\u064a \u0645\u0634 \u0642\u0627\u062f\u0631 \u0623\u0630\u0627\u0643\u0631.",
                    "\u0645\u062b\u0627\u0644: \u0645\u0646 \u062d\u0648\u0627\u0644\u064a \u0664 \u0634\u0647\u0648\u0631\u060c \u0648\u0628\u0642\u062a \u0623\u0635\u0639\u0628 \u0628\u0639\u062f \u0645\u0627 \u0627\u062a\u063a\u064a\u0631 \u0627\u0644\u0634\u063a\u0644.",
                    "\u0645\u062b\u0627\u0644: \u0645\u0634\u064a \u0648\u0631\u064a\u0627\u0636\u0629\u060c \u0648\u0643\u0644\u0627\u0645 \u0645\u0639 \u0635\u0627\u062d\u0628\u064a\u060c \u0648\u0643\u062a\u0627\u0628\u0629 \u0641\u064a \u0627\u0644\u062f\u0641\u062a\u0631."};
            for (int i = 0; i < 3; i++) {
                qa.addView(Ui.body(act, prompts[i]));
                answers[i] = Ui.edit(act, hints[i], 2);
                qa.addView(answers[i]);
                qa.addView(Ui.small(act, hints[i]));
            }
            root.addView(qa);

            LinearLayout take = Ui.card(act);
            take.addView(Ui.section(act, "\u062e\u062f \u0645\u0639\u0627\u0643"));
            take.addView(Ui.body(act,
                    "\u2022 \u0627\u0644\u062a\u0642\u0631\u064a\u0631 \u0645\u0646 \u00ab\u062e\u0637 \u0627\u0644\u062a\u062d\u0633\u0651\u0646\u00bb \u0644\u0648 \u062d\u0628\u064a\u062a \u062a\u0648\u0631\u064a\u0647.\n"
                            + "\u2022 \u0648\u0631\u0642\u0629 \u0641\u064a\u0647\u0627 \u0623\u064a \u062f\u0648\u0627 \u0628\u062a\u0627\u062e\u062f\u0647\u060c \u0645\u0643\u062a\u0648\u0628\u0629 \u0632\u064a \u0645\u0627 \u0647\u064a \u0639\u0646\u062f\u0643.\n"
                            + "\u2022 \u0623\u0633\u0645\u0627\u0621 \u062a\u062d\u0627\u0644\u064a\u0644 \u0623\u0648 \u062a\u0642\u0627\u0631\u064a\u0631 \u0642\u062f\u064a\u0645\u0629 \u0644\u0648 \u0645\u0648\u062c\u0648\u062f\u0629.\n"
                            + "\u2022 \u0648\u0631\u0642\u0629 \u0648\u0642\u0644\u0645\u060c \u0623\u0648 \u0627\u0644\u0645\u0648\u0628\u0627\u064a\u0644 \u062a\u0643\u062a\u0628 \u0641\u064a\u0647."));
            root.addView(take);

            LinearLayout ask = Ui.card(act);
            ask.addView(Ui.section(act, "\u0665 \u0623\u0633\u0626\u0644\u0629 \u062a\u0633\u0623\u0644\u0647\u0627"));
            ask.addView(Ui.body(act,
                    "\u2022 \u0625\u064a\u0647 \u0627\u0644\u0644\u064a \u0628\u062a\u0634\u0648\u0641\u0647 \u0641\u064a \u0627\u0644\u062d\u0627\u0644\u0629 \u062f\u064a\u061f\n"
                            + "\u2022 \u0625\u064a\u0647 \u0627\u0644\u062e\u064a\u0627\u0631\u0627\u062a \u0627\u0644\u0644\u064a \u0639\u0646\u062f\u064a\u061f\n"
                            + "\u2022 \u0625\u064a\u0647 \u0627\u0644\u0644\u064a \u0645\u0645\u0643\u0646 \u064a\u062a\u063a\u064a\u0631 \u0641\u064a \u0623\u0648\u0644 \u0634\u0647\u0631\u061f\n"
                            + "\u2022 \u0623\u0639\u0645\u0644 \u0625\u064a\u0647 \u0644\u0648 \u0627\u0644\u062d\u0627\u0644\u0629 \u0632\u0627\u062f\u062a \u0642\u0628\u0644 \u0627\u0644\u0645\u064a\u0639\u0627\u062f\u061f\n"
                            + "\u2022 \u0645\u062d\u062a\u0627\u062c \u0623\u062a\u0627\u0628\u0639 \u0645\u0639\u0627\u0643 \u0625\u0632\u0627\u064a\u061f"));
            root.addView(ask);

            // prepText runs at tap time, so the text passed to Pdf.askSave includes whatever is
            // currently typed in the answer fields.
            TextView save = Ui.primary(act, "\u0627\u062d\u0641\u0638 \u0627\u0644\u062d\u0632\u0645\u0629 PDF");
            save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Pdf.askSave(act, prepText());
                }
            });
            root.addView(save);

            LinearLayout hot = Ui.card(act);
            hot.addView(Ui.section(act, "\u0623\u0631\u0642\u0627\u0645 \u0631\u0633\u0645\u064a\u0629"));
            // A hotline's note is appended after a middle dot only when it is non-null and
            // non-empty.
            for (Content.Hot hh : Content.HOTLINES) {
                hot.addView(Ui.body(act, "\u2022 " + hh.name + ": " + hh.number + (hh.note != null && hh.note.length() > 0 ? " \u00b7 " + hh.note : "")));
            }
            root.addView(hot);

            LinearLayout cr = Ui.card(act);
            cr.addView(Ui.text(act, "\u0625\u0645\u062a\u0649 \u0627\u0644\u062d\u0627\u062c\u0629 \u0623\u0643\u0628\u0631 \u0645\u0646 \u062a\u0637\u0628\u064a\u0642\u061f",
                    17, 0xFFA63A32, true));
            cr.addView(Ui.body(act,
                    "\u0644\u0648 \u0641\u064a\u0647 \u062e\u0637\u0631 \u0639\u0644\u0649 \u062d\u064a\u0627\u062a\u0643 \u0623\u0648 \u0639\u0644\u0649 \u062d\u062f \u062a\u0627\u0646\u064a\u060c "
                            + "\u0623\u0648 \u0628\u0642\u0649 \u0639\u0646\u062f\u0643 \u0641\u0643\u0631\u0629 \u062a\u0623\u0630\u064a\u0643\u060c "
                            + "\u0623\u0648 \u0645\u0634 \u0642\u0627\u062f\u0631 \u062a\u0642\u0648\u0645 \u0628\u064a\u0648\u0645\u0643 \u062e\u0627\u0644\u0635\u060c "
                            + "\u0623\u0648 \u0627\u0644\u062d\u0627\u0644\u0629 \u0628\u062a\u0632\u064a\u062f \u064a\u0648\u0645 \u0648\u0631\u0627 \u064a\u0648\u0645 \u2014 "
                            + "\u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0645\u0634 \u0643\u0641\u0627\u064a\u0629. "
                            + "\u0627\u062a\u0635\u0644 \u0628\u0631\u0642\u0645 \u0627\u0644\u0637\u0648\u0627\u0631\u0626 \u0623\u0648 \u0631\u0648\u062d \u0644\u0623\u0642\u0631\u0628 \u0645\u0633\u062a\u0634\u0641\u0649\u060c "
                            + "\u0623\u0648 \u0643\u0644\u0645 \u062f\u0643\u062a\u0648\u0631."));
            TextView open = Ui.button(act, "\u0627\u0641\u062a\u062d \u0635\u0641\u062d\u0629 \u0627\u0644\u0637\u0648\u0627\u0631\u0626", 0xFFA63A32, 0xFFFFFFFF);
            open.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens a new CrisisScreen instance through act.open.
                    act.open(new CrisisScreen(act));
                }
            });
            cr.addView(open);
            root.addView(cr);
            return Ui.scroll(act, root);
        }

        /**
         * Builds the PDF text: heading, date line, the three short prompts with their answers,
         * five fixed questions, the hotline list and a closing line. An answer field that is still
         * null or holds only whitespace is written as an em dash, so every prompt line has a
         * value.
         */
        private String prepText() {
            StringBuilder b = new StringBuilder();
            b.append("\u062d\u0632\u0645\u0629 \u0623\u0648\u0644 \u062c\u0644\u0633\u0629 - \u0637\u0645\u0623\u0646\u064a\u0646\u0629").append("\n");
            b.append(dateLine(System.currentTimeMillis())).append("\n\n");
            // These shorter prompt forms are separate from the on-screen ones in build, so editing
            // one set does not change the other.
            String[] prompts = {
                    "\u0625\u064a\u0647 \u0623\u0643\u062a\u0631 \u0663 \u062d\u0627\u062c\u0627\u062a \u0628\u062a\u062a\u0639\u0628\u0643",
                    "\u0645\u0646 \u0627\u0645\u062a\u0649",
                    "\u062c\u0631\u0651\u0628\u062a \u0625\u064a\u0647 \u0642\u0628\u0644 \u0643\u062f\u0647"};
            for (int i = 0; i < 3; i++) {
                EditText e = answers[i];
                String txt = e == null ? "" : e.getText().toString().trim();
                b.append(prompts[i]).append(": ").append(txt.length() == 0 ? "\u2014" : txt).append("\n");
            }
            b.append("\n").append("\u0623\u0633\u0626\u0644\u0629 \u0623\u0633\u0623\u0644\u0647\u0627:").append("\n");
            b.append("1) \u0625\u064a\u0647 \u0627\u0644\u0644\u064a \u0628\u062a\u0634\u0648\u0641\u0647 \u0641\u064a \u0627\u0644\u062d\u0627\u0644\u0629 \u062f\u064a\u061f").append("\n");
            b.append("2) \u0625\u064a\u0647 \u0627\u0644\u062e\u064a\u0627\u0631\u0627\u062a\u061f").append("\n");
            b.append("3) \u0625\u064a\u0647 \u0627\u0644\u0644\u064a \u0645\u0645\u0643\u0646 \u064a\u062a\u063a\u064a\u0631 \u0641\u064a \u0623\u0648\u0644 \u0634\u0647\u0631\u061f").append("\n");
            b.append("4) \u0623\u0639\u0645\u0644 \u0625\u064a\u0647 \u0644\u0648 \u0632\u0627\u062f\u062a \u0642\u0628\u0644 \u0627\u0644\u0645\u064a\u0639\u0627\u062f\u061f").append("\n");
            b.append("5) \u0627\u0644\u0645\u062a\u0627\u0628\u0639\u0629 \u0625\u0632\u0627\u064a\u061f").append("\n");
            b.append("\n").append("\u0623\u0631\u0642\u0627\u0645:").append("\n");
            for (Content.Hot hh : Content.HOTLINES) {
                b.append(hh.number).append("  ").append(hh.name).append("\n");
            }
            b.append("\n").append("\u0644\u0648 \u0641\u064a \u062e\u0637\u0631 \u0639\u0644\u0649 \u062d\u064a\u0627\u062a\u0643: "
                    + "\u0627\u062a\u0635\u0644 \u0628\u0627\u0644\u0637\u0648\u0627\u0631\u0626 "
                    + "\u0623\u0648 \u0631\u0648\u062d \u0623\u0642\u0631\u0628 \u0645\u0633\u062a\u0634\u0641\u0649.").append("\n");
            return b.toString();
        }
    }

    // ================= 7-step thought journal =================

    public static class Thought7 extends Screen {
        private final MainActivity act;
        /**
         * Seven fields filled by build and read by save. save dereferences every entry without a
         * null check, so it relies on build having run first.
         */
        private final EditText[] entries = new EditText[7];

        public Thought7(MainActivity a) {
            this.act = a;
        }

        /**
         * TITLES, HINTS, entries and the labels array in save are parallel; all four must keep
         * seven items in the same step order.
         */
        private static final String[] TITLES = {
            "\u0661. \u0625\u064a\u0647 \u0627\u0644\u0644\u064a \u062d\u0635\u0644 \u0628\u0627\u0644\u062d\u0631\u0641\u061f",
            "\u0662. \u0625\u064a\u0647 \u0627\u0644\u0641\u0643\u0631\u0629 \u0627\u0644\u0644\u064a \u0639\u062f\u0651\u062a \u0641\u064a \u062f\u0645\u0627\u063a\u0643\u061f",
            "\u0663. \u062d\u0633\u064a\u062a \u0628\u0625\u064a\u0647 \u0641\u064a \u062c\u0633\u0645\u0643\u061f",
            "\u0664. \u0625\u064a\u0647 \u0627\u0644\u0644\u064a \u0628\u064a\u0623\u0643\u062f \u0627\u0644\u0641\u0643\u0631\u0629\u061f (\u0648\u0642\u0627\u0626\u0639)",
            "\u0665. \u0625\u064a\u0647 \u0627\u0644\u0644\u064a \u0628\u064a\u062e\u0627\u0644\u0641\u0647\u0627\u061f (\u0648\u0642\u0627\u0626\u0639)",
            "\u0666. \u0641\u0643\u0631\u0629 \u062a\u0627\u0646\u064a\u0629 \u0623\u0639\u062f\u0644 \u0648\u0623\u0631\u062d\u0645",
            "\u0667. \u062e\u0637\u0648\u0629 \u0635\u063a\u064a\u0631\u0629 \u0647\u062a\u0639\u0645\u0644\u0647\u0627"
        };
        private static final String[] HINTS = {
            "\u0645\u062b\u0627\u0644: \u0635\u0627\u062d\u0628\u064a \u0631\u062f \u0639\u0644\u064a\u0651\u0627 \u0628\u0643\u0644\u0645\u0629 \u0642\u0635\u064a\u0631\u0629 \u0641\u064a \u0627\u0644\u0648\u0627\u062a\u0633 \u0648\u0642\u0641\u0644 \u0627\u0644\u0645\u062d\u0627\u062f\u062b\u0629.",
            "\u0645\u062b\u0627\u0644: \u00ab\u0623\u0643\u064a\u062f \u0632\u0647\u0642 \u0645\u0646\u064a \u0648\u0645\u0634 \u0639\u0627\u064a\u0632 \u064a\u0643\u0644\u0645\u0646\u064a\u00bb.",
            "\u0645\u062b\u0627\u0644: \u0643\u062a\u0641\u0651\u064a \u0627\u062a\u0634\u062f\u060c \u0648\u0628\u0637\u0646\u064a \u0648\u062c\u0639\u0646\u064a\u060c \u0648\u062d\u0633\u064a\u062a \u0628\u0636\u064a\u0642.",
            "\u0645\u062b\u0627\u0644: \u0631\u062f \u0628\u0643\u0644\u0645\u0629 \u0648\u0627\u062d\u062f\u0629\u060c \u0648\u0622\u062e\u0631 \u0645\u0631\u0629 \u0627\u062a\u0643\u0644\u0645\u0646\u0627 \u0643\u0627\u0646 \u0642\u0644\u064a\u0644 \u0628\u0631\u0636\u0647.",
            "\u0645\u062b\u0627\u0644: \u0647\u0648 \u0628\u064a\u0631\u062f \u0643\u062f\u0647 \u0639\u0627\u062f\u0629\u064b\u060c \u0648\u0627\u0645\u0628\u0627\u0631\u062d \u0643\u0627\u0646 \u0628\u064a\u0636\u062d\u0643 \u0645\u0639\u0627\u064a\u0627\u060c \u0648\u0641\u064a \u0634\u063a\u0644 \u0645\u0643\u0644\u0643\u0639 \u0639\u0644\u064a\u0647.",
            "\u0645\u062b\u0627\u0644: \u0645\u0645\u0643\u0646 \u064a\u0643\u0648\u0646 \u0645\u0634\u063a\u0648\u0644\u060c \u0648\u0645\u0634 \u0643\u0644 \u062d\u0627\u062c\u0629 \u062d\u0648\u0627\u0644\u064a\u0627 \u0639\u0646\u0647\u0627.",
            "\u0645\u062b\u0627\u0644: \u0647\u0633\u0623\u0644\u0647 \u0628\u0646\u0641\u0633\u064a \u0628\u062f\u0644 \u0645\u0627 \u0623\u0641\u062a\u0631\u0636\u060c \u0648\u0623\u0642\u0648\u0644: \u0627\u0646\u062a \u062a\u0645\u0627\u0645\u061f"
        };

        @Override
        public View build() {
            LinearLayout root = ArabicPages.page(act, "\u062f\u0641\u062a\u0631 \u0627\u0644\u0623\u0641\u0643\u0627\u0631",
                "\u0667 \u062e\u0637\u0648\u0627\u062a\u060c \u0628\u0623\u0645\u062b\u0644\u0629 \u0645\u0635\u0631\u064a\u0629. \u062a\u0643\u062a\u0628\u0647\u0627 \u0645\u0631\u0629 \u0648\u0627\u062d\u062f\u0629 \u0648\u062a\u0634\u0648\u0641\u0647\u0627 \u0628\u0639\u062f\u064a\u0646.");

            for (int i = 0; i < 7; i++) {
                LinearLayout c = Ui.card(act);
                c.addView(Ui.text(act, TITLES[i], 16.5f, Ui.TEXT, true));
                // The first, sixth and seventh fields get 2 as Ui.edit's last argument and the
                // rest get 1.
                entries[i] = Ui.edit(act, HINTS[i], i == 0 || i == 5 || i == 6 ? 2 : 1);
                c.addView(entries[i]);
                c.addView(Ui.small(act, HINTS[i]));
                root.addView(c);
            }

            TextView save = Ui.primary(act, "\u0627\u062d\u0641\u0638 \u0627\u0644\u0641\u0643\u0631\u0629");
            save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    save();
                }
            });
            root.addView(save);

            LinearLayout sum = Ui.card(act);
            sum.addView(Ui.section(act, "\u0645\u0644\u062e\u0635 \u0627\u0644\u0623\u0633\u0628\u0648\u0639"));
            // summary is computed once while the page is built, so its text reflects the notes
            // that exist at that moment.
            sum.addView(Ui.body(act, summary()));
            root.addView(sum);

            // The history card appears only when at least one "thought7" note exists. It shows up
            // to six entries, newest first, each with a timestamp line from ArabicPages.when followed by
            // the saved text.
            JSONArray all = act.store.notes("thought7");
            if (all.length() > 0) {
                LinearLayout hist = Ui.card(act);
                hist.addView(Ui.section(act, "\u0623\u0641\u0643\u0627\u0631\u0643"));
                int shown = 0;
                // shown is incremented only for non-null entries, so null slots do not use up the
                // limit of six.
                for (int i = all.length() - 1; i >= 0 && shown < 6; i--) {
                    JSONObject o = all.optJSONObject(i);
                    if (o == null) continue;
                    shown++;
                    TextView d = Ui.text(act, ArabicPages.when(o.optLong("ts", 0)), 13.5f,
                            Ui.PRIMARY_D, true);
                    d.setPadding(0, Ui.dp(act, 8), 0, 0);
                    hist.addView(d);
                    hist.addView(Ui.small(act, o.optString("t", "")));
                }
                root.addView(hist);
            }
            root.addView(Ui.small(act, "\u062f\u0647 \u062f\u0641\u062a\u0631 \u062a\u0643\u062a\u0628\u0647 \u0644\u0646\u0641\u0633\u0643\u060c "
                + "\u0645\u0634 \u062a\u0634\u062e\u064a\u0635 \u0648\u0645\u0634 \u062d\u0643\u0645 \u0639\u0644\u0649 \u062d\u062f."));
            return Ui.scroll(act, root);
        }

        /**
         * Trims all seven fields and refuses to save when every one is empty. Otherwise it writes
         * the entry three ways: a "thought7" note joining the non-empty answers as label and text
         * pairs, a "t7feel" note with just the feeling when present, and store.addThought with the
         * first six answers. Fields are then cleared and the page refreshed.
         */
        private void save() {
            String[] a = new String[7];
            boolean any = false;
            for (int i = 0; i < 7; i++) {
                a[i] = entries[i].getText().toString().trim();
                if (a[i].length() > 0) any = true;
            }
            if (!any) {
                act.toast("\u0627\u0643\u062a\u0628 \u062d\u0627\u062c\u0629\u060c \u0648\u0644\u0648 \u0633\u0637\u0631 \u0648\u0627\u062d\u062f.");
                return;
            }
            StringBuilder sb = new StringBuilder();
            // labels align index for index with TITLES. Empty answers are skipped without a
            // separator, so answers only in fields 0 and 2 give "labels[0]: x · labels[2]: y".
            String[] labels = {
                "\u0627\u0644\u0645\u0648\u0642\u0641", "\u0627\u0644\u0641\u0643\u0631\u0629", "\u0627\u0644\u0625\u062d\u0633\u0627\u0633",
                "\u0645\u0639 \u0627\u0644\u0641\u0643\u0631\u0629", "\u0636\u062f\u0647\u0627", "\u0641\u0643\u0631\u0629 \u0623\u0639\u062f\u0644", "\u062e\u0637\u0648\u0629"};
            for (int i = 0; i < 7; i++) {
                if (a[i].length() == 0) continue;
                if (sb.length() > 0) sb.append(" \u00b7 ");
                sb.append(labels[i]).append(": ").append(a[i]);
            }
            act.store.addNote("thought7", sb.toString());
            // The feeling is also kept as its own note, so topFeeling can count it without parsing
            // the joined text.
            if (a[2].length() > 0) act.store.addNote("t7feel", a[2]);
            // Only the first six answers are passed here, empty strings included; the seventh, the
            // small step, appears only in the joined "thought7" note.
            act.store.addThought(a[0], a[1], a[2], a[3], a[4], a[5]);
            // Emptying the fields means a second tap finds nothing and is refused by the check
            // above.
            for (int i = 0; i < 7; i++) entries[i].setText("");
            act.refresh();
            act.toast("\u0627\u062a\u062d\u0641\u0638 \u0641\u064a \u0627\u0644\u062f\u0641\u062a\u0631.");
        }

        /**
         * Counts "thought7" notes whose "ts" is at or after weekAgo, which is today's start minus
         * 6 × 24 × 60 × 60,000 = 518,400,000 ms. The window therefore covers today plus the six
         * calendar days before it. A zero count returns a fixed message. Otherwise the result adds
         * the count, a top-feeling sentence when topFeeling is non-empty, and an extra line at
         * three or more notes.
         */
        private String summary() {
            JSONArray all = act.store.notes("thought7");
            long weekAgo = Store.startOfDay(System.currentTimeMillis()) - 6 * 24 * 60 * 60000L;
            int count = 0;
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.optJSONObject(i);
                if (o != null && o.optLong("ts", 0) >= weekAgo) count++;
            }
            if (count == 0) return "\u0644\u0633\u0647 \u0645\u0641\u064a\u0634 \u0623\u0641\u0643\u0627\u0631 \u0645\u0643\u062a\u0648\u0628\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639 \u062f\u0647. \u0623\u0648\u0644 \u0641\u0643\u0631\u0629 \u062a\u0643\u062a\u0628\u0647\u0627 \u0628\u062a\u0638\u0647\u0631 \u0647\u0646\u0627.";
            String out = "\u0643\u062a\u0628\u062a " + Ui.num(count) + " \u0641\u0643\u0631\u0629 \u0627\u0644\u0623\u0633\u0628\u0648\u0639 \u062f\u0647.";
            String top = topFeeling();
            if (top.length() > 0) out += " \u0623\u0643\u062a\u0631 \u0625\u062d\u0633\u0627\u0633 \u0643\u062a\u0628\u062a\u0647: " + top
                + ". \u0644\u0648 \u0627\u062a\u0643\u0631\u0631\u060c \u062f\u0647 \u0645\u0634 \u062d\u0643\u0645 \u0639\u0644\u064a\u0643\u060c "
                + "\u062f\u0647 \u0645\u0639\u0644\u0648\u0645\u0629 \u062a\u0639\u0631\u0641\u0647\u0627 \u0639\u0646 \u0646\u0641\u0633\u0643.";
            if (count >= 3) out += " \u0643\u062a\u0631 \u0627\u0644\u0643\u062a\u0627\u0628\u0629 \u0628\u064a\u062e\u0641\u0641 \u0627\u0644\u062d\u0645\u0644\u060c \u0648\u0627\u0646\u062a \u0628\u062a\u0639\u0645\u0644 \u062f\u0647.";
            return out;
        }

        /** Most frequent short feeling of the last week; only returned when written more than once. */
        private String topFeeling() {
            // Uses the same seven-day window as summary. Feelings are counted by exact trimmed
            // text, and entries that are empty or longer than 20 characters are skipped.
            JSONArray all = act.store.notes("t7feel");
            long weekAgo = Store.startOfDay(System.currentTimeMillis()) - 6 * 24 * 60 * 60000L;
            HashMap<String, Integer> m = new HashMap<String, Integer>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.optJSONObject(i);
                if (o == null || o.optLong("ts", 0) < weekAgo) continue;
                String f = o.optString("t", "").trim();
                if (f.length() == 0 || f.length() > 20) continue;
                Integer c = m.get(f);
                m.put(f, (c == null ? 0 : c) + 1);
            }
            String best = "";
            // bestN starts at 1 and the comparison is strict. Counts {a:2, b:3} return b, while
            // all counts of 1 return the empty string. On a tie the winner is whichever key
            // HashMap iteration reaches first, and that order is not fixed.
            int bestN = 1;
            for (Map.Entry<String, Integer> e : m.entrySet()) {
                if (e.getValue() > bestN) {
                    bestN = e.getValue();
                    best = e.getKey();
                }
            }
            return best;
        }
    }
}
