/*
 * Screens free text before it is shown by checking it, after Advice.norm, against medicine names,
 * short dose and medicine words, and diagnosis phrases. filter runs the checks in order: any
 * medicine mention replaces the whole text with MED_SAFE, otherwise a diagnosis phrase keeps the
 * text and appends DIAG_NOTE. crisis hands the text to Advice.match and is true only when the
 * crisis entry wins there.
 */
package com.bridatix.tamaneena;

/** Guards free text before it's shown to the user. */
public final class AiGuard {

    public static final String CRISIS_LEAD =
        "اللي بتحس بيه دلوقتي تقيل، ومحتاج حد معاك على طول. اتصل دلوقتي، الأرقام دي مجانية وشغالة ٢٤ ساعة:";
    public static final String DIAG_NOTE =
        "أنا مش دكتور ومش بقول تشخيص. لو الحالة مستمرة، كلّم حد مختص.";
    public static final String MED_SAFE =
        "مش من حقي أقول دوا ولا جرعة، وده حاجة تخص دكتور. اللي أقدر أعمله معاك دلوقتي إننا نهدّي جسمك: شهيق ٤ ثواني، حبس ٧، وزفير ٨، كرّرها ٤ مرات. تحب نعملها مع بعض؟";

    /**
     * Matched as plain substrings of the normalized text, so a name also counts inside a longer
     * word; spellings with and without hamza normalize to the same form.
     */
    private static final String[] MEDS = {
        "سيرترالين","زولوفت","بروزاك","فافرين","ليكسابرو","زيلاكس","اكسانات","إكسانات",
        "ترامادول","ريفوتريل","لورازيبام","ديازيبام","البرازولام","ألبرازولام",
        "كويتيابين","اولانزابين","أولانزابين","فلوكستين","باروكستين","فينلافاكسين",
        "بوبروبيون","ميثيلفينيدات","كونسيرتا","ميلاتونين","بنزوديازيبين","مهدئات",
    };
    /** Short entries match only as a whole word, bare or after the article or a conjunction. */
    private static final String[] MED_WORDS = {
        "ملجم","مليجرام","مجم","جرعه","جرعة","حبوب","دوا","دواء","ادويه","أدوية",
    };
    private static final String[] DIAG = {
        "عندك اكتئاب","عندك اضطراب","تشخيصك","انت مصاب","أنت مصاب",
        "عندك مرض نفسي","حالتك اسمها","ده اكتئاب","دي اعراض"
    };

    public static boolean crisis(String s) {
        Content.Adv a = Advice.match(s);
        return a != null && "crisis".equals(a.id);
    }
    public static boolean mentionsMeds(String s) {
        if (s == null) return false;
        String t = Advice.norm(s);
        for (String m : MEDS) if (t.contains(Advice.norm(m))) return true;
        for (String m : MED_WORDS) if (hasWord(t, Advice.norm(m))) return true;
        return false;
    }
    /**
     * Tries every occurrence of w: it counts only when no letter follows it and the letters joined
     * before it are empty or one of the allowed prefixes, e.g. "وال" in "والدوا" passes, while
     * "مجم" inside "مجموعه" is skipped because a letter follows.
     */
    private static boolean hasWord(String t, String w) {
        for (int i = t.indexOf(w); i >= 0; i = t.indexOf(w, i + 1)) {
            int e = i + w.length();
            if (e < t.length() && Character.isLetter(t.charAt(e))) continue;
            int b = i;
            while (b > 0 && Character.isLetter(t.charAt(b - 1))) b--;
            String pre = t.substring(b, i);
            if (pre.matches("([وفبل]?ال|لل|[وف])?")) return true;
        }
        return false;
    }
    public static boolean mentionsDiagnosis(String s) {
        if (s == null) return false;
        String t = Advice.norm(s);
        for (String d : DIAG) if (t.contains(Advice.norm(d))) return true;
        return false;
    }

    /** Run free text through the guard. Returns the safe text. */
    public static String filter(String text) {
        if (text == null) return "";
        String t = text.trim();
        if (t.length() == 0) return "";
        // Medicine is checked before diagnosis, so text mentioning both gets only MED_SAFE.
        if (mentionsMeds(t)) return MED_SAFE;
        if (mentionsDiagnosis(t)) return t + "\n\n" + DIAG_NOTE;
        return t;
    }
}
