package com.bridatix.tamaneena;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SlipsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Store store = new Store(app);

    @Before public void welcomed() { store.setWelcomed(); }

    @Test public void yogaAlarmShowsYogaNotificationThatOpensTheLesson() {
        new Reminder.Receiver().onReceive(app, new Intent(app, Reminder.Receiver.class).setAction(Daily.ACTION));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Daily.ID);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("yoga", false));
        assertTrue(Run.text(Run.start(open)).contains("درس " + PoseCatalog.LESSONS[Daily.lessonFor(Daily.minutes(store))][0]));
    }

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

    @Test public void ownerCodeCanBeSetWithOnlyAVentPassword() {
        store.setLock("1111");
        MainActivity a = Run.start();
        Run.tap(a, "الإعدادات");
        Run.tap(a, "افتح صفحة المالك");
        Run.field(a, "كود جديد").setText("5678");
        Run.tap(a, "احفظ الكود");
        assertTrue(Run.text(a).contains("كل الأرقام دي على الجهاز نفسه"));
    }

    @Test public void wholeSafetyPlanShows() {
        store.setPlan("signs", "بقفل على نفسي");
        MainActivity a = Run.start();
        Run.tap(a, "خطة أمان");
        Run.tap(a, "وريني الخطة كاملة");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertTrue(String.valueOf(shadowOf(d).getMessage()).contains("علاماتي:\nبقفل على نفسي"));
    }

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

    @Test public void courseOpensOnTheKeptState() {
        Phase20.note(store, "قلقان");
        MainActivity a = Run.start();
        a.open(new Daily19.Challenge(a));
        Run.tap(a, "افتح الكورس");
        Run.tap(a, "ابدأ من هنا");
        assertEquals("1", store.get("courseDay", ""));
    }
}
