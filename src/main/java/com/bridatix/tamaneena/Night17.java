/*
 * Builds the daily and pre-sleep parts of the app and the nightly reminder that leads into them. A
 * once-per-day done flag is kept in Store under a "d_" key holding today's date string. TwoMin
 * sets the "two" flag, and Day reads it and a separate "wird" flag to label its cards. The
 * reminder chains itself: schedule sets one inexact wake-up alarm at the stored hour plus 30
 * minutes, aimed at Rcv. Rcv shows the notification and schedules the next alarm, and after a boot
 * it only reschedules.
 */
package com.bridatix.tamaneena;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Night pack: one small thing per day, the two-minute pre-sleep ritual,
 * and the nightly reminder that opens it.
 */
public final class Night17 {

    /**
     * Has thirty entries, and today() cycles through them by day of year.
     */
    public static final String[] DAILY = {
    "النهاردة: خد ٥ أنفاس عميقة قبل ما تفتح الموبايل.",
    "النهاردة: امشي ١٠ دقايق من غير سماعات.",
    "النهاردة: اشرب مية قبل القهوة.",
    "النهاردة: قول «لأ» لحاجة واحدة مش قادر عليها.",
    "النهاردة: اكتب ٣ حاجات عدت على خير.",
    "النهاردة: اقفل الشغل قبل النوم بساعة.",
    "النهاردة: اتصل بواحد صاحبك مكالمة قصيرة.",
    "النهاردة: رتب حاجة صغيرة في أوضتك.",
    "النهاردة: نام ٧ ساعات، ولو بالعافية.",
    "النهاردة: اسمع مزيكا هادية ١٠ دقايق.",
    "النهاردة: قول لنفسك حاجة حلوة، بصوت مسموع.",
    "النهاردة: اقعد ٥ دقايق في الشمس.",
    "النهاردة: اكتب حاجة واحدة مضايقاك وامسحها.",
    "النهاردة: خد راحة من السوشيال ميديا ساعتين.",
    "النهاردة: اطبخ أو اطلب حاجة بتحبها.",
    "النهاردة: اسأل حد «انت عامل إيه؟» واسمع الرد.",
    "النهاردة: اتمدد ٥ دقايق على ضهرك.",
    "النهاردة: اشكر حد عمل لك حاجة، ولو صغيرة.",
    "النهاردة: خد دش دافي من غير موبايل.",
    "النهاردة: اكتب هدف بكرة في سطر.",
    "النهاردة: اقفل الإشعارات ساعة.",
    "النهاردة: اقرا صفحة واحدة.",
    "النهاردة: ابعد عن الكلام اللي بيزعلك، ولو يوم.",
    "النهاردة: غيّر مكان شغلك في البيت.",
    "النهاردة: اعمل حاجة بتحبها لوحدك.",
    "النهاردة: قول «أنا تعبان» لحد تثق فيه.",
    "النهاردة: نام قبل ١٢ بالليل.",
    "النهاردة: بلاش قهوة بعد العصر.",
    "النهاردة: سامح نفسك على حاجة صغيرة.",
    "النهاردة: خطط لعطلة قصيرة، ولو في البيت."
    };

    public static String today() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // DAY_OF_YEAR starts at 1, so day 30 gives index 0 and day 31 gives index 1. The cycle
        // jumps at each new year: day 365 gives index 5, and the next day gives index 1.
        return DAILY[c.get(java.util.Calendar.DAY_OF_YEAR) % DAILY.length];
    }

    public static String todayKey() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Month is made 1-based and nothing is zero-padded, so month 3, day 5 ends in "-3-5". The
        // key is only compared for equality, so the format just has to stay the same between
        // writes and reads.
        return c.get(java.util.Calendar.YEAR) + "-"
                + (c.get(java.util.Calendar.MONTH) + 1) + "-"
                + c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    public static boolean doneToday(Store s, String key) {
        // A missing value defaults to "", which never matches a date key. A value left from an
        // earlier day also fails to match, so flags expire at midnight without any reset.
        return todayKey().equals(s.get("d_" + key, ""));
    }

    public static void markDone(Store s, String key) {
        // Overwrites the previous date, so marking the same key twice in one day changes nothing.
        s.set("d_" + key, todayKey());
    }

    // ===================== دقيقتين قبل النوم ==============================

    /** The 2-minute pre-sleep ritual. */
    public static class TwoMin extends Screen {
        private final MainActivity act;
        public TwoMin(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout page = ArabicPages.page(act,
                    "دقيقتين قبل النوم",
                    "تلات خطوات بس، وبعدها اقفل النور.");

            String[][] steps = {
                {"١. نفس ٤-٧-٨", "شهيق ٤، حبس ٧، زفير ٨. تلات مرات."},
                {"٢. تلات حاجات عدت على خير", "أي حاجة، ولو صغيرة."},
                {"٣. نية بكرة", "حاجة واحدة بس تحب تعملها."}
            };

            // The clip is checked and started on every build, so it plays again each time this
            // screen is rebuilt.
            if (Voice.exists(act, "v289")) Voice.playRaw(act, "v289");
            for (int i = 0; i < steps.length; i++) {
                LinearLayout card = Ui.card(act);
                card.addView(Ui.section(act, steps[i][0]));
                card.addView(Ui.body(act, steps[i][1]));
                // Only the first step, the breathing one, gets a button that launches the
                // "breath478" exercise.
                if (i == 0) {
                    TextView go = Ui.soft(act, "ابدأ التنفس");
                    go.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            act.open(new ExerciseScreen(act, "breath478"));
                        }
                    });
                    card.addView(go);
                }
                page.addView(card);
            }

            TextView done = Ui.primary(act, "خلصت، هنام");
            done.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Records today's completion under "two", which Day reads through doneToday to
                    // change both its hint text and its button label.
                    Night17.markDone(act.store, "two");
                    act.toast("تصبح على خير.");
                    act.goBack();
                }
            });
            page.addView(done);
            return Ui.scroll(act, page);
        }
    }

    // ===================== كل يوم ==================================

    /** The daily screen: mood, challenge, pre-sleep ritual, sleep tips, reminder and wird. */
    public static class Day extends Screen {
        private final MainActivity act;
        public Day(MainActivity a) { act = a; }

        @Override public View build() {
            LinearLayout page = ArabicPages.page(act, "كل يوم",
                    "حاجات صغيرة كل يوم. مش لازم كلها، حاجة واحدة كفاية.");

            // Mood check-in.
            LinearLayout mood = Ui.card(act);
            mood.addView(Ui.section(act, "حالتك النهاردة"));
            // With no mood entries it shows the prompt to start; otherwise it shows how many days
            // have been recorded.
            mood.addView(Ui.small(act, act.store.moodCount() > 0
                    ? "سجلت " + Ui.num(act.store.moodCount()) + " يوم."
                    : "لسه مسجلتش. دقيقة واحدة."));
            TextView md = Ui.primary(act, "سجل حالتي");
            md.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { act.open(new MoodScreen(act)); }
            });
            mood.addView(md);
            page.addView(mood);

            // Daily challenge and its streak.
            LinearLayout daily = Ui.card(act);
            daily.addView(Ui.section(act, "تحدي اليوم"));
            daily.addView(Ui.body(act, DailyChallenge.todayChallenge()));
            daily.addView(Ui.small(act, "أيام ورا بعض: "
                    + Ui.num(DailyChallenge.streak(act.store))));
            // The label reflects whether today's challenge is done, but the click always opens the
            // challenge screen either way.
            TextView dGo = Ui.primary(act,
                    DailyChallenge.doneToday(act.store) ? "خلصت النهاردة" : "ابدأ ٣ دقايق");
            dGo.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    act.open(new DailyChallenge.Challenge(act));
                }
            });
            daily.addView(dGo);
            page.addView(daily);

            LinearLayout two = Ui.card(act);
            two.addView(Ui.section(act, "دقيقتين قبل النوم"));
            // The same flag is read again for the button label below, so text and label always
            // agree within one build.
            two.addView(Ui.small(act, doneToday(act.store, "two")
                    ? "خلصتها النهاردة." : "٣ خطوات صغيرة، وبعدها تنام."));
            TextView td = Ui.primary(act,
                    doneToday(act.store, "two") ? "افتح تاني" : "ابدأ الدقيقتين");
            td.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    act.open(new TwoMin(act));
                }
            });
            two.addView(td);
            page.addView(two);

            LinearLayout sleep = Ui.card(act);
            sleep.addView(Ui.section(act, "نظّم نومك"));
            for (String tip : SLEEP_TIPS) {
                sleep.addView(Ui.body(act, "• " + tip));
            }
            TextView plan = Ui.soft(act, "خلي الخطة في بروفايلي");
            plan.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Writes a fixed plan text under "sleep" on each tap, replacing whatever was
                    // stored there.
                    act.store.setPlan("sleep",
                            "ميعاد نوم ثابت، وبلاش شاشة قبل النوم بنص ساعة.");
                    act.toast("اتحفظت في بروفايلك.");
                }
            });
            sleep.addView(plan);
            page.addView(sleep);

            // The optional reminder. ON by default, but visibly off-able.
            LinearLayout alarm = Ui.card(act);
            alarm.addView(Ui.section(act, "تنبيه قبل النوم"));
            // A default of 1 means the reminder counts as on until the user turns it off.
            boolean on = act.store.getInt("preSleepOn", 1) == 1;
            alarm.addView(Ui.small(act, on
                    ? "بييجي كل يوم الساعة " + Ui.num(hour(act.store))
                            + ":٣٠."
                    : "التنبيه مقفول."));
            TextView tg = Ui.soft(act, on ? "اقفل التنبيه" : "شغّل التنبيه");
            tg.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Reads the store again instead of using the value from build time, so the
                    // toggle flips the current state.
                    boolean s2 = act.store.getInt("preSleepOn", 1) == 1;
                    act.store.setInt("preSleepOn", s2 ? 0 : 1);
                    // The new value is stored first because schedule returns early unless
                    // preSleepOn is 1; calling it before setInt would schedule nothing.
                    if (s2) cancel(act); else schedule(act);
                    act.toast(s2 ? "اتقفل." : "هييجي كل يوم قبل النوم.");
                    // Opens a fresh Day so the card shows the new on/off text and button label.
                    act.open(new Day(act));
                }
            });
            alarm.addView(tg);
            page.addView(alarm);

            LinearLayout need = Ui.card(act);
            need.addView(Ui.section(act, "حاجة جديدة كل يوم"));
            need.addView(Ui.body(act, today()));
            page.addView(need);

            LinearLayout wird = Ui.card(act);
            wird.addView(Ui.section(act, "ورد الأذكار والقرآن"));
            wird.addView(Ui.small(act, doneToday(act.store, "wird")
                    ? "قرأت وردك النهاردة."
                    : "٥ دقايق، وبصوت مسموع لو تحب."));
            TextView wd = Ui.primary(act, "افتح الورد");
            wd.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Counts the wird as done when it is opened, before any reading happens.
                    markDone(act.store, "wird");
                    act.open(new VersesScreen(act));
                }
            });
            wird.addView(wd);
            page.addView(wird);

            return Ui.scroll(act, page);
        }
    }

    // ===================== the small alarm ===================================

    public static final String CHANNEL = "tamaneena_presleep";
    /**
     * Notification id; reusing it means a new reminder replaces one still showing.
     */
    public static final int    ID      = 4420;
    /**
     * Action set on the alarm intent; Rcv treats anything that is not a boot broadcast as an alarm
     * firing.
     */
    public static final String ACTION  = "com.bridatix.tamaneena.PRESLEEP";

    /**
     * Defaults to 22, which gives a 22:30 reminder.
     */
    public static int hour(Store s) { return s.getInt("preSleepHour", 22); }

    public static void schedule(Context ctx) {
        // Any exception is swallowed, so a failed schedule leaves no alarm and reports nothing.
        try {
            Store s = new Store(ctx);
            // Doing nothing while the reminder is off also stops Rcv's self-rescheduling chain.
            if (s.getInt("preSleepOn", 1) != 1) return;

            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;

            Calendar c = Calendar.getInstance();
            // Example: with hour 22 and the current time 23:10, today's 22:30 is already past, so
            // a day is added. With the current time 21:00, the alarm stays today.
            c.set(Calendar.HOUR_OF_DAY, hour(s));
            c.set(Calendar.MINUTE, 30);
            c.set(Calendar.SECOND, 0);
            // Using <= means a target exactly equal to now also moves to tomorrow. This way,
            // rescheduling from inside the firing never reuses the same instant.
            if (c.getTimeInMillis() <= System.currentTimeMillis()) {
                c.add(Calendar.DAY_OF_YEAR, 1);
            }

            // Inexact alarm via set().
            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pending(ctx));
        } catch (Exception ignored) {}
    }

    /**
     * Builds the same PendingIntent as schedule, so the alarm set there is matched and removed.
     */
    public static void cancel(Context ctx) {
        try {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am != null) am.cancel(pending(ctx));
        } catch (Exception ignored) {}
    }

    private static PendingIntent pending(Context ctx) {
        Intent i = new Intent(ctx, Rcv.class);
        i.setAction(ACTION);
        // The fixed request code 43, component and action make schedule and cancel resolve to the
        // same PendingIntent. FLAG_UPDATE_CURRENT reuses it rather than creating a second one.
        return PendingIntent.getBroadcast(ctx, 43, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void show(Context ctx) {
        try {
            NotificationManager nm =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;

            // Channels exist only from API 26; creating the same channel id again on later calls
            // keeps the existing channel.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel ch = new NotificationChannel(
                        CHANNEL, "دقيقتين قبل النوم", NotificationManager.IMPORTANCE_LOW);
                ch.setDescription("جلسة الدقيقتين قبل النوم");
                nm.createNotificationChannel(ch);
            }

            // Tapping opens MainActivity. Request code 44 keeps this PendingIntent separate from
            // the alarm's 43.
            PendingIntent tap = PendingIntent.getActivity(ctx, 44,
                    new Intent(ctx, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The channel-aware builder is used on API 26 and up so the notification posts to the
            // channel created above.
            Notification.Builder b = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(ctx, CHANNEL)
                    : new Notification.Builder(ctx);

            b.setContentTitle("دقيقتين قبل النوم")
                    .setContentText("نفس، وتلات حاجات عدت على خير، ونية بكرة.")
                    .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                    .setAutoCancel(true)
                    .setContentIntent(tap);

            // Posting under the fixed ID replaces the previous night's notification if it was
            // never dismissed.
            nm.notify(ID, b.build());
        } catch (Exception ignored) {}
    }

    public static class Rcv extends BroadcastReceiver {
        @Override public void onReceive(Context ctx, Intent i) {
            // Alarms do not survive a reboot, so the boot broadcast only re-arms the next one
            // without showing anything. A null intent falls through and is treated as an alarm
            // firing.
            if (i != null && Intent.ACTION_BOOT_COMPLETED.equals(i.getAction())) {
                schedule(ctx);
                return;
            }
            show(ctx);
            // Each firing arms the next day's alarm, because by now today's time has passed and
            // schedule adds a day.
            schedule(ctx); // next one
        }
    }

    /** Sleep tips, one line each. */
    public static final String[] SLEEP_TIPS = {
            "حدد ميعاد نوم ثابت، ولو في الويكند.",
            "بلاش شاشة قبل النوم بنص ساعة.",
            "بلاش قهوة بعد العصر.",
            "الأوضة تبقى مظلمة وهادية.",
            "لو مش جاي لك نوم، اقعد بره الأوضة لحد ما تجيلك.",
            "الموبايل بره السرير.",
            "اكتب اللي شاغلك في ورقة قبل النوم."
    };
}
