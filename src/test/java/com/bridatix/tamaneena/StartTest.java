package com.bridatix.tamaneena;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as the launcher does, prints the text of the screen it shows and draws it to
 * target/screen.png. The README's start command runs it with -Dextra=crisis|weekly|yoga|listen3.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startsAtHome() throws Exception {
        // The host plays raw clips: Robolectric needs media info for each data source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(new ComponentName("com.bridatix.tamaneena", "com.bridatix.tamaneena.NormalAlias"));
        String extra = System.getProperty("extra", "");
        if (!extra.isEmpty()) launch.putExtra(extra, true);
        if (extra.equals("yoga")) launch.putExtra("yogaMin", Integer.getInteger("yogaMin", 10));
        MainActivity a = Run.start(launch);
        String text = Run.text(a);
        System.out.println(text);
        // With the update check pointed at a server (stubs/update-server.py), give it time to answer.
        for (int i = 0; System.getProperty(Update.URL_PROP) != null && i < 60
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            Run.idle();
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null) System.out.println("dialog: " + shadowOf(d).getTitle() + "\n" + shadowOf(d).getMessage());

        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2220, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2220);
        Bitmap bmp = Bitmap.createBitmap(1080, 2220, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        if (extra.isEmpty()) assertTrue(text, a.store != null && Run.find(a, "مفكرة المزاج") != null);
    }
}
