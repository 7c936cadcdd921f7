package com.bridatix.tamaneena;

/**
 * تفسير الأوامر الصوتية. كلمة التنبيه «صديقي»، والأوامر: تشغيل، إيقاف، علّي، وطّي، التالي.
 * مع التشغيل ممكن المستخدم يحدد نوع الصوت (بحر، مطر، بيانو، ...).
 */
public final class VoiceCmd {
    public static final String WAKE = "صديقي";

    public static final int NONE = 0, PLAY = 1, STOP = 2, LOUDER = 3, QUIETER = 4, NEXT = 5;

    /** أمر مرقّم + معرّف النغمة اللي المستخدم طلبها (لو قال) */
    public static class Cmd { public final int type; public final String track; Cmd(int t, String tr){type=t;track=tr;} }

    private static boolean has(String t, String... words) { for (String w : words) if (t.contains(Advice.norm(w))) return true; return false; }

    /** فيه كلمة التنبيه؟ */
    public static boolean hasWake(String raw) { return Advice.norm(raw).contains(Advice.norm(WAKE)); }

    /** يفهم الأمر. track فاضي = ماحددش نغمة. */
    public static Cmd parse(String raw) {
        String t = Advice.norm(raw);
        if (t.length() == 0) return new Cmd(NONE, "");

        // إيقاف — أعلى أولوية
        if (has(t, "وقف", "اقفل المزيكا", "سكت المزيكا", "كفايه مزيكا", "بطل مزيكا"))
            return new Cmd(STOP, "");
        if (has(t, "اعلي", "علي الصوت", "ارفع الصوت"))   return new Cmd(LOUDER, "");
        if (has(t, "اهدي", "وطي الصوت", "اخفض الصوت"))   return new Cmd(QUIETER, "");
        if (has(t, "غير", "تاني", "التالي", "واحده تانيه", "غيرها") &&
            has(t, "مزيكا", "اغني", "اغنيه", "موسيقي"))  return new Cmd(NEXT, "");

        // تشغيل — حدد النغمة لو ذكرها
        if (has(t, "شغل", "شغلي", "عايز اسمع", "نفسي اسمع", "هات")) {
            if (has(t, "بحر", "موج")) return new Cmd(PLAY, "s01");
            if (has(t, "عصافير", "طيور", "صباح")) return new Cmd(PLAY, "s02");
            if (has(t, "مطر")) return new Cmd(PLAY, "s03");
            if (has(t, "ميه", "مياه", "نهر")) return new Cmd(PLAY, "s04");
            if (has(t, "بيانو")) return new Cmd(PLAY, "p01");
            if (has(t, "وتريات", "كمان")) return new Cmd(PLAY, "p02");
            if (has(t, "عود")) return new Cmd(PLAY, "p03");
            if (has(t, "ليل", "نوم", "انام")) return new Cmd(PLAY, "p01");
            if (has(t, "سكون", "هاديه", "هادي")) return new Cmd(PLAY, "p02");
            if (has(t, "مزيكا", "اغني", "اغنيه", "موسيقي", "حلوه")) return new Cmd(PLAY, "");
        }
        return new Cmd(NONE, "");
    }
}
