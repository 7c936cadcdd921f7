/*
 * Builds small tool pages for MainActivity, each a Screen whose build() assembles a scrolling
 * column from Ui helpers; most taps write to act.store and then call act.refresh(), so the page is
 * rebuilt from what is stored. The pages share three helpers: page gives a back bar and title,
 * keptText shows and saves one stored line of text, and recorder runs a single-clip recorder over
 * Clips. Alarm keeps a daily nature-sound alarm in the natAlarm Store keys. Its schedule arms one
 * AlarmManager alarm; AlarmRcv rings it, stops the sound from the notification, and arms it again
 * for the next day or after a boot.
 */
package com.bridatix.tamaneena;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * أدوات صغيرة: قيمك، أسئلة للزوجين، كتب صوتية، جملة لنفسك، منبه بصوت طبيعة، حكاية لولادك.
 */
public final class MiniTools3 {

    /**
     * Every tool page starts with a back bar, labelled for the tools list, that calls act.goBack,
     * followed by the title.
     */
    private static LinearLayout page(final MainActivity act, String title, String sub) {
        LinearLayout col = Ui.vbox(act);
        col.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
            @Override public void onClick(View v) { act.goBack(); }
        }));
        col.addView(Ui.title(act, title));
        // A null or empty subtitle adds no line.
        if (sub != null && sub.length() > 0) col.addView(Ui.small(act, sub));
        return col;
    }

    /** The text kept under key, shown through fmt once set, then a field and a button to change it. */
    private static void keptText(final MainActivity act, LinearLayout col, final String key, String fmt,
                                 float sp, final EditText t, String saveLabel) {
        // Nothing stored reads as "", and then no line is shown above the field.
        String cur = act.store.get(key, "");
        // fmt takes the stored text once; for example, "«%s»" with stored calm shows «calm».
        if (cur.length() > 0) col.addView(Ui.text(act, String.format(fmt, cur), sp, Ui.PRIMARY_D, true));
        col.addView(t);
        TextView save = Ui.soft(act, saveLabel);
        save.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String s = t.getText().toString().trim();
                // Blank input keeps the stored text.
                if (s.length() == 0) return;
                act.store.set(key, s);
                // refresh rebuilds the page, so the line above the field shows the new text.
                act.refresh();
            }
        });
        col.addView(save);
    }

    /**
     * One recording per folder: record, stop, play. A new recording replaces the old one, and the
     * page is rebuilt after a stop so the play button shows the fresh clip.
     */
    private static LinearLayout recorder(final MainActivity act, final String folder, String playLabel) {
        LinearLayout card = Ui.card(act);
        // Both labels read Clips.recording() when the card is built, so a page rebuilt during a
        // recording still offers the stop button.
        final TextView state = Ui.small(act, Clips.recording() ? "بسجل..." : "");
        final TextView rec = Ui.primary(act, Clips.recording() ? "وقّف التسجيل" : "سجّل بصوتك");
        rec.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The same button stops a running recording or starts a new one.
                if (Clips.recording()) {
                    File f = Clips.stop();
                    // Older clips go, so only the newest one stays in the folder.
                    if (f != null) for (File o : Clips.list(act, folder))
                        if (!o.getName().equals(f.getName())) Clips.delete(o);
                    // When stop returns null, no old clip is deleted, and the toast says the
                    // recording could not be saved.
                    act.toast(f == null ? "التسجيل مقدرش يتحفظ." : "اتحفظ.");
                    act.refresh();
                    return;
                }
                // Recording starts only inside the Runnable handed to requestAudioPermission; the
                // click itself does not start it.
                act.requestAudioPermission(new Runnable() {
                    @Override public void run() {
                        // A null from Clips.start leaves the button label as it was and shows the
                        // reason in the state line.
                        if (Clips.start(act, folder) == null) {
                            state.setText("مقدرتش أسجل. اتأكد إن المايك مسموح في إعدادات الموبايل.");
                            return;
                        }
                        // The labels change in place rather than through refresh, so the page is
                        // not rebuilt while recording.
                        rec.setText("وقّف التسجيل");
                        state.setText("بسجل...");
                    }
                });
            }
        });
        card.addView(rec);
        card.addView(state);
        // The play button plays the last file Clips.list returns; with no file, the card says
        // there is no recording yet.
        File[] fl = Clips.list(act, folder);
        if (fl.length == 0) {
            card.addView(Ui.small(act, "لسه مفيش تسجيل."));
        } else {
            final File last = fl[fl.length - 1];
            TextView play = Ui.soft(act, playLabel);
            play.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { Clips.play(last, null); }
            });
            card.addView(play);
        }
        return card;
    }

    // =============================================================
    // إيه اللي بيحرّكك — خريطة قيمك
    // =============================================================
    public static class Values extends Screen {
        /**
         * Twelve values, laid out as four rows of three chips; the stored list holds these strings
         * themselves.
         */
        private static final String[] ALL = {
                "العيلة", "ربنا", "الصحة", "الأمانة", "الحرية", "الأمان",
                "الشغل", "الصحاب", "العلم", "الرحمة", "الراحة", "الاحترام"
        };
        /** Up to five values, kept in rank order. */
        private static final int MAX = 5;
        private final MainActivity act;
        public Values(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout col = page(act, "إيه اللي بيحرّكك",
                    "اختار لحد ٥ حاجات هي الأهم عندك، بالترتيب. الأولى هي الأهم.");
            // mine is read fresh from Store on every build; clicks change it, save it and refresh,
            // so the page shows the stored ranking.
            final List<String> mine = load(act.store);

            LinearLayout pick = Ui.card(act);
            LinearLayout row = null;
            for (int i = 0; i < ALL.length; i++) {
                // Three chips a row.
                if (i % 3 == 0) { row = Ui.hbox(act); pick.addView(row); }
                final String v = ALL[i];
                // on is fixed at build time; because every saving click refreshes the page, it
                // matches the stored list when tapped.
                final boolean on = mine.contains(v);
                TextView c = Ui.chip(act, v, on ? Ui.PRIMARY : Ui.SOFT,
                        on ? 0xFF0B2623 : Ui.PRIMARY_D, on);
                c.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View x) {
                        // A picked value is taken off; a new one joins at the end of the ranking.
                        if (on) mine.remove(v);
                        else if (mine.size() >= MAX) { act.toast("كفاية ٥. شيل واحدة الأول."); return; }
                        else mine.add(v);
                        // Saving happens only when the list changed; a refused sixth pick returns
                        // before this.
                        save(act.store, mine);
                        act.refresh();
                    }
                });
                // row is set on the first pass because i starts at 0, so it is never null here.
                row.addView(c, Ui.weight(1));
            }
            col.addView(pick);

            col.addView(Ui.section(act, "خريطتك"));
            if (mine.isEmpty()) col.addView(Ui.small(act, "لسه مختارتش حاجة."));
            // Ranks are shown from 1 in list order, so the first stored value is the most
            // important.
            for (int i = 0; i < mine.size(); i++) {
                LinearLayout c = Ui.card(act);
                LinearLayout r = Ui.hbox(act);
                r.setGravity(Gravity.CENTER_VERTICAL);
                r.addView(Ui.text(act, Ui.num(i + 1) + ". " + mine.get(i), 17, Ui.TEXT, true), Ui.weight(3));
                // The first value has nothing above it, so it gets no up button.
                if (i > 0) {
                    final int k = i;
                    TextView up = Ui.soft(act, "لفوق");
                    up.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View x) {
                            // Moving up swaps with the entry above. In [A, B, C] with k = 2, C is
                            // removed, leaving [A, B], and inserted at 1, giving [A, C, B].
                            mine.add(k - 1, mine.remove(k));
                            save(act.store, mine);
                            act.refresh();
                        }
                    });
                    r.addView(up, Ui.weight(1));
                }
                c.addView(r);
                col.addView(c);
            }
            col.addView(Ui.small(act,
                    "لما تحتار في قرار، بص على الخريطة دي: أنهي اختيار أقرب للي فوق؟"));
            return Ui.scroll(act, col);
        }

        private static List<String> load(Store s) {
            List<String> r = new ArrayList<String>();
            // Splitting "" gives one empty piece, which the length check drops, so nothing stored
            // yields an empty list; "A|B" yields [A, B].
            for (String v : s.get("values", "").split("\\|")) if (v.length() > 0) r.add(v);
            return r;
        }

        private static void save(Store s, List<String> l) {
            StringBuilder sb = new StringBuilder();
            // Values are joined with '|'; none of ALL contains '|', so load gets the same list
            // back.
            for (String v : l) { if (sb.length() > 0) sb.append('|'); sb.append(v); }
            s.set("values", sb.toString());
        }
    }

    // =============================================================
    // ٥ أسئلة للزوجين — كلام هادي
    // =============================================================
    public static class Couples extends Screen {
        /**
         * Answers are stored by question index as couples_0 to couples_4, so reordering Q would
         * pair old answers with other questions.
         */
        private static final String[] Q = {
                "إيه أكتر حاجة بتخليك تحس إنك متقدّر في البيت؟",
                "إيه حاجة صغيرة حصلت بينكم الأسبوع ده وفرّحتك؟",
                "إمتى آخر مرة حسيت إنك مش مسموع؟ ومن غير لوم، كان نفسك في إيه؟",
                "إيه حاجة واحدة نفسكم تعملوها سوا الشهر ده؟",
                "لما تختلفوا، إيه الجملة اللي بتهديك؟"
        };
        private final MainActivity act;
        public Couples(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout col = page(act, "٥ أسئلة للزوجين",
                    "اقعدوا في وقت هادي. واحد يسأل والتاني يجاوب، وبعدين تبدلوا.");
            LinearLayout rules = Ui.card(act);
            rules.addView(Ui.body(act, "• اللي بيسمع ميقاطعش ولا يدافع عن نفسه."));
            rules.addView(Ui.body(act, "• ابدأ بـ«أنا حسيت…» مش «إنت عملت…»."));
            rules.addView(Ui.body(act, "• لو الصوت علي، وقفوا ١٠ دقايق وارجعوا."));
            col.addView(rules);

            // ed[i] lines up with Q[i], so the save click writes each field to its own key.
            final EditText[] ed = new EditText[Q.length];
            for (int i = 0; i < Q.length; i++) {
                LinearLayout c = Ui.card(act);
                c.addView(Ui.text(act, Ui.num(i + 1) + ". " + Q[i], 16, Ui.TEXT, true));
                ed[i] = Ui.edit(act, "اكتبوا اللي اتقال", 2);
                // Fields open with the last saved answer, or empty when there is none.
                ed[i].setText(act.store.get("couples_" + i, ""));
                c.addView(ed[i]);
                col.addView(c);
            }
            TextView save = Ui.primary(act, "احفظ");
            save.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Every field is written on save, blank ones too, so clearing a field clears
                    // its stored answer.
                    for (int i = 0; i < Q.length; i++)
                        act.store.set("couples_" + i, ed[i].getText().toString().trim());
                    act.toast("اتحفظ. ارجعوله بعد أسبوع وشوفوا إيه اتغير.");
                }
            });
            col.addView(save);
            col.addView(Ui.small(act,
                    "الكلام ده بيتحفظ على الموبايل بس. لو الخلاف بيكبر، حد مختص يقدر يساعدكم."));
            return Ui.scroll(act, col);
        }
    }

    // =============================================================
    // كتب صوتية قصيرة — نصوص بتتقرا
    // =============================================================
    public static class Books extends Screen {
        private final MainActivity act;
        public Books(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout col = page(act, "كتب صوتية قصيرة",
                    "نصوص قصيرة، كل واحد أقل من دقيقة ونص. اقراه أو اسمعه.");
            // One card per entry in Articles.ALL, in that order.
            for (final Articles.Art a : Articles.ALL) {
                LinearLayout c = Ui.card(act);
                c.addView(Ui.text(act, a.title, 16.5f, Ui.TEXT, true));
                c.addView(Ui.small(act, a.cat));
                LinearLayout row = Ui.hbox(act);
                TextView read = Ui.soft(act, "اقرا");
                read.setOnClickListener(new View.OnClickListener() {
                    // Read opens the text page for this article.
                    @Override public void onClick(View v) { act.open(new Articles.Read(act, a)); }
                });
                row.addView(read, Ui.weight(1));
                // The listen button shows only when the recording exists.
                if (Voice.exists(act, a.id)) {
                    TextView hear = Ui.soft(act, "اسمع");
                    hear.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) { Voice.playRaw(act, a.id); }
                    });
                    row.addView(hear, Ui.weight(1));
                }
                c.addView(row);
                col.addView(c);
            }
            return Ui.scroll(act, col);
        }

        /**
         * Leaving the page stops any Voice playback.
         */
        @Override public void onHide() { Voice.stop(); }
    }

    // =============================================================
    // جملة لنفسك — بصوتك
    // =============================================================
    public static class VoiceLine extends Screen {
        /**
         * Clips folder for this page, separate from the kids page's folder, so each page keeps its
         * own single clip.
         */
        private static final String FOLDER = "line";
        private final MainActivity act;
        public VoiceLine(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout col = page(act, "جملة لنفسك",
                    "اكتب جملة واحدة محتاج تسمعها، وسجّلها بصوتك. اسمعها لما اليوم يبقى تقيل.");
            // The sentence is kept under lineText and shown in quotation marks at 18sp.
            keptText(act, col, "lineText", "«%s»", 18,
                    Ui.edit(act, "مثال: أنا عديت قبل كده، وهعدي المرة دي كمان.", 2), "احفظ الجملة");
            col.addView(recorder(act, FOLDER, "اسمع جملتك"));
            col.addView(Ui.small(act,
                    "الصوت بيتخزن جوه التطبيق على موبايلك بس، ومش بيتبعت لأي مكان."));
            return Ui.scroll(act, col);
        }

        /** Leaving the page stops any recording and playback. */
        @Override public void onHide() { if (Clips.recording()) Clips.stop(); Clips.stopPlay(); }
    }

    // =============================================================
    // قصة بصوتك لولادك — سجلها مرة
    // =============================================================
    public static class Kids extends Screen {
        private static final String FOLDER = "kids";
        private final MainActivity act;
        public Kids(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout col = page(act, "قصة بصوتك لولادك",
                    "احكي حكاية بصوتك مرة واحدة، وولادك يسمعوها قبل النوم حتى لو انت مش موجود.");
            // The story name is kept under kidsTitle; recordings go to the kids folder.
            keptText(act, col, "kidsTitle", "الحكاية: %s", 17, Ui.edit(act, "اسم الحكاية", 1), "احفظ الاسم");
            col.addView(recorder(act, FOLDER, "شغّل الحكاية"));
            col.addView(Ui.small(act,
                    "اتكلم على مهلك، بصوت واطي زي ما بتحكي جنب السرير. تسجيل جديد بيبدّل القديم."));
            return Ui.scroll(act, col);
        }

        @Override public void onHide() { if (Clips.recording()) Clips.stop(); Clips.stopPlay(); }
    }

    // =============================================================
    // منبه بصوت طبيعة — منبه هادي
    // =============================================================
    public static class Alarm extends Screen {
        /** Nature tracks from Music; their names come from Music.nameOf. */
        static final String[] SOUNDS = {"s01", "s02", "s03", "s04"};
        /**
         * ACTION is the ring broadcast and STOP the stop broadcast, both sent to AlarmRcv; ID is
         * the ring notification's id.
         */
        public static final String ACTION = "com.bridatix.tamaneena.NATURE_ALARM";
        public static final String STOP = "com.bridatix.tamaneena.NATURE_ALARM_STOP";
        public static final String CHANNEL = "tamaneena_nature_alarm";
        public static final int ID = 4520;

        private final MainActivity act;
        public Alarm(MainActivity a) { act = a; }

        /**
         * Defaults when nothing is stored: off, 07:00, sound s02.
         */
        static boolean on(Store s) { return s.getInt("natAlarmOn", 0) == 1; }
        static int hour(Store s) { return s.getInt("natAlarmHour", 7); }
        static int minute(Store s) { return s.getInt("natAlarmMin", 0); }
        static String sound(Store s) { return s.get("natAlarmSound", "s02"); }

        @Override public View build() {
            final Store s = act.store;
            LinearLayout col = page(act, "منبه بصوت طبيعة",
                    "بدل الجرس العالي، صوت طبيعة بيعلى بالراحة. بيرن كل يوم في نفس الميعاد.");

            LinearLayout time = Ui.card(act);
            time.addView(Ui.section(act, "الميعاد"));
            TextView clock = Ui.text(act, timeText(s), 30, Ui.PRIMARY_D, true);
            clock.setGravity(Gravity.CENTER);
            time.addView(clock);
            // Hours move by 1 through 0 to 23, and minutes by 5 through 0 to 59.
            time.addView(stepRow("الساعة", "natAlarmHour", 1, 24));
            time.addView(stepRow("الدقايق", "natAlarmMin", 5, 60));
            col.addView(time);

            LinearLayout snd = Ui.card(act);
            snd.addView(Ui.section(act, "الصوت"));
            LinearLayout row = Ui.hbox(act);
            for (final String k : SOUNDS) {
                // sound(s) is read for each chip, so exactly one chip shows as selected when the
                // stored sound is in SOUNDS.
                final boolean sel = k.equals(sound(s));
                TextView c = Ui.chip(act, Music.nameOf(k), sel ? Ui.PRIMARY : Ui.SOFT,
                        sel ? 0xFF0B2623 : Ui.PRIMARY_D, sel);
                c.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The pick is stored at once; an armed alarm reads it from Store when it
                        // rings.
                        s.set("natAlarmSound", k);
                        // A short taste of the sound that was just picked.
                        Music.playFade(act, k);
                        act.refresh();
                    }
                });
                row.addView(c, Ui.weight(1));
            }
            snd.addView(row);
            TextView quiet = Ui.soft(act, "وقّف الصوت");
            quiet.setOnClickListener(new View.OnClickListener() {
                // Stops the preview started by a chip.
                @Override public void onClick(View v) { Music.stop(); }
            });
            snd.addView(quiet);
            col.addView(snd);

            // isOn is read once at build; the button flips it, and the refresh rebuilds the page
            // with the new state.
            final boolean isOn = on(s);
            col.addView(Ui.body(act, isOn
                    ? "المنبه شغّال: " + timeText(s) + " · " + Music.nameOf(sound(s))
                    : "المنبه مقفول."));
            TextView go = Ui.button(act, isOn ? "وقّف المنبه" : "شغّل المنبه",
                    isOn ? Ui.SOFT : Ui.PRIMARY, isOn ? Ui.PRIMARY_D : 0xFF0B2623);
            go.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The flag is written before schedule is called, since schedule returns
                    // without arming while the flag is 0.
                    s.setInt("natAlarmOn", isOn ? 0 : 1);
                    if (isOn) cancel(act);
                    else { schedule(act); act.askNotifications(); }
                    act.refresh();
                }
            });
            col.addView(go);
            col.addView(Ui.small(act,
                    "لما يرن، دوس على الإشعار أو اسحبه يوقف الصوت. ولو سبته، بيهدى لوحده بعد دقيقتين."));
            return Ui.scroll(act, col);
        }

        /** A − / + row that moves a stored value by step, wrapping inside 0..mod-1. */
        private View stepRow(String label, final String key, final int step, final int mod) {
            LinearLayout r = Ui.hbox(act);
            r.setGravity(Gravity.CENTER_VERTICAL);
            TextView down = Ui.soft(act, "−"), up = Ui.soft(act, "+");
            TextView l = Ui.text(act, label, 15, Ui.TEXT, false);
            l.setGravity(Gravity.CENTER);
            r.addView(down, Ui.weight(1));
            r.addView(l, Ui.weight(2));
            r.addView(up, Ui.weight(1));
            down.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { shift(key, -step, mod); }
            });
            up.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { shift(key, step, mod); }
            });
            return r;
        }

        private void shift(String key, int by, int mod) {
            // Any key other than natAlarmHour reads the minute, so stepRow works only with these
            // two keys.
            int cur = "natAlarmHour".equals(key) ? hour(act.store) : minute(act.store);
            // The + mod keeps the sum non-negative, so 0 - 1 wraps to 23 and 55 + 5 wraps to 0.
            act.store.setInt(key, (cur + by + mod) % mod);
            // A running alarm follows the new time.
            if (on(act.store)) schedule(act);
            act.refresh();
        }

        private static String timeText(Store s) {
            int m = minute(s);
            // The hour has no leading zero, and the minute gets one below 10; for example, 7 and 5
            // give ٧:٠٥.
            return Ui.num(hour(s)) + ":" + (m < 10 ? "٠" : "") + Ui.num(m);
        }

        /** Arms the next ring, today or tomorrow, or nothing when the alarm is off. */
        public static void schedule(Context ctx) {
            try {
                Store s = new Store(ctx);
                AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                if (am == null) return;
                PendingIntent pi = pending(ctx);
                // The old alarm is cancelled first, so switching off or setting a new time leaves
                // no earlier alarm armed; with a single request code, at most one is pending.
                am.cancel(pi);
                if (!on(s)) return;
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hour(s));
                c.set(Calendar.MINUTE, minute(s));
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                // A time already passed, or exactly now, rings tomorrow.
                if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_YEAR, 1);
                long due = c.getTimeInMillis();
                // From API 31 exact alarms depend on permission; without it the system may ring a
                // little late.
                boolean exact = Build.VERSION.SDK_INT >= 31 ? am.canScheduleExactAlarms() : true;
                // A failing exact call falls back to set.
                try {
                    if (exact) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, due, pi);
                    else am.set(AlarmManager.RTC_WAKEUP, due, pi);
                } catch (Exception e) { am.set(AlarmManager.RTC_WAKEUP, due, pi); }
            } catch (Exception ignored) {}
        }

        public static void cancel(Context ctx) {
            try {
                AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                if (am != null) am.cancel(pending(ctx));
            } catch (Exception ignored) {}
        }

        /**
         * The ring alarm uses request code 150; the stop intent in ring uses 151.
         */
        private static PendingIntent pending(Context ctx) {
            Intent i = new Intent(ctx, AlarmRcv.class);
            i.setAction(ACTION);
            return PendingIntent.getBroadcast(ctx, 150, i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        /** Plays the chosen sound with a fade-in and posts a quiet notification that stops it. */
        static void ring(Context ctx) {
            Store s = new Store(ctx);
            // The sound starts before the notification is built, so it plays even if posting the
            // notification fails.
            Music.playFade(ctx, sound(s));
            // The sound fades out by itself after two minutes if nobody stops it.
            Music.stopAfter(2);
            try {
                NotificationManager nm =
                        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm == null) return;
                // The sound comes from Music, so the channel itself stays silent.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel ch = new NotificationChannel(
                            CHANNEL, "منبه بصوت طبيعة", NotificationManager.IMPORTANCE_LOW);
                    ch.setDescription("المنبه الهادي اللي انت اخترت ميعاده");
                    nm.createNotificationChannel(ch);
                }
                // The same stop intent serves as both the tap action and the delete action, so
                // tapping or swiping the notification sends STOP.
                Intent stop = new Intent(ctx, AlarmRcv.class);
                stop.setAction(STOP);
                PendingIntent off = PendingIntent.getBroadcast(ctx, 151, stop,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Notification.Builder b = Build.VERSION.SDK_INT >= 26
                        ? new Notification.Builder(ctx, CHANNEL)
                        : new Notification.Builder(ctx);
                b.setContentTitle("صباح الخير")
                        .setContentText(Music.nameOf(sound(s)) + " · دوس هنا يوقف الصوت")
                        .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                        .setAutoCancel(true)
                        .setContentIntent(off)
                        .setDeleteIntent(off);
                // Posting under the fixed ID replaces the previous day's notification if it is
                // still there.
                nm.notify(ID, b.build());
            } catch (Exception ignored) {}
        }
    }

    /** Rings the nature alarm, stops it from the notification, and re-arms it after a reboot. */
    public static class AlarmRcv extends BroadcastReceiver {
        @Override public void onReceive(Context ctx, Intent i) {
            // A null intent gives a null action, which matches neither check and rings.
            String a = i == null ? null : i.getAction();
            if (Intent.ACTION_BOOT_COMPLETED.equals(a)) { Alarm.schedule(ctx); return; }
            // STOP only silences the sound; the alarm stays armed for the next day.
            if (Alarm.STOP.equals(a)) { Music.stop(); return; }
            Alarm.ring(ctx);
            // Today's time has passed by now, so this lands on tomorrow.
            Alarm.schedule(ctx);
        }
    }
}
