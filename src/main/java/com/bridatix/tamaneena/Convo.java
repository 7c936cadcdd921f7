package com.bridatix.tamaneena;

/** Guided conversation: up to LIMIT questions, each paired with a voice key. */
public final class Convo {

    /** [question, voice key]. */
    public static final String[][] Q = new String[][]{
        {"مش لازم تبدأ من الأول. إيه اللي حصل النهارده؟", "v29"},
        {"إيه أكتر حاجة شاغلة بالك دلوقتي؟", "v31"},
        {"قولّي أكتر. إيه اللي حصل بعد كده؟", "v267"},
        {"وده حسسك بإيه؟", "v268"},
        {"مين أول واحد فكرت فيه؟", "v269"},
        {"إيه أصعب حاجة في الموضوع ده؟", "v270"},
        {"لو المشكلة اتحلت، هتحس بإيه؟", "v271"},
        {"إيه الحاجة اللي في إيدك تعملها؟", "v272"},
        {"تحب نبدأ من فين؟", "v273"},
        {"إيه اللي محتاج حد يسمعه منك؟", "v274"},
        {"إيه أصغر خطوة تقدر تعملها النهاردة؟", "v279"},
        {"تمام. آخر حاجة: إيه اللي نفسك فيه بكرة؟", "v280"}
    };

    public static final int LIMIT = 5;

    /** Short acknowledgement lines shown between questions. */
    public static final String[] ACK = new String[]{
            "فاهمك. وبعدين؟", "ده كلام مهم. كمل.", "خد نفس. أنا لسه معاك.", "سامعك."};

    /**
     * This is static, so the count is shared across the whole process until reset().
     */
    private static int asked = 0;

    public static void reset() { asked = 0; }

    /**
     * Only the first LIMIT (5) of the 12 questions are ever asked. reset() starts again from the
     * first question.
     */
    public static boolean hasMore() { return asked < LIMIT && asked < Q.length; }

    /** Next question to type and speak. Increments counter. */
    public static String next() {
        // Once the questions run out, this returns "" and the counter stays where it is.
        if (!hasMore()) return "";
        String q = Q[asked][0];
        asked++;
        return q;
    }

    /** Voice key for the question just asked (set by last next()). */
    public static String nextVoice() {
        int i = asked - 1;  // the question returned by the most recent next()
        if (i >= 0 && i < Q.length) return Q[i][1];
        return "";
    }

    /** One short warm line to show between questions. */
    public static String ack() {
        // Cycles through ACK by the number of questions asked so far.
        return ACK[(asked + ACK.length) % ACK.length];
    }

    /** True if the user wants to stop the deep conversation. */
    public static boolean stop(String t) {
        // Matching is by substring on normalised text, so these phrases count anywhere inside a
        // longer message.
        String n = Advice.norm(t);
        return n.contains("كفايه") || n.contains("كفاية") || n.contains("خلاص كفايه")
                || n.contains("مش عايز اكمل") || n.contains("مش عايزة اكمل") || n.contains("قفل");
    }
}
