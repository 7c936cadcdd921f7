/*
 * Robolectric tests for single behaviours across the app: notification targets, counts and
 * averages shown on pages, kept notes and drafts, PDF text, widgets, alarms armed at first start,
 * and recording. Each test seeds the shared Store, starts the activity or calls a receiver
 * directly, then checks the screen text, the Store, a shadow service or a private static field
 * read by reflection. The wizard is marked seen before every test, so Home is not covered.
 */
package com.bridatix.tamaneena;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.appwidget.AppWidgetManager;
import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlipsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Store store = new Store(app);

    @Before public void welcomed() { store.setWelcomed(); }

    /**
     * The reminder receiver is called directly with the daily action. The notification it posts
     * must carry a content intent with the yoga extra, and starting the app with that intent must
     * show the lesson that Daily.lessonFor picks from the minutes stored in the Store.
     */
    @Test public void yogaAlarmShowsYogaNotificationThatOpensTheLesson() {
        new Reminder.Receiver().onReceive(app, new Intent(app, Reminder.Receiver.class).setAction(Daily.ACTION));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Daily.ID);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("yoga", false));
        assertTrue(Run.text(Run.start(open)).contains("درس " + PoseCatalog.LESSONS[Daily.lessonFor(Daily.minutes(store))][0]));
    }

    /**
     * Two moods saved on the same day count as one day on the journey page and as two entries on
     * the year-change page. Ui.num formats the numbers as the pages do.
     */
    @Test public void journeyAndYearChangeCountTheMoods() {
        store.addMood(4, "");
        store.addMood(3, "");
        MainActivity a = Run.start();
        Run.tap(a, "أنا فين");
        assertTrue(Run.text(a).contains("على مدى " + Ui.num(1) + " يوم"));
        a.goBack();
        Run.tap(a, "كل الأدوات");
        Run.tap(a, "إيه اللي اتغير من سنة");
        assertTrue(Run.text(a).contains("السنة دي: " + Ui.num(2) + " تسجيل"));
    }

    /**
     * No save result is sent, so the test reads Pdf's private static pending text by reflection to
     * check that the doctor sheet is what would be written.
     */
    @Test public void doctorSheetPdfHoldsTheSheet() throws Exception {
        store.set("doc_feel", "صداع كل يوم الصبح");
        MainActivity a = Run.start();
        Run.tap(a, "كل الأدوات");
        Run.tap(a, "حد يجي معاك للدكتور");
        Run.tap(a, "احفظها PDF");
        Field pending = Pdf.class.getDeclaredField("pending");
        pending.setAccessible(true);
        assertTrue(((String) pending.get(null)).contains("صداع كل يوم الصبح"));
    }

    @Test public void hubOpensSleepCalculator() {
        MainActivity a = Run.start();
        Run.tap(a, "كل الأدوات");
        Run.tap(a, "حاسبة النوم");
        assertNotNull(Run.field(a, "هتصحى الساعة كام؟ (مثال 7)"));
    }

    /**
     * Only the vent password is set, with no app PIN, and the new owner code must still save and
     * reach the owner page text.
     */
    @Test public void ownerCodeCanBeSetWithOnlyAVentPassword() {
        store.setLock("1111");
        MainActivity a = Run.start();
        Run.tap(a, "الإعدادات");
        Run.tap(a, "افتح صفحة المالك");
        Run.field(a, "كود جديد").setText("5678");
        Run.tap(a, "احفظ الكود");
        assertTrue(Run.text(a).contains("كل الأرقام دي على الجهاز نفسه"));
    }

    /**
     * The plan's signs entry must appear under its heading in the message of the latest
     * AlertDialog.
     */
    @Test public void wholeSafetyPlanShows() {
        store.setPlan("signs", "بقفل على نفسي");
        MainActivity a = Run.start();
        Run.tap(a, "خطة أمان");
        Run.tap(a, "وريني الخطة كاملة");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertTrue(String.valueOf(shadowOf(d).getMessage()).contains("علاماتي:\nبقفل على نفسي"));
    }

    /**
     * The same message is sent in the default mode and then in practical-steps mode; only the
     * second reply may contain the today-task line.
     */
    @Test public void talkModesChangeTheAnswers() {
        MainActivity a = Run.start();
        Run.tap(a, "كل الأدوات");
        Run.tap(a, "إيه اللي مضايقك؟");
        Run.tap(a, "احكيه في فضفض");
        String said = "المدير بيضغط عليا في الشغل كل يوم";
        Run.field(a, "اكتب هنا اللي حصل...").setText(said);
        Run.tap(a, "ابعت");
        assertFalse(Run.text(a).contains("حاجة تعملها النهاردة"));
        Run.tap(a, "خطوات عملية");
        Run.field(a, "اكتب هنا اللي حصل...").setText(said);
        Run.tap(a, "ابعت");
        assertTrue(Run.text(a).contains("حاجة تعملها النهاردة"));
    }

    /**
     * Each row pairs a phrase noted in VentMemory with the courseDay the course must store once
     * started from the challenge page. Here one phrase maps to day 1 and the other to day 2.
     */
    @Test public void courseOpensOnTheKeptState() {
        String[][] kept = {{"قلقان", "1"}, {"مش بنام خالص", "2"}};
        MainActivity a = Run.start();
        for (String[] k : kept) {
            VentMemory.note(store, k[0]);
            a.open(new DailyChallenge.Challenge(a));
            Run.tap(a, "افتح الكورس");
            Run.tap(a, "ابدأ من هنا");
            assertEquals(k[0], k[1], store.get("courseDay", ""));
        }
    }

    /** The visible TextView whose whole text is s. */
    private static TextView exact(MainActivity a, String s) {
        return Run.first(a.getWindow().getDecorView(), TextView.class, t -> s.contentEquals(t.getText()) && t.isShown());
    }

    /**
     * The loop searches again after every click and clicks option 2 of the next question. It skips
     * texts already in colour 0xFF0B2623 and stops when no other copy of that option is left. The
     * result title and the PDF report must both name the test.
     */
    @Test public void testResultAndReportNameTheTestTaken() {
        MainActivity a = Run.start();
        a.open(new TestScreen(a, "arq"));
        for (TextView o; (o = Run.first(a.getWindow().getDecorView(), TextView.class,
                t -> Tests.OPTS[2].contentEquals(t.getText()) && t.getCurrentTextColor() != 0xFF0B2623)) != null; ) o.performClick();
        Run.tap(a, "شوف النتيجة");
        assertNotNull(Run.text(a), Run.find(a, "نتيجة اختبار الأرق"));
        assertTrue(Pdf.reportText(store).contains("- اختبار الأرق: 16 من"));
    }

    /**
     * Choosing SelfCheck.ANS[0] for every question must give the strain message.
     */
    @Test public void selfCheckLowScoreTellsOfStrain() {
        MainActivity a = Run.start();
        a.open(new SelfCheck.Quiz(a));
        for (int i = 0; i < SelfCheck.Q.length; i++) Run.tap(a, SelfCheck.ANS[0]);
        assertTrue(Run.text(a), Run.text(a).contains("التلاتة فيهم شد"));
    }

    /**
     * One saved note must show on three pages: as the last-talk line in VentScreen and as a bullet
     * in the session list. The owner-kind note must show as a bullet on the owner home page.
     */
    @Test public void keptNotesShowTheirText() {
        store.addNote("ses", "الشغل تاعبني");
        store.addNote(Owner.KIND, "الزرار مش شغال");
        MainActivity a = Run.start();
        a.open(new VentScreen(a));
        assertTrue(Run.text(a), Run.text(a).contains("آخر مرة حكيت عن الشغل تاعبني."));
        a.open(new Sessions.List(a));
        assertNotNull(Run.text(a), exact(a, "• الشغل تاعبني"));
        a.open(new Owner.Home(a));
        assertNotNull(Run.text(a), exact(a, "• الزرار مش شغال"));
    }

    /**
     * The place typed in the wizard must appear in ProfileScreen's city field. profLock is stored
     * as "0" first, so Run.field can find that field on the page.
     */
    @Test public void wizardPlaceShowsInTheProfile() {
        MainActivity a = Run.start();
        a.open(new Profile.Wizard(a));
        Run.field(a, "الاسم أو اللقب").setText("سارة");
        Run.field(a, "مكان الإقامة (اختياري)").setText("المنصورة");
        Run.tap(a, "احفظ");
        store.set("profLock", "0");
        a.open(new ProfileScreen(a));
        assertEquals("المنصورة", Run.field(a, "المدينة والحي").getText().toString());
    }

    /**
     * With the nervous preference set, the start button on the preferences page must open 4-7-8
     * breathing.
     */
    @Test public void breathSuggestionOpensTheBreathing() {
        Profile.setPref(store, "nervous", "آه");
        MainActivity a = Run.start();
        a.open(new Profile.Prefs(a));
        exact(a, "ابدأ").performClick();
        assertNotNull(Run.text(a), exact(a, "تنفس 4-7-8"));
    }

    /**
     * Mood 3 and a tag are picked and saved. The tag must then show in colour 0xFF0B2623.
     */
    @Test public void moodDiaryShowsTheTagsItKeeps() {
        MainActivity a = Run.start();
        Run.tap(a, "مفكرة المزاج");
        Run.tap(a, Ui.num(3));
        exact(a, "شغل").performClick();
        Run.tap(a, "سجّل");
        assertEquals(0xFF0B2623, exact(a, "شغل").getCurrentTextColor());
    }

    /**
     * Moods 4, 4, 4 and 3 average 15/4 = 3.75, which the page must show as 3.8, with one decimal.
     */
    @Test public void weekReviewKeepsOneDecimal() {
        for (int v : new int[]{4, 4, 4, 3}) store.addMood(v, "");
        MainActivity a = Run.start();
        a.open(MiniTools.pick(a, "weekreview"));
        assertTrue(Run.text(a), Run.text(a).contains("متوسط مزاجك الأسبوع ده ٣٫٨ من ٥"));
    }

    /**
     * getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so minus 1 indexes the
     * Monday-first names. Label 6, the last one, must be today's name.
     */
    @Test public void statsLabelTodayWithItsWeekday() {
        String[] monFirst = {"اتنين", "تلات", "أربع", "خميس", "جمعة", "سبت", "حد"};
        assertEquals(monFirst[LocalDate.now().getDayOfWeek().getValue() - 1], MoodStats.dailyLabels()[6]);
    }

    /**
     * Counts the scheduled alarms whose saved intent has Weekly.ACT; a first start must arm at
     * least one.
     */
    @Test public void firstStartArmsTheWeeklyReminders() {
        Run.first(new Intent());
        int weekly = 0;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm al
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (Weekly.ACT.equals(shadowOf(al.operation).getSavedIntent().getAction())) weekly++;
        assertTrue(weekly > 0);
    }

    /**
     * Picking a mood on Home must update the face widget's subtitle to that mood's label.
     */
    @Test public void moodPickedInTheAppShowsOnTheFacesWidget() {
        ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
        int mood = wm.createWidget(B39.WidgetMood.class, R.layout.widget_mood);
        MainActivity a = Run.start();
        Run.tap(a, Content.MOOD_LABELS[4]);
        assertEquals("النهاردة: " + Content.MOOD_LABELS[4],
            ((TextView) wm.getViewFor(mood).findViewById(R.id.wm_sub)).getText().toString());
    }

    /**
     * After the name is typed, choosing one relation and then another option must keep the stored
     * family note starting with the name and the first relation.
     */
    @Test public void familyKeepsTheNameWhenTheRelationIsChosen() {
        MainActivity a = Run.start();
        a.open(MiniTools.pick(a, "family"));
        Run.field(a, "الاسم").setText("أحمد");
        exact(a, "ابن").performClick();
        exact(a, "ضيف").performClick();
        assertTrue(store.notes("fam").optJSONObject(0).optString("t").startsWith("أحمد|ابن|"));
    }

    /**
     * Writes an 8x8 PNG and returns it as the photo picker result. The name typed before the
     * picker must survive and an image must be shown.
     */
    @Test public void wizardKeepsTheNameAndShowsThePickedPhoto() throws Exception {
        File f = new File(app.getFilesDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity a = Run.start();
        a.open(new Profile.Wizard(a));
        Run.field(a, "الاسم أو اللقب").setText("سارة");
        Run.tap(a, "اختار صورة");
        a.onActivityResult(Profile.REQ_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals("سارة", Run.field(a, "الاسم أو اللقب").getText().toString());
        assertNotNull(Run.first(a.getWindow().getDecorView(), ImageView.class, v -> v.isShown()));
    }

    /**
     * Tapping the first sleep sound must toast its name.
     */
    @Test public void sleepSoundToastNamesTheSound() {
        MainActivity a = Run.start();
        a.open(MiniTools.pick(a, "sleep"));
        Run.tap(a, Sleep.SOUND_NAMES[0]);
        assertEquals("شغال: " + Sleep.SOUND_NAMES[0], ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes 1024 bytes into the clip file being recorded, read from Clips' private cur by
     * reflection, so the clip is not empty. After stop, delete and record again, recording must be
     * running again. Clips.stop ends that static recorder so it does not carry into later tests.
     */
    @Test public void twoMinutesRecordsAgainAfterTheClipIsDropped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity a = Run.start();
        Run.tap(a, "دقيقتين · اتكلم براحتك");
        assertTrue(Clips.recording());
        Field cur = Clips.class.getDeclaredField("cur");
        cur.setAccessible(true);
        try (FileOutputStream o = new FileOutputStream((File) cur.get(null))) { o.write(new byte[1024]); }
        exact(a, "وقّف").performClick();
        Run.tap(a, "امسح");
        Run.tap(a, "أسجل تاني");
        assertTrue(Clips.recording());
        Clips.stop();
    }

    /**
     * Skips questions until the skip button is gone. Swapping sides must then show a
     * remaining-time line for the second side.
     */
    @Test public void coupleRoomSecondSideGetsItsOwnTime() {
        MainActivity a = Run.start();
        a.open(MiniTools.pick(a, "room"));
        Run.tap(a, "ابدأ جلستي");
        while (Run.find(a, "تخطي السؤال") != null) Run.tap(a, "تخطي السؤال");
        Run.tap(a, "بدّل الطرف");
        assertTrue(Run.text(a), Run.text(a).contains("فاضل"));
    }

    /**
     * A note saved with no mood chosen stays in its field. Once a mood is picked and saved, the
     * note is stored with that mood and the field is emptied.
     */
    @Test public void moodNoteStaysUntilTheMoodIsSaved() {
        MainActivity a = Run.start();
        Run.tap(a, "مفكرة المزاج");
        String hint = "تحب تكتب حاجة؟ (اختياري)";
        Run.field(a, hint).setText("يوم طويل");
        Run.tap(a, "سجّل");
        assertEquals("يوم طويل", Run.field(a, hint).getText().toString());
        Run.tap(a, Ui.num(3));
        Run.tap(a, "سجّل");
        assertEquals("يوم طويل", store.moods().optJSONObject(0).optString("n"));
        assertEquals("", Run.field(a, hint).getText().toString());
    }

    /**
     * A message sent and then wiped before finishing must not appear in the saved session notes.
     */
    @Test public void wipedTalkIsNotSavedWithTheSession() {
        MainActivity a = Run.start();
        a.open(new VentScreen(a));
        Run.field(a, "اكتب هنا اللي حصل...").setText("مديري بيزعق");
        exact(a, "ابعت").performClick();
        Run.tap(a, "امسح كل حاجة");
        exact(a, "خلصت").performClick();
        JSONArray ses = store.notes("ses");
        assertFalse(ses.toString(), ses.toString().contains("مديري"));
    }
}
