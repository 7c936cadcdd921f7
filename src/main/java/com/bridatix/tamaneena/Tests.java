/*
 * Holds fixed Arabic question banks for ten self-report scales and maps a scale key to that
 * scale's questions, title, maximum score, severity label and advice text. Every lookup compares
 * the key against exact string literals with the literal first, so a null or unrecognised key
 * never throws and falls through to the mood scale. band and note take a summed total, whose range
 * follows from max. danger instead reads the raw per-item answers.
 */
package com.bridatix.tamaneena;

/** بنوك الأسئلة والنصوص العربية لكل مقياس المزاج والقلق والأرق */
public final class Tests {
    /**
     * Four answer labels, running from never to nearly every day; max multiplies item counts by 3,
     * which matches scoring these labels by their index 0 to 3.
     */
    public static final String[] OPTS = {"أبدًا","أيام قليلة","أكتر من نص الأيام","كل يوم تقريبًا"};

    /**
     * Seven anxiety items give a maximum of 21, which band's anx cut-offs at 4, 9 and 14 split
     * into four levels.
     */
    public static final String[] ANX = {
        "حسّيت إن أعصابك مشدودة أو متوترة","مش قادر توقف القلق أو تسيطر عليه","قلقان زيادة عن اللزوم من حاجات صغيرة",
        "مش قادر ترتاح أو تهدى","مش قادر تقعد ساكن من كتر التوتر","بتنرفز أو بتتضايق بسرعة","خايف إن حاجة وحشة تحصل"
    };
    /**
     * Mood items; the ninth and last entry is the one danger inspects by position, so it must stay
     * at index DEP.length - 1 if items are added or reordered.
     */
    public static final String[] DEP = {
        "قليل اللي بتستمتع بيه أو مبسوط بيه","حاسس إنك مكتئب أو مفيش أمل","مش قادر تنام أو بتنام كتير زيادة",
        "تعبان ومفيش طاقة","أكلك قل أو زاد بزيادة","حاسس إنك مش راضي عن نفسك أو إنك فشلت",
        "مش قادر تركز في حاجة زي القراية أو الكلام","بتتحرك ببطء ملحوظ أو متوتر زيادة عن العادي",
        "أفكار إنك تتمنى تكون ميت أو إنك تأذي نفسك"
    };
    /**
     * Eight insomnia items give a maximum of 24, one item more than most banks, and band and note
     * both use 16 as the last cut for this key.
     */
    public static final String[] ARQ = {
        "بتاخد وقت طويل عشان تنام","بتصحى في نص الليل أو قبل الفجر","بتصحى تعبان كأنك ما نمتش",
        "نومك مش منتظم في نفس الميعاد","بتفكر كتير وانت في السرير","بتشرب قهوة أو شاي بعد العصر",
        "بتنام بالنهار أو بتقيل","نومك مأثر على تركيزك بالنهار"
    };
    public static final String[] ANG = {
        "بتغضب بسرعة على حاجات صغيرة","لما تغضب، صوتك بيعلى قبل ما تلاحظ","بتقول كلام بتندم عليه بعدين",
        "بتكتم غضبك وبتفضل مضايق فترة","حد قالك إنك عصبي","الغضب بيأثر على شغلك أو علاقاتك",
        "بتلاقي صعوبة تهدى بعد ما تغضب"
    };
    public static final String[] STRESS = {
        "حسّيت إن عندك أكتر من طاقتك","مش قادر تخلص اللي وراك","بتفكر في الشغل أو المسؤوليات وانت مش شغال",
        "جسمك تعبان من غير مجهود","بتنسى حاجات كنت بتفتكرها","بتضايق من أقل حاجة","مش لاقي وقت لنفسك"
    };
    public static final String[] SOCIAL = {
        "بتخاف تتكلم قدام مجموعة ناس","بتخاف إن الناس بتحكم عليك","بتتهرب من مناسبات فيها ناس كتير",
        "قلبك بيدق بسرعة قبل أي كلام قدام حد","بتخاف تتكلم مع حد مش تعرفه","بعد أي موقف اجتماعي بتراجع كل كلمة قلتها",
        "الخوف ده بيمنعك من حاجة عايز تعملها"
    };
    public static final String[] BURN = {
        "بقيت بتروح الشغل وانت تعبان من قبل ما تبدأ","مش حاسس إن شغلك ليه معنى","بقيت متضايق من الناس اللي بتشتغل معاهم",
        "شغلك بقى بيسحب منك أكتر من اللي بيديهولك","بتهرب من المهام أو بتأجلها","بتشتغل كتير ومش حاسس بإنجاز",
        "جسمك تعبان من الشغل (نوم، صداع، ضهر)"
    };
    public static final String[] ESTEEM = {
        "بتقول على نفسك كلام وحش","بتحس إنك أقل من اللي حواليك","صعب تقول رأيك لو حد مختلف معاك",
        "بتعتذر كتير من غير ما تكون غلطان","بتخاف تعمل حاجة جديدة عشان ممكن تغلط","مش بتقدر تقول لأ",
        "نجاحك بتقول عليه حظ، وغلطك بتلوم نفسك عليه"
    };
    public static final String[] BULLY = {
        "حد بيتريق عليك أو بيضايقك بشكل متكرر","بتخاف تروح مكان بسبب حد فيه","حد بيهددك أو بيحرجك قدام الناس",
        "بقيت بتسكت عن حقك عشان تتجنب المشاكل","الكلام اللي بيتقال ليك بيفضل في دماغك","بتفكر تعتذر عن مكان أو مدرسة أو شغل بسبب حد",
        "حسّيت إنك لوحدك في الموضوع ده"
    };
    public static final String[] PHONE = {
        "بتفتح الموبايل من غير ما تفكر","بتقعد عليه أكتر من اللي نويت عليه","بتنام متأخر بسبب الموبايل",
        "بتضايق لو الموبايل مش في إيدك","بتسيب حاجات مهمة عشان الموبايل","بتقارن نفسك بالناس على السوشيال وبتزعل",
        "جربت تقلل ومقدرتش"
    };

    /**
     * Returns the display title; any key other than the nine listed, null included, gets the mood
     * title.
     */
    public static String title(String key) {
        if ("anx".equals(key)) return "اختبار القلق";
        if ("arq".equals(key)) return "اختبار الأرق";
        if ("stress".equals(key)) return "اختبار التوتر";
        if ("social".equals(key)) return "اختبار الخوف الاجتماعي";
        if ("burn".equals(key)) return "اختبار الاحتراق الوظيفي";
        if ("esteem".equals(key)) return "اختبار تقدير الذات";
        if ("bully".equals(key)) return "اختبار التنمر";
        if ("phone".equals(key)) return "اختبار إدمان الموبايل";
        if ("ang".equals(key)) return "اختبار الغضب";
        return "اختبار المزاج";
    }

    /**
     * Maps a total score s to a severity label using upper-inclusive cut-offs: for anx, s = 9 is
     * mild and s = 10 is moderate. Negative totals land in the lowest band. anx, arq and ang have
     * their own thresholds, six scales share one four-step table, and any other key gets the
     * five-level mood labels.
     */
    public static String band(String key, int s) {
        if ("anx".equals(key)) {
            if (s <= 4) return "قلق بسيط أو طبيعي"; if (s <= 9) return "قلق خفيف";
            if (s <= 14) return "قلق متوسط"; return "قلق شديد";
        }
        if ("arq".equals(key)) {
            if (s <= 5) return "نوم طبيعي"; if (s <= 10) return "أرق خفيف";
            if (s <= 16) return "أرق متوسط"; return "أرق شديد";
        }
        if ("ang".equals(key)) {
            if (s <= 5) return "غضب طبيعي"; if (s <= 10) return "غضب خفيف";
            if (s <= 15) return "غضب متوسط"; return "غضب شديد";
        }
        String[] w = {"طبيعي","خفيف","متوسط","واضح"};
        // Shared cut-offs at 5, 10 and 15. For stress, s = 12 fails s <= 10 and passes s <= 15,
        // giving i = 2 and the middle word w[2]. Every total from 16 up to the maximum of 21 takes
        // index 3.
        int i = s <= 5 ? 0 : s <= 10 ? 1 : s <= 15 ? 2 : 3;
        if ("stress".equals(key)) return "توتر " + w[i];
        if ("social".equals(key)) return "خوف اجتماعي " + w[i];
        if ("burn".equals(key)) return "احتراق وظيفي " + w[i];
        if ("esteem".equals(key)) return "تقدير ذات " + w[i];
        if ("bully".equals(key)) return "ضغط من تنمر " + w[i];
        if ("phone".equals(key)) return "استخدام موبايل " + w[i];
        // DEP's nine items give a maximum of 27, and this fallback adds a fifth level for totals
        // 15 to 19 before the severe label.
        if (s <= 4) return "مزاج طبيعي"; if (s <= 9) return "مزاج منخفض خفيف";
        if (s <= 14) return "مزاج منخفض متوسط"; if (s <= 19) return "مزاج منخفض متوسط لشديد"; return "مزاج منخفض شديد";
    }

    /**
     * Upper bound of a total is the item count times 3: seven anxiety items give 21 and nine mood
     * items give 27. An unknown key gets the mood value through questions.
     */
    public static int max(String key) { return questions(key).length * 3; }

    /**
     * Returns the static arrays themselves rather than copies, so writing into the result changes
     * the bank for every later call that uses the same key.
     */
    public static String[] questions(String key) {
        if ("anx".equals(key)) return ANX;
        if ("arq".equals(key)) return ARQ;
        if ("ang".equals(key)) return ANG;
        if ("stress".equals(key)) return STRESS;
        if ("social".equals(key)) return SOCIAL;
        if ("burn".equals(key)) return BURN;
        if ("esteem".equals(key)) return ESTEEM;
        if ("bully".equals(key)) return BULLY;
        if ("phone".equals(key)) return PHONE;
        return DEP;
    }

    /** نص التفسير لكل مقياس ومستوى */
    public static String note(String key, int s) {
        // Each branch uses the same cut-offs as band for the same key, so the advice text and the
        // label describe the same level; a threshold changed in one method has to be changed in
        // the other.
        if ("stress".equals(key)) {
            if (s <= 5) return "التوتر في المدى الطبيعي. حافظ على نوم ثابت، ومشي نص ساعة، واستراحة كل ساعة في الشغل. المسار المقترح: تمرين التنفس ٤-٧-٨ مرة في اليوم.";
            if (s <= 10) return "توتر خفيف. اللي بيساعد أكتر: تقسيم المهام، ووقت راحة محدد، وتقليل الكافيين بعد العصر. المسار المقترح: يوغا ١٠ دقايق + التنفس + جلسة الأسبوع.";
            if (s <= 15) return "التوتر واضح ومأثر على يومك ونومك. المسار المقترح: جلسة الأسبوع بالصوت، والتنفس كل يوم، ولو كمل أكتر من شهر اتكلم مع حد مختص.";
            return "الضغط عالي. ده مش تشخيص، بس محتاج متابعة. المسار المقترح: حقيبة الطوارئ لو حسيت بخطر، وجلسة الأسبوع، وكلام مع مختص في أقرب وقت.";
        }
        if ("social".equals(key)) {
            if (s <= 5) return "الخوف الاجتماعي بسيط. المسار المقترح: موقف واحد صغير كل أسبوع، واقف فيه دقيقة زيادة عن المرة اللي فاتت.";
            if (s <= 10) return "خوف اجتماعي خفيف. المسار المقترح: التنفس قبل أي موقف، ومواقف صغيرة متكررة، وجلسة الأسبوع تتكلم فيها في اللي حصل.";
            if (s <= 15) return "الخوف بيأثر على حياتك اليومية. المسار المقترح: جلسة الأسبوع + مواقف متدرجة، والكلام مع مختص هيفرق كتير.";
            return "الخوف شديد وبيمنعك. ده مش تشخيص، بس محتاج مساعدة متخصصة. المسار المقترح: ابدأ بجلسة الأسبوع وتكلم مع حد مختص.";
        }
        if ("burn".equals(key)) {
            if (s <= 5) return "الشغل لسه مش مستنزفك. المسار المقترح: حدود واضحة، واستراحة كل ساعة، ونوم ثابت.";
            if (s <= 10) return "فيه بداية احتراق وظيفي. المسار المقترح: يوم أجازة حقيقي في الأسبوع، وتقسيم المهام، وجلسة الأسبوع تفضي بيها اللي جواك.";
            if (s <= 15) return "الاحتراق واضح. المسار المقترح: تقليل الحمل اللي تقدر عليه، وكلام مع مديرك في التوزيع، وجلسة الأسبوع، ومختص لو كمل.";
            return "الاحتراق شديد ومأثر على جسمك. ده مش تشخيص. المسار المقترح: أجازة، وكلام مع مختص، وحقيبة الطوارئ لو فكرت تأذي نفسك.";
        }
        if ("esteem".equals(key)) {
            if (s <= 5) return "تقديرك لنفسك كويس. المسار المقترح: اكتب كل يوم حاجة عملتها وعجبتك.";
            if (s <= 10) return "فيه كلام وحش بتقوله لنفسك. المسار المقترح: «المرايا» في الأدوات، وتمرين «لو صاحبك قالك كده هتقوله إيه».";
            if (s <= 15) return "تقدير الذات واطي وبيأثر على قراراتك. المسار المقترح: المرايا + جلسة الأسبوع + تمرين الرفض الهادي مرة كل أسبوع.";
            return "الكلام اللي بتقوله لنفسك قاسي جدًا. ده مش تشخيص. المسار المقترح: جلسة الأسبوع، والمرايا يوميًا، وكلام مع مختص.";
        }
        if ("bully".equals(key)) {
            if (s <= 5) return "فيه مواقف ضايقتك. المسار المقترح: سجّل اللي بيحصل بالتاريخ، واحكي لحد كبير تثق فيه.";
            if (s <= 10) return "التنمر مأثر عليك. المسار المقترح: وثّق، واتكلم مع مسؤول، ومتبقاش لوحدك في المواقف دي.";
            if (s <= 15) return "التنمر متكرر ومأثر. المسار المقترح: تصعيد للمسؤول، وحد يسندك، وجلسة الأسبوع. ولو فيه تهديد، الطوارئ فورًا.";
            return "الوضع تقيل ومحتاج تدخل. المسار المقترح: اتكلم مع مسؤول فورًا، وحقيبة الطوارئ لو حسيت بخطر، ومختص لو الكلام سايبه في دماغك.";
        }
        if ("phone".equals(key)) {
            if (s <= 5) return "استخدامك معقول. المسار المقترح: سيبه بعيد ساعة قبل النوم، واقفل الإشعارات اللي مش مهمة.";
            if (s <= 10) return "الموبايل واخد وقت أكتر من اللازم. المسار المقترح: مؤقت ٢٠ دقيقة للتطبيقات، وفترة من غير موبايل كل يوم.";
            if (s <= 15) return "الاستخدام مأثر على نومك ووقتك. المسار المقترح: جلسة الأسبوع، وموبايل بره الأوضة وقت النوم، وبديل بتحبه في وقت الفراغ.";
            return "الاستخدام بقى صعب تتحكم فيه. ده مش تشخيص. المسار المقترح: جلسة الأسبوع، وحدود مكتوبة، ولو مش قادر لوحدك اتكلم مع مختص.";
        }
        // Insomnia's last cut is 16 rather than 15, mirroring band, so a total of 16 still gets
        // the moderate advice.
        if ("arq".equals(key)) {
            if (s <= 5) return "نومك في المدى الطبيعي. حافظ على وقت قيام ثابت ونور في الصبح.";
            if (s <= 10) return "فيه أرق خفيف. برنامج الأرق ٤ أسابيع هيساعدك ترجع لروتين نوم ثابت.";
            if (s <= 16) return "الأرق واضح ومأثر على نهارك. جرب برنامج الأرق، ولو كمل أكتر من شهر اتكلم مع دكتور.";
            return "النوم متأثر بشكل كبير. ده مش تشخيص، بس محتاج متابعة مع دكتور، وابدأ ببرنامج الأرق في نفس الوقت.";
        }
        // Anger uses the shared 5, 10 and 15 cut-offs, which match band's ang branch.
        if ("ang".equals(key)) {
            if (s <= 5) return "الغضب في المدى الطبيعي. لاحظ بدري، وخد نفس قبل أي رد.";
            if (s <= 10) return "فيه غضب خفيف. برنامج الغضب ٤ أسابيع هيديك أدوات تنفع في اللحظة.";
            if (s <= 15) return "الغضب واضح ومأثر على علاقاتك. جرب البرنامج، والكلام مع حد مختص هيفرق.";
            return "الغضب شديد ومأثر. ده مش تشخيص، بس محتاج متابعة مع مختص، والبرنامج يبقى معاه مش بداله.";
        }
        // This mood fallback has four levels while band has five: a total of 17 is labelled
        // moderate-to-severe by band but gets this method's highest text, which points to the
        // emergency page.
        if (s <= 4) return "النتيجة دي في المدى الطبيعي. لو حاسس بتعب، خد بالك من النوم والأكل والحركة، والتمارين هتساعد.";
        if (s <= 9) return "فيه ضغط خفيف. التمارين والتأمل وتنظيم النوم بيفرقوا كتير في المرحلة دي. لو كمل أكتر من شهر، اتكلم مع حد مختص.";
        if (s <= 14) return "الضغط واضح ومأثر على يومك. الأفضل إنك تتكلم مع دكتور نفسي أو معالج، والتمارين تبقى معاهم مش بدالهم.";
        return "النتيجة عالية. ده مش تشخيص، بس محتاج متابعة جدية. اتكلم مع دكتور نفسي في أقرب وقت. ولو في أي وقت حسيت إنك في خطر، افتح صفحة الطوارئ فورًا.";
    }

    /** يرجع true لو آخر سؤال في "اختبار المزاج" (أفكار إيذاء النفس) إجابته أكبر من صفر */
    public static boolean danger(String key, int[] a) {
        // Only the exact key "dep" is checked, so an unknown key that band and note treat as mood
        // never reports danger. The length test guards the index: with nine DEP items it reads
        // a[8], and any value above 0 there returns true. A null or shorter array returns false.
        return "dep".equals(key) && a != null && a.length >= DEP.length && a[DEP.length - 1] > 0;
    }
}
