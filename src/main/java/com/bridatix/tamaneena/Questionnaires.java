/*
 * Holds twelve fixed self-check tests and the three screens that show them: a list, a runner and a
 * result. List shows one card per entry of ALL, and each start button builds a new Run for that
 * test. Run keeps an answer array that starts at -1 and shows one question at a time, reopening
 * itself through act.open after each tap. After the last question it hands the answers to Result.
 * Result copies them, records the test once through Owner, and uses the Questionnaire scoring
 * methods for the headline, the percentage, the radar and the per-axis lines.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Short self-check questionnaires: a list of all tests, a one-question-at-a-time runner,
 * and a result screen with a score, a band, per-axis scores and an optional door into
 * the related Encyclopedia segment. Each answer is scored 0..3.
 */
public final class Questionnaires {

    /** Four-choice options, scored 0..3. */
    public static final String[] OPTS = {
            "٠ · لأ أبدًا", "١ · أحيانًا", "٢ · كتير", "٣ · دايمًا",
    };

    // ======================================================================
    // Model
    // ======================================================================

    public static final class Questionnaire {
        public final String id;
        public final String name;
        public final String door;          // Encyclopedia segment code (may be "")
        public final String note;          // short description of what the test looks at
        public final String[] axes;        // axis labels (Arabic)
        public final String[] q;           // Egyptian-Arabic questions
        /**
         * axisPct reads ax[i] for every question index it visits, so ax needs an entry for each
         * question; an index outside 0..axes.length-1 is skipped instead of counted.
         */
        public final int[] ax;             // per-question axis index (0..axes.length-1)
        /**
         * For the love test these are not severity levels. bandOf looks each phrase up by the axis
         * name that follows the fixed prefix.
         */
        public final String[] band;        // [light, medium, heavy] headline phrases

        /**
         * Arrays are stored as given, not copied. ax must line up with q, one axis index per
         * question, and band must hold three phrases in light, medium, heavy order (the love test's
         * name languages instead).
         */
        Questionnaire(String id, String name, String door, String note,
          String[] axes, String[] q, int[] ax, String[] band) {
            this.id = id; this.name = name; this.door = door; this.note = note;
            this.axes = axes; this.q = q; this.ax = ax;
            this.band = band;
        }

        /** Sum of answers (each 0..3); unanswered (-1) answers are skipped. */
        public int sum(int[] ans) {
            // Raw points only; pct divides this by the maximum, so an unanswered question lowers
            // the percentage just as an answer of 0 does.
            int s = 0;
            // Bounding by both lengths means an answer array longer than q adds nothing past the
            // last question, and a shorter one is read only as far as it goes.
            for (int i = 0; i < ans.length && i < q.length; i++) {
                // The a > 0 test drops the -1 sentinel; 0 would add nothing anyway. Example:
                // answers {3, -1, 2} give 5.
                int a = ans[i]; if (a > 0) s += a;
            }
            return s;
        }

        /** Score as a % 0..100 of the maximum. */
        public int pct(int[] ans) {
            // Every shown test has 8 questions, so max is 24. Example: a sum of 10 gives 10 * 100
            // / 24 = 41.67, rounded to 42. The float literal keeps the division from truncating to
            // 41.
            int max = q.length * 3;
            // The max == 0 branch covers a test with no questions and returns 0 instead of
            // dividing by zero.
            return max == 0 ? 0 : Math.round(sum(ans) * 100f / max);
        }

        /** Per-axis percentage (0..100). */
        public float[] axisPct(int[] ans) {
            // got first holds raw points per axis and is then overwritten in place with
            // percentages. cnt counts every question mapped to an axis, answered or not.
            float[] got = new float[axes.length];
            int[] cnt = new int[axes.length];
            for (int i = 0; i < q.length && i < ans.length; i++) {
                int axis = ax[i];
                if (axis < 0 || axis >= got.length) continue;
                // Math.max clamps the -1 sentinel to 0 while cnt still grows, so an unanswered
                // question counts as a zero answer on its axis.
                got[axis] += Math.max(0, ans[i]); cnt[axis]++;
            }
            for (int i = 0; i < got.length; i++) {
                int c = cnt[i];
                // Example: an axis with two questions answered 3 and 1 gives 4 * 100 / 6 = 66.67,
                // stored as 67.0. An axis that no ax entry points to has c == 0 and always scores
                // 0.
                got[i] = (c == 0) ? 0f : Math.round(got[i] * 100f / (3f * c));
            }
            return got;
        }

        /**
         * Headline band from the % score: below 33 → band[0], below 66 → band[1], else band[2].
         * The love test instead names its highest axis, with that language's phrase if band has one.
         */
        public String bandOf(int[] ans) {
            // The id is compared as a literal, so renaming the love test's id would send it down
            // the percentage path.
            if ("love".equals(id)) {
                float[] a = axisPct(ans);
                int top = 0;
                // The strict > keeps the earlier axis on a tie. With all answers 0, every axis
                // scores 0 and top stays at index 0.
                for (int i = 1; i < a.length; i++) if (a[i] > a[top]) top = i;
                // The trailing space after the axis name keeps one label from matching another
                // that only starts with it. The love band has phrases for three of its five axes,
                // so the other two reach the bare label on the next line.
                for (String b : band) if (b.startsWith("لغة أولى: " + axes[top] + " ")) return b;
                return "لغة أولى: " + axes[top];
            }
            // The thresholds are half-open. Example: 32 gives band[0], 33 and 65 give band[1], and
            // 66 gives band[2]. The personality test goes through the same cut-offs, though its
            // bands describe a style rather than a severity.
            int p = pct(ans);
            if (p < 33) return band[0];
            if (p < 66) return band[1];
            return band[2];
        }
    }

    /**
     * Order matters: byId falls back to index 0, and every entry pairs 8 questions with 8 axis
     * indexes. An empty door string, used by the personality and love tests, hides the
     * Encyclopedia link on the result screen.
     */
    public static final Questionnaire[] ALL = new Questionnaire[]{
            // 1) Depression
            new Questionnaire("dep", "اكتئاب", "DEPP",
                    "بيراجع المزاج والطاقة والأمل والنوم.",
                    new String[]{"مزاج", "طاقة", "أمل", "نوم"},
                    new String[]{
                            "حسيت في آخر أسبوعين إن مفيش حاجة تفرحني.",
                            "قمت من السرير وأنا تعبان من غير مجهود.",
                            "لقيت صعوبة إني أبدأ أي حاجة، ولو صغيرة.",
                            "حسيت إن المستقبل مقفول ومفيش فايدة.",
                            "بعدت عن الناس اللي بحبهم من غير سبب.",
                            "نومي اتغير: بنام كتير أو مش بنام.",
                            "أكلي اتغير من غير ما أحاول.",
                            "حسيت إني عبء على اللي حواليا.",
                    },
                    new int[]{0, 1, 1, 2, 0, 3, 3, 2},
                    new String[]{
                            "خفيف · مزاجك متعب شوية، ومحتاج راحة.",
                            "متوسط · التعب واضح، والأحسن تتكلم مع حد.",
                            "شديد · ده تقيل، ومحتاج مساعدة متخصصة.",
                    }),

            // 2) Anxiety
            new Questionnaire("anx", "قلق", "PRB1",
                    "بيراجع التوتر الجسمي والتفكير والتجنب.",
                    new String[]{"جسمي", "تفكير", "تجنب", "نوم"},
                    new String[]{
                            "قلبي بيدق بسرعة من غير سبب واضح.",
                            "بفكر في حاجات ممكن تحصل بشكل مبالغ فيه.",
                            "بتجنب مواقف عشان خايف منها.",
                            "بصحى بالليل وأنا قلقان.",
                            "حسيت إن في حاجة وحشة هتحصل.",
                            "عضلاتي مشدودة، وكتافي بتوجعني.",
                            "صعب عليّ أركز في حاجة واحدة.",
                            "بحس إني محتاج أطمن كل شوية.",
                    },
                    new int[]{0, 1, 2, 3, 1, 0, 1, 2},
                    new String[]{
                            "خفيف · قلق بسيط، والتنفس بيساعد.",
                            "متوسط · القلق بيسرق من يومك، خد وقت لنفسك.",
                            "شديد · القلق مسيطر، ومحتاج حد يساعدك.",
                    }),

            // 3) Stress
            new Questionnaire("stress", "توتر وضغط", "DEPW",
                    "بيراجع الضغط اليومي والإحساس بالتحكم.",
                    new String[]{"ضغط", "تحكم", "راحة", "جسم"},
                    new String[]{
                            "حسيت إن عندي أكتر من طاقتي.",
                            "مش لاقي وقت أرتاح فيه.",
                            "بحس إن اليوم بيمشي عليّ مش أنا اللي بمشيه.",
                            "بفكر في الشغل أو المسؤوليات وأنا في البيت.",
                            "جسمي تعبان آخر اليوم من غير رياضة.",
                            "بتضايق بسرعة من أقل حاجة.",
                            "مش عارف أقول لأ لما حد يطلب مني.",
                            "حاسس إني شايل لوحدي.",
                    },
                    new int[]{0, 2, 1, 3, 1, 0, 0, 2},
                    new String[]{
                            "خفيف · الضغط موجود بس مقدور عليه.",
                            "متوسط · محتاج تقسّم الحمل وتقول لأ.",
                            "شديد · الضغط أعلى من طاقتك، لازم حد يساعد.",
                    }),

            // 4) OCD
            new Questionnaire("ocd", "وسواس قهري", "PRB3",
                    "بيراجع الأفكار المتكررة والأفعال والتأكد.",
                    new String[]{"أفكار", "أفعال", "وقت", "ضيق"},
                    new String[]{
                            "بترجع لي أفكار مش عايزها ومش قادر أوقفها.",
                            "بتأكد من حاجة أكتر من مرة عشان أطمن.",
                            "بغسل إيدي أو برتب حاجات أكتر من اللازم.",
                            "الأفكار دي بتاخد وقت من يومي.",
                            "بحس إن لازم أعمل الفعل ده عشان أرتاح.",
                            "لو ما عملتش الفعل بحس بضيق قوي.",
                            "بخاف من حاجات ممكن تحصل لو ما عملتش كده.",
                            "بحس إن الأفكار دي غريبة بس مش قادر أسيبها.",
                    },
                    new int[]{0, 1, 2, 3, 1, 1, 2, 0},
                    new String[]{
                            "خفيف · وسواس بسيط، وملاحظ إنه موجود.",
                            "متوسط · الأفعال بتاخد من وقتك، ده يستاهل كلام.",
                            "شديد · الوسواس بيعطلك، ومحتاج مساعدة متخصصة.",
                    }),

            // 5) ADHD
            new Questionnaire("adhd", "ADHD", "DEPS",
                    "بيراجع التركيز والتنظيم والاندفاع.",
                    new String[]{"تركيز", "تنظيم", "اندفاع", "طاقة"},
                    new String[]{
                            "ببدأ حاجة وبسيبها نصها.",
                            "بنسى مواعيد أو حاجات مهمة.",
                            "صعب عليّ أقعد في مكان واحد وقت طويل.",
                            "برد على طول من غير ما أفكر.",
                            "بحس إن دماغي فيها أفكار كتير في نفس الوقت.",
                            "بتأخر كتير عن المواعيد.",
                            "مش بعرف أرتّب أولوياتي.",
                            "بحس بملل سريع، ومحتاج حركة دايمًا.",
                    },
                    new int[]{0, 1, 2, 1, 0, 2, 1, 0},
                    new String[]{
                            "خفيف · أعراض قليلة، وممكن تكون شخصية.",
                            "متوسط · التركيز بيتعب، وتقنيات التنظيم بتساعد.",
                            "شديد · ده مأثر على يومك، ومحتاج تقييم متخصص.",
                    }),

            // 6) Mood swings
            new Questionnaire("bipolar", "تقلب المزاج", "DEPP",
                    "بيراجع فترات الارتفاع والانخفاض.",
                    new String[]{"ارتفاع", "انخفاض", "تقلب", "نوم"},
                    new String[]{
                            "فيه فترات بحس إني مش محتاج نوم.",
                            "فيه فترات بحس إني أقدر أعمل كل حاجة.",
                            "بعدها بتيجي فترة انخفاض قوية.",
                            "مزاجي بيتقلب بشكل مفاجئ.",
                            "فيه فترات بصرف فلوس أكتر من اللازم.",
                            "فترات بحس إني مش طايق أتكلم مع حد.",
                            "اللي حواليا بيقولوا إني متغير.",
                            "قراراتي بتتغير حسب حالتي.",
                    },
                    new int[]{0, 1, 2, 1, 2, 1, 0, 1},
                    new String[]{
                            "خفيف · تقلب بسيط، ومتابعة المزاج بتساعد.",
                            "متوسط · التقلب واضح، والأفضل متابعة مع متخصص.",
                            "شديد · التقلب قوي ومأثر، ده محتاج دكتور.",
                    }),

            // 7) Trauma
            new Questionnaire("ptsd", "صدمة", "SEP1",
                    "بيراجع الذكريات والتجنب واليقظة.",
                    new String[]{"ذكريات", "تجنب", "يقظة", "مزاج"},
                    new String[]{
                            "بتيجي لي ذكريات لحاجة حصلت وأنا مش عايزها.",
                            "بتجنب أماكن أو ناس بيفكروني باللي حصل.",
                            "بخاف وبتوتر بسرعة من غير سبب.",
                            "نومي فيه كوابيس أو بحس إني مش مرتاح.",
                            "بحس إن اللي حصل مش حقيقي.",
                            "بتضايق من الأصوات العالية.",
                            "بشيل مسؤولية اللي حصل من غير ما يكون ذنبي.",
                            "بحس إن فيه حيطة بيني وبين الناس.",
                    },
                    new int[]{0, 1, 2, 1, 0, 0, 1, 2},
                    new String[]{
                            "خفيف · أعراض خفيفة، وممكن تخف مع الوقت.",
                            "متوسط · الذكريات بتأثر، ومحتاج دعم متخصص.",
                            "شديد · ده مؤلم، ومساعدتك لنفسك أهم حاجة.",
                    }),

            // 8) Borderline personality
            new Questionnaire("bpd", "اضطراب الشخصية الحدية", "SEP2",
                    "بيراجع شدة المشاعر والعلاقات والهوية.",
                    new String[]{"مشاعر", "علاقات", "هوية", "اندفاع"},
                    new String[]{
                            "مشاعري بتتقلب بسرعة وبقوة.",
                            "بحب حد جدًا وبعدها بزعل منه جدًا.",
                            "بحس إني مش عارف أنا مين.",
                            "بعمل حاجات على السريع بعدين أندم.",
                            "بخاف إن الناس تسيبني.",
                            "الوحدة بتحسسني بألم جسمي.",
                            "بحس إن العلاقات دايمًا بتنتهي بنفس الشكل.",
                            "بتضايق من النقد بشكل قوي.",
                    },
                    new int[]{0, 1, 2, 1, 0, 1, 1, 0},
                    new String[]{
                            "خفيف · أعراض محدودة.",
                            "متوسط · المشاعر قوية، والكلام مع متخصص بيساعد.",
                            "شديد · يستاهل تقييم متخصص، ومش لازم تتعامل معاه لوحدك.",
                    }),

            // 9) Personality
            new Questionnaire("personality", "نوع الشخصية", "",
                    "مش مقياس مرض، ده وصف نمط.",
                    new String[]{"انبساط", "ودّ", "تنظيم", "انفتاح"},
                    new String[]{
                            "بحب الكلام مع ناس كتير.",
                            "بتضايق لما حد يزعل مني.",
                            "بحب الشغل يبقى مرتب ومخطط.",
                            "بحب أجرب حاجات جديدة.",
                            "برتاح أكتر لوحدي.",
                            "بحب أساعد حتى لو مش وقتي.",
                            "بكتب قوايم وأعمل بيها.",
                            "الأفكار الجديدة بتحمسني.",
                    },
                    new int[]{0, 1, 2, 3, 1, 0, 1, 2},
                    new String[]{
                            "نمط هادي · أقرب للداخل والتفكير.",
                            "نمط متوازن · وسط بين الناس والهدوء.",
                            "نمط اجتماعي · أقرب للناس والتجربة.",
                    }),

            // 10) Love language
            new Questionnaire("love", "لغة الحب", "",
                    "بيراجع إزاي بتحس بالحب وإزاي بتديه.",
                    new String[]{"كلام", "وقت", "هدايا", "لمس", "خدمة"},
                    new String[]{
                            "الكلام الحلو بيفرق معايا جدًا.",
                            "أحسن حاجة إن حد يقعد معايا من غير موبايل.",
                            "الهدية الصغيرة بتفرحني، ولو رخيصة.",
                            "الحضن واللمس بيريحوني.",
                            "لما حد يساعدني في حاجة بحس إنه بيحبني.",
                            "بتضايق لما حد مايقولش كلام حلو.",
                            "الوقت المشترك أهم من أي حاجة.",
                            "بحس بالحب من الأفعال أكتر من الكلام.",
                    },
                    new int[]{0, 1, 2, 3, 4, 0, 1, 4},
                    new String[]{
                            "لغة أولى: وقت · القعدة معاك أهم حاجة.",
                            "لغة أولى: خدمة · الأفعال بتوصلك.",
                            "لغة أولى: لمس · القرب بيريحك.",
                    }),

            // 11) Childhood
            new Questionnaire("childhood", "طفولة وصدمة مبكرة", "PRT4",
                    "بيراجع الأمان والدعم في البيت زمان.",
                    new String[]{"أمان", "دعم", "قسوة", "استقرار"},
                    new String[]{
                            "وأنا صغير كنت خايف في البيت.",
                            "مكانش فيه حد بيسمعني لما أتكلم.",
                            "اتعرضت لكلام قاسي أو عقاب كتير.",
                            "البيت كان فيه خناق كتير.",
                            "كنت بحس إني مسؤول عن مشاكل الكبار.",
                            "مكانش فيه حد بيحضني ويهديني.",
                            "الأكل والنوم مكانوش مضمونين.",
                            "بحس إن اللي حصل زمان لسه بيأثر فيّ.",
                    },
                    new int[]{0, 1, 2, 3, 0, 0, 1, 3},
                    new String[]{
                            "خفيف · طفولة فيها دعم كفاية.",
                            "متوسط · فيه جراح محتاجة كلام.",
                            "شديد · الطفولة سابت أثر واضح، ومحتاج دعم متخصص.",
                    }),

            // 12) Self-esteem
            new Questionnaire("selfesteem", "تقدير الذات", "TEN1",
                    "بيراجع نظرتك لنفسك.",
                    new String[]{"قيمة", "ثقة", "نقد", "قبول"},
                    new String[]{
                            "بحس إني مش كفاية.",
                            "بتكسف أتكلم قدام ناس.",
                            "النقد بيوجعني جدًا.",
                            "مش بسامح نفسي لو غلطت.",
                            "بقارن نفسي بالناس دايمًا.",
                            "بحس إني محتاج أرضي الكل.",
                            "بقول «أنا آسف» من غير سبب.",
                            "مش بحب نفسي زي ما هي.",
                    },
                    new int[]{0, 1, 2, 1, 0, 1, 2, 0},
                    new String[]{
                            "خفيف · نظرتك لنفسك مستقرة.",
                            "متوسط · بتحاسب نفسك بقسوة، وتقدر تخففها.",
                            "شديد · بتظلم نفسك، والكلام مع حد بيساعد.",
                    }),
    };

    /** Looks up a test by id; falls back to the first test. */
    public static Questionnaire byId(String id) {
        // String.equals returns false for a null argument, so a null id falls back to the first
        // test just like an unknown one.
        for (Questionnaire t : ALL) if (t.id.equals(id)) return t;
        return ALL[0];
    }

    // ======================================================================
    // List
    // ======================================================================

    public static class List extends Screen {
        /**
         * The activity is used both as the context for every view Ui builds and as the navigator
         * that opens the next screen.
         */
        private final MainActivity act;
        public List(MainActivity act) { this.act = act; }

        @Override public View build() {
            // The subtitle gives the number of tests as fixed text, so adding or removing an entry
            // in ALL means changing that text too.
            LinearLayout p = ArabicPages.page(act, "اختبارات",
                    "١٢ اختبار قصير. أسئلة من عندنا، مش مقاييس طبية معتمدة. النتيجة للفهم، مش تشخيص.");
            // t is final so the anonymous listener can capture it. Each tap builds a new Run, so
            // starting a test again begins at question one with every answer reset to -1.
            for (final Questionnaire t : ALL) {
                LinearLayout c = Ui.card(act);
                c.addView(Ui.section(act, t.name));
                // The count comes from the question array itself, so a test with a different
                // length would show the right number.
                c.addView(Ui.small(act, Ui.num(t.q.length) + " أسئلة · " + t.note));
                TextView go = Ui.soft(act, "ابدأ");
                go.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) { act.open(new Run(act, t)); }
                });
                c.addView(go);
                p.addView(c);
            }
            p.addView(Ui.small(act, "الاختبارات دي مش تشخيص، ومش بديل عن دكتور. لو النتيجة شديدة، اتكلم مع متخصص."));
            return Ui.scroll(act, p);
        }
    }

    // ======================================================================
    // Run — one question at a time
    // ======================================================================

    public static class Run extends Screen {
        private final MainActivity act;
        private final Questionnaire t;
        /**
         * Sized to the question count in the constructor; the -1 sentinel separates "not answered
         * yet" from a real answer of 0.
         */
        private final int[] ans;         // -1 unanswered until chosen
        /**
         * current only moves by one: forward when another question remains, back only when it is
         * above 0. It therefore stays within 0..q.length-1, which both t.q[current] and
         * ans[current] need.
         */
        private int current = 0;

        public Run(MainActivity act, Questionnaire t) {
            this.act = act; this.t = t;
            this.ans = new int[t.q.length];
            // Without this loop the array would start at 0, and an unvisited question would look
            // like an answer of 0.
            for (int i = 0; i < ans.length; i++) ans[i] = -1;
        }

        /**
         * Everything on the page is built from current, so showing another question means building
         * this view again instead of changing it in place.
         */
        @Override public View build() {
            LinearLayout p = ArabicPages.page(act, t.name,
                    "جاوب على حسب آخر أسبوعين. مفيش إجابة غلط.");
            LinearLayout q = Ui.card(act);
            q.addView(Ui.small(act, "سؤال " + Ui.num(current + 1) + " من " + Ui.num(t.q.length)));
            q.addView(Ui.text(act, t.q[current], 17, Ui.TEXT, true));
            // An option's position in OPTS is its score, so reordering OPTS would change what
            // every answer is worth.
            for (int i = 0; i < OPTS.length; i++) {
                // The loop variable i changes on each pass and cannot be captured by the listener,
                // so each button gets its own fixed copy.
                final int val = i;
                TextView b = Ui.soft(act, OPTS[i]);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The write goes to whatever question is showing at tap time, so after
                        // going back a new choice replaces the earlier answer.
                        ans[current] = val;
                        if (current + 1 < t.q.length) {
                            current++;
                            // Passing this same instance keeps ans and current, so progress
                            // carries over to the next question.
                            act.open(Run.this);
                        } else {
                            // The last tap leaves this Run and hands over its own array; Result
                            // copies it rather than sharing it.
                            act.open(new Result(act, t, ans));
                        }
                    }
                });
                q.addView(b);
            }
            p.addView(q);
            // Going back keeps answers already given to later questions; they stay in ans until
            // that question is answered again.
            if (current > 0) {
                TextView back = Ui.soft(act, "رجوع للسؤال اللي فات");
                back.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) { current--; act.open(Run.this); }
                });
                p.addView(back);
            }
            return Ui.scroll(act, p);
        }
    }

    // ======================================================================
    // Result — score, axes, an honest line, and a door
    // ======================================================================

    public static class Result extends Screen {
        private final MainActivity act;
        private final Questionnaire t;
        private final int[] ans;

        public Result(MainActivity act, Questionnaire t, int[] ans) {
            this.act = act; this.t = t;
            // The copy fixes the result at the answers as they stood when it was made, whatever
            // later happens to the array Run still holds.
            this.ans = ans.clone();
            // Placed in the constructor rather than build, so it runs once per Result object
            // however many times its view is built.
            Owner.countTest(act.store);
        }

        @Override public View build() {
            LinearLayout p = ArabicPages.page(act, "نتيجة " + t.name,
                    "ده مش تشخيص. ده صورة تقريبية تساعدك تفهم نفسك.");
            // Except for the love test, which names its highest axis, bandOf computes the same
            // percentage again, so the headline and the number shown always agree.
            int pct = t.pct(ans);
            LinearLayout score = Ui.card(act);
            // bandOf and pct both read the same copied answers, so the headline and the score line
            // describe the same run.
            score.addView(Ui.section(act, t.bandOf(ans)));
            score.addView(Ui.body(act, "الدرجة: " + Ui.num(pct) + " من ١٠٠"));
            p.addView(score);

            RadarView r = new RadarView(act);
            // Values and labels both come from this test, so the radar always gets one percentage
            // per axis label, five for the love test and four for the others.
            r.setData(t.axisPct(ans), t.axes);
            LinearLayout rc = Ui.card(act);
            rc.addView(Ui.section(act, "المحاور"));
            // -1 is MATCH_PARENT for the width. The height is a fixed 240 dp converted through
            // Ui.dp, since the radar has no height of its own in a vertical layout.
            rc.addView(r, new LinearLayout.LayoutParams(-1, Ui.dp(act, 240)));
            p.addView(rc);

            LinearLayout ax = Ui.card(act);
            // axisPct is called again rather than reusing the radar's array. Its values are
            // already whole numbers, so the Math.round below only turns each float into an int for
            // display.
            float[] a = t.axisPct(ans);
            for (int i = 0; i < t.axes.length; i++) {
                // Lines follow axes order, the same order the radar receives, so each line matches
                // a point on the chart.
                ax.addView(Ui.body(act, t.axes[i] + ": " + Ui.num(Math.round(a[i])) + "٪"));
            }
            p.addView(ax);

            LinearLayout honest = Ui.card(act);
            honest.addView(Ui.small(act, "ده مش تشخيص، ومش بديل عن دكتور. الاختبار أسئلة من عندنا، مش مقياس طبي معتمد."));
            p.addView(honest);

            TextView speak = Ui.primary(act, "تعالى نتكلم في ده");
            speak.setOnClickListener(new View.OnClickListener() {
                // This button opens the same PrivateRoom screen whatever the test or score.
                @Override public void onClick(View v) { act.open(new PrivateRoom(act)); }
            });
            p.addView(speak);

            // Only a non-empty door code gets a link; the personality and love tests carry "" and
            // show none.
            if (t.door.length() > 0) {
                TextView door = Ui.soft(act, "افتح الكود المرتبط");
                door.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The lookup happens at tap time, and a code with no matching segment
                        // falls back to the first entry of SEGS, so the button always opens some
                        // segment.
                        Encyclopedia.Seg s = Encyclopedia.byCode(t.door);
                        if (s == null) s = Encyclopedia.SEGS[0];
                        act.open(new Encyclopedia.SegScreen(act, s));
                    }
                });
                p.addView(door);
            }
            return Ui.scroll(act, p);
        }
    }
}
