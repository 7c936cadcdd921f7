package com.bridatix.tamaneena;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * أدوات إضافية: «فسّر لي إحساسي»، «خطة الأسبوع»، «وضع الضيف»،
 * «قبل ما أفتح السوشيال»، و«صوتي أنا».
 */
public final class Extra {

    /** فسّر لي إحساسي — ٥ أسئلة → اسم الإحساس + تمرين مناسب. */
    public static class FeelWhy extends Screen {

        private final MainActivity act;
        private int index = 0;
        private final int[] score = new int[6]; // درجة لكل إحساس من الستة

        public FeelWhy(MainActivity act) { this.act = act; }

        private static final String[] Q = {
                "لما تقعد لوحدك، إيه أول حاجة بتيجي في دماغك؟",
                "لو حد سألك «مالك؟»، إيه أقرب إجابة؟",
                "إيه أكتر حاجة بتوجعك في اللي حصل؟",
                "لو الحكاية دي حصلت لصاحبك، هتقول له إيه؟",
                "إيه اللي انت محتاجه دلوقتي أكتر من أي حاجة؟"
        };
        private static final String[][] OPTIONS = {
                {"حد وحشني أو سابني", "حاجة اتعملت فيّ ومحدش شافها", "محدش بيسأل عني", "مش قادر أعمل حاجة صح"},
                {"مخنوق ومش عارف من إيه", "متضايق من حد", "تعبان ومش نايم", "حاسس إني لوحدي في الحكاية"},
                {"إني كنت لوحدي", "إني اتظلمت", "إني قصرت في حق حد", "إني اتكلمت ومحدش سمعني"},
                {"إنه معذور، الدنيا تقيلة", "إن حقه يزعل", "إنه محتاج يرتاح بس", "إنه لازم يتكلم مع حد"},
                {"حد يكون معايا", "أفهم إيه اللي حصل", "أرتاح شوية", "أقول اللي جوايا"}
        };
        // لكل سؤال: رقم الإحساس اللي كل اختيار بيزود درجته
        private static final int[][] OPTION_FEELING = {
                {0, 1, 2, 3}, {3, 1, 4, 2}, {2, 1, 3, 0}, {0, 1, 4, 2}, {2, 0, 4, 5}
        };
        // الإحساسات: 0 خوف من الفقد، 1 ظلم، 2 وحدة، 3 ذنب، 4 مش مسموع، 5 إرهاق
        private static final String[][] FEELINGS = {
                {"خوف من الفقد", "اللي تحت الزعل هنا خوف إن حد أو حاجة تهمك تروح. الخوف ده طبيعي، ومش معناه إنك ضعيف.", "مسارات: فقد عزيز"},
                {"إحساس بالظلم", "اللي تحت الزعل هنا إحساس إن حقك اتضاع ومحدش شافه. حقك تزعل، ومش مطلوب منك تسكت.", "قبل ما أرد"},
                {"وحدة", "اللي تحت الزعل هنا وحدة: إنك وسط الناس ومحدش وياك. أول خطوة إنك تقول لحد صغير إنك مش كويس.", "متابعة الناس"},
                {"إحساس بالذنب", "اللي تحت الزعل هنا إحساس إنك قصرت. مش كل حاجة كانت في إيدك، واللي في إيدك تقدر تصلحه.", "إيه اللي في إيدك"},
                {"مش مسموع", "اللي تحت الزعل هنا إنك بتتكلم ومحدش بيسمع. ابدأ تسمع نفسك، وبعدها اختار حد يسمع.", "كلام مع نفسي"},
                {"إرهاق", "اللي تحت الزعل هنا تعب: جسمك ودماغك خلصوا. النوم والأكل والراحة مش رفاهية، دول أول حاجة تظبطها.", "حاسبة النوم"}
        };

        @Override
        public View build() {
            LinearLayout v = Ui.vbox(act);
            v.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                @Override public void onClick(View x) { act.goBack(); }
            }));
            v.addView(Ui.title(act, "فسّر لي إحساسي"));
            v.addView(Ui.small(act,
                    "٥ أسئلة قصيرة، وبعدها اسم الإحساس اللي تحت الزعل، وتمرين مخصوص ليه."
                            + " مش تشخيص."));

            if (index >= Q.length) {
                // اختار الأعلى درجة
                int best = 0;
                for (int i = 1; i < score.length; i++) if (score[i] > score[best]) best = i;
                LinearLayout card = Ui.card(act);
                card.addView(Ui.section(act, "اللي تحت الزعل"));
                card.addView(Ui.text(act, FEELINGS[best][0], 22f, Ui.PRIMARY_D, true));
                card.addView(Ui.body(act, FEELINGS[best][1]));
                card.addView(Ui.small(act, "التمرين المناسب: " + FEELINGS[best][2]));
                v.addView(card);

                TextView go = Ui.primary(act, "افتح التمارين");
                go.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View x) { act.open(new ExercisesScreen(act)); }
                });
                v.addView(go);

                TextView redo = Ui.soft(act, "ابدأ الأسئلة من الأول");
                redo.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View x) {
                        index = 0;
                        for (int i = 0; i < score.length; i++) score[i] = 0;
                        act.refresh();
                    }
                });
                v.addView(redo);

                v.addView(Ui.small(act,
                        "ده مش تشخيص ولا بديل عن دكتور. لو الإحساس تقيل ومستمر، اتكلم مع حد مختص."));
                return Ui.scroll(act, v);
            }

            LinearLayout card = Ui.card(act);
            card.addView(Ui.small(act, "سؤال " + Ui.num(index + 1) + " من " + Ui.num(Q.length)));
            card.addView(Ui.text(act, Q[index], 18f, Ui.TEXT, true));
            for (int opt = 0; opt < OPTIONS[index].length; opt++) {
                final int optionIndex = opt;
                TextView b = Ui.chip(act, OPTIONS[index][opt], Ui.SOFT, Ui.PRIMARY_D, false);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View x) {
                        score[OPTION_FEELING[index][optionIndex]]++;
                        index++;
                        act.refresh();
                    }
                });
                card.addView(b);
                card.addView(Ui.spacer(act, 4));
            }
            v.addView(card);
            return Ui.scroll(act, v);
        }
    }

    /** خطة الأسبوع — ٣ حاجات صغيرة، وتعلّم اللي اتعمل منها. */
    public static class WeekPlan extends Screen {

        private final MainActivity act;
        public WeekPlan(MainActivity act) { this.act = act; }

        private String key() { return "wp_" + Streak.weekKey(); }

        private String[] items() {
            String raw = act.store.get(key(), "");
            if (raw.length() == 0) return new String[0];
            String[] all = raw.split("\u0001", -1);
            List<String> out = new ArrayList<String>();
            for (String p : all) if (p.trim().length() > 0) out.add(p.trim());
            return out.toArray(new String[0]);
        }

        private boolean[] done(int n) {
            boolean[] r = new boolean[n];
            String raw = act.store.get("wpd_" + Streak.weekKey(), "");
            String[] p = raw.split(",", -1);
            for (int i = 0; i < n && i < p.length; i++) r[i] = "1".equals(p[i]);
            return r;
        }

        private void setDone(boolean[] d) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < d.length; i++) { if (i > 0) b.append(','); b.append(d[i] ? "1" : "0"); }
            act.store.set("wpd_" + Streak.weekKey(), b.toString());
        }

        @Override
        public View build() {
            LinearLayout v = Ui.vbox(act);
            v.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                @Override public void onClick(View x) { act.goBack(); }
            }));
            v.addView(Ui.title(act, "خطة الأسبوع"));
            v.addView(Ui.small(act, "٣ حاجات صغيرة بس. مش قايمة طويلة، ومش لازم تخلص كلها."));

            final String[] items = items();
            if (items.length == 0) {
                LinearLayout card = Ui.card(act);
                card.addView(Ui.section(act, "اختار ٣ حاجات صغيرة للأسبوع"));
                final EditText[] f = new EditText[3];
                for (int i = 0; i < 3; i++) {
                    f[i] = Ui.edit(act, "حاجة " + Ui.num(i + 1) + " (مثال: امشي ١٠ دقايق)", 1);
                    card.addView(f[i]);
                }
                TextView save = Ui.primary(act, "احفظ الخطة");
                save.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View x) {
                        StringBuilder b = new StringBuilder();
                        int added = 0;
                        for (EditText e : f) {
                            String s = e.getText().toString().trim();
                            if (s.length() == 0) continue;
                            if (added > 0) b.append('\u0001');
                            b.append(s);
                            added++;
                        }
                        if (added == 0) return;
                        act.store.set(key(), b.toString());
                        act.refresh();
                    }
                });
                card.addView(save);
                v.addView(card);
            } else {
                // آخر الأسبوع نسأله عمل إيه منهم
                LinearLayout card = Ui.card(act);
                card.addView(Ui.section(act,
                        Streak.endOfWeek() ? "آخر الأسبوع: عملت إيه منهم؟" : "خطة الأسبوع ده"));
                final boolean[] d = done(items.length);
                for (int i = 0; i < items.length; i++) {
                    final int idx = i;
                    TextView t = Ui.chip(act, (d[i] ? "✓ " : "○ ") + items[i],
                            d[i] ? Ui.PRIMARY : Ui.SOFT,
                            d[i] ? 0xFF0B2623 : Ui.PRIMARY_D, d[i]);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View x) {
                            boolean[] cur = done(items.length);
                            cur[idx] = !cur[idx];
                            setDone(cur);
                            act.refresh();
                        }
                    });
                    card.addView(t);
                    card.addView(Ui.spacer(act, 4));
                }
                int got = 0;
                for (int i = 0; i < d.length; i++) if (d[i]) got++;
                card.addView(Ui.small(act,
                        "عملت " + Ui.num(got) + " من " + Ui.num(items.length)
                                + ". اللي فاضل مش مشكلة، بينتقل معاك."));
                v.addView(card);

                TextView reset = Ui.soft(act, "ابدأ خطة جديدة");
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View x) {
                        act.store.set(key(), "");
                        act.store.set("wpd_" + Streak.weekKey(), "");
                        act.refresh();
                    }
                });
                v.addView(reset);
            }
            return Ui.scroll(act, v);
        }
    }

    /** وضع الضيف — حد تاني يسجل إحساسه بدوسة واحدة. */
    public static class Guest extends Screen {
        private final MainActivity act;
        private boolean saved = false;
        private int level = 0;

        public Guest(MainActivity act) { this.act = act; }

        @Override
        public View build() {
            LinearLayout v = Ui.vbox(act);
            v.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                @Override public void onClick(View x) { act.goBack(); }
            }));
            v.addView(Ui.title(act, "وضع الضيف"));
            v.addView(Ui.small(act,
                    "خلّي حد تاني يسجل إحساسه. مش هيشوف اسمك ولا أي حاجة عنك، ولا تاريخك،"
                            + " ولا تسجيلاتك."));

            if (saved) {
                LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, "اتسجل. شكرًا إنك قلت اللي جواك.", 17f, Ui.TEXT, true));
                card.addView(Ui.small(act, "مفيش حاجة تانية هتظهر هنا."));
                v.addView(card);
                TextView out = Ui.primary(act, "خروج من وضع الضيف");
                out.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View x) { act.goBack(); }
                });
                v.addView(out);
                return Ui.scroll(act, v);
            }

            LinearLayout card = Ui.card(act);
            card.addView(Ui.section(act, "عامل إيه النهاردة؟"));
            LinearLayout row = Ui.hbox(act);
            for (int i = 1; i <= 5; i++) {
                final int value = i;
                TextView b = Ui.chip(act, Content.MOOD_LABELS[i - 1],
                        level == i ? Ui.PRIMARY : Ui.SOFT,
                        level == i ? 0xFF0B2623 : Ui.PRIMARY_D, level == i);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View x) {
                        level = value;
                        act.store.addNote("guest", value + "|" + System.currentTimeMillis());
                        saved = true;
                        act.refresh();
                    }
                });
                row.addView(b, Ui.weight(1f));
            }
            card.addView(row);
            card.addView(Ui.small(act, "دوسة واحدة وخلاص. مفيش أسئلة تانية."));
            v.addView(card);

            v.addView(Ui.small(act,
                    "وضع الضيف مبيوريش أي بيانات. الخروج بزرار واحد فوق."));
            return Ui.scroll(act, v);
        }
    }

    /** إيقاف قبل السوشيال — ١٠ ثواني، مش منع، ويسجل اختياره واللي كتبه. */
    public static class SocialPause extends Screen {

        private final MainActivity act;
        private int left = 10;
        private TextView counter;
        private Handler h;

        public SocialPause(MainActivity act) { this.act = act; }

        @Override
        public View build() {
            LinearLayout v = Ui.vbox(act);
            v.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                @Override public void onClick(View x) { stop(); act.goBack(); }
            }));
            v.addView(Ui.title(act, "قبل ما أفتح السوشيال"));
            v.addView(Ui.small(act, "عشر ثواني بس. مش منع، وقفة صغيرة قبل ما تفتح."));

            LinearLayout card = Ui.card(act);
            card.addView(Ui.text(act, "إنت رايح ليه؟", 20f, Ui.TEXT, true));
            final EditText why = Ui.edit(act, "اكتب كلمة لو حبيت (اختياري)", 2);
            card.addView(why);
            counter = Ui.text(act, "١٠", 34f, Ui.PRIMARY_D, true);
            counter.setPadding(0, Ui.dp(act, 10f), 0, Ui.dp(act, 6f));
            card.addView(counter);
            v.addView(card);

            LinearLayout row = Ui.hbox(act);
            TextView go = Ui.primary(act, "كمّل");
            go.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View x) {
                    stop();
                    act.store.addNote("social", (left > 0 ? "كمّل بدري" : "كمّل بعد الوقفة")
                            + ": " + why.getText().toString());
                    act.goBack();
                }
            });
            TextView back = Ui.soft(act, "رجعني");
            back.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View x) {
                    stop();
                    act.store.addNote("social", "رجع: " + why.getText().toString());
                    act.goBack();
                }
            });
            row.addView(go, Ui.weight(1f));
            row.addView(back, Ui.weight(1f));
            v.addView(row);

            v.addView(Ui.small(act,
                    "العدّاد بيمشي لوحده. لو «كمّل» اتفتح قبل ما يخلص، التطبيق بيسجل ده عندك"
                            + " وبس."));
            start();
            return Ui.scroll(act, v);
        }

        private void start() {
            h = new Handler();
            h.postDelayed(new Runnable() { @Override public void run() {
                if (left <= 0) return;
                left--;
                if (counter != null) counter.setText(left > 0 ? Ui.num(left) : "خلصت الوقفة");
                if (left > 0) h.postDelayed(this, 1000L);
            }}, 1000L);
        }

        private void stop() {
            if (h != null) h.removeCallbacksAndMessages(null);
        }

        @Override public void onHide() { stop(); }
    }

    /** صوتي أنا — رسالة صوتية واحدة لنفسك، متخزنة على الموبايل بس. */
    public static class SelfVoice extends Screen {

        private final MainActivity act;
        private static final String FOLDER = "mine";
        private LinearLayout listBox;
        private TextView lbl;

        public SelfVoice(MainActivity act) { this.act = act; }

        @Override
        public View build() {
            LinearLayout v = Ui.vbox(act);
            v.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                @Override public void onClick(View x) { act.goBack(); }
            }));
            v.addView(Ui.title(act, "صوتي أنا"));
            v.addView(Ui.small(act,
                    "سجّل رسالة لنفسك وانت كويس. التطبيق بيشغّلها أول ما مزاجك ينزل ٣ أيام ورا"
                            + " بعض. ده غير «صوت اللي بيحبك» — ده صوتك انت."));

            if (Voice.exists(act, "v149")) {
                TextView hear = Ui.button(act, "اسمع إيه ده", Ui.SOFT, Ui.PRIMARY_D);
                hear.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View x) { Voice.playRaw(act, "v149"); }
                });
                v.addView(hear);
            }

            LinearLayout card = Ui.card(act);
            final TextView btn = Ui.primary(act, "ابدأ التسجيل");
            lbl = Ui.small(act, "دوس ابدأ، اتكلم، وبعدين وقّف. تسجيل واحد بس، والجديد بيبدّل القديم.");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View x) {
                    if (Clips.recording()) {
                        File f = Clips.stop();
                        btn.setText("ابدأ التسجيل");
                        lbl.setText(f == null
                                ? "التسجيل مقدرش يتحفظ."
                                : "اتحفظ. اسمعه مرة تتأكد إن صوتك واضح.");
                        keepOne(f);
                        if (f != null && Voice.exists(act, "v150")) Voice.playRaw(act, "v150");
                        refresh();
                    } else {
                        File f = Clips.start(act, FOLDER);
                        if (f == null) {
                            lbl.setText("مقدرتش أسجل. اتأكد إن المايك مسموح في إعدادات الموبايل.");
                            return;
                        }
                        btn.setText("وقّف التسجيل");
                        lbl.setText("بسجل...");
                    }
                }
            });
            card.addView(btn);
            card.addView(lbl);
            v.addView(card);

            listBox = Ui.vbox(act);
            v.addView(listBox);
            refresh();

            v.addView(Ui.small(act,
                    "الصوت بيتخزن جوه التطبيق على موبايلك بس، ومش بيتبعت لأي مكان."));
            return Ui.scroll(act, v);
        }

        /** يمسح كل التسجيلات ما عدا الجديد. */
        private void keepOne(File fresh) {
            if (fresh == null) return;
            for (File f : Clips.list(act, FOLDER)) {
                if (!f.getName().equals(fresh.getName())) Clips.delete(f);
            }
        }

        private void refresh() {
            if (listBox == null) return;
            listBox.removeAllViews();
            File[] files = Clips.list(act, FOLDER);
            if (files.length == 0) {
                listBox.addView(Ui.small(act, "لسه مفيش رسالة مسجلة."));
                return;
            }
            final File f = files[files.length - 1];
            LinearLayout card = Ui.card(act);
            card.addView(Ui.text(act, "رسالتك لنفسك", 16f, Ui.TEXT, true));
            card.addView(Ui.small(act, Clips.size(f)));
            LinearLayout row = Ui.hbox(act);
            TextView play = Ui.soft(act, "اسمع");
            play.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View x) { Clips.play(f, null); }
            });
            TextView stop = Ui.soft(act, "وقّف");
            stop.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View x) { Clips.stopPlay(); }
            });
            row.addView(play, Ui.weight(1f));
            row.addView(stop, Ui.weight(1f));
            card.addView(row);
            listBox.addView(card);
        }

        @Override public void onHide() {
            if (Clips.recording()) keepOne(Clips.stop());
            Clips.stopPlay();
        }
    }

    /** أحدث رسالة صوتية للنفس. */
    static File selfClip(MainActivity act) {
        File[] all = Clips.list(act, "mine");
        return all.length == 0 ? null : all[all.length - 1];
    }

    // Tools: Wird khatma, Egyptian feeling words, medicine/appointment memory.

    /* ============== 1. وِرد ختمة القرآن ============== */

    public static class Wird extends Screen {
        private final MainActivity act;
        private static final int TOTAL = 604; // pages in the Mushaf

        public Wird(MainActivity act) { this.act = act; }

        /**
         * Stored page count, forced into 0..TOTAL on every read, so a bad or oversized stored
         * value still gives a sane display.
         */
        private int done() { return Math.max(0, Math.min(TOTAL, act.store.getInt("wird_done", 0))); }
        /**
         * Daily target in pages, default 4, forced into 1..20 so the step button never adds zero
         * or a huge jump.
         */
        private int target() { return Math.max(1, Math.min(20, act.store.getInt("wird_target", 4))); }

        @Override
        public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "الوِرد"));
            root.addView(Ui.small(act,
                "تتبع ختمة القرآن ووردك اليومي. الأرقام بس، ومفيش أي كلام ديني من عندنا."));

            int d = done();
            LinearLayout prog = Ui.card(act);
            prog.addView(Ui.section(act, "الختمة"));
            prog.addView(Ui.text(act, Ui.num(d) + " من " + Ui.num(TOTAL) + " صفحة", 20, Ui.TEXT, true));
            // Rounded whole percent, e.g. 151 pages gives 15100 / 604 = 25%.
            int pct = (int) Math.round(d * 100.0 / TOTAL);
            prog.addView(Ui.small(act, pct + "٪ خلصت. الفاضل " + Ui.num(TOTAL - d) + " صفحة."));
            prog.addView(Ui.divider(act));
            prog.addView(Ui.small(act, "وردك اليومي: " + Ui.num(target()) + " صفحة."));
            LinearLayout btnRow = Ui.hbox(act);
            TextView h1 = Ui.soft(act, "+١ صفحة");
            h1.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { bump(1); } });
            // The label is fixed when the screen is built; the listener reads target() again at
            // click time, and every target change calls refresh() so the two stay in step.
            TextView hw = Ui.soft(act, "+" + Ui.num(target()));
            hw.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { bump(target()); } });
            btnRow.addView(h1, Ui.weight(1));
            btnRow.addView(hw, Ui.weight(1));
            prog.addView(btnRow);
            root.addView(prog);

            LinearLayout set = Ui.card(act);
            set.addView(Ui.section(act, "ظبط الورد اليومي"));
            LinearLayout tr = Ui.hbox(act);
            TextView tLess = Ui.soft(act, "أقل");
            tLess.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // target() is already in 1..20, so lowering stays at least 1 and raising stays at
                // most 20.
                act.store.setInt("wird_target", Math.max(1, target() - 1)); act.refresh(); } });
            TextView tMore = Ui.soft(act, "أكتر");
            tMore.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                act.store.setInt("wird_target", Math.min(20, target() + 1)); act.refresh(); } });
            tr.addView(tLess, Ui.weight(1));
            tr.addView(tMore, Ui.weight(1));
            set.addView(tr);
            TextView reset = Ui.soft(act, "ابدأ ختمة جديدة");
            reset.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                act.store.setInt("wird_done", 0); act.refresh(); } });
            set.addView(reset);
            root.addView(set);

            root.addView(Ui.small(act,
                "العداد على موبايلك بس. لو مسحت التطبيق، الأرقام بتروح معاه."));
            return Ui.scroll(act, root);
        }

        /**
         * Writes done() plus the step without an upper clamp, so the stored count can go past
         * TOTAL; done() clamps every read, so the screen never shows more than 604 pages.
         */
        private void bump(int by) {
            act.store.setInt("wird_done", done() + by);
            act.refresh();
        }
    }

    /* ============== 2. كلمات مصرية للإحساس ============== */

    public static class FeelWordsScreen extends Screen {
        private final MainActivity act;
        /**
         * Index into FeelWords.WORDS; -1 means no word is chosen and the detail card is hidden.
         */
        private int picked = -1;

        public FeelWordsScreen(MainActivity act) { this.act = act; }

        @Override
        public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "كلمات مصرية للإحساس"));
            root.addView(Ui.small(act,
                "٤٠ كلمة بنقولها فعلًا. دوس على اللي انت حاسه، وهتلاقي كلام وتمرين مناسب."));

            // The bounds check keeps a stale index from throwing if the word table is shorter than
            // expected.
            if (picked >= 0 && picked < FeelWords.WORDS.length) {
                // Each row is read as word, explanation, then suggested exercise.
                String[] w = FeelWords.WORDS[picked];
                LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, w[0], 22, Ui.PRIMARY_D, true));
                card.addView(Ui.body(act, w[1]));
                card.addView(Ui.small(act, "التمرين المناسب: " + w[2]));
                root.addView(card);
                TextView go = Ui.primary(act, "افتح التمارين");
                go.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    act.open(new ExercisesScreen(act)); } });
                root.addView(go);
                TextView again = Ui.soft(act, "اختار كلمة تانية");
                again.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    picked = -1; act.refresh(); } });
                root.addView(again);
            }

            LinearLayout chips = Ui.vbox(act);
            for (int i = 0; i < FeelWords.WORDS.length; i++) {
                final int k = i;
                // The chosen chip is drawn filled; all others use the soft style.
                TextView c = Ui.chip(act, FeelWords.WORDS[i][0],
                        i == picked ? Ui.PRIMARY : Ui.SOFT,
                        i == picked ? 0xFF0B2623 : Ui.PRIMARY_D, i == picked);
                c.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    picked = k; act.refresh(); } });
                chips.addView(c);
                chips.addView(Ui.spacer(act, 3));
            }
            root.addView(chips);
            return Ui.scroll(act, root);
        }
    }

    /* ============== 3. مفكرة الدوا والمواعيد ============== */

    public static class MedsScreen extends Screen {
        private final MainActivity act;
        private LinearLayout listBox;

        public MedsScreen(MainActivity act) { this.act = act; }

        @Override
        public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "مفكرة الدوا والمواعيد"));
            root.addView(Ui.small(act,
                "انت اللي بتكتب الدوا والمواعيد اللي الدكتور قالها، والتطبيق بيفكّرك بيها. مفيش أي توصية طبية، ومفيش دوا مقترح من عندنا."));

            LinearLayout add = Ui.card(act);
            // One-element array so the anonymous listener can flip the choice while the variable
            // itself stays final.
            final boolean[] isMed = {true};
            final TextView type = Ui.chip(act, "دوا", Ui.PRIMARY, 0xFF0B2623, true);
            type.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                isMed[0] = !isMed[0]; type.setText(isMed[0] ? "دوا" : "موعد"); } });
            add.addView(type);
            final EditText name = Ui.edit(act, "اسم الدوا أو الموعد زي ما هو مكتوب", 1);
            add.addView(name);
            LinearLayout timeRow = Ui.hbox(act);
            final EditText hr = Ui.edit(act, "الساعة", 1);
            final EditText mn = Ui.edit(act, "الدقيقة", 1);
            timeRow.addView(hr, Ui.weight(1));
            timeRow.addView(mn, Ui.weight(1));
            add.addView(timeRow);
            TextView save = Ui.primary(act, "ضيف تذكير");
            save.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                String n = name.getText().toString().trim();
                // An empty or blank name saves nothing and leaves the fields as they are.
                if (n.length() == 0) return;
                int h, mi;
                // Empty or non-numeric input falls back to 9:00, and out-of-range values are reset
                // the same way, e.g. hour 25 becomes 9 and minute 75 becomes 0.
                try { h = Integer.parseInt(hr.getText().toString().trim()); } catch (Exception e) { h = 9; }
                try { mi = Integer.parseInt(mn.getText().toString().trim()); } catch (Exception e) { mi = 0; }
                if (h < 0 || h > 23) h = 9;
                if (mi < 0 || mi > 59) mi = 0;
                Meds.add(act, isMed[0] ? "دوا" : "موعد", n, h, mi);
                // Only the name is cleared, so the time can be reused for the next entry.
                name.setText("");
                // Calls this screen's own refresh(), which rebuilds only the list, not
                // act.refresh(), which rebuilds the whole screen.
                refresh();
            } });
            add.addView(save);
            add.addView(Ui.small(act, "التذكير بيتكرر كل يوم في نفس الميعاد. لو الميعاد اتغير، امسح القديم وضيف الجديد."));
            root.addView(add);

            listBox = Ui.vbox(act);
            root.addView(listBox);
            refresh();
            return Ui.scroll(act, root);
        }

        private void refresh() {
            // Does nothing before build() has created the list container.
            if (listBox == null) return;
            listBox.removeAllViews();
            List<String[]> items = Meds.list(act);
            if (items.isEmpty()) {
                listBox.addView(Ui.small(act, "لسه مفيش تذكيرات."));
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                String[] it = items.get(i);
                LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, it[0] + " · " + it[2], 14, Ui.MUTED, false));
                card.addView(Ui.text(act, it[1], 16.5f, Ui.TEXT, true));
                TextView del = Ui.soft(act, "امسح التذكير");
                // Each delete button keeps its position in the list; refresh() re-reads the list
                // after every removal, so the indexes match the new order.
                final int idx = i;
                del.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    Meds.remove(act, idx); refresh(); } });
                card.addView(del);
                listBox.addView(card);
            }
        }
    }
}
