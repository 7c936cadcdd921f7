package com.bridatix.tamaneena;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

/**
 * محرك الموبايل نفسه لتحويل الصوت لكلام (عربي مصري، كلام حر).
 * الصوت مش بيتبعت لأي سيرفر بتاعنا؛ المحرك نفسه ممكن يستخدم النت حسب الجهاز.
 */
public final class MicLocal {
    private MicLocal() {}

    private static final String LANG = "ar-EG";

    private static boolean onDevice(Context ctx) {
        if (Build.VERSION.SDK_INT < 31) return false;
        try { return SpeechRecognizer.isOnDeviceRecognitionAvailable(ctx); } catch (Exception e) { return false; }
    }

    private static boolean available(Context ctx) {
        try { return SpeechRecognizer.isRecognitionAvailable(ctx); } catch (Exception e) { return false; }
    }

    /** فيه محرك تحويل على الموبايل ده؟ */
    public static boolean supported(Context ctx) { return available(ctx) || onDevice(ctx); }

    /** The phone's default recogniser, else its on-device one (API 31+); null when neither exists. */
    public static SpeechRecognizer create(Context ctx) {
        try {
            if (available(ctx)) return SpeechRecognizer.createSpeechRecognizer(ctx);
            if (onDevice(ctx)) return SpeechRecognizer.createOnDeviceSpeechRecognizer(ctx);
        } catch (Exception e) { }
        return null;
    }

    /** طلب الاستماع: كلام حر بالمصري، أحسن نتيجة بس. */
    public static Intent intent() {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LANG);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, LANG);
        i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        return i;
    }

    /** The error says the engine has no Arabic (12 not supported, 13 unavailable). */
    public static boolean langMissing(int err) {
        return err == SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED || err == SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE;
    }
}
