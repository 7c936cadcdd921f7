/*
 * Drives screens that play sound and listen to speech, and checks which raw clips play and in what
 * order. setUp marks the store as welcomed, grants the microphone permission, enables on-device
 * recognition and gives every media player a one-second clip, while a create listener records each
 * new player's shadow. played advances the main looper clock and turns the recorded players into
 * resource entry names, clearing the list so each call returns only what was made since the last
 * one. hear feeds a phrase to the latest speech recognizer as its result. The tests tap labels by
 * their Arabic text.
 */
package com.bridatix.tamaneena;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * Filled by the create listener in order of creation; a clip counts here once its player is
     * made, even if it is stopped straight after.
     */
    private final List<ShadowMediaPlayer> made = new ArrayList<>();

    @Before public void setUp() {
        new Store(RuntimeEnvironment.getApplication()).setWelcomed();
        // Each clip lasts 1000 ms with no preparation delay, so a chain of clips advances one clip
        // per second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mp, s) -> made.add(s));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
    }

    /** Lets the clock run for s seconds; then the raw names of every player made so far, in order. */
    private List<String> played(MainActivity a, int s) {
        ShadowLooper.idleMainLooper(s, TimeUnit.SECONDS);
        List<String> names = new ArrayList<>();
        // getSourceResId maps each player back to its raw resource, so the names are file names
        // such as b01.
        for (ShadowMediaPlayer p : made) names.add(a.getResources().getResourceEntryName(p.getSourceResId()));
        // Cleared so the next call reports only new players.
        made.clear();
        return names;
    }

    private static ShadowSpeechRecognizer mic() { return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer()); }

    private static void hear(String said) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
        // Delivers the phrase as if the recognizer had heard it, then idles so the screen can
        // react.
        mic().triggerOnResults(b);
        Run.idle();
    }

    @Test public void clipsPlayInOrderAndTheChainEnds() {
        MainActivity a = Run.start(new Intent().putExtra("crisis", true));
        Run.tap(a, "ابدأ الدقيقة معايا");
        // 19 seconds is enough for at least three one-second clips; only the first three are
        // checked.
        assertEquals(Arrays.asList("b01", "b02", "b03"), played(a, 19).subList(0, 3));
        Run.tap(a, "وقّف");
        a.goBack();
        a.open(new Encyclopedia.List(a));
        Run.tap(a, "افتح"); // the first segment, DEPP
        // Discards clips from opening the segment so the next list starts with the play-all chain.
        played(a, 1);
        Run.tap(a, "شغّل الكل");
        assertEquals(Arrays.asList("depp_t", "depp_1", "depp_2", "depp_3", "depp_4", "depp_s1", "depp_s2", "depp_s3"),
            played(a, 30));
        // A stopped chain does not go on.
        Run.tap(a, "شغّل الكل");
        // Stopped right after the tap, so only the first player of the chain is ever made.
        Voice.stop();
        assertEquals(Arrays.asList("depp_t"), played(a, 30));
    }

    @Test public void articleAndSelfCheckResultPlayTheirClips() {
        MainActivity a = Run.start();
        Run.tap(a, "مقالات");
        Run.tap(a, "افتح");
        Run.tap(a, "اسمع المقال");
        assertEquals(Arrays.asList("a01"), played(a, 5));
        a.open(MiniTools.pick(a, "assess19"));
        // Answering every question with the first choice gives a fixed score, which the comment
        // below traces to band 3.
        for (int i = 0; i < SelfCheck.Q.length; i++) Run.tap(a, SelfCheck.ANS[0]);
        // Discards clips played while answering.
        played(a, 5);
        Run.tap(a, "اسمع النتيجة"); // "never" everywhere scores 6 of 30: band 3
        assertEquals(Arrays.asList("ass_r3_h", "ass_r3_b", "ass_foot"), played(a, 5));
    }

    @Test public void yogaLessonChainsOpeningIntroAndStepUnderMusic() {
        MainActivity a = Run.start(new Intent().putExtra("yoga", true).putExtra("yogaMin", 5));
        Run.tap(a, "ابدأ الدرس");
        List<String> p = played(a, 3);
        assertEquals(Arrays.asList("v120", "v126"), p.subList(0, 2));
        assertEquals("y01", p.get(p.size() - 1));
        assertTrue(Music.playing());
        Run.tap(a, "وقّف الدرس");
        // After stopping the lesson, a full minute of clock makes no new player.
        assertEquals(0, played(a, 60).size());
    }

    @Test public void talkScreenAnswersWhatItHearsAndWakeWordDrivesMusic() {
        MainActivity a = Run.start();
        Run.tap(a, "🎙");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        hear("عايز اعمل يوغا");
        assertNotNull(Run.text(a), Run.find(a, "تعالى نبدأ دلوقتي"));
        // Zero seconds collects the players already made without advancing the clock.
        assertTrue(played(a, 0).contains("v287"));

        Run.tap(a, "🎙  اتكلم");
        hear("صديقي شغل بيانو");
        assertEquals("p01", Music.current());
        float v = Music.volume();
        Run.tap(a, "🎙  اتكلم");
        hear("يا صديقي علي الصوت");
        // The wake word phrase must raise the music volume above its value before.
        assertTrue(Music.volume() > v);
    }

    @Test public void weeklySessionListensThroughMic() {
        MainActivity a = Run.start(new Intent().putExtra("weekly", true));
        Run.tap(a, "نبدأ الجلسة دلوقتي");
        Run.tap(a, "🎙  اتكلم");
        // Ready-for-speech must show the listening text before any result arrives.
        mic().triggerOnReadyForSpeech(new Bundle());
        assertNotNull(Run.find(a, "سامعك..."));
        hear("الحمد لله كويس");
        // After a result the screen is expected to destroy the recognizer.
        assertTrue(mic().isDestroyed());
        assertEquals(Arrays.asList("v161", "v162"), played(a, 5));
    }

    @Test public void weeklySessionHearsNotFineAsNotFine() {
        MainActivity a = Run.start(new Intent().putExtra("weekly", true));
        Run.tap(a, "نبدأ الجلسة دلوقتي");
        Run.tap(a, "🎙  اتكلم");
        hear("مش كويس");
        assertNotNull(Run.text(a), Run.find(a, "خلاص، سمعتك"));
    }

    @Test public void sleepTimerOutlastsAChangeOfScene() {
        // Hour-long clips so the sleep sound cannot end on its own within the 16 minutes below.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        MainActivity a = Run.start();
        a.open(MiniTools.pick(a, "sleep"));
        // Picks the option whose text is 15 in Arabic-Indic digits.
        Run.first(a.getWindow().getDecorView(), TextView.class, t -> Ui.num(15).contentEquals(t.getText())).performClick();
        Run.tap(a, Sleep.SOUND_NAMES[0]);
        a.open(new ExerciseScreen(a, "breath478"));
        Run.tap(a, "غيّر المشهد");
        assertNotEquals("", Music.current());
        // 16 minutes passes the chosen 15, and the music must end though the scene was changed
        // after the timer started.
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        assertEquals("", Music.current());
    }
}
