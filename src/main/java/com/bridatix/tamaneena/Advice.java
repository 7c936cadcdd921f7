package com.bridatix.tamaneena;

/**
 * Offline advice lookup: matches the user's words against the keywords of
 * {@link Content} advice entries.
 */
public class Advice {

    /** Arabic-friendly normalization: strip tashkeel, unify alef/ya/ta-marbuta, drop punctuation. */
    public static String norm(String s) {
        if (s == null) return "";
        // Strips Arabic diacritic marks so vowelled and plain spellings of the same word compare
        // equal.
        s = s.replaceAll("[\\u064B-\\u065F\\u0670\\u06D6-\\u06ED]", "");
        s = s.replace('أ', 'ا').replace('إ', 'ا').replace('آ', 'ا').replace('ٱ', 'ا');
        s = s.replace('ة', 'ه');
        s = s.replace('ى', 'ي').replace('ئ', 'ي').replace('ؤ', 'و');
        // Tatweel becomes a space rather than vanishing; the whitespace collapse below folds it
        // into the surrounding spacing.
        s = s.replace('ـ', ' ');
        s = s.replaceAll("[\\p{Punct}،؛؟]", " ");
        s = s.replaceAll("\\s+", " ").trim();
        return s;
    }

    /** Find the best local advice for free text, falling back to the general entry. */
    public static Content.Adv match(String text) {
        String t = norm(text);
        // Text that normalizes to nothing, such as null or punctuation only, goes straight to the
        // general entry.
        if (t.length() == 0) return Content.find("general");
        // Crisis keywords always win.
        Content.Adv crisis = Content.find("crisis");
        if (crisis != null) {
            for (String k : crisis.keys) {
                if (t.contains(norm(k))) return crisis;
            }
        }
        Content.Adv best = null;
        int bestScore = 0;
        for (Content.Adv a : Content.ADVICE) {
            if (a.id.equals("crisis")) continue;
            int score = 0;
            for (String k : a.keys) {
                String nk = norm(k);
                if (nk.length() > 0 && t.contains(nk)) score++;
            }
            // Strict greater-than keeps the earlier entry on ties, and zero matches leave best
            // null.
            if (score > bestScore) { bestScore = score; best = a; }
        }
        return best != null ? best : Content.find("general");
    }
}
