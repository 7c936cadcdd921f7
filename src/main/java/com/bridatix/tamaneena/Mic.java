package com.bridatix.tamaneena;

import android.content.Context;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * الاستماع في الجلسة الأسبوعية: مرة واحدة لكل دوسة على MicLocal، والمزيكا واقفة طول ما هو سامع.
 */
public final class Mic {

    /** top result, status line, Arabic failure reason. */
    public interface Cb {
        void onText(String text);
        void onState(String state);
        void onFail(String reason);
    }

    private final Context ctx;
    private SpeechRecognizer sr;
    /** Set while this Mic holds the music paused, so only its own pause is undone. */
    private boolean on = false;

    public Mic(Context ctx) { this.ctx = ctx; }

    /** فيه تحويل من صوت لكلام على الموبايل ده؟ */
    public static boolean ok(Context ctx) { return MicLocal.supported(ctx); }

    /**
     * Listens once. Every exit (no recogniser, error, results, exception) releases the recogniser
     * and resumes the music before the callback runs.
     */
    public void start(final Cb cb) {
        stop();
        try {
            Music.pauseForMic();
            on = true;
            sr = MicLocal.create(ctx);
            if (sr == null) { stop(); cb.onFail("التحويل من صوت لكلام مش متاح على الموبايل ده. اكتب وأنا هفهمك."); return; }
            sr.setRecognitionListener(new RecognitionListener() {
                public void onReadyForSpeech(Bundle p) { cb.onState("سامعك..."); }
                public void onBeginningOfSpeech() {}
                public void onRmsChanged(float v) {}
                public void onBufferReceived(byte[] b) {}
                public void onEndOfSpeech() {}
                public void onPartialResults(Bundle b) {}
                public void onEvent(int t, Bundle p) {}
                public void onError(int e) {
                    stop();
                    if (MicLocal.langMissing(e)) cb.onFail("التحويل للعربي مش متاح على الموبايل ده. اكتب وأنا هفهمك.");
                    else if (e == SpeechRecognizer.ERROR_NO_MATCH || e == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
                        cb.onFail("مسمعتش كلام واضح. دوس واتكلم تاني.");
                    else cb.onFail("مقدرتش أسمع. جرب تاني أو اكتب.");
                }
                public void onResults(Bundle results) {
                    stop();
                    ArrayList<String> m = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    // A missing or blank top result counts as no speech.
                    if (m == null || m.size() == 0 || m.get(0) == null || m.get(0).trim().length() == 0) {
                        cb.onFail("مسمعتش كلام واضح. دوس واتكلم تاني.");
                        return;
                    }
                    cb.onText(m.get(0).trim());
                }
            });
            sr.startListening(MicLocal.intent());
        } catch (Exception e) {
            stop();
            cb.onFail("مش قادر أفتح المايك. جرب تاني أو اكتب.");
        }
    }

    /** Safe at any time, also before any start and twice in a row. */
    public void stop() {
        if (sr != null) {
            try { sr.cancel(); } catch (Exception ignore) {}
            try { sr.destroy(); } catch (Exception ignore) {}
            sr = null;
        }
        if (on) { on = false; Music.resumeAfterMic(); }
    }
}
