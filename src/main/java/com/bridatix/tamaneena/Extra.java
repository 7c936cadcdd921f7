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
        private static final String[][] O = {
                {"حد وحشني أو سابني", "حاجة اتعملت فيّ ومحدش شافها", "محدش بيسأل عني", "مش قادر أعمل حاجة صح"},
                {"مخنوق ومش عارف من إيه", "متضايق من حد", "تعبان ومش نايم", "حاسس إني لوحدي في الحكاية"},
                {"إني كنت لوحدي", "إني اتظلمت", "إني قصرت في حق حد", "إني اتكلمت ومحدش سمعني"},
                {"إنه معذور، الدنيا تقيلة", "إن حقه يزعل", "إنه محتاج يرتاح بس", "إنه لازم يتكلم مع حد"},
                {"حد يكون معايا", "أفهم إيه اللي حصل", "أرتاح شوية", "أقول اللي جوايا"}
        };
        // لكل سؤال: رقم الإحساس اللي كل اختيار بيزود درجته
        private static final int[][] MAP = {
                {0, 1, 2, 3}, {3, 1, 4, 2}, {2, 1, 3, 0}, {0, 1, 4, 2}, {2, 0, 4, 5}
        };
        // الإحساسات: 0 خوف من الفقد، 1 ظلم، 2 وحدة، 3 ذنب، 4 مش مسموع، 5 إرهاق
        private static final String[][] OUT = {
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
                card.addView(Ui.text(act, OUT[best][0], 22f, Ui.PRIMARY_D, true));
                card.addView(Ui.body(act, OUT[best][1]));
                card.addView(Ui.small(act, "التمرين المناسب: " + OUT[best][2]));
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
            for (int opt = 0; opt < O[index].length; opt++) {
                final int optionIndex = opt;
                TextView b = Ui.chip(act, O[index][opt], Ui.SOFT, Ui.PRIMARY_D, false);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View x) {
                        score[MAP[index][optionIndex]]++;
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
}
