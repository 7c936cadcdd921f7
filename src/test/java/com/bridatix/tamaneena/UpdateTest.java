/*
 * Runs the app's update check against a JDK HttpServer on a free local port that serves
 * versions.json built from a chosen version code and counts each request. Before each test the
 * server starts, Update.URL_PROP points at it and two static flags of Update are reset by
 * reflection; after it the server stops and the property is cleared. Each test opens the app,
 * waits on the server hit count or the update dialog, then runs UpdateJob and counts the
 * notifications it leaves.
 */
package com.bridatix.tamaneena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJobService;

/** The update check against a local server serving versions.json. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String APK = "http://127.0.0.1/tamaneena-new.apk";
    private HttpServer server;
    /**
     * Written by the test thread in serve and read on the server's handler thread, hence volatile.
     */
    private volatile String json;
    /**
     * Incremented on the server thread for each request; openApp polls it to know the check has
     * reached the server.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before public void up() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/versions.json", ex -> {
            hits.incrementAndGet();
            byte[] b = json.getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        System.setProperty(Update.URL_PROP, "http://127.0.0.1:" + server.getAddress().getPort() + "/versions.json");
        // Both flags are static, so without resetting them a later test in the same process would
        // skip the check or the dialog.
        for (String f : new String[] {"checked", "shown"}) {     // once per process; each test is a new run
            java.lang.reflect.Field x = Update.class.getDeclaredField(f);
            x.setAccessible(true);
            x.setBoolean(null, false);
        }
    }

    @After public void down() {
        server.stop(0);
        System.clearProperty(Update.URL_PROP);
    }

    private void serve(int code) {
        json = "{\"apps\":{\"tamaneena\":{\"versionCode\":" + code + ",\"versionName\":\"9.9\",\"apk\":\"" + APK + "\"}}}";
    }

    private static AlertDialog updateDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog with the update title counts, so another alert on screen gives null here.
        return d != null && "فيه تحديث جديد".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
    }

    /** Opens the app and waits until the check has asked the server and any answer reached the screen. */
    private MainActivity openApp(boolean expectDialog) throws Exception {
        MainActivity a = Run.start();
        // Waits at most 100 × 50 ms = 5 s, idling the main looper each turn so posted results can
        // run.
        for (int i = 0; i < 100 && (expectDialog ? updateDialog() == null : hits.get() == 0); i++) {
            Thread.sleep(50);
            Run.idle();
        }
        // A hit only means the request arrived; the extra 300 ms and idle let the response reach
        // the screen before the test asserts.
        Thread.sleep(300);
        Run.idle();
        return a;
    }

    private static int runJob() throws Exception {
        UpdateJob job = Robolectric.buildService(UpdateJob.class).create().get();
        job.onStartJob(null);
        ShadowJobService sj = Shadow.extract(job);
        // Polls for up to 200 × 50 ms = 10 s, since the job finishes off the main thread.
        for (int i = 0; i < 200 && !sj.getIsJobFinished(); i++) Thread.sleep(50);
        NotificationManager nm = (NotificationManager) job.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().size();
    }

    @Test public void newerVersionShowsDialogAndOneNotification() throws Exception {
        serve(Update.localCode(org.robolectric.RuntimeEnvironment.getApplication()) + 1);
        MainActivity a = openApp(true);
        AlertDialog d = updateDialog();
        assertNotNull("update dialog", d);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(APK, i.getDataString());

        assertEquals(1, runJob());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // Even with the first notification cancelled, a second run must post none, so the job must
        // remember the version it already notified.
        assertEquals("same version is not notified twice", 0, runJob());
    }

    @Test public void sameVersionShowsNothing() throws Exception {
        serve(Update.localCode(org.robolectric.RuntimeEnvironment.getApplication()));
        openApp(false);
        assertEquals(1, hits.get());
        assertNull(updateDialog());
        assertEquals(0, runJob());
    }

    @Test public void serverDownShowsNothing() throws Exception {
        // Stopped before the app opens, so hits stays 0 and openApp waits its full 5 s plus 300
        // ms.
        server.stop(0);
        openApp(false);
        assertNull(updateDialog());
        assertEquals(0, runJob());
    }
}
