/*
 * Matches a user's message against lists of everyday greetings and phrases and returns a canned
 * reply, or an empty string when nothing matches. answer runs its checks in a fixed order and
 * returns the first hit. has compares the text with each phrase after both pass through
 * Advice.norm, and pick chooses between reply variants using the text's hash.
 */
package com.bridatix.tamaneena;

/**
 * ردود جاهزة على التحيات والكلام اليومي المصري.
 */
public final class Small {

    public static final String AFTER_ERRAND =
            "ربنا معاك، لما ترجع تطمني.";
    public static final String ASK_ERRAND =
            "هتطول هناك؟";
    public static final String GOOD_NIGHT =
            "تصبح على خير، نوم سعيد، أحلام جميلة.";

    /**
     * The choice comes from the text's hashCode, so the same message always gets the same variant
     * rather than a random one.
     */
    private static String pick(String[] options, String text) {
        int index = Math.abs(text.hashCode()) % options.length;
        return options[index];
    }

    private static final String[] MORNING = {
            "صباح الخير يا صاحبي.",
            "صباح الخير، نورت."
    };
    private static final String[] EVENING = {
            "مساء الخير يا صاحبي.",
            "مساء الخير، نورت."
    };
    private static final String[] HOW = {
            "أنا تمام، المهم انت عامل إيه؟",
            "أنا هنا. انت عامل إيه النهاردة؟"
    };
    private static final String[] FINE = {
            "الحمد لله. لو في حاجة شاغلة بالك، أنا سامعك.",
            "تمام. وأنا سامعك لو حبيت تحكي."
    };
    private static final String[] BYE = {
            "سلامة، أنا هنا لما تحتاج.",
            "خد بالك من نفسك، وأنا موجود."
    };

    /**
     * Order matters: greetings are checked first, then sleep, errands, how-are-you, fine and
     * goodbye. A message containing phrases from several groups gets the reply of the earliest
     * group. An empty result means no canned reply applies.
     */
    public static String answer(String rawText, boolean autoSend) {
        String text = Advice.norm(rawText);
        if (text.length() == 0) return "";

        if (has(text, "صباح الخير", "صباح النور", "صباحو")) return pick(MORNING, text);
        if (has(text, "مساء الخير", "مساء النور", "مساءو")) return pick(EVENING, text);
        boolean sleep = has(text, "تصبح على خير", "تصبح علي خير", "هنام", "هنم",
                "هرقد", "يلا انام", "نايم", "هروح انام", "مش قادر افتح عيني");
        // كلام عن الأرق أو القلق يمنع رد "تصبح على خير"
        boolean notSleep = has(text, "مش قادر انام", "مش عارف انام", "مش عارفه انام",
                "بقالي", "قلق", "قالق", "ارق");
        if (sleep && !notSleep) return GOOD_NIGHT;
        if (has(text, "رايح مشوار", "رايحه مشوار", "مشوار", "خارج", "خارجه",
                "نازل", "نازله", "طالع", "مسافر", "مسافره", "سفر",
                "رايح الشغل", "رايحه الشغل", "في الطريق")) return ASK_ERRAND;
        if (has(text, "ازيك", "إزيك", "عامل ايه", "عامله ايه", "اخبارك",
                "ايه الاخبار", "وحشتني")) return pick(HOW, text);
        if (has(text, "انا تمام", "الحمد لله", "كويس", "كويسه", "ماشي الحال", "بخير"))
            return pick(FINE, text);
        // "سلام" also appears inside "سلام عليكم" and "عليكم السلام", so those phrases block the
        // goodbye reply.
        if (has(text, "سلام", "باي", "اشوفك بعدين", "يلا باي")
                && !has(text, "سلام عليكم", "عليكم السلام")) return pick(BYE, text);
        return "";
    }

    private static boolean has(String text, String... words) {
        // Each phrase is normalized the same way as the text before the substring test, so both
        // sides are compared in one form. Because matching is by substring, a phrase can also hit
        // inside a longer word.
        for (String word : words) if (text.contains(Advice.norm(word))) return true;
        return false;
    }
}
