/*
 * Lists bundled recitation recordings and plays one at a time in a player card on the same screen.
 * Only items whose file Voice.exists reports are shown. play stops any current player, creates and
 * starts a new MediaPlayer, and reopens the screen so build reads playing again and rebuilds the
 * title and time labels. It then starts a main-thread tick that every 500 ms copies position and
 * duration into the bar and the time label. stopPlay ends the tick and releases the player; it
 * runs on back, stop, completion, hide and pause.
 */
package com.bridatix.tamaneena;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * شاشة صوت الإمام — أذكار وأدعية بصوت قارئ مسجّلة على الجهاز.
 * مفيش أي صوت آلي في التطبيق: لو التسجيل مش موجود، البطاقة بتختفي.
 */
public final class Imam extends Screen {

    /**
     * Supplies the context, resources, toasts and navigation for this screen.
     */
    private final MainActivity act;

    /** [عنوان العرض, اسم الملف في res/raw, مدته بالثواني] */
    public static final String[][] ITEMS = {
            {"أذكار الصباح", "im01", "818"},
            {"أذكار المساء", "im02", "826"},
            {"دعاء الهم والحزن", "im03", "83"},
            {"دعاء الضيق والكرب", "im04", "79"},
            {"دعاء قبل النوم", "im05", "526"},
            {"دعاء الفزع في النوم", "im06", "20"},
            {"دعاء الشكر", "im07", "23"},
            {"دعاء الاستخارة", "im08", "96"},
            {"أذكار بعد الصلاة", "im09", "340"},
            {"دعاء السفر", "im10", "97"}
    };
    /**
     * Shown as a small line at the bottom of the player card.
     */
    public static final String CREDIT = "Recitation by Muhammad Jumah for OpenDua.";

    /**
     * Bound to the main looper so tick updates views on the UI thread.
     */
    private final Handler h = new Handler(Looper.getMainLooper());
    /**
     * Null whenever nothing is loaded; stopPlay releases the player and resets this.
     */
    private MediaPlayer mp;
    /**
     * Raw file name of the last item passed to play; empty means none yet. stopPlay leaves it set,
     * so "from the start" can replay after a stop or after the item ends.
     */
    private String playing = "";
    private ProgressBar bar;
    private TextView nowTitle, nowTime;

    private final Runnable tick = new Runnable() {
        @Override public void run() {
            try {
                // This return sits inside the try, so it also skips the postDelayed below and ends
                // the loop once the player is gone.
                if (mp == null) return;
                int cur = mp.getCurrentPosition() / 1000, dur = mp.getDuration() / 1000;
                // The dur > 0 check avoids division by zero; the long math gives a percent, so 409
                // of 818 seconds becomes 50.
                if (bar != null && dur > 0) bar.setProgress((int) (cur * 100L / dur));
                if (nowTime != null) nowTime.setText(clock(cur) + " / " + clock(dur));
            } catch (Exception ignored) { }
            h.postDelayed(this, 500);
        }
    };

    public Imam(MainActivity act) {
        this.act = act;
    }

    /**
     * Splits seconds into minutes and seconds, padding seconds under 10 with a leading zero: 818
     * becomes 13 and 38, and 65 becomes 1 and a padded 05.
     */
    private static String clock(int sec) {
        int m = sec / 60, s = sec % 60;
        return Ui.num(m) + ":" + (s < 10 ? "٠" : "") + Ui.num(s);
    }

    /**
     * Linear search by file name; returns the duration listed in ITEMS, not one read from the
     * audio, or an empty string if the name is not listed.
     */
    public static String durationOf(String file) {
        for (String[] it : ITEMS)
            if (it[1].equals(file)) return clock(Integer.parseInt(it[2]));
        return "";
    }

    public static String titleOf(String file) {
        for (String[] it : ITEMS)
            if (it[1].equals(file)) return it[0];
        return "";
    }

    @Override
    public View build() {
        LinearLayout root = Ui.vbox(act);

        root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopPlay();
                act.goBack();
            }
        }));
        root.addView(Ui.title(act, "صوت الإمام"));
        root.addView(Ui.small(act,
                "أذكار وأدعية بصوت قارئ حقيقي. مفيش أي صوت آلي، ومفيش أي كلام من عندنا."));

        // بطاقة المشغّل
        LinearLayout player = Ui.card(act);
        player.addView(Ui.section(act, "المشغّل"));
        // Built from playing, which is why play reopens the screen after starting.
        nowTitle = Ui.text(act, playing.length() == 0 ? "اختار حاجة من تحت" : titleOf(playing),
                16.5f, Ui.TEXT, true);
        player.addView(nowTitle);
        bar = new ProgressBar(act, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 matches the percent value tick writes.
        bar.setMax(100);
        bar.setProgress(0);
        player.addView(bar);
        nowTime = Ui.small(act, playing.length() == 0 ? "٠:٠٠" : ("٠:٠٠ / " + durationOf(playing)));
        player.addView(nowTime);

        LinearLayout btns = Ui.hbox(act);
        TextView btnStop = Ui.soft(act, "وقّف");
        TextView btnAgain = Ui.soft(act, "من الأول");
        btns.addView(btnStop, Ui.weight(1));
        btns.addView(btnAgain, Ui.weight(1));
        player.addView(btns);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopPlay();
                refresh();
            }
        });
        btnAgain.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Does nothing until some item has been chosen.
                if (playing.length() > 0) play(playing);
            }
        });
        player.addView(Ui.small(act, CREDIT));
        root.addView(player);

        // القائمة — بنعرض اللي متاح بس (غير كده بنخفيه)
        for (final String[] it : ITEMS) {
            final String file = it[1];
            // Rows for recordings that Voice.exists rejects are skipped, so the list can be
            // shorter than ITEMS.
            if (!Voice.exists(act, file)) continue;
            LinearLayout row = Ui.card(act);
            row.addView(Ui.text(act, it[0], 16.5f, Ui.TEXT, true));
            row.addView(Ui.small(act, "المدة " + clock(Integer.parseInt(it[2]))));
            TextView bPlay = Ui.soft(act, "اسمع");
            bPlay.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    play(file);
                }
            });
            row.addView(bPlay);
            root.addView(row);
        }

        root.addView(Ui.small(act,
                "النصوص والأدعية مصدرها معروف، والتطبيق مش بيفسر ومش بيفتي."));
        return Ui.scroll(act, root);
    }

    private void refresh() {
        act.open(this);
    }

    private void play(String file) {
        // Releases any previous player first, so at most one plays at a time.
        stopPlay();
        playing = file;
        // getIdentifier returns 0 when no raw resource has this name.
        int id = act.getResources().getIdentifier(file, "raw", act.getPackageName());
        if (id == 0) {
            act.toast("التسجيل مش موجود.");
            return;
        }
        try {
            // MediaPlayer.create returns null when it cannot prepare the resource, handled just
            // below.
            mp = MediaPlayer.create(act, id);
            if (mp == null) {
                act.toast("مش قادر أشغل التسجيل.");
                return;
            }
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer p) {
                    // On natural end the player is released and the screen redrawn, which also
                    // ends the tick.
                    stopPlay();
                    refresh();
                }
            });
            mp.start();
        } catch (Exception e) {
            stopPlay();
            act.toast("مش قادر أشغل التسجيل.");
            return;
        }
        act.open(this); // أعِد رسم الصفحة عشان اسم المشغّل والمدة
        // Removing before posting keeps a single tick chain even after repeated play calls.
        h.removeCallbacks(tick);
        h.post(tick);
    }

    private void stopPlay() {
        // The tick is stopped before release so it never reads a released player.
        h.removeCallbacks(tick);
        if (mp != null) {
            // Separate try blocks let release still run if stop throws.
            try { mp.stop(); } catch (Exception ignored) { }
            try { mp.release(); } catch (Exception ignored) { }
            mp = null;
        }
    }

    @Override
    public void onHide() {
        // Leaving the screen stops playback and frees the player.
        stopPlay();
    }

    @Override
    public void onPause() {
        // Playback also stops when the host pauses.
        stopPlay();
    }
}
