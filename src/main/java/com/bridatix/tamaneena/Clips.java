/*
 * Records microphone audio into files under a subfolder of the app's files directory, lists those
 * files, plays one and deletes them. The recorder, current file and player are static, so there is
 * at most one recording and one playback at a time. start stops any playback before recording,
 * play stops any previous playback, and stop returns the file from the last successful start.
 */
package com.bridatix.tamaneena;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Voice clips stored as audio files in the app's private storage
 * (filesDir/<sub>/...). Recording uses MediaRecorder (AAC/m4a),
 * playback uses MediaPlayer.
 */
public final class Clips {

    /**
     * Non-null only while a recording is running, which is what recording() reports.
     */
    private static MediaRecorder rec;
    private static File cur;
    private static MediaPlayer mp;

    public static File dir(Context c, String sub) {
        File d = new File(c.getFilesDir(), sub);
        // The folder is created on first use, so callers can pass a subfolder that does not exist
        // yet.
        if (!d.exists()) d.mkdirs();
        return d;
    }

    public static boolean recording() { return rec != null; }

    /** Start recording into filesDir/<sub>/c<ts>.m4a. Returns the file (or null). */
    public static File start(Context c, String sub) {
        stopPlay();
        try {
            File d = dir(c, sub);
            // The millisecond timestamp makes each name unique, and because the timestamps have
            // the same length, list's name sort puts the oldest first.
            File out = new File(d, "c" + System.currentTimeMillis() + ".m4a");
            rec = new MediaRecorder();
            rec.setAudioSource(MediaRecorder.AudioSource.MIC);
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            rec.setAudioEncodingBitRate(64000);
            rec.setAudioSamplingRate(44100);
            rec.setOutputFile(out.getAbsolutePath());
            // MediaRecorder needs prepare before start; on any failure the catch releases the
            // recorder and clears rec, so recording() stays false.
            rec.prepare();
            rec.start();
            cur = out;
            return out;
        } catch (Exception e) {
            try { if (rec != null) rec.release(); } catch (Exception x) { }
            rec = null;
            return null;
        }
    }

    /** Stop and return the last recorded file, or null if nothing is recording. */
    public static File stop() {
        if (rec == null) return null;
        // stop can throw, for example on a very short take; the error is ignored and release still
        // runs.
        try { rec.stop(); } catch (Exception e) { }
        try { rec.release(); } catch (Exception e) { }
        rec = null;
        return cur;
    }

    public static File[] list(Context c, String sub) {
        File[] all = dir(c, sub).listFiles();
        if (all == null) return new File[0];
        List<File> ok = new ArrayList<File>();
        // Files of 512 bytes or less are left out, which hides empty or near-empty recordings.
        for (File f : all) if (f.isFile() && f.length() > 512) ok.add(f);
        File[] arr = ok.toArray(new File[0]);
        Arrays.sort(arr);
        return arr;
    }

    public static void play(File f, final Runnable onDone) {
        stopPlay();
        try {
            mp = new MediaPlayer();
            mp.setDataSource(f.getAbsolutePath());
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) { stopPlay(); if (onDone != null) onDone.run(); }
            });
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            // onDone still runs when playback fails, so the caller's UI can reset the same way as
            // after normal completion.
            stopPlay();
            if (onDone != null) onDone.run();
        }
    }

    public static void stopPlay() {
        if (mp != null) {
            try { mp.stop(); } catch (Exception e) { }
            try { mp.release(); } catch (Exception e) { }
            mp = null;
        }
    }

    public static void delete(File f) { try { if (f != null) f.delete(); } catch (Exception e) { } }

    public static String size(File f) {
        long b = f == null ? 0 : f.length();
        if (b < 1024) return b + " بايت";
        // Kilobytes use integer division, so 1536 bytes shows as 1.
        return (b / 1024) + " كيلو";
    }
}
