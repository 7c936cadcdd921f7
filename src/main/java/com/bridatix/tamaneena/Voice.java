package com.bridatix.tamaneena;

import android.content.Context;

import java.util.HashMap;

/**
 * الصوت المسجّل للتطبيق كله: مقاطع res/raw بتتشغل واحد واحد فوق Sound.
 * مفيش صوت آلي: الجملة بتتقال بس لو ليها تسجيل معروف، وغير كده مفيش صوت.
 * مش بيوقف المزيكا (Music)، فالاتنين يشتغلوا مع بعض.
 */
public final class Voice {
    private Voice() {}

    /** One player for the whole process, on the application context. */
    private static Sound sound;
    private static Context app;

    /** Sentence → clip, for the lines the code pairs with a recording. */
    private static HashMap<String, String> lines;

    private static Sound sound(Context ctx) {
        Context c = ctx.getApplicationContext();
        if (sound == null || app != c) { stop(); app = c; sound = new Sound(c); }
        return sound;
    }

    private static String clipFor(String text) {
        if (text == null) return "";
        if (lines == null) {
            HashMap<String, String> m = new HashMap<>();
            for (String[] q : Convo.Q) m.put(q[0], q[1]);
            for (int i = 0; i < Warm.IDS.length && i < Warm.TEXTS.length; i++) m.put(Warm.TEXTS[i], Warm.IDS[i]);
            // PoseCatalog's break timer names this line's recording; MiniTools2 says the same line.
            m.put("خلصت. ارجع لشغلك، وابقى قوم تاني بعد ساعة.", "v83");
            lines = m;
        }
        String c = lines.get(text.trim());
        return c == null ? "" : c;
    }

    /** فيه تسجيل بالاسم ده في res/raw؟ */
    public static boolean exists(Context ctx, String clip) {
        return clip != null && clip.length() > 0 && sound(ctx).hasClip(clip);
    }

    /** يشغّل مقطع بالاسم، ويوقف اللي كان شغّال (ومعاه أي سلسلة مستنية). */
    public static void playRaw(Context ctx, String clip) { sound(ctx).play(clip, null, null); }

    /** يشغّل مقطع وبعد ما يخلص (أو لو مش موجود) يشغّل done. stop() بيلغي done. */
    public static void playRawThen(Context ctx, String clip, Runnable done) { sound(ctx).play(clip, null, done); }

    /**
     * Plays clips[from..] in order; a missing clip is skipped at once. done runs after the last
     * one. Any later play or stop() releases the current player, so the rest of the list never runs.
     */
    public static void playList(final Context ctx, final String[] clips, final int from, final Runnable done) {
        if (clips == null || from >= clips.length) {
            if (done != null) done.run();
            return;
        }
        sound(ctx).play(clips[from], null, new Runnable() {
            @Override public void run() { playList(ctx, clips, from + 1, done); }
        });
    }

    public static void playQueue(Context ctx, String[] clips) { playList(ctx, clips, 0, null); }

    /** يقول الجملة بتسجيلها لو ليها تسجيل؛ جملة من غير تسجيل مفيش لها صوت ومش بتوقف اللي شغّال. */
    public static void play(Context ctx, String text) {
        String c = clipFor(text);
        if (c.length() > 0 && exists(ctx, c)) playRaw(ctx, c);
    }

    /** للجملة تسجيل موجود؟ */
    public static boolean has(String text) {
        String c = clipFor(text);
        return c.length() > 0 && sound != null && sound.hasClip(c);
    }

    /** تسجيل الجملة لو موجود، وإلا المقطع البديل. */
    public static void playOr(Context ctx, String text, String fallbackClip) {
        String c = clipFor(text);
        playRaw(ctx, c.length() > 0 && exists(ctx, c) ? c : fallbackClip);
    }

    /** يوقف المقطع الشغّال ويلغي أي سلسلة أو قايمة مستنية. */
    public static void stop() {
        if (sound != null) sound.stop();
    }
}
