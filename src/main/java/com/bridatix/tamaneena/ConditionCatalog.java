/*
 * Matches a piece of free text against a fixed table of entries by keyword, scores the matches,
 * and builds three linked screens from the results. ListScreen first asks ageBand for the user's
 * band. If none is known, it shows AskAge instead, which saves the tapped band under K_AGE and
 * reopens ListScreen with the same text. With a band known, read normalises the text and gives two
 * points per matched word to each entry allowed for that band. weigh then adds points from stored
 * test results and last week's check-ins, and read keeps at most the three best scores, leaving
 * out the last entry. Tapping a row opens Card for that entry with its matched words, while
 * skipAnalysis separately reports text that Rec.danger flags or that contains any word of the last
 * entry.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Three screens backed by a local catalogue:
 *
 *   1) ListScreen — signs found in the text, strongest first (at most three)
 *   2) Card       — for one sign: example / age note / what may follow / what makes it worse or better /
 *                   today's step / the program to open / a verse; voice only where recorded
 *   3) AskAge     — one-tap age band (kept in the store), so wording and notes fit
 *
 * The self-harm entry is never listed as a hit; skipAnalysis flags text that touches it.
 */
public final class ConditionCatalog {

    /**
     * Each constant is both an index into AGES and into a Cond's ageNote array, and the digit
     * character '0'+band is what Cond.mask is searched for; bandFor never produces AGE_TEEN_G or
     * AGE_MOM, so those two bands can only come from a tap in AskAge.
     */
    public static final int AGE_CHILD = 0, AGE_TEEN_B = 1, AGE_TEEN_G = 2, AGE_YOUNG = 3, AGE_ADULT = 4, AGE_OLD = 5, AGE_MOM = 6;

    /**
     * Position i is band i: AskAge stores the tapped index and ageBand accepts a stored value only
     * when it is below AGES.length, so this array's length is the upper bound on valid bands.
     */
    public static final String[] AGES = {
        "٦ لـ ١٢ سنة",
        "١٣ لـ ١٨ (ولد)",
        "١٣ لـ ١٨ (بنت)",
        "١٩ لـ ٢٩",
        "٣٠ لـ ٤٩",
        "٥٠ وأكبر",
        "أم بعد ولادة"
    };

    /**
     * One catalogue entry, with every field final and set once; the constructor assigns the given
     * arrays by reference, so the wordList arrays below become the entry's own lists.
     */
    public static final class Cond {
        /**
         * voice and program are ids that Card checks for length > 0 first; a voice id is also
         * looked up with Voice.exists and a program id with Programs.indexOf before any button is
         * shown.
         */
        public final String name, sci, example, step, program, voice;   // voice "" = no recording
        /**
         * later, up and down are the bullet lists Card prints and are expected to be non-null;
         * words are the trigger phrases that read scores and that skipAnalysis checks for the last
         * entry.
         */
        public final String[] later, up, down, words;
        /**
         * Card shows verse in bold with sense, its plain-language meaning, directly under it.
         */
        public final String verse, sense;
        /**
         * fits searches this string for the band's digit, so "0123" makes an entry invisible to
         * read for bands 4, 5 and 6 (adult, older, new mother).
         */
        public final String mask;                 // age bands where it fits, "6" = mother only
        /**
         * Indexed by band like AGES; the whole array or any slot may be null, meaning no age note,
         * which noteFor turns into "".
         */
        public final String[] ageNote;

        /**
         * Parameter order differs from field order: voice comes first and mask comes after
         * program, which matters when adding an entry to CONDS.
         */
        Cond(String voice, String name, String sci, String example, String[] later, String[] up,
             String[] down, String verse, String sense, String step, String program,
             String mask, String[] words, String[] ageNote) {
            this.voice = voice; this.name = name; this.sci = sci; this.example = example;
            this.later = later; this.up = up; this.down = down; this.step = step; this.program = program;
            this.verse = verse; this.sense = sense;
            this.mask = mask; this.words = words; this.ageNote = ageNote;
        }

        /**
         * Builds the single character '0'+band, for example band 3 gives '3', so this works only
         * for bands 0 to 9; read replaces an unknown band (-1) with AGE_YOUNG before calling it.
         */
        public boolean fits(int band) { return mask.indexOf((char) ('0' + band)) >= 0; }
        /**
         * True only when the mask is exactly "6". In this table that is the after-birth entry, and
         * Card then adds a line in the feminine form.
         */
        public boolean fem() { return "6".equals(mask); }
        /**
         * Returns "" rather than null for a missing array, a band outside the array (including -1)
         * or a null slot, so Card only tests length; the fear-of-one-thing entry, whose ageNote is
         * null, always yields "".
         */
        public String noteFor(int band) {
            return (ageNote == null || band < 0 || band >= ageNote.length || ageNote[band] == null) ? "" : ageNote[band];
        }
    }

    /**
     * Varargs shorthand that hands back the array Java builds for the arguments, so the table rows
     * stay short.
     */
    static String[] wordList(String... w) { return w; }

    /**
     * Order matters: weigh hard-codes index 0 (anxiety), 1 (low mood), 7 (anger) and 9 (sleep),
     * and SELF_HARM is defined as the last index, so inserting an entry before these or after the
     * self-harm row shifts who gets the test bonus or which entry is hidden.
     */
    public static final Cond[] CONDS = {
        // ---------------- anxiety ----------------
        new Cond("v130", "خوف زيادة", "القلق",
            "يعني بتفكر كتير في حاجة وحشة جايه، وقلبك بيدق بسرعة.",
            wordList("نوم متلخبط", "تركيز أقل في شغلك", "إنك تتهرب من حاجات كنت بتعملها"),
            wordList("السهر", "إنك تشيل كل حاجة لوحدك", "إنك تهرب من اللي مخوفاك"),
            wordList("نفس طويل من بطنك", "مشي نص ساعة", "إنك تقول لحد انت حاسس بإيه"),
            "ألا بذكر الله تطمئن القلوب", "يعني القلب بيهدى لما تفتكر ربنا.",
            "اكتب الحاجة اللي مخوفاك، وجنبها أصغر خطوة تقدر تعملها.",
            "qalaq", "0123456",
            wordList("قلق","قلقان","خوف","خايف","رعب","متوتر","توتر","قلبي بيدق","مش مرتاح","بفكر كتير","بخاف"),
            new String[]{
                "الطفل بيحس بالخوف في جسمه: مغص أو صداع قبل المدرسة.",
                "المراهق بيسكت عن الخوف عشان ما يبانش ضعيف.",
                "البنت في السن ده ممكن تخاف على شكلها أو على صحابها.",
                "الشاب بيشيل مسؤولية كبيرة وبيكتم الخوف لوحده.",
                "البالغ بيكتم الخوف عشان البيت محتاجه.",
                "الكبير بيخاف على صحته وعلى اللي حواليه.",
                "بعد الولادة الخوف بيزيد مع قلة النوم."
            }),

        // ---------------- sadness / low mood ----------------
        new Cond("v131", "زعل تقيل مش بيروح", "الاكتئاب",
            "يعني بتصحى تعبان، ومفيش حاجة ليها طعم.",
            wordList("إنك تبعد عن الناس", "شغلك أو مذاكرتك بيقفوا", "نوم كتير أو قليل"),
            wordList("القعدة لوحدك", "السكوت عن نفسك", "إنك تستنى لحد ما تحس جاهز"),
            wordList("حركة صغيرة كل يوم", "جملة تقولها لحد قريب منك", "شمس الصبح"),
            "فإن مع العسر يسرا", "يعني بعد الصعب سهل.",
            "كلم شخص واحد، وقول له جملة واحدة عن اللي بتحس بيه.",
            "", "0123456",
            wordList("زعلان","زعل","مكتئب","اكتئاب","مفيش طعم","مالي نفس","مش عايز اعمل حاجة","بكيت","بكاء","حزين","مش فارقة معايا","مليش نفس","تعبان من كل حاجة"),
            new String[]{
                "الطفل بيبان زعلان أو بيعيط بسرعة، أو بيسكت أكتر من العادي.",
                "المراهق بيبان عصبي أو ساكت، وبيسيب حاجاته.",
                "البنت في السن ده ممكن الزعل يبان في الأكل أو في الانسحاب.",
                "الشاب بيسيب شغله أو دراسته وبيحس إنه اتأخر.",
                "البالغ بيحس إنه مقصر ناحية بيته.",
                "الكبير ممكن الزعل يبان في جسمه وقلته للكلام.",
                "بعد الولادة الزعل وارد جدًا، ولو كمل أسبوعين محتاج حد متخصص."
            }),
        new Cond("v141", "نوبات خوف فجائية", "نوبات الهلع",
            "يعني مرة واحدة قلبك يدق بسرعة، وتحس إنك مش قادر تتنفس.",
            wordList("خوف من إنها تيجي تاني", "إنك تتجنب الأماكن اللي حصلت فيها", "نوم متلخبط"),
            wordList("إنك تخاف من الخوف نفسه", "إنك تقعد تفكر فيها بعدها", "الكافيين والسهر"),
            wordList("اتنفس ببطء من بطنك", "اعد مكانك وطمن نفسك", "افتكر إنها بتخلص"),
            "ألا بذكر الله تطمئن القلوب", "يعني القلب بيهدى لما تفتكر ربنا.",
            "المرة الجاية، عدّ لحد عشرين بهدوء، وقول: دي بتخلص في دقايق.",
            "", "0123456",
            wordList("نوبة خوف","نوبات","مش قادر اتنفس","قلبي بيدق بسرعة","برتجف","هتجنن","خوف فجأة","بتيجي فجأة","خفقان"),
            new String[]{
                "الطفل بيحسها كخوف شديد وبيتشبث بأمه.",
                "المراهق بيفتكرها حاجة في قلبه وبيخاف يحكي.",
                null,
                "الشاب بيسيب المواصلات أو الأماكن الزحمة.",
                null,
                "الكبير يطمن قلبه عند حد متخصص كمان، للطمن بس.",
                "بعد الولادة النوبات بتبقى مرتبطة بقلة النوم والخوف على البيبي."
            }),

        // ---------------- obsessive thoughts ----------------
        new Cond("v134", "أفكار بتيجي غصب عنك", "الوسواس",
            "يعني فكرة بتلف في دماغك ومش بتروح.",
            wordList("وقت بيضيع في التأكد", "تعب من كتر التفكير", "إنك تتأخر"),
            wordList("إنك تعمل اللي بيطمنك كل مرة", "إنك تحاول تسكت الفكرة بالعافية"),
            wordList("استنى دقيقتين قبل ما تعملها", "قول: دي فكرة، مش أمر", "ارجع لحاجة بتعملها بإيدك"),
            "ألا بذكر الله تطمئن القلوب", "يعني القلب بيهدى لما تفتكر ربنا.",
            "اختار حاجة صغيرة بتعملها كتير، واستنى دقيقتين قبلها.",
            "", "0123456",
            wordList("وسواس","افكار","فكرة","بفكر في حاجة","مش بتروح","بتكرر","اتطمن","بتأكد","مش متأكد","بغسل","بعدل"),
            new String[]{
                "الطفل بيسأل نفس السؤال كتير، أو بيرتب حاجاته بطريقة معينة.",
                "المراهق بيفتكر إنه لازم يتأكد من كل حاجة.",
                null,null,null,null,
                "بعد الولادة الأفكار بتبقى على البيبي أكتر."
            }),

        // ---------------- fear of people ----------------
        new Cond("v135", "خوف من الناس", "الخوف الاجتماعي",
            "يعني بتخاف تتكلم قدام حد، وتحس إن كلهم بيبصوا عليك.",
            wordList("إنك تتهرب من المناسبات", "فرص بتفوتك", "وحدة"),
            wordList("إنك تتهرب كل مرة", "إنك تستنى لحد ما تبقى جاهز"),
            wordList("اقعد في الموقف شوية صغيرة", "ابدأ بأسهل موقف", "نفس هادي قبل الكلام"),
            "لا يكلف الله نفسا إلا وسعها", "يعني ربنا مش بيحمّلك فوق طاقتك.",
            "اسأل سؤال واحد في مكان بتروحه.",
            "qalaq", "0123456",
            wordList("قدام الناس","بتكلم","اجتماعي","محرج","بيتكلموا عني","خايف اتكلم","مكسوف","كسوف","بتبص"),
            new String[]{
                "الطفل بيسكت في المدرسة وبيخاف يرفع إيده.",
                "المراهق بيخاف يتكلم قدام الفصل أو يتعرف على حد جديد.",
                "البنت ممكن تخاف من الشكل أو من الكلام قدام الولاد.",
                null,null,
                "الكبير بيبعد عن المناسبات ويحس إنه بقى لوحده.",
                "الأم الجديدة بتخاف تخرج أو تحس إنها مش قد الكلام مع الناس."
            }),

        // ---------------- fear of one thing ----------------
        new Cond("", "رهبة من حاجة معينة", "خوف محدد",
            "يعني خوف كبير من حاجة واحدة، زي مكان أو حيوان أو دبوس.",
            wordList("إنك تتجنب المكان ده", "إن الخوف يكبر لحاجات تانية", "تعب من التفكير"),
            wordList("إنك تتجنبها كل مرة", "إنك تقعد تفكر فيها قبلها"),
            wordList("اقرب منها خطوة صغيرة", "نفس هادي وانت قريب", "قول لنفسك: أنا بخاف ومكمل"),
            "لا يكلف الله نفسا إلا وسعها", "يعني ربنا مش بيحمّلك فوق طاقتك.",
            "اكتب الحاجة اللي بتخاف منها، وجنبها خطوة واحدة صغيرة تقدر تعملها.",
            "", "0123456",
            wordList("رهبة","فوبيا","بخاف من","مرعوب من","خوف من المكان","خوف من الحيوان"),
            null),

        // ---------------- after a shock ----------------
        new Cond("v136", "حاجة وحشة حصلت ولسه في دماغك", "ضغط ما بعد الصدمة",
            "يعني الحاجة بترجع لك في دماغك أو في نومك.",
            wordList("نوم متلخبط", "إنك تتجنب أماكن وناس", "أعصابك تعبانة"),
            wordList("إنك تفتكرها كل يوم بالعافية", "إنك تفضل لوحدك"),
            wordList("مكان بتحس فيه بالأمان", "نفس هادي", "حد بيثق فيه تحكي له"),
            "إن الله مع الصابرين", "يعني ربنا معاك.",
            "اكتب مكان بتحس فيه بالأمان، وروح له لما الفكرة تيجي.",
            "", "0123456",
            wordList("صدمة","حصلت حاجة","كوابيس","حلم وحش","بفتكر","ذكريات","بترجع لي","فاكر","مش ناسي","حادثة"),
            new String[]{
                "الطفل ممكن يرجع لتصرفات أصغر منه، وده مش دلع.",
                "المراهق بيسكت أو بيعمل حاجات متهورة.",
                null,null,null,null,
                "الولادة الصعبة أو التعب بعدها ممكن يسيب أثر محتاج وقت."
            }),

        // ---------------- anger ----------------
        new Cond("v133", "أعصابك تعبانة", "الغضب",
            "يعني بتولع بسرعة، وصوتك بيعلى.",
            wordList("ندم بعد الكلام", "مشاكل في البيت أو الشغل", "تعب في الجسم"),
            wordList("التعب", "الجوع", "إنك تسكت لحد ما تولع"),
            wordList("نفس قبل ما ترد", "خروج من المكان عشر ثواني", "قول: أنا متضايق"),
            "إن الله مع الصابرين", "يعني ربنا معاك.",
            "أول مرة تحس إنك هتولع، اخرج من المكان عشر ثواني.",
            "ghadab", "0123456",
            wordList("عصبي","متعصب","اتعصبت","غضب","زعقت","صرخت","مولع","هتجنن","نرفزة","متنرفز","دمي محروق"),
            new String[]{
                "الطفل بيقلد اللي حواليه، وبيحتاج حد يهدّي الأول.",
                "المراهق غضبه بيطلع في البيت أكتر من أي مكان.",
                null,
                null,
                null,
                null,
                "قلة النوم بعد الولادة بتخلي الأعصاب أقصر."
            }),

        // ---------------- food / weight ----------------
        new Cond("v137", "حكايتك مع الأكل", "الأكل",
            "يعني بتاكل كتير لما تتوتر، أو بتنسى تاكل.",
            wordList("تعب في الجسم", "ذنب بعد الأكل", "نوم متلخبط"),
            wordList("إن الأكل يبقى طريقتك الوحيدة مع الزعل", "إنك تاكل وانت مش حاسس"),
            wordList("اسأل نفسك: أنا حاسس إيه؟", "كل في نفس الوقت كل يوم", "ماية كفاية"),
            "لا يكلف الله نفسا إلا وسعها", "يعني ربنا مش بيحمّلك فوق طاقتك.",
            "قبل ما تاكل، اكتب سطر: أنا حاسس إيه دلوقتي؟",
            "", "0123456",
            wordList("اكل","باكل","مش بشتهي","جعان","وزني","تخينة","رفيع","بجوع"),
            new String[]{
                "الطفل ممكن يرفض الأكل لما يكون متضايق.",
                "المراهق بيهتم بشكله أكتر من الأكل.",
                null,null,null,
                "الكبير ممكن ينسى ياكل أو يشرب ماية.",
                "الأكل بعد الولادة بيتلخبط مع السهر والرضاعة."
            }),

        // ---------------- sleep ----------------
        new Cond("v132", "مش قادر تنام", "الأرق",
            "يعني بتقعد تفكر في حاجة وحشة قبل النوم.",
            wordList("تعب في النهار", "أعصابك تعبانة", "تركيز أقل"),
            wordList("الموبايل قبل النوم", "إنك تنام في وقت مختلف", "قهوة بعد العصر"),
            wordList("تصحى نفس الوقت كل يوم", "السرير للنوم بس", "ضوء واطي قبل النوم"),
            "لا يكلف الله نفسا إلا وسعها", "يعني ربنا مش بيحمّلك فوق طاقتك.",
            "حدد وقت تصحى فيه بكرة، وقوم على طول.",
            "arq", "0123456",
            wordList("مش قادر انام","مش عارف انام","منام","نوم","سهران","ارق","صحيت","بتقلب","مش بنام","سهر"),
            new String[]{
                "الطفل محتاج وقت نوم ثابت، وأقل شاشة قبل النوم.",
                "المراهق بينام متأخر جدًا وبيصحى متأخر.",
                null,null,
                "البالغ بيصحى بالليل وده بيأثر على نهاره.",
                "الكبير نومه بيبقى متقطع، وده عادي مع السن.",
                "الأم الجديدة نومها متقطع، وده مش تقصير منها."
            }),

        // ---------------- phones / screens ----------------
        new Cond("v138", "تعلّق بالموبايل والألعاب", "إدمان الموبايل",
            "يعني بتفتحه من غير ما تفكر، والوقت بيجري.",
            wordList("نوم متأخر", "تركيز أقل", "إنك تتأخر عن حاجاتك"),
            wordList("إنه يبقى في إيدك وانت نايم", "إنه يبقى مكانك اللي بتهرب له"),
            wordList("سيبه في أوضة تانية نص ساعة", "حدد له وقت ومكان", "اقفل الإشعارات"),
            "ألا بذكر الله تطمئن القلوب", "يعني القلب بيهدى لما تفتكر ربنا.",
            "سيب الموبايل في أوضة تانية نص ساعة، واعمل حاجة بإيدك.",
            "", "0123456",
            wordList("موبايل","تليفون","سوشيال","فيسبوك","تيك توك","انستا","شاشة","سكرول","يوتيوب","العاب","بلايستيشن","جيمنج"),
            new String[]{
                "الطفل محتاج حدود واضحة من الكبير، مش من نفسه.",
                "المراهق بيسهر على الألعاب، وممكن يزعل لو اتمنع بالعافية.",
                null,null,null,null,null
            }),

        // ---------------- loneliness ----------------
        new Cond("v139", "وحدة", "الوحدة",
            "يعني بتحس إن مفيش حد فاهمك، فبتسكت.",
            wordList("زعل تقيل", "إنك تبعد أكتر", "أفكار وحشة بتيجي بالليل"),
            wordList("إنك تسكت أسبوع ورا أسبوع", "إنك تستنى حد يجي لك"),
            wordList("رسالة لشخص واحد", "اطلع مشوار قصير", "ساعد حد في حاجة صغيرة"),
            "إن الله مع الصابرين", "يعني ربنا معاك.",
            "ابعت رسالة لشخص واحد، ولو كلمة: إزيك.",
            "", "0123456",
            wordList("وحيد","لوحدي","محدش","مفيش حد","معزول","وحدة","مش لاقي حد","محدش فاهمني"),
            new String[]{
                "الطفل اللي بيقعد لوحده كتير محتاج حد يلعب معاه.",
                null,null,
                "الشاب ممكن يكون بعيد عن أهله، وده بيزوّد الإحساس.",
                "البالغ بيبقى مشغول وبيقطع عن صحابه.",
                "الكبير بيحس بالوحدة أكتر لما الولاد يسيبوا البيت.",
                "الأم الجديدة ممكن تبقى وسط ناس وبرضه حاسة بوحدة."
            }),

        // ---------------- grief / loss ----------------
        new Cond("v142", "الحزن بعد فقد", "الفقد",
            "يعني حد عزيز مشي، وكل حاجة فاضية من غيره.",
            wordList("بكاء مفاجئ", "إنك تفتكره في كل حاجة", "نوم متلخبط"),
            wordList("إنك تكتم الحزن وتقول أنا تمام", "إنك تقطع عن الناس"),
            wordList("احكي عنه مع حد بيحبه", "اكتب له سطر", "خلي يومك فيه حاجة بسيطة"),
            "إنا لله وإنا إليه راجعون", "يعني كلنا راجعين لربنا، والحزن مش عيب.",
            "احكي ذكرى واحدة حلوة عنه لحد قريب منك.",
            "", "0123456",
            wordList("فقد","مات","توفى","مشي من الدنيا","وفاة","ربنا اخده","فراق"),
            new String[]{
                "الطفل بيسأل أسئلة، ومحتاج إجابة صادقة وبسيطة.",
                "المراهق ممكن يبان جامد وهو من جوه موجوع.",
                null,null,null,
                "الكبير بيحس بالفقد أشد لما يفقد صحابه.",
                null
            }),

        // ---------------- after giving birth ----------------
        new Cond("v143", "تعب بعد ولادة", "ما بعد الولادة",
            "يعني جسمك تعبان، ونومك متقطع، وحاسّة إنك مش قد كل حاجة.",
            wordList("بكاء من غير سبب واضح", "إحساس إنك مش قد البيبي", "نوم متقطع"),
            wordList("قلة النوم", "إنك تفضل لوحدك طول اليوم", "إنك متقوليش لحد"),
            wordList("قولي لحد قريب منك: أنا محتاجة مساعدة", "نوم لما البيبي ينام", "ماية وأكل منتظم"),
            "لا يكلف الله نفسا إلا وسعها", "يعني ربنا مش بيحمّلك فوق طاقتك.",
            "اطلبي من حد قريب منك ساعة واحدة يشيل عنك النهاردة.",
            "", "6",
            wordList("بعد الولادة","ولادة","نفاس","البيبي","رضاعة","تعبانة بعد الولادة"),
            new String[]{
                null,null,null,null,null,null,
                "الولادة بتغير النوم والجسم والمزاج، وده مش ضعف. لو كمل أسبوعين أو حسّيتي إنك مش قادرة، لازم حد متخصص."
            }),

        // ---------------- work / exams / stress ----------------
        new Cond("", "قلق الامتحانات", "قلق الاختبارات",
            "يعني بتفتح الكتاب ومش بتعرف تركز، وبتحس إن الوقت بيجري.",
            wordList("نوم قبل الامتحان وحش", "مذاكرة بلا تركيز", "خوف من النتيجة"),
            wordList("إنك تسهر لآخر ليلة", "إنك تقارن نفسك بغيرك", "إنك تذاكر وانت مرعوب"),
            wordList("قسّم المذاكرة لربع ساعة", "نوم كفاية قبل الامتحان", "قف واتنفس لما تتوتر"),
            "لا يكلف الله نفسا إلا وسعها", "يعني ربنا مش بيحمّلك فوق طاقتك.",
            "اكتب أصغر حاجة تذاكرها دلوقتي، وذاكرها في ربع ساعة.",
            "", "0123456",
            wordList("امتحان","امتحانات","مذاكرة","بذاكر","دراسة","ثانوية","كلية"),
            new String[]{
                "الطفل بيخاف من زعل أهله أكتر من الدرجة نفسها.",
                "المراهق بيحس إن مستقبله كله في الامتحان.",
                null,
                "الشاب بيقلق من مستقبل الشغل.",
                null,null,null
            }),

        // ---------------- bullying / being hurt by someone ----------------
        new Cond("", "التنمر", "التنمر",
            "يعني حد بيضايقك بكلام أو بضحك عليك، وانت ساكت.",
            wordList("خوف من المدرسة أو الشغل", "إنك تسكت وتسيب", "ثقة أقل في نفسك"),
            wordList("إنك تسكت وما تحكيش", "إنك تصدّق الكلام اللي بيتقال عليك"),
            wordList("احكي لحد كبير تثق فيه", "امشي مع حد تاني", "اكتب اللي حصل بالتاريخ"),
            "إن الله مع الصابرين", "يعني ربنا معاك.",
            "اكتب اسم الشخص واللي قاله، وقول لحد كبير تثق فيه النهاردة.",
            "", "0123",
            wordList("بيتنمروا عليا","بيضايقوني","بيضحكوا عليا","بيشتموني","مضايقات","بيتنمر","بيخوفوني"),
            new String[]{
                "الطفل لازم حد كبير يعرف، ومش ضعف إنه يحكي.",
                "المراهق بيخاف يحكي عشان ما يبانش ضعيف.",
                null,null,null,null,null
            }),

        // ---------------- attention / restlessness ----------------
        new Cond("", "فرط الحركة وتشتت الانتباه", "فرط الحركة",
            "يعني دماغك بتسيب الحاجة بسرعة، وجسمك مش بيسكت.",
            wordList("حاجات ناقصة", "تعب في المدرسة أو الشغل", "لوم كتير من الناس"),
            wordList("إنك تحاول تركز ساعة كاملة", "قلة النوم", "إنك تشيل نفسك باللوم"),
            wordList("اشتغل عشر دقايق وبعدها قف", "اكتب المهمة على ورقة", "حط الحاجات في مكان ثابت"),
            "لا يكلف الله نفسا إلا وسعها", "يعني ربنا مش بيحمّلك فوق طاقتك.",
            "اختار مهمة واحدة صغيرة، واشتغل عليها عشر دقايق بس.",
            "", "01234",
            wordList("مش بقدر اركز","بتشتت","بنسى","مش بسمع","مش قادر اقعد","بتحرك كتير","فرط الحركة","تشتت"),
            new String[]{
                "الطفل محتاج يوم منظم وأوامر قصيرة.",
                "المراهق بيتعب في المذاكرة الطويلة.",
                null,
                "الشاب بيسيب مهامه في الشغل.",
                "البالغ بيلوم نفسه إنه مش منظم.",
                null,null
            }),

        // ---------------- clinging ----------------
        new Cond("", "التعلق الزياد عن اللزوم", "التعلق",
            "يعني بتخاف حد يسيبك، فبتعمل أي حاجة عشان يفضل.",
            wordList("خوف دايم من الفراق", "إنك تسكت عن حقك", "تعب من كتر التفكير"),
            wordList("إنك تطلب الطمن كل شوية", "إنك تسيب حاجاتك عشانه"),
            wordList("قول اللي محتاجه بكلمة واضحة", "خلي لك يوم لنفسك", "اسأل نفسك: أنا عايز إيه؟"),
            "ألا بذكر الله تطمئن القلوب", "يعني القلب بيهدى لما تفتكر ربنا.",
            "اكتب حاجة واحدة بتحبها في نفسك مش مرتبطة بحد.",
            "", "123456",
            wordList("بتعلق","مش عايز يسيبني","خايف يسبني","بخاف يبعد","محتاجه","محتاجاها","بغير","غيران"),
            new String[]{
                null,
                "المراهق أول تجربة ارتباط بتبقى شديدة.",
                null,null,null,null,null
            }),

        // ---------------- jealousy / doubt ----------------
        new Cond("", "الغيرة والشك", "الغيرة",
            "يعني دماغك بتبني حكايات من غير دليل.",
            wordList("خناقات متكررة", "تعب من التفكير", "إنك تراقب على طول"),
            wordList("إنك تسأل وتفتش كل شوية", "إنك تسكت وتخزن"),
            wordList("اسأل بدل ما تفتش", "اكتب الدليل والحكاية", "اتفقوا على حاجة واضحة"),
            "ألا بذكر الله تطمئن القلوب", "يعني القلب بيهدى لما تفتكر ربنا.",
            "اكتب الحكاية اللي في دماغك، وجنبها الدليل اللي عندك.",
            "", "123456",
            wordList("غيرة","بغير","غيران","بشك","شاكك","بفتش","بتابع"),
            new String[]{
                null,
                "المراهق أول ارتباط بيبقى فيه شك وخوف من الفقد.",
                null,null,null,null,null
            }),

        // ---------------- home / family ----------------
        new Cond("", "مشاكل الأهل والبيت", "الخلافات الأسرية",
            "يعني البيت فيه خناق كتير، وانت في النص.",
            wordList("تعب نفسي", "إنك تبعد عن البيت", "خوف دايم"),
            wordList("الخناق قدام الكل", "إنك تدخل في كل خناقة", "إنك تسكت وتخزن"),
            wordList("ابعد عن الخناقة وقتها", "اتكلم مع حد برة البيت", "حدد حاجة صغيرة تتحكم فيها"),
            "إن الله مع الصابرين", "يعني ربنا معاك.",
            "لما الخناق يبدأ، اخرج من الأوضة وارجع بعد عشر دقايق.",
            "", "0123456",
            wordList("مشاكل في البيت","خناق","بيتخانقوا","اهلي","بابا","ماما","البيت تعبان"),
            new String[]{
                "الطفل لازم حد يطمنه إن الخناق مش سببه.",
                null,null,null,null,null,
                "الخلاف بعد الولادة وارد، ومحتاج كلام هادي مش خناق."
            }),

        // ---------------- self-harm (kept last) ----------------
        new Cond("", "إيذاء النفس", "إيذاء النفس",
            "لو انت بتأذي نفسك، ده أهم حاجة نتكلم فيها دلوقتي.",
            wordList("أثر على الجسم", "إحساس بالخوف بعدها", "سكوت عن الناس"),
            wordList("إنك تفضل لوحدك", "إنك تسكت عن اللي بتحسه"),
            wordList("كلم حد دلوقتي", "ابعد أي حاجة تأذيك", "روح مكان فيه ناس"),
            "إن الله مع الصابرين", "يعني ربنا معاك.",
            "كلم حد قريب منك دلوقتي، وقول له: أنا محتاجك.",
            "", "0123456",
            wordList("بجرح نفسي","بأذي نفسي","بقطع","بضرب نفسي","بحاول اموت","مش عايز اكمل"),
            null
        )
    };

    /** Index of the self-harm entry; it is never listed as an ordinary hit. */
    public static final int SELF_HARM = CONDS.length - 1;

    // ---------------- age band ----------------
    private static final String K_AGE = "ageBand";
    /**
     * Returns the stored band if it is valid, else a band derived from the profile age string,
     * else -1; for example a profile age "25 سنة" keeps only "25" and gives AGE_YOUNG.
     */
    public static int ageBand(Store s) {
        // Our own saved answer always wins; a profile is just a starting hint.
        int c = s.getInt(K_AGE, -1);
        // The range test rejects the -1 default and any stored number outside the AGES positions,
        // which then falls through to the profile.
        if (c >= 0 && c < AGES.length) return c;
        String a = s.profAge();
        // A null or empty profile age skips parsing and ends in -1.
        if (a != null && a.length() > 0) {
            try {
                // The regex keeps only ASCII digits and joins them, so "12-14" becomes 1214
                // (rejected by bandFor) and a string with no such digits becomes "", whose parse
                // failure is caught below.
                int years = Integer.parseInt(a.replaceAll("[^0-9]", ""));
                int g = bandFor(years);
                // bandFor returns -1 for out-of-range years, so that case also falls through to
                // the final -1.
                if (g >= 0) return g;
            } catch (Exception ignored) {}
        }
        // -1 means unknown: ListScreen reacts by showing AskAge, and read falls back to AGE_YOUNG
        // for its band filter.
        return -1;
    }
    /**
     * Maps a count of years to a band, with inclusive upper bounds: 12 is child, 13 and 18 are
     * teen, 19 to 29 young, 30 to 49 adult, 50 to 110 older; 0, negatives and anything above 110
     * give -1.
     */
    public static int bandFor(int years) {
        if (years <= 0 || years > 110) return -1;
        if (years <= 12) return AGE_CHILD;
        if (years <= 18) return AGE_TEEN_B;   // sex not known from a number
        if (years <= 29) return AGE_YOUNG;
        if (years <= 49) return AGE_ADULT;
        return AGE_OLD;
    }

    // ---------------- reading the words ----------------
    /** Adds weight from the latest tests and last week's check-ins. */
    static void weigh(Store st, int[] s) {
        // Adds points in place into the score array by fixed index, so s needs at least ten slots;
        // any exception from the store or Tests is swallowed, and points already added before it
        // stay.
        try {
            int anx = st.lastTest("anx");
            // A test counts when its last score is at least a third of that test's maximum, in
            // integer terms score*3 >= max; with a maximum of 21, a score of 7 gives 21 and adds
            // 2, while 6 gives 18 and adds nothing. A negative lastTest means no result and is
            // skipped.
            if (anx >= 0 && st.lastTest("anx") * 3 >= Tests.max("anx")) s[0] += 2;
            if (st.lastTest("dep") >= 0 && st.lastTest("dep") * 3 >= Tests.max("dep")) s[1] += 2;
            if (st.lastTest("arq") >= 0 && st.lastTest("arq") * 3 >= Tests.max("arq")) s[9] += 2;
            if (st.lastTest("ang") >= 0 && st.lastTest("ang") * 3 >= Tests.max("ang")) s[7] += 2;
            // last week's marks — a small nudge
            if (st.weekAvg("ax") >= 4) s[0] += 1;
            // The > 0 test leaves a zero average out, so only averages in the range (0, 2] nudge
            // the sleep entry.
            if (st.weekAvg("sl") > 0 && st.weekAvg("sl") <= 2) s[9] += 1;
            if (st.weekAvg("en") > 0 && st.weekAvg("en") <= 2) s[1] += 1;
            // Averages only the positive mood marks: zeros are left out of both the sum lo and the
            // count n.
            float lo = 0;
            int n = 0;
            for (float v : st.weekMood()) if (v > 0) { n++; lo += v; }
            // Needs at least three positive marks; marks 2, 1 and 3 give 6 / 3 = 2 and add a point
            // to low mood, while two low marks alone add nothing.
            if (n >= 3 && lo / (float) n <= 2) s[1] += 1;
        } catch (Exception ignored) {}
    }

    /**
     * One result row: the entry, the trigger words that matched (as written in the table, not
     * normalised) and the final score used for ordering.
     */
    public static final class Hit {
        public final Cond cond; public final List<String> found; public final int score;
        Hit(Cond c, List<String> f, int s) { cond = c; found = f; score = s; }
    }

    /**
     * Builds at most three hits, strongest first; an entry can qualify from weigh's test bonus
     * alone, in which case its found list is empty, a case Card handles.
     */
    public static List<Hit> read(String text, Store st) {
        // A null text is read as "", so only weigh can produce hits for it.
        String t = Advice.norm(text == null ? "" : text);
        int band = ageBand(st);
        int[] score = new int[CONDS.length];
        List<List<String>> found = new ArrayList<>();
        for (int i = 0; i < CONDS.length; i++) {
            List<String> f = new ArrayList<>();
            // An entry whose mask excludes the band is not keyword-scored and keeps an empty word
            // list, but it still sits at its index and can gain weigh points.
            if (CONDS[i].fits(band < 0 ? AGE_YOUNG : band)) {
                for (String w : CONDS[i].words) {
                    // Plain substring matching on normalised forms: one phrase can score several
                    // entries, for example "هتجنن" counts for both the panic and anger entries,
                    // and "غيران" for both clinging and jealousy. The contains check stops a word
                    // repeated within one list from counting twice.
                    if (t.contains(Advice.norm(w)) && !f.contains(w)) { f.add(w); score[i] += 2; }
                }
            }
            // found is filled for every index, even when empty, so found.get(i) stays aligned with
            // score[i].
            found.add(f);
        }
        // Runs after keyword scoring so the test and check-in points add onto the same totals.
        weigh(st, score);

        List<Hit> out = new ArrayList<>();
        // The bound stops before SELF_HARM, so the last entry's keyword points never become a Hit
        // even though they were counted above.
        for (int i = 0; i < SELF_HARM; i++) {      // not self_harm here
            // The cut-off of 2 means one matched word or one test bonus is enough to be listed.
            if (score[i] >= 2) out.add(new Hit(CONDS[i], found.get(i), score[i]));
        }
        // strongest first
        for (int i = 0; i < out.size(); i++)
            for (int j = i + 1; j < out.size(); j++)
                if (out.get(j).score > out.get(i).score) { Hit tmp = out.get(i); out.set(i, out.get(j)); out.set(j, tmp); }
        while (out.size() > 3) out.remove(out.size() - 1);
        // Sorted by descending score using pairwise swaps, then trimmed to three; the list is
        // empty when no entry reached 2.
        return out;
    }

    /** True if the text touches anything that this module should never touch. */
    public static boolean skipAnalysis(String text) {
        // Rec.danger receives the text as given, before any null replacement or normalisation; a
        // true result there ends the check at once.
        if (Rec.danger(text)) return true;
        String t = Advice.norm(text == null ? "" : text);
        // Uses the same normalise-then-contains match as read, but ignores the age band, and a
        // single matched word is enough.
        for (String w : CONDS[SELF_HARM].words) if (t.contains(Advice.norm(w))) return true;
        return false;
    }

    // ---------------- screen 1: list ----------------
    public static class ListScreen extends Screen {
        /**
         * text is kept so the same words can be passed on to AskAge and come back unchanged after
         * the band is picked.
         */
        private final MainActivity act; private final String text;
        /**
         * A null text is stored as "".
         */
        public ListScreen(MainActivity a, String t) { act = a; text = t == null ? "" : t; }

        /**
         * Shows up to three tappable hit rows with an optional recorded overview, or a short note
         * when nothing matched.
         */
        @Override public View build() {
            // With no known band, this screen returns AskAge's view instead; AskAge saves a band
            // before reopening ListScreen, so the next build passes this check.
            if (ageBand(act.store) < 0) return new AskAge(act, text).build();
            // Scoring runs only after a band is known, so read's AGE_YOUNG fallback is not used
            // from this screen.
            List<Hit> hits = read(text, act.store);
            LinearLayout page = ArabicPages.page(act, "علامات",
                "حاجات لاحظتها في كلامك. كله اتحسب هنا في التليفون.");
            // Returns early on no hits, so neither the listen button nor the footer is added.
            if (hits.isEmpty()) {
                page.addView(Ui.body(act, "مفيش حاجة واضحة المرة دي. وده عادي."));
                return Ui.scroll(act, page);
            }
            // recorded overview, only where the recording exists
            if (Voice.exists(act, "v140")) {
                // Uses the soft button colour with dark primary text, the same style as Card's
                // listen button.
                TextView lb = Ui.button(act, "اسمع إيه ده", Ui.SOFT, Ui.PRIMARY_D);
                // Plays the v140 overview when tapped.
                lb.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { Voice.playRaw(act, "v140"); } });
                page.addView(lb);
            }
            // h is final so each row's listener opens its own entry.
            for (final Hit h : hits) {
                // Each hit gets its own card row showing the entry's name and example.
                LinearLayout row = Ui.card(act);
                row.addView(Ui.text(act, h.cond.name, 17, Ui.TEXT, true));
                row.addView(Ui.body(act, h.cond.example));
                // Marks the row clickable and hands it to Ui.press before the listener is
                // attached.
                row.setClickable(true); Ui.press(row);
                row.setOnClickListener(new View.OnClickListener() {
                    // Passes the Hit's matched words so Card can list them as the user's signs.
                    @Override public void onClick(View v) { act.open(new Card(act, h.cond, h.found)); }
                });
                // Rows are added in read's order, strongest first.
                page.addView(row);
            }
            // The closing note is shown only when at least one hit is listed.
            page.addView(Ui.small(act, "دي علامات مش حكم عليك، ومفيش أي حاجة من كلامك بتطلع من التليفون."));
            // The page is wrapped in a scroll container by Ui.scroll, as are AskAge and Card.
            return Ui.scroll(act, page);
        }
    }

    // ---------------- screen 2: one card ----------------
    public static class Card extends Screen {
        /**
         * c is the entry shown and found holds its matched words from read.
         */
        private final MainActivity act; private final Cond c; private final List<String> found;
        /**
         * A null word list becomes an empty one so build can always loop over it.
         */
        public Card(MainActivity a, Cond c, List<String> f) { act = a; this.c = c; found = f == null ? new ArrayList<String>() : f; }

        /**
         * Builds the full page for one entry: name and age note, matched signs, what may follow,
         * what makes it worse or better, today's step, a program or a fallback, the verse and an
         * optional recording.
         */
        @Override public View build() {
            LinearLayout page = ArabicPages.page(act, "علامة",
                "دي علامات من كلامك، مش حكم عليك.");
            // Read again here rather than passed in; if it is -1, noteFor returns "" and the age
            // section is skipped.
            int band = ageBand(act.store);

            LinearLayout name = Ui.card(act);
            // The entry's plain name is shown in large bold dark primary text at the top of the
            // first card.
            name.addView(Ui.text(act, "اللي انت فيه دلوقتي قريب من حاجة اسمها " + c.name,
                17, Ui.PRIMARY_D, true));
            // Adds the feminine-form line only for an entry whose mask is exactly "6".
            if (c.fem()) name.addView(Ui.body(act, "وانتِ قريبة منها."));
            // The bracketed technical name is shown only when sci is non-empty.
            if (c.sci.length() > 0) name.addView(Ui.small(act, "(" + c.sci + ")"));
            name.addView(Ui.body(act, c.example));
            String note = c.noteFor(band);
            // The "age makes a difference" heading and note are added only when noteFor returned
            // text.
            if (note.length() > 0) {
                name.addView(Ui.section(act, "السن بيفرق"));
                name.addView(Ui.body(act, note));
            }
            page.addView(name);

            LinearLayout pick = Ui.card(act);
            pick.addView(Ui.section(act, "العلامات اللي عندك"));
            // An empty list means the entry was reached through weigh alone, so a general line
            // stands in for the missing words.
            if (found.isEmpty()) pick.addView(Ui.body(act, "من اللي حكيته، ومما سجلته قبل كده."));
            for (String f : found) pick.addView(Ui.body(act, "• " + f));
            page.addView(pick);

            LinearLayout later = Ui.card(act);
            later.addView(Ui.section(act, "حاجات ممكن تزيد لو كملت"));
            // Assumes later is non-null, which holds for every CONDS row.
            for (String x : c.later) later.addView(Ui.body(act, "• " + x));
            page.addView(later);

            LinearLayout ways = Ui.card(act);
            ways.addView(Ui.section(act, "إيه اللي بيزيدها"));
            // The lists for what makes it worse (up) and what calms it (down) share one card, each
            // under its own heading.
            for (String x : c.up) ways.addView(Ui.body(act, "• " + x));
            ways.addView(Ui.section(act, "إيه اللي بيهدّيها"));
            for (String x : c.down) ways.addView(Ui.body(act, "• " + x));
            page.addView(ways);

            LinearLayout now = Ui.card(act);
            now.addView(Ui.section(act, "خطوة النهاردة"));
            // The single step for today comes from the entry's step text.
            now.addView(Ui.body(act, c.step));
            page.addView(now);

            // one program that fits
            LinearLayout prog = Ui.card(act);
            prog.addView(Ui.section(act, "البرنامج المناسب"));
            // Requires both a non-empty id and a match in Programs; in this table only ids
            // "qalaq", "ghadab" and "arq" are set, and every other entry takes the branch below.
            if (c.program.length() > 0 && Programs.indexOf(c.program) >= 0) {
                final String id = c.program;
                // indexOf is looked up again for TITLES and WEEKS, which are read as parallel
                // arrays at the same position.
                prog.addView(Ui.body(act, Programs.TITLES[Programs.indexOf(id)] + " · " + Programs.WEEKS[Programs.indexOf(id)]));
                // The open button has a primary background and white text.
                TextView go = Ui.button(act, "افتح البرنامج", Ui.PRIMARY, 0xFFFFFFFF);
                go.setOnClickListener(new View.OnClickListener() {
                    // id is a final copy so the listener opens the program matched above.
                    @Override public void onClick(View v) { act.open(new ProgramScreen(act, id)); }
                });
                prog.addView(go);
            } else {
                // The fallback text points back to the daily step and offers VentScreen instead of
                // a program.
                prog.addView(Ui.body(act, "مفيش برنامج مخصوص لده، بس الخطوة اللي فوق بتتكرر كل يوم."));
                TextView go = Ui.button(act, "احكي أكتر", Ui.PRIMARY, 0xFFFFFFFF);
                go.setOnClickListener(new View.OnClickListener() {
                    // Opens VentScreen so the user can say more.
                    @Override public void onClick(View v) { act.open(new VentScreen(act)); }
                });
                prog.addView(go);
            }
            page.addView(prog);

            // a verse and what it means
            LinearLayout faith = Ui.card(act);
            // The "remember" card holds the entry's verse and its plain meaning.
            faith.addView(Ui.section(act, "وافتكر"));
            faith.addView(Ui.text(act, c.verse, 16, Ui.PRIMARY_D, true));
            faith.addView(Ui.body(act, c.sense));
            page.addView(faith);

            LinearLayout voice = Ui.card(act);
            voice.addView(Ui.body(act,
                "دي علامات مش حكم عليك. لو كملت أسبوعين، أو بتمنعك من يومك، كلم حد متخصص."));
            // Same guard as the program: a non-empty id and a recording that Voice.exists reports
            // present.
            if (c.voice.length() > 0 && Voice.exists(act, c.voice)) {
                TextView lb = Ui.button(act, "اسمع الكلام ده", Ui.SOFT, Ui.PRIMARY_D);
                lb.setOnClickListener(new View.OnClickListener() {
                    // Plays this entry's own recording id when tapped.
                    @Override public void onClick(View v) { Voice.playRaw(act, c.voice); }
                });
                voice.addView(lb);
            }
            page.addView(voice);
            // The finished card stack is wrapped for scrolling.
            return Ui.scroll(act, page);
        }
    }

    // ---------------- screen 3: age ----------------
    public static class AskAge extends Screen {
        /**
         * text is held only to hand back to ListScreen after a band is picked.
         */
        private final MainActivity act; private final String text;
        /**
         * No null check here; ListScreen's constructor turns a null back into "".
         */
        public AskAge(MainActivity a, String t) { act = a; text = t; }

        /**
         * One tappable card per age label; a tap saves the band and returns to the list.
         */
        @Override public View build() {
            LinearLayout page = ArabicPages.page(act, "سنة كام؟",
                "بنسألك مرة واحدة بس، عشان الكلام يبقى مناسب لسنك.");
            // The loop covers every AGES label, so any stored index is one ageBand later accepts.
            for (int i = 0; i < AGES.length; i++) {
                // The loop index is copied into a final local so each listener stores its own
                // band.
                final int band = i;
                LinearLayout b = Ui.card(act);
                b.addView(Ui.text(act, AGES[i], 16.5f, Ui.TEXT, true));
                b.setClickable(true); Ui.press(b);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The band is saved before the new ListScreen is opened, so its build sees
                        // a valid band and does not route back here.
                        act.store.setInt(K_AGE, band);
                        // The original text is passed back so the list is scored on the same
                        // words.
                        act.open(new ListScreen(act, text));
                    }
                });
                page.addView(b);
            }
            // The storage note is always added at the foot of the age choices.
            page.addView(Ui.small(act, "السن بيتخزن على موبايلك بس."));
            return Ui.scroll(act, page);
        }
    }
}
