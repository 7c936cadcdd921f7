/*
 * Robolectric tests that start MainActivity through Run, open a screen, type into fields, tap by
 * visible text and then check the rendered text, saved notes, scheduled alarms or posted
 * notifications. Reminder tests find the alarm aimed at a receiver class, then call that
 * receiver's onReceive with the alarm's saved intent instead of waiting for the clock, and check
 * both the notification and the next alarm. The talk screen tests send typed phrases and check
 * which replies appear. The last tests call the matching and JSON helpers directly, with no
 * screen. Each test starts its own activity.
 */
package com.bridatix.tamaneena;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Data screens, medicine and midday notes, and the talk screen's danger and problem matching. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Writes straight into the widget Run.field returns for this hint; the test still has to tap
     * the screen's button to submit it.
     */
    private static void type(MainActivity a, String hint, String s) {
        Run.field(a, hint).setText(s);
    }

    /**
     * The shadow records every alarm the app schedules, so trigger times can be read without any
     * time passing.
     */
    private static ShadowAlarmManager alarms(MainActivity a) {
        return shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
    }

    private static List<Notification> notes(MainActivity a) {
        return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The alarm whose intent goes to receiver c, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(MainActivity a, Class<?> c) {
        // Alarms with no PendingIntent are skipped. Only the first match is returned, so counting
        // several alarms for one receiver needs its own filter, as in
        // removingOneMedicineKeepsTheOthersAlarm.
        for (ShadowAlarmManager.ScheduledAlarm s : alarms(a).getScheduledAlarms())
            if (s.operation != null && c.getName().equals(shadowOf(s.operation).getSavedIntent().getComponent().getClassName())) return s;
        return null;
    }

    private static void fire(MainActivity a, ShadowAlarmManager.ScheduledAlarm s, android.content.BroadcastReceiver r) {
        // A fresh receiver instance gets the same intent the alarm would deliver, which stands in
        // for the alarm going off.
        r.onReceive(a, shadowOf(s.operation).getSavedIntent());
    }

    @Test public void silentScriptsAnswerATap() {
        MainActivity a = Run.start();
        a.open(new SilentScreen(a));
        // The answer must stay hidden until its prompt is tapped.
        assertFalse(Run.text(a).contains(Faith.SILENT[1][1]));
        Run.tap(a, Faith.SILENT[1][0]);
        assertTrue(Run.text(a).contains(Faith.SILENT[1][1]));
    }

    @Test public void versesShowEveryStateWithItsSource() {
        MainActivity a = Run.start();
        a.open(new VersesScreen(a));
        String t = Run.text(a);
        for (int g = 0; g < Faith.STATES.length; g++) {
            assertTrue(t.contains(Faith.STATES[g]));
            // Each state's first item is split on "|", and both halves must be on screen.
            String[] first = Faith.ITEMS[g][0].split("\\|");
            assertTrue(t.contains(first[0]) && t.contains(first[1]));
        }
    }

    @Test public void feelWordShowsMeaningAndItsExerciseExists() {
        MainActivity a = Run.start();
        a.open(MiniTools.pick(a, "feelwords"));
        String[] w = FeelWords.WORDS[3];
        Run.tap(a, w[0]);
        assertTrue(Run.text(a).contains(w[1]));
        assertTrue(Run.text(a).contains("التمرين المناسب: " + w[2]));
        Run.tap(a, "افتح التمارين");
        assertNotNull(Run.find(a, w[2]));
    }

    @Test public void beforeYouReplyShowsItsThreeQuestions() {
        MainActivity a = Run.start();
        a.open(MiniTools.pick(a, "before"));
        for (String q : Tools.BEFORE) assertNotNull(Run.find(a, q));
    }

    @Test public void dailyProbeSavesTheAnswer() {
        MainActivity a = Run.start();
        a.open(MiniTools.pick(a, "probe"));
        // Recomputes the screen's daily pick: whole days since the epoch modulo the probe count.
        // For example, day 20000 with 7 probes gives 20000 % 7 = 1.
        String q = Tools.PROBES[(int) (System.currentTimeMillis() / 86400000L % Tools.PROBES.length)];
        assertNotNull(Run.find(a, q));
        type(a, "اكتب جوابك (اختياري)", "امبارح");
        Run.tap(a, "احفظ");
        // The saved note joins the question and the answer with " — ".
        assertEquals(q + " — امبارح", a.store.notes("probe").optJSONObject(0).optString("t"));
    }

    @Test public void heavyCardAnswersATap() {
        MainActivity a = Run.start();
        a.open(MiniTools.pick(a, "cards"));
        Run.tap(a, Tools.CARDS[2]);
        assertNotNull(Run.find(a, "«" + Tools.CARDS[2] + "» — ده تقيل"));
    }

    @Test public void medicineFiresAtItsTimeAndRemoveCancelsIt() {
        MainActivity a = Run.start();
        a.open(MiniTools.pick(a, "meds"));
        type(a, "اسم الدوا أو الموعد زي ما هو مكتوب", "فيتامين د");
        type(a, "الساعة", "21");
        type(a, "الدقيقة", "5");
        Run.tap(a, "ضيف تذكير");
        // Hour 21 and minute 5 must be listed as 9:05 PM in Arabic-Indic digits.
        assertNotNull(Run.find(a, "٩:٠٥ م"));
        ShadowAlarmManager.ScheduledAlarm s = alarmFor(a, Meds.Rcv.class);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(s.getTriggerAtMs());
        assertEquals(21, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, c.get(Calendar.MINUTE));
        // Only the time of day and "later than now" are checked, so the trigger may fall today or
        // tomorrow.
        assertTrue(s.getTriggerAtMs() > System.currentTimeMillis());

        fire(a, s, new Meds.Rcv());
        assertEquals("فيتامين د", notes(a).get(0).extras.getString(Notification.EXTRA_TEXT));
        // An alarm for the receiver still existing after the fire means the receiver scheduled the
        // next one.
        assertNotNull(alarmFor(a, Meds.Rcv.class));      // re-armed for tomorrow

        Run.tap(a, "امسح التذكير");
        assertNull(alarmFor(a, Meds.Rcv.class));
        assertNotNull(Run.find(a, "لسه مفيش تذكيرات."));
    }

    @Test public void removingOneMedicineKeepsTheOthersAlarm() {
        MainActivity a = Run.start();
        Meds.add(a, "دوا", "أول", 8, 0);
        Meds.add(a, "موعد", "تاني", 10, 30);
        // Index 0 is the first entry added, the one with "أول".
        Meds.remove(a, 0);
        // Exactly one medicine alarm may remain after removing one of two.
        assertEquals(1, alarms(a).getScheduledAlarms().stream().filter(x -> x.operation != null
                && Meds.Rcv.class.getName().equals(shadowOf(x.operation).getSavedIntent().getComponent().getClassName())).count());
        fire(a, alarmFor(a, Meds.Rcv.class), new Meds.Rcv());
        assertEquals("تاني", notes(a).get(0).extras.getString(Notification.EXTRA_TEXT));
        // The remaining entry moves to index 0, and its second field is the text the notification
        // showed.
        assertEquals("تاني", Meds.list(a).get(0)[1]);
    }

    @Test public void middayNoteFiresOnceBetween11And16AndStopsWhenOff() {
        MainActivity a = Run.start();
        a.open(MiniTools.pick(a, "midday"));
        Run.tap(a, "شغّله");
        ShadowAlarmManager.ScheduledAlarm s = alarmFor(a, MiddayNote.Rcv.class);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(s.getTriggerAtMs());
        // Only the range is fixed: the hour must be 11 through 15.
        assertTrue(c.get(Calendar.HOUR_OF_DAY) >= 11 && c.get(Calendar.HOUR_OF_DAY) < 16);

        fire(a, s, new MiddayNote.Rcv());
        assertEquals("إنت فين دلوقتي؟", notes(a).get(0).extras.getString(Notification.EXTRA_TITLE));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarmFor(a, MiddayNote.Rcv.class).getTriggerAtMs());
        // After firing, the next alarm must land on another day of the year, so the note comes at
        // most once a day.
        assertNotEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));

        Run.tap(a, "شغال — دوس تقفله");
        assertNull(alarmFor(a, MiddayNote.Rcv.class));
        // A boot broadcast after switching off must not schedule the alarm again.
        new MiddayNote.Rcv().onReceive(a, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarmFor(a, MiddayNote.Rcv.class));
    }

    @Test public void dangerPhraseInTheTalkScreenOpensCrisis() {
        MainActivity a = Run.start();
        a.open(new VentScreen(a));
        type(a, "اكتب هنا اللي حصل...", "مش قادر خلاص وعايز أقتل نفسي");
        Run.tap(a, "ابعت");
        // A danger phrase must bring up the crisis text in place of the normal talk prompt.
        assertNotNull(Run.find(a, "إنت مش لوحدك"));
        assertNull(Run.find(a, "احكي براحتك"));
    }

    @Test public void libraryAndFamilyProblemsAreAnsweredWithReplyAndStep() {
        MainActivity a = Run.start();
        Fam.Prob work = null, kid = null;
        for (Fam.Rel r : Fam.load(a)) for (Fam.Prob p : r.problems) {
            if (p.code.equals("WRK-01")) work = p;
            if (p.code.equals("KID-01")) kid = p;
        }
        assertEquals("l001", LibAudio.idFor(a, "WRK-01"));
        assertEquals("mny_001", LibAudio.idFor(a, "MNY-001"));
        a.open(new VentScreen(a));
        Run.tap(a, "نصايح");
        // The child problem is sent first, then the work problem, on the same screen. Each send
        // must show either the first or the last reply line, plus the first step.
        for (Fam.Prob p : new Fam.Prob[] {kid, work}) {
            type(a, "اكتب هنا اللي حصل...", p == work ? "مديري بيضغط عليا كل يوم" : "ابني مش بيسمع الكلام خالص");
            Run.tap(a, "ابعت");
            String t = Run.text(a);
            assertTrue(p.code, t.contains(p.reply.get(0)) || t.contains(p.reply.get(p.reply.size() - 1)));
            assertTrue(p.code, t.contains("حاجة تعملها النهاردة: " + p.steps.get(0)));
        }
    }

    @Test public void makeUpTipFollowsAFight() {
        MainActivity a = Run.start();
        Rec r = Rec.suggest(Rec.load(a), "اتخانقت مع صاحبي امبارح");
        assertFalse(r.say.isEmpty());
        assertFalse(r.avoid.isEmpty());
        // An ordinary sentence gets no suggestion, and danger treats null as no danger.
        assertNull(Rec.suggest(Rec.load(a), "النهارده كان يوم عادي"));
        assertFalse(Rec.danger(null));
    }

    @Test public void miniJsonMissingPathsAndBadInput() {
        Object o = MiniJson.parse("{\"a\":{\"n\":352,\"l\":[\"x\",2]},\"e\":null}");
        assertTrue(MiniJson.get(o, "a", "l") instanceof List);
        assertEquals(352, ((Number) MiniJson.get(o, "a", "n")).intValue());
        assertEquals("352", MiniJson.text(o, "a", "n"));
        // A path through a missing key, or one that goes past a number, gives null and does not
        // throw.
        assertNull(MiniJson.get(o, "a", "zz", "n"));
        assertNull(MiniJson.get(o, "a", "n", "deeper"));
        // A JSON null and a missing key both read as empty text.
        assertEquals("", MiniJson.text(o, "e"));
        assertEquals("", MiniJson.text(o, "missing"));
        assertEquals(2, MiniJson.strings(MiniJson.get(o, "a"), "l").size());
        // Asking for strings where the value is an object gives an empty list.
        assertTrue(MiniJson.strings(o, "a").isEmpty());
        assertTrue(MiniJson.get(o) instanceof Map);
        // Malformed input must throw a RuntimeException.
        try { MiniJson.parse("{broken"); fail(); } catch (RuntimeException expected) {}
        // The second relation lists one problem that has only a code and a reply, yet the first
        // relation in the result must carry no problems.
        assertTrue(Fam.parse("{\"relations\":[{\"id\":\"\",\"problems\":[]},"
                + "{\"id\":\"r\",\"problems\":[{\"code\":\"X\",\"reply\":[\"r\"]}]}]}").get(0).problems.isEmpty());
    }
}
