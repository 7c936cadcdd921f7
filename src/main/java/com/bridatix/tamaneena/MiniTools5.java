/*
 * Holds a set of small self-help screens, each a nested Screen subclass whose build() assembles a
 * fresh view tree from Ui helpers and returns it wrapped in Ui.scroll. Persistent data goes
 * through act.store: moods() for mood entries, and addNote and notes, which share one note list
 * per key. Several screens read keys that others write; for example, Words counts text saved under
 * "mine", "ladder" and "worst" by Control, Ladder and Worst. Audio screens record and play through
 * Clips, and onHide stops recording, playback or the timer so nothing keeps running after the
 * screen is left.
 */
package com.bridatix.tamaneena;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Final holder with only static members: the page() helper and the nested screens, each built with
 * the MainActivity it draws into and stores through.
 */
public final class MiniTools5 {

    /**
     * Shared header for every screen. It makes a vertical container with a back bar whose click
     * calls act.goBack(), then the title, then the subtitle only when it is non-null and
     * non-empty. Callers add their own rows below and wrap the container in Ui.scroll themselves.
     */
    private static LinearLayout page(final MainActivity act, String t, String sub) {
        LinearLayout c = Ui.vbox(act);
        c.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
            @Override public void onClick(View v) { act.goBack(); }
        }));
        c.addView(Ui.title(act, t));
        if (sub != null && sub.length() > 0) c.addView(Ui.small(act, sub));
        return c;
    }

    /* =================== تغيّر عن السنة اللي فاتت =================== */
    public static class Changed extends Screen {
        private final MainActivity act;
        public Changed(MainActivity a) { act = a; }
        /**
         * Compares mood entries of the current calendar year with all other entries. It counts
         * entries and sums their "v" values per bucket, then shows each count with a one-decimal
         * average only when that bucket has at least one entry, so there is never a division by
         * zero.
         */
        @Override public View build() {
            LinearLayout c = page(act, "إيه اللي اتغير من سنة",
                    "مقارنة بسيطة بين مزاجك السنة دي والسنة اللي فاتت.");
            org.json.JSONArray a = act.store.moods();
            int thisYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
            // Sums are float while counts are int; the average below is rounded to one decimal
            // place.
            float thisSum = 0, lastSum = 0; int thisN = 0, lastN = 0;
            for (int i = 0; i < a.length(); i++) {
                org.json.JSONObject o = a.optJSONObject(i); if (o == null) continue;
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTimeInMillis(o.optLong("t", 0));
                int v = o.optInt("v", 0);
                // Entries whose "v" is zero, negative or missing (optInt defaults to 0) count in
                // neither bucket.
                if (v <= 0) continue;
                // Any year other than the current calendar year goes into the last-year bucket,
                // including older years and entries with no "t", which read as 1970.
                if (cal.get(java.util.Calendar.YEAR) == thisYear) { thisN++; thisSum += v; }
                else { lastN++; lastSum += v; }
            }
            // The one-decimal average comes from Math.round(sum * 10 / n) / 10.0. For example, sum
            // 17 over 4 entries gives 42.5, which rounds to 43 and shows as 4.3.
            c.addView(Ui.body(act, "السنة دي: " + Ui.num(thisN) + " تسجيل"
                    + (thisN > 0 ? "، متوسط " + Ui.num1(Math.round(thisSum * 10.0 / thisN) / 10.0) : "")));
            c.addView(Ui.body(act, "السنة اللي فاتت: " + Ui.num(lastN) + " تسجيل"
                    + (lastN > 0 ? "، متوسط " + Ui.num1(Math.round(lastSum * 10.0 / lastN) / 10.0) : "")));
            // Adds a note that the comparison will appear later whenever no entry falls outside
            // the current year.
            if (lastN == 0)
                c.addView(Ui.small(act, "لسه مفيش بيانات سنة فاتت. المقارنة هتظهر مع الوقت."));
            c.addView(Ui.small(act, "الأرقام مش حكم. أيام كتير بتعدي من غير ما حد يسجلها."));
            return Ui.scroll(act, c);
        }
    }

    /* =================== حد يسمعك =================== */
    public static class Listened extends Screen {
        private final MainActivity act;
        public Listened(MainActivity a) { act = a; }
        /**
         * A record/stop toggle, a button that replays the last clip in the "listened" set, and a
         * free-text note saved under "listened_note". That key is not among the ones Words counts.
         */
        @Override public View build() {
            LinearLayout c = page(act, "حد يسمعك",
                    "شغّل مكبر الصوت، واحكي بصوت عالي. التطبيق بيسجل، وبعدين تقرا اللي قلته.");
            c.addView(Ui.small(act, "مفيش تحليل تلقائي للكلام. التطبيق مش بيفهم الكلام، بيسجله بس، وانت اللي تقرا وتلاحظ."));
            final TextView state = Ui.small(act, "");
            final TextView rec = Ui.primary(act, "ابدأ التسجيل");
            rec.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The label and message are chosen from Clips.recording() at tap time rather
                    // than from a flag kept on this screen.
                    if (Clips.recording()) {
                        Clips.stop();
                        rec.setText("ابدأ التسجيل");
                        state.setText("اتحفظ. اسمعه بعدين واكتب اللي لاحظته.");
                    } else {
                        File f = Clips.start(act, "listened");
                        // A null file from Clips.start means recording did not begin. The button
                        // keeps its start label, so the next tap tries again.
                        if (f == null) { state.setText("مقدرتش أسجل."); return; }
                        rec.setText("وقّف");
                        state.setText("بسجل...");
                    }
                }
            });
            c.addView(rec);
            c.addView(state);

            /* تشغيل آخر تسجيل */
            {
                TextView play = Ui.soft(act, "اسمع آخر تسجيل");
                play.setOnClickListener(new View.OnClickListener() {
                    // This plays whatever element Clips.list put last in its array at tap time.
                    @Override public void onClick(View v) {
                        final File[] fl = Clips.list(act, "listened");
                        if (fl.length > 0) Clips.play(fl[fl.length - 1], null);
                    }
                });
                c.addView(play);
            }
            final EditText note = Ui.edit(act, "بعد ما تسمع، اكتب اللي لاحظته", 3);
            c.addView(note);
            TextView save = Ui.soft(act, "احفظ ملاحظتك");
            save.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String t = note.getText().toString().trim();
                    // Blank or whitespace-only notes are ignored silently: nothing is stored and
                    // the field is left as it is.
                    if (t.length() == 0) return;
                    act.store.addNote("listened_note", t);
                    // The field is cleared only after addNote returns, so a later tap cannot save
                    // the same text twice.
                    note.setText("");
                    act.toast("اتحفظت.");
                }
            });
            c.addView(save);
            return Ui.scroll(act, c);
        }
        /**
         * Leaving the screen stops an active recording and any playback, so audio started here
         * does not continue on another screen.
         */
        @Override public void onHide() { if (Clips.recording()) Clips.stop(); Clips.stopPlay(); }
    }

    /* =================== كلام مع نفسي =================== */
    public static class SelfTalk extends Screen {
        private final MainActivity act;
        public SelfTalk(MainActivity a) { act = a; }
        /**
         * Records clips under "selftalk" and lists existing ones as cards. Each card offers
         * playback only once its file is at least a week old, judged by the file's last-modified
         * time.
         */
        @Override public View build() {
            LinearLayout c = page(act, "كلام مع نفسي",
                    "سجل نفسك دلوقتي، واسمع التسجيل بعد أسبوع.");
            final TextView state = Ui.small(act, "");
            final TextView rec = Ui.primary(act, "سجّل");
            rec.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (Clips.recording()) {
                        Clips.stop(); rec.setText("سجّل");
                        // The message promises playback after a week. The list below is read only
                        // when build runs, so a new clip shows up only the next time the screen is
                        // built.
                        state.setText("اتحفظ. هيفتح للسماع بعد أسبوع.");
                    } else {
                        File f = Clips.start(act, "selftalk");
                        if (f == null) { state.setText("مقدرتش أسجل."); return; }
                        rec.setText("وقّف"); state.setText("بسجل...");
                    }
                }
            });
            c.addView(rec);
            c.addView(state);

            // The file list is read once per build, and the cards reflect the array as Clips.list
            // returns it.
            File[] fl = Clips.list(act, "selftalk");
            if (fl.length == 0) c.addView(Ui.small(act, "لسه مفيش تسجيلات."));
            // One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
            long week = 7L * 24 * 60 * 60 * 1000;
            // Walks the array from the end, and the card number is fl.length - i. With three
            // files, the last element is shown first as 1 and the first element last as 3.
            for (int i = fl.length - 1; i >= 0; i--) {
                final File f = fl[i];
                long age = System.currentTimeMillis() - f.lastModified();
                // A clip counts as opened once its age reaches a full week. File.lastModified
                // returns 0 for an unreadable file, which makes the age huge and the clip open.
                boolean opened = age >= week;
                LinearLayout row = Ui.card(act);
                row.addView(Ui.body(act, "تسجيل " + Ui.num(fl.length - i)));
                // Days left are rounded up, so a clip 2.5 days old shows 5 days left (4.5 rounded
                // up) instead of 4.
                row.addView(Ui.small(act, opened ? "فات أسبوع، تقدر تسمعه"
                        : "باقي " + Ui.num((int) Math.ceil(
                        (week - age) / (24.0 * 60 * 60 * 1000))) + " يوم"));
                if (opened) {
                    TextView play = Ui.soft(act, "اسمع");
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) { Clips.play(f, null); }
                    });
                    row.addView(play);
                }
                c.addView(row);
            }
            return Ui.scroll(act, c);
        }
        @Override public void onHide() { if (Clips.recording()) Clips.stop(); Clips.stopPlay(); }
    }

    /* =================== الكلمات اللي بتقولها كتير =================== */
    public static class Words extends Screen {
        private final MainActivity act;
        public Words(MainActivity a) { act = a; }
        /**
         * Counts word frequencies across the notes saved under eight keys and lists up to 20 words
         * that occur at least twice, most frequent first.
         */
        @Override public View build() {
            LinearLayout c = page(act, "الكلمات اللي بتقولها كتير",
                    "من اللي كتبته في التطبيق، من غير ما أقرا حاجة بره الموبايل.");
            /* نعدّ الكلمات في ملاحظات الأدوات دي */
            java.util.Map<String, Integer> cnt = new java.util.HashMap<String, Integer>();
            // The keys match the addNote keys of other tools. Ladder notes are stored as
            // "score|name", and because the split below also breaks on '|', a score becomes its
            // own token. A two-digit score like "85" is dropped by the length check, but "100" is
            // counted as a word.
            String[] keys = {"win", "dream", "probe", "nice", "word", "worst", "ladder", "mine"};
            for (String k : keys) {
                org.json.JSONArray a = act.store.notes(k);
                for (int i = 0; i < a.length(); i++) {
                    org.json.JSONObject o = a.optJSONObject(i); if (o == null) continue;
                    // Splits on runs of whitespace, the Arabic comma, period, comma, exclamation
                    // mark, Arabic question mark and pipe. Text that begins with a separator
                    // yields an empty first token, which the length check then drops.
                    String[] w = o.optString("t", "").split("[\\s،.,!؟\\|]+");
                    for (String x : w) {
                        x = x.trim();
                        // Tokens shorter than three characters are skipped, which removes most
                        // short function words and the empty tokens.
                        if (x.length() < 3) continue;
                        Integer n = cnt.get(x);
                        // A new word starts at 1 and a repeated one increments. Words are compared
                        // exactly, so differing letter forms count separately.
                        cnt.put(x, n == null ? 1 : n + 1);
                    }
                }
            }
            java.util.List<java.util.Map.Entry<String, Integer>> l = new java.util.ArrayList<java.util.Map.Entry<String, Integer>>(cnt.entrySet());
            java.util.Collections.sort(l, new java.util.Comparator<java.util.Map.Entry<String, Integer>>() {
                @Override public int compare(java.util.Map.Entry<String, Integer> x, java.util.Map.Entry<String, Integer> y) {
                    // Sorts by count in descending order. Subtraction cannot overflow because
                    // counts are small positive integers. Collections.sort is stable, so words
                    // with equal counts keep the HashMap's iteration order, which is unspecified.
                    return y.getValue() - x.getValue();
                }
            });
            // This message shows only when no word of three or more characters exists at all. If
            // every word occurs once, neither it nor any list row appears, only the closing note.
            if (l.isEmpty()) c.addView(Ui.small(act, "لسه مفيش كلام كفاية."));
            int shown = 0;
            for (java.util.Map.Entry<String, Integer> e : l) {
                // Because the list is sorted by descending count, the first count below 2 means
                // every later one is below 2 too, so breaking here also ends the list.
                if (shown >= 20 || e.getValue() < 2) break;
                c.addView(Ui.body(act, e.getKey() + " — " + Ui.num(e.getValue()) + " مرة"));
                shown++;
            }
            c.addView(Ui.small(act, "ده عدّ كلمات بسيط، مش تحليل. الكلمة اللي بتتكرر ممكن تقول لك حاجة عن اللي شاغل بالك."));
            return Ui.scroll(act, c);
        }
    }

    /* =================== رسالة شكر =================== */
    public static class ThankYou extends Screen {
        private final MainActivity act;
        public ThankYou(MainActivity a) { act = a; }
        @Override public View build() {
            LinearLayout c = page(act, "رسالة شكر لشخص",
                    "اكتبها لنفسك. مش لازم تبعتها. الكتابة لوحدها بتفرق.");
            final EditText e = Ui.edit(act, "اكتب الرسالة...", 8);
            c.addView(e);
            TextView s = Ui.primary(act, "احفظها عندي");
            s.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String t = e.getText().toString().trim();
                    // Text shorter than five characters after trimming is rejected with a toast
                    // and kept in the field. Accepted text is stored under "thanks" and the field
                    // is cleared.
                    if (t.length() < 5) { act.toast("اكتب شوية كلام."); return; }
                    act.store.addNote("thanks", t);
                    e.setText("");
                    act.toast("اتحفظت. مش هتتبعت لوحدها.");
                }
            });
            c.addView(s);
            return Ui.scroll(act, c);
        }
    }

    /* =================== إزاي ترد على حد بيقلل منك =================== */
    public static class Replies extends Screen {
        private final MainActivity act;
        public Replies(MainActivity a) { act = a; }
        /**
         * Fixed reply lines, each rendered on its own card in array order.
         */
        private static final String[] REPLIES = {
            "«مش هتكلم في الموضوع ده دلوقتي. لما تحب نتكلم بهدوء، أنا موجود.»",
            "«الكلام ده بيضايقني. لو سمحت بلاش.»",
            "«رأيك سمعته. وأنا رأيي مختلف، وده مسموح.»",
            "«إنت عارف إن اللي بتقوله ده مش حقيقي عني، ومش هدافع عن نفسي.»",
            "«مش لازم أوافقك عشان نبقى كويسين.»",
            "«أنا مش مسؤول عن إحساسك، بس مش هسمح بالكلام ده.»",
            "«خلينا نسيب الموضوع، وأنا هتكلم معاك لما يبقى في احترام.»",
            "«مش هرد على الاستفزاز ده.»"
        };
        @Override public View build() {
            LinearLayout c = page(act, "إزاي ترد على حد بيقلل منك",
                    "جمل قصيرة، هادية، وبتحط حد. اختار اللي يناسبك.");
            for (String s : REPLIES) {
                LinearLayout row = Ui.card(act);
                TextView t = Ui.body(act, s);
                // Adds 5dp of extra line spacing (multiplier left at 1) so multi-line replies stay
                // readable inside the card.
                t.setLineSpacing(Ui.dp(act, 5f), 1f);
                row.addView(t);
                c.addView(row);
            }
            c.addView(Ui.small(act, "مش لازم ترد. السكوت والخروج من المكان برضه رد."));
            return Ui.scroll(act, c);
        }
    }

    /* =================== إمتى بتبقى أحسن =================== */
    public static class BestTime extends Screen {
        private final MainActivity act;
        public BestTime(MainActivity a) { act = a; }
        /**
         * Five time-of-day labels. The label text itself is what gets stored, so the counts below
         * group by these exact strings.
         */
        private static final String[] SLOTS = {
            "الصبح", "الضهر", "بعد الضهر", "بالليل", "متأخر جدًا"
        };
        @Override public View build() {
            LinearLayout c = page(act, "إمتى بتبقى أحسن",
                    "سجل الوقت اللي بتحس فيه إنك أحسن، وشوف النمط.");
            LinearLayout row = null;
            for (int i = 0; i < SLOTS.length; i++) {
                // Starts a new horizontal row every third slot, so five slots produce a row of
                // three and a row of two. The row variable starts null, but i = 0 always creates
                // it before the first addView.
                if (i % 3 == 0) { row = Ui.hbox(act); c.addView(row); }
                final String s = SLOTS[i];
                TextView b = Ui.soft(act, s);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Each tap stores the slot label under "besttime". The pattern section is
                        // computed only when build runs, so a tap does not update the counts on
                        // screen until the screen is built again.
                        act.store.addNote("besttime", s);
                        act.toast("اتحفظ. شوف الإحصائية تحت.");
                    }
                });
                row.addView(b, Ui.weight(1f));
            }
            c.addView(Ui.section(act, "النمط"));
            // Counts how many stored notes carry each label. A label that was never tapped has no
            // entry and is not listed.
            java.util.Map<String, Integer> n = new java.util.HashMap<String, Integer>();
            org.json.JSONArray a = act.store.notes("besttime");
            for (int i = 0; i < a.length(); i++) {
                org.json.JSONObject o = a.optJSONObject(i); if (o == null) continue;
                String s = o.optString("t", "");
                Integer x = n.get(s); n.put(s, x == null ? 1 : x + 1);
            }
            if (n.isEmpty()) c.addView(Ui.small(act, "لسه مفيش تسجيلات."));
            // Rows follow HashMap key order, not the SLOTS order.
            for (String s2 : n.keySet())
                c.addView(Ui.body(act, s2 + ": " + Ui.num(n.get(s2)) + " مرة"));
            return Ui.scroll(act, c);
        }
    }

    /* =================== حاجة صغيرة تسعد حد =================== */
    public static class MakeDay extends Screen {
        private final MainActivity act;
        public MakeDay(MainActivity a) { act = a; }
        private static final String[] MISSIONS = {
            "ابعت رسالة لحد قديم وقول له إنك افتكرته.",
            "اسأل حد «إنت عامل إيه بجد؟» واستنى الجواب.",
            "ساعد حد في حاجة صغيرة من غير ما يطلب.",
            "قول شكرًا للي بيشتغل حواليك ومحدش بيشكره.",
            "اتصل بأمك أو أبوك من غير سبب.",
            "ابعت لحد حاجة هو بيحبها من غير مناسبة.",
            "اسمع حد من غير ما تقاطعه.",
            "اطبخ حاجة وادّيها لحد."
        };
        @Override public View build() {
            LinearLayout c = page(act, "حاجة صغيرة تسعد حد",
                    "مهمة واحدة في اليوم. مش لازم تكون كبيرة.");
            // Whole days since the epoch, counted in UTC, so today's mission changes at UTC
            // midnight rather than local midnight.
            long day = System.currentTimeMillis() / 86400000L;
            // Picks the mission by day modulo the array size (8). For example, day 20,000 gives
            // index 0 and day 20,001 gives index 1, cycling through all eight missions in order.
            int idx = (int) (day % MISSIONS.length);
            c.addView(Ui.text(act, "مهمة النهاردة", 15f, Ui.PRIMARY_D, true));
            c.addView(Ui.body(act, MISSIONS[idx]));
            c.addView(Ui.section(act, "أفكار تانية"));
            // The remaining missions are listed as other ideas, skipping today's index so it is
            // not shown twice.
            for (int i = 0; i < MISSIONS.length; i++) {
                if (i == idx) continue;
                c.addView(Ui.small(act, "• " + MISSIONS[i]));
            }
            return Ui.scroll(act, c);
        }
    }

    /* =================== مش محتاجة قرار النهاردة =================== */
    public static class NotToday extends Screen {
        private final MainActivity act;
        public NotToday(MainActivity a) { act = a; }
        /**
         * Stores postponed decisions under "later" and lists them with a seven-day countdown.
         * fill() rebuilds the list from the store both at build time and after each add.
         */
        @Override public View build() {
            LinearLayout c = page(act, "مش محتاجة قرار النهاردة",
                    "أجّل القرار بشكل واعي، وحدد امتى ترجع له.");
            final EditText e = Ui.edit(act, "القرار اللي بتأجله", 2);
            c.addView(e);
            final LinearLayout list = Ui.vbox(act);
            TextView add = Ui.primary(act, "أجّله لأسبوع");
            add.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String t = e.getText().toString().trim();
                    if (t.length() == 0) return;
                    // Stores the trimmed text, clears the field, then refills the list so the new
                    // entry appears without rebuilding the whole screen.
                    act.store.addNote("later", t);
                    e.setText("");
                    fill(list);
                }
            });
            c.addView(add);
            c.addView(list);
            fill(list);
            return Ui.scroll(act, c);
        }
        /**
         * Clears the container and rebuilds it from the store on every call, so calling it
         * repeatedly never duplicates rows.
         */
        private void fill(LinearLayout l) {
            l.removeAllViews();
            org.json.JSONArray a = act.store.notes("later");
            if (a.length() == 0) { l.addView(Ui.small(act, "مفيش حاجة مؤجلة.")); return; }
            for (int i = 0; i < a.length(); i++) {
                org.json.JSONObject o = a.optJSONObject(i); if (o == null) continue;
                // Age is measured from the note's "ts" field. A missing one reads as 0, which
                // makes the age large enough to count as due.
                long age = System.currentTimeMillis() - o.optLong("ts", 0);
                // Whole days by truncation. For example, 6.9 days gives 6 and shows 1 day left (7
                // - 6), and at 7 or more the row shows the elapsed days instead.
                long days = age / 86400000L;
                LinearLayout row = Ui.card(act);
                row.addView(Ui.body(act, o.optString("t", "")));
                row.addView(Ui.small(act, days >= 7
                        ? "بقاله " + Ui.num((int) days) + " يوم — وقت ترجع له"
                        : "لسه " + Ui.num((int) (7 - days)) + " يوم"));
                l.addView(row);
            }
        }
    }

    /* =================== حاجة تعملها بدل =================== */
    public static class Instead extends Screen {
        private final MainActivity act;
        public Instead(MainActivity a) { act = a; }
        /**
         * Each pair is {habit, replacement}. Index 0 is shown bold at 16sp and index 1 in small
         * text after a prefix.
         */
        private static final String[][] PAIRS = {
            {"بفتح الموبايل كل شوية", "امشي ٣ دقايق، أو اشرب مية، أو اقف على البلكونة"},
            {"بسهر", "قفل النور بدري ٢٠ دقيقة، وسيب الموبايل بره الأوضة"},
            {"بأكل من غير ما أحس", "اشرب كوباية مية الأول، واستنى ٥ دقايق"},
            {"بعصب بسرعة", "استنى ١٠ ثواني، وخد نفس، وبعدين اتكلم"},
            {"بقعد لوحدي", "ابعت رسالة لحد واحد بس"},
            {"بأجل كل حاجة", "اعمل أول دقيقة بس من الحاجة"},
            {"بقارن نفسي", "اقفل التطبيق، واكتب ٣ حاجات قدرت تعملها"},
            {"بفكر زيادة", "اكتب الفكرة على ورقة، وسيبها ١٠ دقايق"}
        };
        @Override public View build() {
            LinearLayout c = page(act, "حاجة تعملها بدل",
                    "بدل ما تحاول تمنع العادة، استبدلها بحاجة صغيرة.");
            for (String[] p : PAIRS) {
                LinearLayout row = Ui.card(act);
                row.addView(Ui.text(act, p[0], 16f, Ui.TEXT, true));
                row.addView(Ui.small(act, "بدالها: " + p[1]));
                c.addView(row);
            }
            return Ui.scroll(act, c);
        }
    }

    /* =================== ٢٠ دقيقة من غير موبايل =================== */
    public static class NoPhone extends Screen {
        private final MainActivity act;
        /**
         * Seconds remaining, starting at 20 × 60 = 1200. Start resets it, and hiding the screen
         * leaves it at whatever value it had reached.
         */
        private int left = 20 * 60;
        /**
         * Static, so every NoPhone instance shares one Handler on the main looper. It is created
         * lazily on the first start tap.
         */
        private static Handler h;
        private TextView clock;
        public NoPhone(MainActivity a) { act = a; }
        /**
         * Runs once a second. It decrements left, redraws the clock if one exists, and at zero
         * speaks the closing line and returns without reposting, which ends the countdown.
         * Otherwise it posts itself again 1000 ms later.
         */
        private final Runnable tick = new Runnable() {
            @Override public void run() {
                left--;
                if (clock != null) {
                    // Splits seconds into minutes and seconds and prefixes a zero digit to any
                    // value under 10. For example, left = 545 gives m = 9 and s = 5, both padded.
                    int m = left / 60, s = left % 60;
                    clock.setText((m < 10 ? "٠" + Ui.num(m) : Ui.num(m)) + ":"
                            + (s < 10 ? "٠" + Ui.num(s) : Ui.num(s)));
                }
                if (left <= 0) {
                    Voice.play(act, "خلصت عشرين دقيقة. حس إيه اللي اتغير.");
                    return;
                }
                if (h != null) h.postDelayed(this, 1000);
            }
        };
        @Override public View build() {
            LinearLayout c = page(act, "٢٠ دقيقة من غير موبايل",
                    "سيب الموبايل في أوضة تانية. المؤقت شغال هنا.");
            // The clock field is reassigned on every build, so ticks always write to the most
            // recently built label.
            clock = Ui.text(act, "٢٠:٠٠", 40f, Ui.PRIMARY_D, true);
            clock.setGravity(Gravity.CENTER);
            c.addView(clock);
            TextView s = Ui.primary(act, "ابدأ");
            s.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    left = 20 * 60;
                    if (h == null) h = new android.os.Handler(android.os.Looper.getMainLooper());
                    // Removes every pending callback and message on the shared handler before
                    // posting, so repeated start taps restart the countdown instead of stacking
                    // several ticks that would each decrement left.
                    h.removeCallbacksAndMessages(null);
                    h.postDelayed(tick, 1000);
                    act.toast("سيب الموبايل وامشي. هناديك لما يخلص.");
                }
            });
            c.addView(s);
            c.addView(Ui.small(act, "لو سبت الشاشة مفتوحة، المؤقت بيكمل. لو قفلت التطبيق، المؤقت بيقف."));
            return Ui.scroll(act, c);
        }
        /**
         * Clears all pending ticks when the screen is hidden, which stops the countdown. The next
         * start begins again from 1200 seconds.
         */
        @Override public void onHide() { if (h != null) h.removeCallbacksAndMessages(null); }
    }

    /* =================== قصة حياتي في ٥ محطات =================== */
    public static class Stations extends Screen {
        private final MainActivity act;
        public Stations(MainActivity a) { act = a; }
        @Override public View build() {
            LinearLayout c = page(act, "قصة حياتي في ٥ محطات",
                    "خمس لحظات غيّرت مسارك. مش لازم تكون كبيرة.");
            // Five fixed fields. On save, the non-empty ones are joined into one bullet-per-line
            // note under "stations".
            final EditText[] es = new EditText[5];
            String[] hints = {"محطة ١", "محطة ٢", "محطة ٣", "محطة ٤", "محطة ٥"};
            for (int i = 0; i < 5; i++) { es[i] = Ui.edit(act, hints[i], 2); c.addView(es[i]); }
            TextView s = Ui.primary(act, "احفظ");
            s.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    StringBuilder b = new StringBuilder();
                    for (EditText e : es) {
                        String t = e.getText().toString().trim();
                        if (t.length() > 0) b.append("• ").append(t).append("\n");
                    }
                    // Nothing is stored when all five fields are empty.
                    if (b.length() == 0) return;
                    // trim() drops the trailing newline left by the last appended line.
                    act.store.addNote("stations", b.toString().trim());
                    act.toast("اتحفظت.");
                }
            });
            c.addView(s);
            // Shows only the most recently stored entry, read when build runs. A save made on this
            // screen appears after the next build.
            org.json.JSONArray a = act.store.notes("stations");
            if (a.length() > 0) {
                org.json.JSONObject o = a.optJSONObject(a.length() - 1);
                if (o != null) c.addView(Ui.body(act, o.optString("t", "")));
            }
            return Ui.scroll(act, c);
        }
    }

    /* =================== لو صاحبك قالك كده =================== */
    public static class Friend extends Screen {
        private final MainActivity act;
        public Friend(MainActivity a) { act = a; }
        @Override public View build() {
            LinearLayout c = page(act, "لو صاحبك قالك كده",
                    "اكتب اللي بتقوله لنفسك، وشوف هتقوله لصاحبك كده.");
            final EditText e = Ui.edit(act, "بقول لنفسي...", 3);
            c.addView(e);
            final TextView out = Ui.body(act, "");
            TextView s = Ui.primary(act, "شوف");
            s.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String t = e.getText().toString().trim();
                    if (t.length() == 0) { act.toast("اكتب الجملة الأول."); return; }
                    // The spoken line is fixed and does not include the typed sentence. Only the
                    // text shown below quotes it. Nothing is stored.
                    Voice.play(act, "لو صاحبك قال لك كده، هتقوله إنه بيعمل اللي يقدر عليه. جرّب تقول لنفسك نفس الكلام.");
                    out.setText("لو صاحبك قال لك «" + t + "»، هتقوله إيه؟\n\n"
                            + "غالبًا مش هتقوله إنه فاشل، ولا هتطلب منه يكون مثالي. "
                            + "هتقوله إنه بيعمل اللي يقدر عليه.\n\n"
                            + "جرّب تقول لنفسك نفس الكلام.");
                }
            });
            c.addView(s);
            c.addView(out);
            return Ui.scroll(act, c);
        }
    }

    /* =================== خطاب لنفسك =================== */
    public static class Letter extends Screen {
        private final MainActivity act;
        public Letter(MainActivity a) { act = a; }
        @Override public View build() {
            LinearLayout c = page(act, "خطاب لنفسك بعد سنة",
                    "اكتبه، وهيتقفل، وهيتفتح بعد سنة من النهاردة.");
            // Only the last "letter" note matters. Once any letter exists, the screen shows its
            // lock state and never offers the editor again.
            org.json.JSONArray a = act.store.notes("letter");
            long openAt = 0;
            String lastText = "";
            if (a.length() > 0) {
                org.json.JSONObject o = a.optJSONObject(a.length() - 1);
                if (o != null) {
                    // Unlock time is the note's "ts" plus 365 days (31,536,000,000 ms). A missing
                    // "ts" still yields a positive openAt in 1971, so such a letter counts as
                    // open.
                    openAt = o.optLong("ts", 0) + 365L * 24 * 60 * 60 * 1000;
                    lastText = o.optString("t", "");
                }
            }
            boolean opened = openAt > 0 && System.currentTimeMillis() >= openAt;
            // Early return: with a stored letter present, build shows the status line (and the
            // text once opened) and skips the editor.
            if (openAt > 0) {
                // Days left are truncated and clamped at zero. For example, 36.5 days remaining
                // shows 36. The divisor 86,400,000 fits in an int.
                long left = Math.max(0, (openAt - System.currentTimeMillis())
                        / (24 * 60 * 60 * 1000));
                c.addView(Ui.text(act, opened ? "الخطاب مفتوح." :
                        "الخطاب مقفول. باقي " + Ui.num((int) left) + " يوم.",
                        17f, Ui.PRIMARY_D, true));
                if (opened) c.addView(Ui.body(act, lastText));
                return Ui.scroll(act, c);
            }
            final EditText e = Ui.edit(act, "اكتب لنفسك...", 8);
            c.addView(e);
            TextView s = Ui.primary(act, "اقفل الخطاب");
            s.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String t = e.getText().toString().trim();
                    // Letters shorter than ten characters after trimming are rejected with a
                    // toast.
                    if (t.length() < 10) { act.toast("اكتب شوية كلام الأول."); return; }
                    act.store.addNote("letter", t);
                    act.toast("اتقفل. هيتفتح بعد سنة.");
                    // act.refresh() is called right after storing. Whenever build runs with a
                    // letter present, it takes the locked branch above.
                    act.refresh();
                }
            });
            c.addView(s);
            return Ui.scroll(act, c);
        }
    }

    /* =================== في إيدك ومش في إيدك =================== */
    public static class Control extends Screen {
        private final MainActivity act;
        public Control(MainActivity a) { act = a; }
        @Override public View build() {
            LinearLayout c = page(act, "في إيدك ومش في إيدك",
                    "قسم اللي مضايقك لنصين. النص اللي في إيدك هو اللي هتشتغل عليه.");
            // One text field feeds two buttons. Each button stores the text under "mine" or
            // "notmine" through add() and then rebuilds the list.
            final EditText e = Ui.edit(act, "حاجة مضايقاك", 1);
            c.addView(e);
            final LinearLayout l = Ui.vbox(act);
            LinearLayout row = Ui.hbox(act);
            TextView a = Ui.primary(act, "في إيدي");
            TextView b2 = Ui.soft(act, "مش في إيدي");
            a.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { add(e, l, true); }
            });
            b2.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { add(e, l, false); }
            });
            row.addView(a, Ui.weight(1f));
            row.addView(b2, Ui.weight(1f));
            c.addView(row);
            c.addView(l);
            fill(l);
            return Ui.scroll(act, c);
        }
        /**
         * Empty input is ignored. Otherwise it stores the text under the key chosen by the flag,
         * clears the field and refills the list.
         */
        private void add(EditText e, LinearLayout l, boolean mine) {
            String t = e.getText().toString().trim();
            if (t.length() == 0) return;
            // Notes under "mine" are also counted by Words, while "notmine" notes are not.
            act.store.addNote(mine ? "mine" : "notmine", t);
            e.setText("");
            fill(l);
        }
        /**
         * Rebuilds both sections from the store on each call. In-control items use body text and
         * out-of-control items small text, and each section shows a placeholder when its key has
         * no notes.
         */
        private void fill(LinearLayout l) {
            l.removeAllViews();
            l.addView(Ui.section(act, "في إيدك"));
            org.json.JSONArray a = act.store.notes("mine");
            if (a.length() == 0) l.addView(Ui.small(act, "لسه مفيش."));
            for (int i = 0; i < a.length(); i++) {
                org.json.JSONObject o = a.optJSONObject(i); if (o == null) continue;
                l.addView(Ui.body(act, "• " + o.optString("t", "")));
            }
            l.addView(Ui.section(act, "مش في إيدك"));
            org.json.JSONArray b2 = act.store.notes("notmine");
            if (b2.length() == 0) l.addView(Ui.small(act, "لسه مفيش."));
            for (int i = 0; i < b2.length(); i++) {
                org.json.JSONObject o = b2.optJSONObject(i); if (o == null) continue;
                l.addView(Ui.small(act, "• " + o.optString("t", "")));
            }
        }
    }

    /* =================== سلم الأهم =================== */
    public static class Ladder extends Screen {
        private final MainActivity act;
        public Ladder(MainActivity a) { act = a; }
        @Override public View build() {
            LinearLayout c = page(act, "سلم الأهم",
                    "اكتب اللي مضايقك وادّي كل واحد رقم من ١ لـ١٠٠. الأهم ٣ بس اللي تبدأ بيهم.");
            final EditText name = Ui.edit(act, "حاجة مضايقاك", 1);
            final EditText score = Ui.edit(act, "من ١٠٠", 1);
            c.addView(name);
            c.addView(score);
            final LinearLayout list = Ui.vbox(act);
            TextView add = Ui.primary(act, "ضيف");
            add.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String n = name.getText().toString().trim();
                    int s = 0;
                    // Any parse failure, including an empty field, shows the range toast and stops
                    // before anything is stored.
                    try { s = Integer.parseInt(score.getText().toString().trim()); }
                    catch (Exception ex) { act.toast("اكتب رقم من ١ لـ١٠٠."); return; }
                    // Scores outside 1–100 are rejected with the same toast.
                    if (s < 1 || s > 100) { act.toast("اكتب رقم من ١ لـ١٠٠."); return; }
                    // The name is checked after the score, so a blank name with a valid score
                    // returns silently and keeps both fields filled.
                    if (n.length() == 0) return;
                    // Stored as "score|name". fill() depends on this format to split it again.
                    act.store.addNote("ladder", s + "|" + n);
                    name.setText(""); score.setText("");
                    fill(list);
                }
            });
            c.addView(add);
            c.addView(list);
            fill(list);
            return Ui.scroll(act, c);
        }
        /**
         * Rebuilds the list from "ladder" notes: it parses each note into {score, name}, sorts by
         * score from highest to lowest, then shows the first three bold and the rest small under a
         * second section.
         */
        private void fill(LinearLayout l) {
            l.removeAllViews();
            org.json.JSONArray a = act.store.notes("ladder");
            java.util.List<String[]> rows = new java.util.ArrayList<String[]>();
            for (int i = 0; i < a.length(); i++) {
                org.json.JSONObject o = a.optJSONObject(i); if (o == null) continue;
                String[] p = o.optString("t", "").split("\\|");
                // Only notes that split into exactly two parts are kept, so a name containing '|'
                // drops its row from the list.
                if (p.length == 2) rows.add(p);
            }
            java.util.Collections.sort(rows, new java.util.Comparator<String[]>() {
                @Override public int compare(String[] x, String[] y) {
                    // Descending by parsed score. Subtraction is exact because every stored score
                    // passed the 1–100 check.
                    return Integer.parseInt(y[0]) - Integer.parseInt(x[0]);
                }
            });
            l.addView(Ui.section(act, "الأهم ٣"));
            for (int i = 0; i < rows.size() && i < 3; i++) {
                l.addView(Ui.text(act, rows.get(i)[1] + " — "
                        + Ui.num(Integer.parseInt(rows.get(i)[0])), 16f, Ui.PRIMARY_D, true));
            }
            // The second section appears only when there are more than three rows.
            if (rows.size() > 3) {
                l.addView(Ui.section(act, "الباقي"));
                for (int i = 3; i < rows.size(); i++)
                    l.addView(Ui.small(act, rows.get(i)[1] + " — "
                            + Ui.num(Integer.parseInt(rows.get(i)[0]))));
            }
        }
    }

    /* =================== افترض الأسوأ =================== */
    public static class Worst extends Screen {
        private final MainActivity act;
        public Worst(MainActivity a) { act = a; }
        @Override public View build() {
            LinearLayout c = page(act, "افترض الأسوأ",
                    "اكتب أسوأ حاجة ممكن تحصل، وبعدين شوف إيه اللي هتعمله فعلاً.");
            final EditText e = Ui.edit(act, "أسوأ سيناريو...", 3);
            final EditText prob = Ui.edit(act, "احتماله قد إيه؟ (من ١٠٠)", 1);
            final EditText fb = Ui.edit(act, "لو حصل، هعمل إيه؟", 3);
            c.addView(e);
            c.addView(prob);
            c.addView(fb);
            final TextView out = Ui.body(act, "");
            TextView s = Ui.primary(act, "شوف");
            s.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String t = e.getText().toString().trim();
                    if (t.length() == 0) { act.toast("اكتب السيناريو الأول."); return; }
                    // The probability defaults to 50 when the field is empty or not a number. No
                    // range check is applied, so a value like -5 falls into the low branch.
                    int p = 50;
                    try { p = Integer.parseInt(prob.getText().toString().trim()); } catch (Exception ex) {}
                    // Only the scenario text is stored under "worst". The probability and the plan
                    // are used for the message but never saved.
                    act.store.addNote("worst", e.getText().toString().trim());
                    String res;
                    // Three bands: up to 30 is unlikely, 31 through 70 is possible, and above 70
                    // is likely. For example, 45 selects the middle message.
                    if (p <= 30) res = "احتماله " + Ui.num(p) + " من ١٠٠. يعني الأغلب إنه مش هيحصل، وخوفك منه أكبر من الحدث نفسه.";
                    else if (p <= 70) res = "احتماله " + Ui.num(p) + " من ١٠٠. يعني ممكن يحصل، والاستعداد أفضل من القلق.";
                    else res = "احتماله " + Ui.num(p) + " من ١٠٠. يعني محتمل، وده وقت الخطة مش وقت الخوف.";
                    // A sentence is appended depending on whether the plan field is blank, so
                    // every result ends with either a push to plan or an acknowledgement of the
                    // plan.
                    if (fb.getText().toString().trim().length() == 0)
                        res += " وانت لسه مقلتش هتعمل إيه — ده أهم جزء.";
                    else res += " وعندك خطة، وده اللي بيقلل الخوف فعلاً.";
                    out.setText(res);
                }
            });
            c.addView(s);
            c.addView(out);
            return Ui.scroll(act, c);
        }
    }
}
