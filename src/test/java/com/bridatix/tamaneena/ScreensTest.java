/*
 * Robolectric tests that walk pages reached from the tools hub, Home and the tests list, checking
 * that typed input is kept, that recording and the nature-sound alarm start and stop, and that
 * test results feed the radar chart and headline. Every test starts as a returning user, and media
 * playback is stubbed so sound pages can run. Pages are opened by exact visible text and closed
 * with goBack.
 */
package com.bridatix.tamaneena;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Marks the wizard seen so it never covers Home. Robolectric's MediaPlayer also needs media
     * info for each data source, so every source is given a 1000 ms duration and no preparation
     * delay.
     */
    @Before public void setUp() {
        new Store(app).setWelcomed();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Unlike Run.tap, which matches text that merely contains s, this needs a shown TextView whose
     * whole text equals s. It then climbs to the nearest ancestor with a click listener, so a
     * label inside a clickable row taps the row.
     */
    private static void tapExact(MainActivity a, String s) {
        View v = Run.first(a.getWindow().getDecorView(), TextView.class,
            t -> t.isShown() && s.equals(String.valueOf(t.getText())));
        assertNotNull("no view shows: " + s + "\n" + Run.text(a), v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Run.idle();
    }

    private static void back(MainActivity a) { a.goBack(); Run.idle(); }

    /**
     * Walks several hub pages in turn, going back after each.
     */
    @Test public void hubRowsOpenPagesThatKeepInput() {
        MainActivity a = Run.start();
        tapExact(a, "كل الأدوات");

        // Picking family and then health, then moving health up, must store the order
        // health|family and show health as item 1.
        Run.tap(a, "إيه اللي بيحرّكك");
        tapExact(a, "العيلة");
        tapExact(a, "الصحة");
        tapExact(a, "لفوق");
        assertEquals("الصحة|العيلة", a.store.get("values", ""));
        assertTrue(Run.text(a).contains("١. الصحة"));
        back(a);

        // Text saved on the couples page must be back in its field when the page is opened again.
        Run.tap(a, "٥ أسئلة للزوجين");
        Run.field(a, "اكتبوا اللي اتقال").setText("الاحترام");
        tapExact(a, "احفظ");
        back(a);
        Run.tap(a, "٥ أسئلة للزوجين");
        assertEquals("الاحترام", Run.field(a, "اكتبوا اللي اتقال").getText().toString());
        back(a);

        Run.tap(a, "كتب صوتية قصيرة");
        tapExact(a, "اقرا");
        assertTrue(Run.text(a).contains(Articles.ALL[0].text));
        back(a);
        back(a);

        Run.tap(a, "جملة لنفسك");
        Run.field(a, "مثال: أنا عديت قبل كده، وهعدي المرة دي كمان.").setText("أنا قدها");
        tapExact(a, "احفظ الجملة");
        assertTrue(Run.text(a).contains("«أنا قدها»"));
        // Recording needs RECORD_AUDIO granted before the record button is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tapExact(a, "سجّل بصوتك");
        assertTrue(Clips.recording());
        tapExact(a, "وقّف التسجيل");
        assertFalse(Clips.recording());
        back(a);

        Run.tap(a, "قصة بصوتك لولادك");
        Run.field(a, "اسم الحكاية").setText("الأرنب الشاطر");
        tapExact(a, "احفظ الاسم");
        assertTrue(Run.text(a).contains("الحكاية: الأرنب الشاطر"));
        back(a);

        Run.tap(a, "منبه بصوت طبيعة");
        tapExact(a, Music.nameOf("s03"));
        tapExact(a, "شغّل المنبه");
        assertTrue(Run.text(a).contains("المنبه شغّال: ٧:٠٠ · " + Music.nameOf("s03")));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // The receiver is called directly, first with the alarm action, which must start the
        // chosen sound and post the alarm notification, then with the stop action, which must
        // leave Music.current() empty.
        MiniTools3.AlarmRcv rcv = new MiniTools3.AlarmRcv();
        rcv.onReceive(app, new Intent(app, MiniTools3.AlarmRcv.class).setAction(MiniTools3.Alarm.ACTION));
        assertEquals("s03", Music.current());
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MiniTools3.Alarm.ID));
        rcv.onReceive(app, new Intent(app, MiniTools3.AlarmRcv.class).setAction(MiniTools3.Alarm.STOP));
        assertEquals("", Music.current());
        back(a);

        Run.tap(a, "حركة ومرشد");
        assertTrue(Run.text(a).contains("مشي هادي من غير هدف"));
        // MiniTools.pick maps the key "home" to an Extra4.HomeMood page.
        assertTrue(MiniTools.pick(a, "home") instanceof Extra4.HomeMood);
    }

    /**
     * Answers run through option indexes i % 4, so a five-question test gets 0,1,2,3,0. The radar
     * must hold exactly axisPct of those answers and the test's axis labels.
     */
    @Test public void testResultDrawsTheRadarFromTheAnswers() {
        MainActivity a = Run.start();
        tapExact(a, "١٢ اختبار");
        Questionnaires.Questionnaire t = Questionnaires.ALL[0];
        Run.tap(a, "ابدأ");
        int[] ans = new int[t.q.length];
        for (int i = 0; i < ans.length; i++) { ans[i] = i % 4; tapExact(a, Questionnaires.OPTS[ans[i]]); }
        RadarView r = Run.first(a.getWindow().getDecorView(), RadarView.class, x -> true);
        assertNotNull(Run.text(a), r);
        assertTrue(Arrays.equals(t.axisPct(ans), r.vals));
        assertArrayEquals(t.axes, r.labels);
        // The radar takes the 240dp its parent gives it rather than a height of its own.
        r.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Ui.dp(a, 240), View.MeasureSpec.EXACTLY));
        assertEquals(Ui.dp(a, 240), r.getMeasuredHeight());
    }

    /**
     * The love test's start button is found inside the card that holds its title, because other
     * cards show the same button text.
     */
    @Test public void loveTestHeadlineNamesTheStrongestLanguage() {
        MainActivity a = Run.start();
        tapExact(a, "١٢ اختبار");
        View card = (View) Run.find(a, "لغة الحب").getParent();
        Run.first(card, TextView.class, t -> "ابدأ".contentEquals(t.getText())).performClick();
        Run.idle();
        // Only the two words questions get the strongest answer.
        for (int i = 0; i < 8; i++) tapExact(a, Questionnaires.OPTS[i == 0 || i == 5 ? 3 : 0]);
        assertTrue(Run.text(a), Run.text(a).contains("لغة أولى: كلام"));
    }

    /**
     * Row 3 of Sleep.REFLECTIONS holds the meditation's title first and its steps after it; every
     * step must appear once the title is tapped.
     */
    @Test public void meditationOpensFromHomeWithItsSteps() {
        MainActivity a = Run.start();
        tapExact(a, "تأمل");
        String[] m = Sleep.REFLECTIONS[3];
        tapExact(a, m[0]);
        String text = Run.text(a);
        for (int i = 1; i < m.length; i++) assertTrue(text, text.contains(m[i]));
    }
}
