/*
 * Holds a fixed table of Arabic help segments and the screens that show them. Each segment carries
 * a code, a title, match keywords, spoken lines and practical steps. `match` maps free text to the
 * first segment with a keyword inside it, `byCode` finds one by exact code, and `say` builds the
 * sentences to speak. `List` shows every segment under group headings, while `Parents` shows only
 * the parent and teen ones. Both open `SegScreen`, which lays out the text and attaches audio
 * buttons whose clip ids come from the lowercased segment code.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Encyclopedia of everyday situations: depression, separation, problems with people,
 * teens and parents, elderly and home values.
 * Everything is Arabic-only (Egyptian), low-literacy friendly, softly compassionate.
 * No diagnosis, no medication. In serious cases the text points to a specialist.
 */
public final class Encyclopedia {

    /**
     * A segment record whose fields are final, but the arrays are stored exactly as passed in, so
     * their contents stay changeable through any reference to them. `code` drives grouping,
     * filtering and audio ids. `lines[0]` doubles as the preview text on cards, so every segment
     * needs at least one line.
     */
    public static final class Seg {
        public final String code, title;
        public final String[] keys, lines, steps;
        public Seg(String code, String title, String[] keys, String[] lines, String[] steps) {
            this.code = code; this.title = title; this.keys = keys; this.lines = lines; this.steps = steps;
        }
    }

    /**
     * Order here matters in two ways. `match` returns the first segment with a hit, so a keyword
     * that appears twice resolves to the earlier entry: "مديري" is in both DEPW and PRB4 and
     * always yields DEPW. `List` emits a heading each time the prefix group changes, so the PRT
     * run before ELD1 and the later PRT2–PRT4 run each get their own parent heading.
     */
    public static final Seg[] SEGS = new Seg[]{

        // ═══ DEPRESSION ═══
        new Seg("DEPP", "اكتئاب بعد الولادة",
            new String[]{"بعد الولاده"," postpartum","ولدت","نفاس","ام جديده","ام جديد"},
            new String[]{"اللي بتحس بيه بعد الولادة حقيقي، ومش ضعف.","جسمها بيتغير، ونومها بيتقطع، ومشاعرها بتتقلب.","لو الحزن فضل أسبوعين وزيادة، ده وقت إنها تتكلم مع حد متخصص.","وهي مش لوحدها، والموضوع بيتحل."},
            new String[]{"خلي حد ياخد منها شغل البيت شوية.","نام لما البيبي ينام، ولو ربع ساعة.","قول لحد قريب منها الحقيقة: «أنا تعبانة»."}),
        new Seg("DEPG", "اكتئاب الحمل",
            new String[]{"اكتئاب الحمل","حامل ومش مبسوطه","حامل وزهقانه","الحمل تعبني"},
            new String[]{"الحمل مش لازم يبقى فرح طول الوقت.","التعب والقلق والزعل في الحمل بيحصلوا كتير.","مش معناها إنها وحشة أو مش بتحب البيبي.","لو الزعل فضل، تتكلم مع دكتور نسا أو حد متخصص."},
            new String[]{"قسمي اليوم: راحة، أكل، ومشوار صغير.","اكتبي اللي مخوفك في ورقة.","خلي حد يسمعك من غير ما يقول «متخافيش»."}),
        new Seg("DEPW", "اكتئاب الشغل",
            new String[]{"الشغل","مديري","وظيفتي","مش لاقي شغل","فصلوني","قرف الشغل"},
            new String[]{"لما الشغل يبقى تقيل على نفسك، مش لازم تكون ضعيف.","فيه ناس بتتعب من ضغط الشغل ومن المدير.","افصل بين «أنا فاشل» و«الشغل صعب».","الفرق ده هو أول خطوة."},
            new String[]{"اكتب ٣ حاجات عملتها صح النهاردة.","حدد وقت تقفل فيه الشغل خلاص.","كلم حد واحد في الشغل تثق فيه."}),
        new Seg("DEPS", "ضغط المذاكرة",
            new String[]{"المذاكره","الامتحانات","امتحان","ثانويه","مش عارف احفظ","دراسه"},
            new String[]{"المذاكرة الطويلة من غير راحة بتتعب المخ.","ساعة مذاكرة وربع ساعة راحة أحسن من ٤ ساعات ورا بعض.","القلق قبل الامتحان طبيعي، ومش معناه إنك هتفشل.","خد نفس، وابدأ بأصغر جزء."},
            new String[]{"اكتب أصغر حاجة تذاكرها النهاردة.","اقفل الموبايل ٢٥ دقيقة.","نام ٧ ساعات قبل الامتحان، ده أهم من مراجعة أخيرة."}),

        // ═══ SEPARATION ═══
        new Seg("SEP1", "جرح الانفصال",
            new String[]{"انفصلت","سابني","بعد عني","خطيبتي","جوزها سابها","طلاق","هجر"},
            new String[]{"الانفصال جرح حقيقي، ومش سهل.","الوجع مش معناه إنك ضعيف، ده مخك بيعالج الفقد.","الأول أسبوعين أصعب حاجة، وبعدهم بيخف.","مش مطلوب منك تنسى، مطلوب تكمل."},
            new String[]{"شيل حاجات بتفكرك بيه من قدامك شوية.","امشي كل يوم نص ساعة.","كلم صاحبك مرة كل يوم، ولو بكلمة."}),
        new Seg("SEP2", "أذى نفسي بعد الانفصال",
            new String[]{"بيأذيني","بتأذيني","بيجرحني","شتيمه","بيقلل مني","بيخوفني","تهديد"},
            new String[]{"لو حد بيأذيك بالكلام أو بيخوفك، ده مش حب.","الأذى النفسي بيجرح زي أي جرح تاني.","مش ذنبك، ومش لازم تستحمل عشان العلاقة تكمل.","لو فيه تهديد أو خوف، الأمان الأول."},
            new String[]{"ابعد عن المكان اللي فيه أذى.","قول لحد تثق فيه بالظبط اللي بيحصل.","احفظ الرسائل والتهديدات عندك."}),
        new Seg("SEP3", "علامات الاكتئاب بعد الانفصال",
            new String[]{"مش قادر اقوم","مش عايز اكل","بنام كتير","مش بنام","مليش نفس"},
            new String[]{"بعد الانفصال فيه علامات لازم تاخد بالك منها.","لو النوم والأكل اتغيروا أسبوعين، ده مش مجرد زعل.","لو فقدت المتعة في كل حاجة، اتكلم مع حد متخصص.","الطلب للمساعدة مش ضعف، ده شجاعة."},
            new String[]{"راقب نومك وأكلك كل يوم.","لو الحالة وحشة، اكلم دكتور نفسي.","لو فيه أفكار إنك تأذي نفسك، ده طوارئ على طول."}),

        // ═══ PROBLEMS WITH PEOPLE ═══
        new Seg("PRB1", "مشاكل مع الشريك",
            new String[]{"جوزي","مراتي","شريكي","بيتخانق","بنختلف","مش بيفهمني"},
            new String[]{"الخلاف بين اتنين طبيعي، بس الأسلوب هو اللي بيفرق.","ابدأ باللي انت محتاجه، مش باللي هو غلط فيه.","«أنا محتاج…» أحسن من «انت دايمًا…».","ولو الكلام بيوصل لسب، خدوا وقت وارجعوا تاني."},
            new String[]{"اختار وقت هادي، مش وقت خناق.","اتكلم في حاجة واحدة بس.","اسمع لحد ما يخلص، بعدين رد."}),
        new Seg("PRB2", "مشاكل مع الأخ",
            new String[]{"اخويا","اختي","اخواتي","اهلي بيفرقوا","بيننا خلاف"},
            new String[]{"الخلاف مع الأخ بيلبس تقيل، لأن الحب موجود.","مش لازم تتفقوا في كل حاجة.","حدد خط أحمر واضح: إيه اللي مش مسموح.","والباقي سيبه، مش كل خلاف يستاهل."},
            new String[]{"قول اللي مضايقك مرة واحدة بهدوء.","بلاش تفتح مواضيع قديمة.","لو الكلام صعب، اكتبه وابعته."}),
        new Seg("PRB3", "مشاكل في البيت",
            new String[]{"البيت","اهلي","امي","ابويا","جوه البيت","ضغط البيت"},
            new String[]{"البيت اللي فيه ضغط بيعبّي الطاقة.","مش لازم تصلح كل حاجة، صلح اللي في إيدك.","خد مساحة لنفسك كل يوم، ولو نص ساعة.","ولو فيه خوف أو عنف، الأمان الأول."},
            new String[]{"اطلع بره البيت ربع ساعة كل يوم.","حدد مكان في البيت يبقى لك لوحدك.","كلم حد من بره البيت عن اللي حاصل."}),
        new Seg("PRB4", "مشاكل في الشغل",
            new String[]{"زميلي","مديري","شغلي","فريق العمل","بيظلموني"},
            new String[]{"الشغل مكان مصالح، والخلاف فيه طبيعي.","افصل بين شخصك وشغلك.","لما ترد، رد على الشغل مش على الشخص.","ولو الظلم مستمر، دوّن كل حاجة."},
            new String[]{"اكتب إيه اللي حصل بتاريخه.","اتكلم مع المدير بكلام محدد.","متبعتش رد وانت متضايق، استنى ساعة."}),
        new Seg("PRB5", "مشاكل مع ابنك",
            new String[]{"ابني","بنتي","ولادي","مش بيسمع كلامي","مش عارف اتعامل"},
            new String[]{"الولد اللي مش بيسمع غالبًا بيحس إن محدش سامعه.","ابدأ بسؤال، مش بأمر.","اسأله: «إيه رأيك؟» وهتلاقيه بيتكلم.","العقاب بيقفل الباب، والكلام بيفتحه."},
            new String[]{"اقعد معاه ١٠ دقايق من غير موبايل.","اسأله سؤال واحد عن يومه.","قول له حاجة حلوة عملها، مش نقد."}),

        // ═══ TEENS & PARENTS ═══
        new Seg("TEN1", "للمراهق: من غير كسوف",
            new String[]{"مراهق","مكسوف","عمري ١٥","عمري ١٦","ثانوي"},
            new String[]{"اللي بيجي لك في السن ده طبيعي.","مش لازم تتكسف تقول أي حاجة.","هنا مفيش حكم ولا لوم، ومفيش حد بيشوف كلامك.","اتكلم براحتك، ولو بالكتابة."},
            new String[]{"اكتب اللي مش قادر تقوله.","ابدأ بأصغر حاجة مضايقاك.","مش لازم تقول اسمك ولا تفاصيل."}),
        new Seg("PRT1", "للأهل: تفهم ابنك المراهق",
            new String[]{"ابني المراهق","بنتي المراهقه","مراهق في البيت","مش فاهم ابني"},
            new String[]{"المراهق بيتغير، وده مش تمرد على طول.","مخه بيحب المخاطرة أكتر، وصبره أقل.","لما تعصب عليه، بيقفل. لما تسمعه، بيفتح.","دورك إنك تبقى السند، مش الخصم."},
            new String[]{"اسأله عن يومه من غير تحقيق.","اقبل رأيه ولو مش عاجبك.","خليك موجود، حتى لو ساكت."}),

        // ═══ ELDERLY ═══
        new Seg("ELD1", "للصغير: تفهم كبير السن",
            new String[]{"أبويا كبر","أمي كبرت","جدي","جدتي","كبير في السن","والدي كبر","بقى نساي"},
            new String[]{"الكبير في السن مش طفل، ولسه عنده رأي.","بيتعب من الإلحاح، وبيحب اللي يستنى عليه.","ممكن سمعه يبقى أقل، فقرب منه واتكلم على راحتك.","لما تحس إنه ساكت، اسأله عن حاجة من زمان، هيتكلم."},
            new String[]{"اقعد معاه ١٠ دقايق واسأله عن يوم من زمان.","خليه يقرر حاجة لوحده، ولو صغيرة.","نادي عليه بالاسم اللي بيحبه."}),
        new Seg("ELD2", "للكبير: لسه ليك دور",
            new String[]{"كبرت","بقيت عجوز","حاسس إني تقيل","مش محتاجين حد","عمري كبر"},
            new String[]{"كبر السن بيغيّر الجسم، مش القيمة.","الناس بتحتاجك أكتر مما بتقول.","لو حسيت إنك تقيل على حد، ده إحساس مش حقيقة دايمًا.","اتكلم عن اللي جواك، مش عن اللي فات بس."},
            new String[]{"اتصل بواحد من ولادك أو أصحابك النهاردة.","علّم حد حاجة انت تعرفها.","امشي شوية كل يوم، لو الدنيا سامحة."}),

        // ═══ HOME VALUES ═══
        new Seg("VAL1", "قيم البيت المصري",
            new String[]{"قيم","أصول","تربية","احترام","البيت"},
            new String[]{"البيت المصري بيتماسك بالكلام الحلو أكتر من القواعد.","الاحترام مش خوف، الاحترام إنك تسمع.","اللمة الأسبوعية بتعمل أكتر من ألف نصيحة.","اللي بيتبني بالهدو بيطول."},
            new String[]{"قول حاجة حلوة لحد في البيت النهاردة.","اتعشوا مع بعض مرة في الأسبوع من غير موبايلات.","اسأل حد في البيت: انت عامل إيه؟ واسمع."}),
        new Seg("VAL2", "الكلام الحلو في البيت",
            new String[]{"بزعق","صوتي عالي","بتخانق في البيت","بقول كلام وحش"},
            new String[]{"الصوت العالي بيسيب أثر أطول من السبب.","ممكن تكون صح وبرضه تخسر اللي قدامك.","قبل ما ترد، خد نفس وانت ساكت.","اعتذار صغير بيصلّح كبير."},
            new String[]{"امبارح زعقت لمين؟ قوله آسف النهاردة.","لما تتحمّى، اسكت ١٠ ثواني.","اسأله: انت فاهمني صح؟"}),

        // ═══ PARENTS ═══
        new Seg("PRT2", "للأهل: المذاكرة والرياضة",
            new String[]{"مش بيذاكر","بيكره الدراسه","مش بيروح الجيم","بيضيع وقته"},
            new String[]{"المذاكرة بالعافية بتجيب نتيجة ضعيفة.","اربط المذاكرة بحاجة بيحبها.","الرياضة بتظبط المزاج والنوم والتركيز.","ابدأ بـ٢٠ دقيقة مذاكرة و١٠ رياضة."},
            new String[]{"اتفقوا على وقت ثابت للمذاكرة.","خليه يختار الرياضة اللي يحبها.","كافئ المجهود، مش الدرجة."}),
        new Seg("PRT3", "للأهل: صاحب وحش",
            new String[]{"صحاب وحشين","صاحب وحش","بياخدوه في طريق غلط","صحبة سيئه"},
            new String[]{"الخناق على الصاحب بيخلي الصاحب أهم.","اسأل: «إيه اللي بيعجبك فيه؟» واسمع.","قرّبه من ناس كويسة بدل ما تمنعه.","المنع بيخلي الحاجة سر، والقرب بيخليها كلام."},
            new String[]{"اعرف صحابه بالاسم من غير تحقيق.","اعمله أنشطة تجيب صحاب أحسن.","اتكلم عن المخاطر مرة، من غير محاضرة."}),
        new Seg("PRT4", "للأهل: تقرّب قبل ما تبعد",
            new String[]{"بعد عني","مش بيحكي معايا","فقدت السيطرة","بيني وبين ابني"},
            new String[]{"المسافة بتزيد لما الكلام يبقى أوامر.","ابدأ بحاجة هو بيحبها، مش بحاجة انت عايزها.","١٠ دقايق كل يوم أقوى من ساعة كل شهر.","لو حسيت إنه بعيد خالص، اطلب مساعدة متخصص."},
            new String[]{"حط ١٠ دقايق كل يوم ليه.","اسأله يساعدك في حاجة صغيرة.","قول له إنك بتحبه، بالكلام."}),
    };

    public static Seg match(String raw) {
        // The length check runs on the raw text before normalising. Null, empty or one- and
        // two-character input returns no segment without calling `Advice.norm`.
        if (raw == null || raw.length() < 3) return null;
        // Input and keys both pass through the same `Advice.norm`, so the substring test compares
        // like with like. A key written with different spelling variants can therefore still hit,
        // as far as `norm` folds them.
        String t = Advice.norm(raw);
        // Scans segments in array order and their keys in listed order, and the first contained
        // key wins. For example, "مديري مضايقني" contains "مديري" and returns DEPW before PRB4 is
        // ever checked.
        for (Seg s : SEGS)
            for (String k : s.keys)
                if (t.contains(Advice.norm(k))) return s;
        // Reached when no key of any segment occurs in the text; callers must handle null.
        return null;
    }

    public static Seg byCode(String code) {
        // Uses exact, case-sensitive equality with a linear scan. Stored codes are uppercase, so a
        // lowercased code such as the audio prefix built in `SegScreen` finds nothing and yields
        // null.
        for (Seg s : SEGS) if (s.code.equals(code)) return s;
        return null;
    }

    /** Lines to speak for a segment (intro + body). */
    public static String[] say(Seg s) {
        String[] out = new String[s.lines.length + 1];
        out[0] = "خلينا نتكلم عن " + s.title + ".";
        for (int i = 0; i < s.lines.length; i++) out[i + 1] = s.lines[i];
        return out;
    }

    /** Tiny questions for teens, chosen by age (no advice, just being asked). */
    public static String[] teenQuestions(int age) {
        // Only ages 1–14 get the three school-oriented questions. Zero, negative values and
        // anything from 15 up fall through to the four-question set, so age 14 gives 3 questions
        // and age 15 gives 4.
        if (age > 0 && age < 15)
            return new String[]{"إيه اللي مضايقك في المدرسة؟","مين بيفهمك أكتر في البيت؟","إيه الحاجة اللي نفسك تعملها ومحدش عارفها؟"};
        return new String[]{"إيه اللي بيشغلك اليومين دول؟","إيه اللي محدش فاهمه فيك؟","إيه اللي نفسك تقوله ومش قادر؟","مين الشخص اللي بتحس معاه إنك على طبيعتك؟"};
    }

    /** Parent guides for raising children. */
    public static class Parents extends Screen {
        private final MainActivity act;
        public Parents(MainActivity act) { this.act = act; }
        /**
         * Builds the parent page by walking `SEGS` in order and keeping only PRT and TEN codes.
         * The cards therefore appear as TEN1, PRT1, then PRT2–PRT4, with no group headings.
         */
        @Override public View build() {
            LinearLayout pg = ArabicPages.page(act, "للأهل",
                "إزاي تتعامل مع ابنك المراهق، بكلام بسيط ومواقف عملية. من غير محاضرات.");
            for (Seg s : SEGS) {
                // A prefix test rather than a code list, so any segment added with a PRT or TEN
                // code shows up here automatically.
                if (!(s.code.startsWith("PRT") || s.code.startsWith("TEN"))) continue;
                LinearLayout c = Ui.card(act);
                c.addView(Ui.section(act, s.title));
                c.addView(Ui.small(act, s.lines[0]));
                TextView b = Ui.soft(act, "افتح");
                // The listener captures the loop's segment, which is effectively final per
                // iteration, so each "افتح" button opens its own segment.
                b.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    act.open(new SegScreen(act, s)); } });
                c.addView(b);
                pg.addView(c);
            }
            return Ui.scroll(act, pg);
        }
    }

    /**
     * Shows one segment: a card with the title and lines, a card of steps, an optional play-all
     * card, and a fixed card of follow-up activities. Audio ids follow `<code>_t`, `<code>_<n>`
     * and `<code>_s<n>` with 1-based n. For DEPP with 4 lines and 3 steps these are depp_t,
     * depp_1–depp_4 and depp_s1–depp_s3.
     */
    public static class SegScreen extends Screen {
        private final MainActivity act; private final Seg seg;
        public SegScreen(MainActivity act, Seg seg) { this.act = act; this.seg = seg; }
        @Override public View build() {
            LinearLayout pg = ArabicPages.page(act, seg.title,
                "كلام بسيط، ومش تشخيص. لو الحالة وحشة، اكلم حد متخصص.");

            // The lowercased code is the prefix of every clip id below. `line` and `playIds` must
            // build ids the same way, or the per-line buttons and play-all would point at
            // different clips.
            String code = seg.code.toLowerCase();
            LinearLayout pick = Ui.card(act);
            // The title row uses the `_t` id and the section style (head=true), so it can have its
            // own listen button too.
            pick.addView(line(seg.title, code+"_t", true));
            for (int i = 0; i < seg.lines.length; i++) {
                // Line ids start at 1 while the array index starts at 0, which is why the id uses
                // i+1.
                pick.addView(line(seg.lines[i], code+"_"+(i+1), false));
            }
            pg.addView(pick);

            LinearLayout st = Ui.card(act);
            st.addView(Ui.section(act, "خطوات"));
            for (int i = 0; i < seg.steps.length; i++) {
                String sid = code+"_s"+(i+1);
                // The bullet is added only to the shown text; the audio id stays the plain `_s<n>`
                // form.
                st.addView(line("• " + seg.steps[i], sid, false));
            }
            pg.addView(st);

            // Sized for the title plus every line and step, and filled in display order. DEPP
            // gives 1+4+3 = 8 ids, with steps placed after offset 1+lines.length.
            String[] playIds = new String[1 + seg.lines.length + seg.steps.length];
            playIds[0] = code+"_t";
            for (int i = 0; i < seg.lines.length; i++) playIds[1+i] = code+"_"+(i+1);
            for (int i = 0; i < seg.steps.length; i++) playIds[1+seg.lines.length+i] = code+"_s"+(i+1);
            boolean anyVo = false;
            // Stops at the first id that has a clip. The play-all button appears when at least one
            // clip exists, even if others in the list do not.
            for (String id : playIds) if (Voice.exists(act, id)) { anyVo = true; break; }
            if (anyVo) {
                LinearLayout pc = Ui.card(act);
                TextView pa = Ui.primary(act, "شغّل الكل");
                pa.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    // Starts playback of the whole id list from index 0, passing null as the last
                    // argument.
                    Voice.playList(act, playIds, 0, null); } });
                pc.addView(pa);
                pg.addView(pc);
            }

            // The same three activity shortcuts appear for every segment; none depend on its
            // content.
            LinearLayout ac = Ui.card(act);
            ac.addView(Ui.section(act, "تحب تبدأ بإيه؟"));
            TextView a1 = Ui.soft(act, "يوغا واسترخاء");
            a1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                act.open(new PoseCatalog.Yoga(act)); } });
            ac.addView(a1);
            TextView a2 = Ui.soft(act, "تنفس ٤-٧-٨");
            a2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                // The exercise is chosen by the string key "breath478" passed to `ExerciseScreen`.
                act.open(new ExerciseScreen(act, "breath478")); } });
            ac.addView(a2);
            TextView a3 = Ui.soft(act, "افضفض في الغرفة");
            a3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                act.open(new PrivateRoom(act)); } });
            ac.addView(a3);
            pg.addView(ac);

            return Ui.scroll(act, pg);
        }
        /**
         * Lays out one row with the text taking all leftover width (weight 1). A "اسمع" button is
         * added only when a clip exists for `audioId`, so rows without audio show text alone.
         * `head` picks the section style for the title and the body style otherwise.
         */
        private View line(String text, final String audioId, boolean head) {
            LinearLayout row = Ui.hbox(act);
            row.addView(head ? Ui.section(act, text) : Ui.body(act, text), Ui.weight(1f));
            if (Voice.exists(act, audioId)) {
                TextView speaker = Ui.soft(act, "اسمع");
                speaker.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { Voice.playRaw(act, audioId); } });
                row.addView(speaker);
            }
            return row;
        }
    }

    /** Landing list: all situations. */
    public static class List extends Screen {
        private final MainActivity act;
        public List(MainActivity act) { this.act = act; }
        /**
         * Shows every segment in array order, inserting a group heading whenever the group worked
         * out from the code prefix differs from the previous one.
         */
        @Override public View build() {
            LinearLayout pg = ArabicPages.page(act, "الموسوعة",
                "كلام بسيط عن حاجات كتير بتشغل بالنا. من غير تشخيص ومن غير دوا.");
            // Starts empty so the first segment always differs and gets a heading.
            String group = "";
            for (final Seg s : SEGS) {
                // Prefix checks run top to bottom, and anything not matched (the PRT codes) falls
                // to the parent heading. A new prefix with no branch here would land under that
                // heading too.
                String g = s.code.startsWith("DEP")?"أنواع الاكتئاب"
                         : s.code.startsWith("SEP")?"الانفصال والطلاق"
                         : s.code.startsWith("PRB")?"مشاكل مع الناس"
                         : s.code.startsWith("TEN")?"للمراهقين"
                         : s.code.startsWith("ELD")?"كبار السن"
                         : s.code.startsWith("VAL")?"قيم البيت"
                         : "للأهل";
                // Compares only with the last heading, so a group split into two runs is headed
                // twice rather than merged.
                if (!g.equals(group)) { pg.addView(Ui.section(act, g)); group = g; }
                LinearLayout c = Ui.card(act);
                c.addView(Ui.section(act, s.title));
                // Like `Parents`, each card previews only the first line; the full text opens in
                // `SegScreen`.
                c.addView(Ui.small(act, s.lines[0]));
                TextView b = Ui.soft(act, "افتح");
                b.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    act.open(new SegScreen(act, s)); } });
                c.addView(b);
                pg.addView(c);
            }
            return Ui.scroll(act, pg);
        }
    }
}
