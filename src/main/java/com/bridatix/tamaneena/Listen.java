/*
 * Supplies the app's canned reply lines and spots mood words in a message. An instance walks
 * through one pool of short replies, NIGHT or SHORT, fixed at construction, and a cursor keeps the
 * position between calls. The static moodTrack turns a message into a sound category id, and
 * offerText turns that id into an offer sentence. Both static methods return "" when nothing
 * applies, so callers can test for an empty result.
 */
package com.bridatix.tamaneena;

public final class Listen {
    public static final String[] SHORT = {
            "أنا سامعك يا صاحبي، كمل.",
            "فاهمك، وخايف عليك فعلًا.",
            "ده تقيل، وأنا مش هسيبك لوحدك فيه.",
            "كمل، أنا معاك.",
            "مم... وبعدين؟",
            "حقك تزعل، أي حد مكانك كان هيتعب.",
            "طب وده حسسك بإيه؟",
            "خد وقتك، مفيش استعجال.",
            "أنا هنا ومش رايح في حتة.",
            "قلبي معاك.",
            "أنا هنا. انت عامل إيه النهاردة؟",
            "الحمد لله. لو في حاجة شاغلة بالك، أنا سامعك.",
            "تمام. وأنا سامعك لو حبيت تحكي.",
            "خد بالك من نفسك، وأنا موجود.",
            "احكي براحتك.",
            "انت بتكبر في كل مرة بتحكي فيها بدل ما تكتم. ده مش حاجة صغيرة.",
            "اللي وصلتك لحد هنا مش ضعف، ده إنك لسه بتحاول.",
            "سامح نفسك لو النهارده كان تقيل. بكرة صفحة جديدة، ومش لازم تكون زي النهارده."
    };

    public static final String[] NIGHT = {
            "أنا هنا.",
            "كمل براحتك.",
            "سامعك.",
            "خد وقتك.",
            "مم...",
            "تصبح على خير، نوم سعيد، أحلام جميلة.",
            "سلامة، أنا هنا لما تحتاج.",
            "خد بالك من نفسك، وأنا موجود.",
            "احكي براحتك."
    };

    public static final String[] STUCK = {
            "مش لازم تبدأ من الأول. إيه اللي حصل النهارده؟",
            "مين كان معاك؟",
            "إيه أكتر حاجة شاغلة بالك دلوقتي؟",
            "لو في كلمة واحدة تعبر عن إحساسك، هتبقى إيه؟"
    };

    /**
     * Starts at 0 and grows by one on every next() call; the pool index is taken modulo the pool
     * length.
     */
    private int cursor = 0;
    private final boolean night;

    public Listen(boolean night) {
        this.night = night;
    }

    /** Returns the next short response, cycling through the pool. */
    public String next() {
        // Example: NIGHT holds 9 lines, so the tenth call has cursor 9, and 9 % 9 = 0 gives the
        // first line again.
        String[] pool = night ? NIGHT : SHORT;
        String line = pool[cursor % pool.length];
        cursor++;
        return line;
    }

    /**
     * Each keyword is normalized the same way as the message, so both sides compare in one form.
     * The match is by substring, so a short keyword also hits longer words that contain it. It
     * stops at the first hit and returns false for an empty word list.
     */
    private static boolean hasAny(String norm, String[] words) {
        for (String word : words) {
            if (norm.contains(Advice.norm(word))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Look for a sleepless / tense / bored mood word in the message.
     * Returns a sound category id, or "" when none matches.
     */
    public static String moodTrack(String text) {
        String norm = Advice.norm(text);
        String[] bored = {"زهقان", "زهقانه", "زهق", "ممل", "مخنوق"};
        String[] tense = {"متوتر", "متوتره", "توتر", "قلقان", "قلقانه", "قلق"};
        String[] insomnia = {"مش عارف انام", "مش عارفه انام", "ارق",
                "سهران", "مش بنام"};

        // The order sets priority. Insomnia is checked before tense, and tense before bored. A
        // message that holds both an insomnia phrase and a tense word therefore returns "s03".
        if (hasAny(norm, insomnia)) {
            return "s03";
        }
        if (hasAny(norm, tense)) {
            return "s01";
        }
        if (hasAny(norm, bored)) {
            return "s02";
        }
        return "";
    }

    /** An offer sentence for a mood category, or "" if none. */
    public static String offerText(String trackId) {
        // The constant is placed first in each comparison, so a null id falls through to ""
        // instead of throwing.
        if ("s02".equals(trackId)) {
            return "تحب نشغل صوت عصافير الصبح؟";
        }
        if ("s01".equals(trackId)) {
            return "تحب نشغل صوت موج البحر يهدّيك؟";
        }
        if ("s03".equals(trackId)) {
            return "تحب نشغل صوت مطر ينيمك؟";
        }
        return "";
    }
}
