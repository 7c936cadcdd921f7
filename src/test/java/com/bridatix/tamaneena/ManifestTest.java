/*
 * Robolectric tests for the features that depend on manifest entries and resources: launcher
 * aliases switched by hidden mode, the home-screen widgets, and the boot receiver. Each test sets
 * up Store values or widgets through the Robolectric shadows, then fires the real trigger
 * (activity start, widget click, boot broadcast) and checks the component state, widget text or
 * alarm that results.
 */
package com.bridatix.tamaneena;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The parts the manifest and the resources join: launcher aliases, widgets, boot receivers. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Hidden mode with style 0 is stored before the first start. Starting the activity must enable
     * the calculator launcher alias and disable the normal one.
     */
    @Test public void hiddenModeSavedBeforeStartShowsTheCalculatorIcon() {
        Store s = new Store(app);
        s.setInt("hidden", 1);
        s.setInt("hidden_style", 0);
        Run.start();
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            pm.getComponentEnabledSetting(new ComponentName(app, B39.HiddenCtl.CALC)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            pm.getComponentEnabledSetting(new ComponentName(app, B39.HiddenCtl.NORMAL)));
    }

    /**
     * Both widgets are created through the shadow widget manager. Clicking the fourth face stores
     * mood value 4. The main widget then shows MOOD_LABELS[3], because the labels are zero-based
     * while mood values start at 1.
     */
    @Test public void moodWidgetFaceRecordsTheMoodAndTheMainWidgetShowsIt() {
        ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
        int main = wm.createWidget(Widget.class, R.layout.widget);
        int mood = wm.createWidget(B39.WidgetMood.class, R.layout.widget_mood);
        assertEquals("عامل إيه النهاردة؟", text(wm.getViewFor(main), R.id.w_body));
        wm.getViewFor(mood).findViewById(R.id.wm_f4).performClick();
        // Runs the queued main-looper work so the click's broadcast and the widget refresh finish
        // before the checks.
        Run.idle();
        assertEquals(4, new Store(app).moods().optJSONObject(0).optInt("v"));
        assertTrue(text(wm.getViewFor(main), R.id.w_body).contains(Content.MOOD_LABELS[3]));
    }

    /**
     * No alarm exists before the boot broadcast; after it runs, a scheduled alarm must exist.
     */
    @Test public void bootReArmsThePreSleepReminder() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(am).getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Run.idle();
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
    }

    /**
     * Reads a TextView's text from a widget's inflated view by id.
     */
    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
