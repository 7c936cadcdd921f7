package com.bridatix.tamaneena;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** مشغّل الأصوات الهادية: مقطع واحد متكرر من res/raw، مع تدرّج الصوت ومؤقّت إيقاف. */
public final class Music {

    // ===== حالة وكتالوج =====
    /** مفاتيح المقاطع في res/raw */
    public static final String[] TRACKS = {
        "p01","p02","s01","s02","s03","s04","y01","y02","y03","y04","y05","y06","y07","y08","y09","y10"
    };
    /** أسماؤهم العربية بنفس الترتيب */
    public static final String[] NAMES = {
        "بيانو هادي","وتريات","موج بحر","عصافير الصبح","مطر","ميه هادية",
        "نغمة سكون","نغمة ليل","نغمة صبح","مطر خفيف","بحر بالليل",
        "ريح واطية","مية النيل","حارة هادية","نار المدفأة","ليل عميق"
    };

    /**
     * All state is static, so there is one player for the whole process.
     */
    private static MediaPlayer player;          // المشغّل الحالي
    private static String cur = "";            // مفتاح المقطع الشغّال (فاضي = متوقف)
    private static float volume = 0.26f;       // مستوى المستخدم
    private static float curVol = 0.26f;       // المستوى الفعّال حالياً
    private static boolean paused = false;     // متوقف مؤقتاً للميكروفون
    /**
     * This is the track used when start() gets an empty key.
     */
    private static int idx = 0;                 // رقم آخر مقطع في الدوّارة
    private static Handler handler;            // على الـlooper الرئيسي
    private static long timerAt = 0;           // موعد مؤقّت الإيقاف (uptime، صفر = مفيش)

    // ===== ربط مؤجل بالـ looper الرئيسي =====
    private static Handler mainHandler() {
        // The handler is created on first use. If that throws, it stays null and the scheduled
        // fades and timers are skipped.
        if (handler == null) {
            try { handler = new Handler(Looper.getMainLooper()); }
            catch (Exception e) { handler = null; }
        }
        return handler;
    }

    /** شغّال أو متوقف مؤقتاً؟ */
    public static boolean playing() {
        // A mic pause still counts as playing, so the current track stays reported.
        try { return player != null && (paused || player.isPlaying()); } catch (Exception e) { return false; }
    }

    /** مفتاح المقطع الحالي (فاضي = صمت). */
    public static String current() { return cur; }

    /** الاسم العربي لمفتاح مقطع (فاضي لمفتاح مجهول). */
    public static String nameOf(String key) {
        for (int i = 0; i < TRACKS.length; i++) if (TRACKS[i].equals(key)) return NAMES[i];
        return "";
    }

    // ===== تشغيل/إيقاف =====
    /** يبدأ مقطع بمفتاحه على طول بمستوى المستخدم. */
    public static void play(Context ctx, String key) { start(ctx, key, false); }
    /** يبدأ مقطع ويعلّي الصوت تدريجياً من سكات لمستوى المستخدم. */
    public static void playFade(Context ctx, String key) { start(ctx, key, true); }

    private static void start(Context ctx, String key, boolean fadeIn) {
        // stop() releases the previous player and cancels every pending ramp, fade and timer.
        long at = timerAt;
        stop();
        if (at > SystemClock.uptimeMillis()) {
            Handler th = mainHandler();
            if (th != null) { th.postAtTime(timer, at); timerAt = at; }
        }
        if (key == null || key.length() == 0) key = TRACKS[idx % TRACKS.length];
        paused = false;
        // An unknown key leaves idx unchanged.
        for (int i = 0; i < TRACKS.length; i++) if (TRACKS[i].equals(key)) idx = i;
        int res = ctx.getResources().getIdentifier(key, "raw", ctx.getPackageName());
        // If no raw resource has this name, nothing plays and cur stays empty.
        if (res == 0) return;
        try {
            // The application context keeps the player from holding on to an Activity.
            player = MediaPlayer.create(ctx.getApplicationContext(), res);
            if (player == null) return;
            player.setLooping(true);
            curVol = fadeIn ? 0f : volume;
            player.setVolume(curVol, curVol);
            player.start();
            // cur is set only after start() succeeds.
            cur = key;
            if (fadeIn) ramp();
        } catch (Exception e) { player = null; }
    }

    /** ١٢ خطوة كل ٠.١٤ث على الـhandler الرئيسي لحد مستوى المستخدم الحالي. */
    private static void ramp() {
        // Step i runs at i*140 ms and sets volume*i/12, reading volume at run time. Full level
        // arrives after 1680 ms. Steps are skipped while paused.
        for (int i = 1; i <= 12; i++) {
            final float f = i / 12f;
            Handler h = mainHandler(); if (h == null) break;
            h.postDelayed(new Runnable() {
                public void run() {
                    if (player != null && !paused) {
                        curVol = volume * f;
                        try { player.setVolume(curVol, curVol); } catch (Exception e) { }
                    }
                }}, i * 140L);
        }
    }

    /** يعدّي للمقطع اللي بعده في الدوّارة. */
    public static void next(Context ctx) {
        // This wraps around: from index 15 it goes to 0.
        idx = (idx + 1) % TRACKS.length;
        play(ctx, TRACKS[idx]);
    }

    /** يوقف المقطع ويحرّره ويلغي كل المؤجّل على الـhandler الرئيسي. */
    public static void stop() {
        Handler h = mainHandler();
        // Passing null clears everything on this handler, so a stopAfter timer is cancelled too.
        if (h != null) h.removeCallbacksAndMessages(null);     // يلغي التدرّج + المؤقّت
        timerAt = 0;
        if (player != null) {
            try { player.stop(); } catch (Exception e) { }
            try { player.release(); } catch (Exception e) { }
            player = null;
        }
        cur = "";
        paused = false;
        // The next duck or fade starts from the saved level.
        curVol = volume;
    }

    // ===== مؤقّت إيقاف =====
    /** يوطّي الصوت على ٢٠ خطوة كل ٠.٣ث وبعدين يوقف. */
    private static final Runnable timer = new Runnable() {
        public void run() {
            for (int i = 1; i <= 20; i++) {
                // f runs from 0.95 down to 0 over 6000 ms. It scales the saved volume, so any
                // ducking is ignored here.
                final float f = 1f - i / 20f;
                Handler h = mainHandler(); if (h == null) break;
                h.postDelayed(new Runnable() {
                    public void run() { if (player == null) return;
                        try { player.setVolume(volume * f, volume * f); } catch (Exception e) { } }
                }, i * 300L);
            }
            Handler h2 = mainHandler();
            // Stops 200 ms after the last fade step.
            if (h2 != null) h2.postDelayed(new Runnable() { public void run() { stop(); } }, 20 * 300L + 200);
        }
    };
    public static void stopAfter(int minutes) {
        Handler h = mainHandler(); if (h == null) return;
        // A new call replaces any pending timer. Minutes of 0 or less only cancel it.
        h.removeCallbacks(timer);
        timerAt = 0;
        if (minutes <= 0) return;
        // The long arithmetic avoids int overflow. 30 minutes is 1,800,000 ms.
        timerAt = SystemClock.uptimeMillis() + minutes * 60L * 1000L;
        h.postAtTime(timer, timerAt);
    }
    public static void cancelTimer() {
        Handler h = mainHandler(); if (h != null) h.removeCallbacks(timer);
        timerAt = 0;
    }

    // ===== الصوت =====
    public static float volume() { return volume; }
    public static void setVolume(float v) { setVol(v); }
    /** يوقف مؤقتاً أثناء الميكروفون من غير ما يمسح المقطع. */
    public static void pauseForMic() {
        try { if (player != null && player.isPlaying()) { player.pause(); paused = true; } } catch (Exception e) { }
    }
    public static void resumeAfterMic() {
        try { if (player != null && paused) player.start(); } catch (Exception e) { }
        // The flag is cleared even when there was no player to resume.
        paused = false;
    }
    /**
     * Steps of 0.15 clamped to 0.05..1, for example 0.26, then 0.41, then 0.56.
     */
    public static void louder() { setVol(volume + 0.15f); }
    public static void quieter() { setVol(volume - 0.15f); }
    /** يوطّي الصوت من غير ما يغيّر المستوى المحفوظ. */
    public static void duck(boolean on) {
        if (player == null) return;
        // Ducking plays at 22% of the saved level, so 0.26 becomes 0.0572. volume stays unchanged.
        curVol = on ? volume * 0.22f : volume;
        try { player.setVolume(curVol, curVol); } catch (Exception e) { }
    }
    private static void setVol(float v) {
        // This replaces any duck or partial ramp level at once. A ramp still running sets volume*f
        // again on its next step.
        volume = Math.max(0.05f, Math.min(1f, v));
        curVol = volume;
        if (player != null) try { player.setVolume(volume, volume); } catch (Exception e) { }
    }
}
