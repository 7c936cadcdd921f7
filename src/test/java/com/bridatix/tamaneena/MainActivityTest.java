/*
 * Robolectric tests that drive the main activity through its real screens: first-run wizard, Home
 * tiles and back navigation, night mode, the app PIN lock, intent extras, backup and PDF results,
 * and the dim overlay. Each test seeds a shared Store before starting the activity, then taps
 * views by their text through the Run helpers and checks what the screen or the Store shows. The
 * activity and the test both read one preference Store, so values written before Run.start are
 * what the activity finds on launch.
 */
package com.bridatix.tamaneena;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import java.io.File;
import java.io.FileInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context the activity also runs in, so the Store below sees the same saved
     * values as the activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final Store store = new Store(app);

    /**
     * Home title text; the tests treat its presence as proof that Home is on screen and its
     * absence as proof that something covers it.
     */
    private static final String TILES = "مفكرة المزاج";

    /**
     * Must run before the activity starts: it marks the wizard as seen so only the lock covers
     * Home, stores the PIN, then turns the lock on.
     */
    private void locked(String pin) { store.setWelcomed(); store.setAppPin(pin); store.setAppLock(true); }

    /**
     * Types into the first EditText anywhere in the window, which on the lock screen is the PIN
     * field, then taps the unlock button.
     */
    private static void pin(MainActivity a, String p) {
        Run.first(a.getWindow().getDecorView(), EditText.class, e -> true).setText(p);
        Run.tap(a, "افتح");
    }

    /**
     * Builds the result intent a file picker would return, with the file's URI as its data.
     */
    private static Intent file(File f) { return new Intent().setData(Uri.fromFile(f)); }

    @Test public void startsAtHomeWithTheWizardOverItOnFirstRun() {
        MainActivity a = Run.first(new Intent());
        // The whole screen text is passed as the failure message, so a missing wizard shows what
        // was there instead.
        assertNotNull(Run.text(a), Run.find(a, "عرّفني بنفسك"));
        a.onBackPressed();
        assertNotNull(Run.find(a, TILES));
        assertNotNull(Run.find(a, "الخير"));
        assertNotNull(Run.find(Run.start(), TILES)); // shown once only
    }

    /**
     * The first loop checks that each main tile opens a page with a known heading. The second loop
     * only checks that the screen text changes and that back restores exactly the Home text
     * captured before the tap.
     */
    @Test public void everyHomeEntryOpensItsPageAndBackReturns() {
        MainActivity a = Run.start();
        String[][] tiles = {{TILES, "إزاي حاسس دلوقتي؟"}, {"تمارين", "تمارين قصيرة"},
                {"الكورس", "كورس ١٢ أسبوع"}, {"أذكار", "صوت الإمام"}};
        for (String[] t : tiles) {
            Run.tap(a, t[0]);
            assertNotNull(t[0], Run.find(a, t[1]));
            a.onBackPressed();
            assertNotNull(Run.find(a, TILES));
        }
        String[] rest = {"دقيقتين · اتكلم", "أنا مش تمام", "يوغا واسترخاء", "ابدأ الـ٥ دقايق", "افتح الكارت",
                "حكاية وصوت", "خطوات", "مسارات", "اختبارات", "دوّس وخلاص", "آيات وأذكار", "خطة أمان",
                "رحلتك", "ورد وحساب", "أكواد وصوت", "للأهل", "للمراهقين", "١٢ اختبار", "إحصائياتي",
                "مقالات", "العب واهدا", "كل الأدوات", "الإعدادات", "الدليل", "بياناتك"};
        for (String e : rest) {
            String home = Run.text(a);
            Run.tap(a, e);
            assertNotEquals(e, home, Run.text(a));
            a.onBackPressed();
            assertEquals(e, home, Run.text(a));
        }
    }

    /**
     * Ui.TEXT and Ui.dark are static, so the colour captured before the switch can be compared
     * after it, and a second activity started in the same test sees the flag too.
     */
    @Test public void nightSwitchChangesColoursAndIsKeptAfterRestart() {
        MainActivity a = Run.start();
        int day = Ui.TEXT;
        Run.tap(a, "☾");
        assertTrue(Ui.dark);
        assertNotEquals(day, Ui.TEXT);
        assertNotNull(Run.find(a, TILES));
        // A fresh activity has to read the night setting back from the Store and show the sun
        // button in place of the moon.
        MainActivity b = Run.start();
        assertTrue(Ui.dark && b.store.night());
        assertNotNull(Run.find(b, "☀"));
    }

    @Test public void micInTheHeaderOpensTheTalkPage() {
        MainActivity a = Run.start();
        Run.tap(a, "🎙");
        assertNotNull(Run.text(a), Run.find(a, "احكي براحتك"));
    }

    /**
     * While locked, neither refresh() nor opening a crisis page may expose Home. A wrong PIN shows
     * an error and keeps the lock. The right PIN shows the crisis page that was opened behind the
     * lock, and back from it reaches Home.
     */
    @Test public void appPinRefusesWrongAndOpensOnRight() {
        locked("4321");
        MainActivity a = Run.start();
        assertNotNull(Run.find(a, "طمأنينة مقفولة"));
        assertNull(Run.find(a, TILES));
        a.refresh();
        a.open(new CrisisScreen(a));
        assertNull(Run.find(a, TILES));
        pin(a, "1111");
        assertNotNull(Run.find(a, "الرقم مش صح"));
        assertNull(Run.find(a, TILES));
        pin(a, "4321");
        assertNotNull(Run.find(a, "إنت مش لوحدك"));
        a.onBackPressed();
        assertNotNull(Run.find(a, TILES));
    }

    /**
     * The first PIN is accepted with no current one. A second new PIN is refused until the
     * current-PIN field holds the old value. Saving from InfoScreen without the current PIN is
     * refused and shows an error.
     */
    @Test public void appPinIsSetFreelyButChangedOnlyWithTheCurrentOne() {
        MainActivity a = Run.start();
        a.open(new PrivateRoom(a));
        Run.field(a, "الرقم السري").setText("1234");
        Run.tap(a, "اعمل رقم جديد");
        assertTrue(store.checkAppPin("1234"));
        Run.field(a, "الرقم السري").setText("9999");
        Run.tap(a, "اعمل رقم جديد");
        assertFalse(store.checkAppPin("9999"));
        Run.field(a, "الرقم الحالي (لو هتغيره)").setText("1234");
        Run.tap(a, "اعمل رقم جديد");
        assertTrue(store.checkAppPin("9999"));
        a.open(new InfoScreen(a));
        Run.field(a, "رقم سري (٤ أرقام أو أكتر)").setText("5555");
        Run.tap(a, "احفظ الرقم السري");
        assertFalse(store.checkAppPin("5555"));
        assertNotNull(Run.find(a, "الرقم الحالي مش صح."));
    }

    /**
     * beginPicker() is called before pause and stop, so the trip to a picker keeps the mood page
     * open on return. The plain background cycle after it locks again, and back on the lock screen
     * does not reveal Home.
     */
    @Test public void locksAgainAfterBackgroundButNotForAPicker() {
        locked("4321");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        pin(a, "4321");
        Run.tap(a, TILES);
        a.beginPicker();
        c.pause().stop();
        // The picker result is delivered while the activity is stopped, before restart, the order
        // a real picker return follows.
        a.onActivityResult(Backup.REQ_OPEN, Activity.RESULT_CANCELED, null);
        c.restart().start().resume();
        assertNotNull(Run.find(a, "إزاي حاسس دلوقتي؟"));
        c.pause().stop().restart().start().resume();
        assertNotNull(Run.find(a, "طمأنينة مقفولة"));
        a.onBackPressed();
        assertNull(Run.find(a, TILES));
        pin(a, "4321");
        assertNotNull(Run.find(a, "إزاي حاسس دلوقتي؟"));
    }

    /**
     * The crisis extra opens its page over Home and is removed from the intent, as the hasExtra
     * check shows.
     */
    @Test public void crisisExtraOpensCrisisOverHome() {
        MainActivity a = Run.start(new Intent().putExtra("crisis", true));
        assertNotNull(Run.find(a, "إنت مش لوحدك"));
        assertFalse(a.getIntent().hasExtra("crisis"));
        a.onBackPressed();
        assertNotNull(Run.find(a, TILES));
    }

    /**
     * With the lock on, the crisis page waits until the right PIN is entered.
     */
    @Test public void extraWaitsBehindTheLock() {
        locked("4321");
        MainActivity a = Run.start(new Intent().putExtra("crisis", true));
        assertNull(Run.find(a, "إنت مش لوحدك"));
        pin(a, "4321");
        assertNotNull(Run.find(a, "إنت مش لوحدك"));
    }

    /**
     * Backup.setPassword sets the password both save and restore use. The saved name is cleared,
     * restored from the file, and shown on screen. A restore under another password then toasts
     * exactly Backup.lastError.
     */
    @Test public void backupSavedToAFileAndRestoredBringsTheDataBack() throws Exception {
        store.set("pName", "سارة");
        MainActivity a = Run.start();
        File f = new File(app.getFilesDir(), "b.tmn");
        Backup.setPassword("secret1");
        a.onActivityResult(Backup.REQ_SAVE, Activity.RESULT_OK, file(f));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("النسخة اتحفظت"));
        // Only a size floor: the backup file must be longer than 32 bytes.
        assertTrue(f.length() > 32);
        store.set("pName", "");
        a.onActivityResult(Backup.REQ_OPEN, Activity.RESULT_OK, file(f));
        assertEquals("سارة", store.profName());
        assertNotNull(Run.find(a, "سارة"));
        Backup.setPassword("wrong99");
        a.onActivityResult(Backup.REQ_OPEN, Activity.RESULT_OK, file(f));
        assertEquals(Backup.lastError, ShadowToast.getTextOfLatestToast());
    }

    @Test public void pdfSaveWritesAPdf() throws Exception {
        MainActivity a = Run.start();
        File f = new File(app.getFilesDir(), "r.pdf");
        // askSave holds the report text until the save result arrives, and onActivityResult then
        // writes it to the returned file.
        Pdf.askSave(a, Pdf.reportText(a.store));
        a.onActivityResult(Pdf.REQ_SAVE, Activity.RESULT_OK, file(f));
        assertEquals("الـ PDF اتحفظ.", ShadowToast.getTextOfLatestToast());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(f)) { in.read(head); }
        // Every PDF file starts with the four ASCII bytes %PDF.
        assertEquals("%PDF", new String(head, "US-ASCII"));
    }

    /**
     * The dim overlay is the last child of the content root. A level of 0.55 gives alpha 0.45 and
     * stays in place after a page change. -1 hides the overlay.
     */
    @Test public void dimOutlivesThePageAndMinusOneRestores() {
        MainActivity a = Run.start();
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        View dim = root.getChildAt(root.getChildCount() - 1);
        a.dimTo(0.55f);
        Run.tap(a, TILES);
        assertEquals(View.VISIBLE, dim.getVisibility());
        assertEquals(0.45f, dim.getAlpha(), 0.01f);
        a.dimTo(-1f);
        assertEquals(View.GONE, dim.getVisibility());
    }
}
