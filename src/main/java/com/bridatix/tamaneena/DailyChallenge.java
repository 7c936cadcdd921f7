/*
 * Picks a daily micro-challenge from the day of the year, tracks a daily-completion streak in a
 * Store, and maps a free-text mood to a seven-day course entry or a matching exercise. The
 * challenge screen shows today's challenge and streak, then opens either a three-minute countdown
 * or the course list. The countdown's done button is the only caller here of markDone, which
 * writes the streak and the last-done key. The streak logic depends on todayKey and markDone
 * building date strings in exactly the same format.
 */
package com.bridatix.tamaneena;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/** تحدي يومي صغير (نهاردة) + مؤقت ٣ دقايق + كورس سلوكي 7 أيام
 *  مربوط بالحالة الشعورية. */
public final class DailyChallenge {

    // ---------- نهاردة (٣٠ حاجة صغيرة، تتبدل يومياً) ----------

    public static final String[] CHALLENGES = {
        "اكتب ٣ حاجات عدت على خير النهاردة.",
        "امشي ١٠ دقايق من غير موبايل.",
        "اتصل بواحد بتحبه واسأله: انت عامل إيه؟",
        "اقفل الإشعارات ٣٠ دقيقة.",
        "اشرب كوبيتين مية.",
        "اكتب حاجة واحدة مضايقاك، وامسح الورقة.",
        "قول «لأ» لحاجة واحدة مش قادر عليها.",
        "اقعد ٥ دقايق في الشمس.",
        "رتب حاجة صغيرة في أوضتك.",
        "خد ١٠ أنفاس بطيئة قبل ما تفتح الموبايل.",
        "اكتب هدف بكرة في سطر واحد.",
        "قول لنفسك حاجة حلوة بصوت مسموع.",
        "اسمع مزيكا هادية ١٠ دقايق.",
        "بلاش قهوة بعد العصر النهاردة.",
        "اقفل الشغل قبل النوم بساعة.",
        "اكتب ٣ حاجات شاكر عليها.",
        "اتمشى في مكان جديد قريب منك.",
        "ابعت رسالة شكر لحد عمل لك حاجة.",
        "خد دش دافي من غير موبايل.",
        "اكتب إيه اللي نفسك فيه بعد سنة.",
        "اقعد ٥ دقايق من غير أي حاجة، بس تنفس.",
        "قول لحد تثق فيه: أنا تعبان شوية.",
        "اغسل وش بمية باردة الصبح.",
        "اعمل حاجة صغيرة بتحبها لوحدك.",
        "اسأل حد: إيه اللي مضايقك؟ واسمع.",
        "امشي على السلم بدل الأسانسير.",
        "اكتب ٣ حاجات نجحت فيها الشهر ده.",
        "بلاش سوشيال ميديا ساعتين.",
        "اطبخ أو اطلب حاجة بتحبها.",
        "نام قبل ١٢ بالليل.",
    };

    /** تحدي اليوم (يتغير حسب اليوم في السنة). */
    public static String todayChallenge() {
        // DAY_OF_YEAR runs from 1 to 365 or 366, so the index wraps every 30 days. For example,
        // day 31 gives 31 % 30 = 1, the second entry. The first entry appears on days 30, 60 and
        // so on.
        int d = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        return CHALLENGES[d % CHALLENGES.length];
    }

    /**
     * Builds the year-month-day key used to compare completion days. It has no zero padding, so it
     * is only compared for equality and never sorted.
     */
    public static String todayKey() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added. For example, March's month index 2 becomes
        // 3.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH);
    }

    /** علّم تحدي اليوم إنه اتعمل (وحدّث السلسلة). */
    public static void markDone(Store s) {
        String today = todayKey();
        // Returning early on a repeat tap the same day keeps the streak from being counted twice.
        if (today.equals(s.get("chDone", ""))) return; // اتعمل خلاص
        // Calendar.add rolls over month and year boundaries, so the first day of a year correctly
        // yields the last day of the previous year.
        Calendar y = Calendar.getInstance(); y.add(Calendar.DAY_OF_YEAR, -1);
        // This must match todayKey's format exactly, or the yesterday comparison would never
        // succeed.
        String yday = y.get(Calendar.YEAR) + "-" + (y.get(Calendar.MONTH) + 1) + "-"
                + y.get(Calendar.DAY_OF_MONTH);
        int streak = s.getInt("chStreak", 0);
        // The streak continues only if the stored last-done key is exactly yesterday. Any gap, or
        // no stored key, restarts it at 1. For example, a streak of 4 done yesterday becomes 5.
        streak = yday.equals(s.get("chDone", "")) ? streak + 1 : 1;
        s.setInt("chStreak", streak);
        // The last-done key is overwritten only after it has been read for the yesterday check
        // above.
        s.set("chDone", today);
    }

    /**
     * Returns the stored count unchanged. A streak broken by missed days still shows its old value
     * until the next markDone resets it.
     */
    public static int streak(Store s) { return s.getInt("chStreak", 0); }

    public static boolean doneToday(Store s) {
        return todayKey().equals(s.get("chDone", ""));
    }

    // ---------- كورس سلوكي 7 أيام (مربوط بالمودات) ----------

    public static final String[][] COURSE = {
        // {عنوان، نص قصير، مهمة صغيرة}
        {"اليوم ١ · تلاحظ", "النهاردة مش هنغيّر حاجة. هنلاحظ بس. اكتب ٣ مرات في اليوم: إيه اللي حصل، وإيه اللي حسيت بيه.", "٣ ملاحظات"},
        {"اليوم ٢ · القلق", "القلق بيبدأ من فكرة «حاجة وحشة هتحصل». اكتب الفكرة، وبعدها اكتب: إيه أسوأ حاجة ممكن تحصل؟ وإيه اللي هتعمله؟", "فكرة واحدة على الورق"},
        {"اليوم ٣ · النوم", "النوم بيتظبط بالروتين. حدد ميعاد نوم ثابت، واقفل الشاشة قبلها بنص ساعة، وقوم في نفس الوقت.", "ميعاد نوم ثابت"},
        {"اليوم ٤ · الغضب", "الغضب بيرتفع في ثانية. جرّب تستنى ٦٠ ثانية قبل أي رد، وقول اللي انت محتاجه بعدها.", "مرة واحدة تستنى دقيقة"},
        {"اليوم ٥ · العلاقات", "اختار موقف واحد اتعاملت فيه بحدة، واكتب إزاي كنت عايز تتعامل.", "موقف واحد"},
        {"اليوم ٦ · تقدير الذات", "اكتب ٣ حاجات عملتها النهاردة، ولو صغيرة. واقراها بصوت مسموع.", "٣ حاجات"},
        {"اليوم ٧ · تكمل", "شوف إيه اللي اتغير في الأسبوع. اختار حاجة واحدة بس تكمل عليها.", "حاجة واحدة تكملها"},
    };

    /** أنهي يوم يفتح: لو في مود معروف، استخدم يوم يناسبه. */
    public static int dayFor(String mood) {
        // A null mood is treated as empty text, which matches no keyword and falls through to the
        // default.
        String m = mood == null ? "" : mood;
        // Every check below runs on the normalized text. The first matching group wins, so a mood
        // that mentions both worry and sleep opens the worry entry.
        String t = Advice.norm(m);
        // Return values are zero-based indexes into COURSE. They range from 0 to 4, so the last
        // two entries are only reached by tapping them directly.
        if (t.contains("قلق") || t.contains("متوتر") || t.contains("خايف")) return 1;
        if (t.contains("نوم") || t.contains("بنام") || t.contains("تنام") || t.contains("سهران")) return 2;
        if (t.contains("غضب") || t.contains("عصبي") || t.contains("متنرفز")) return 3;
        if (t.contains("زوج") || t.contains("مراتي") || t.contains("جوزي") || t.contains("صاحبي")) return 4;
        if (t.contains("مش كفايه") || t.contains("فاشل") || t.contains("مش عارف قيمتي")) return 5;
        return 0; // افتراضي: اليوم ١
    }

    /**
     * Returns a pair of display label and identifier, or an empty array when no keyword group
     * matches. Callers must check the length before indexing.
     */
    public static String[] exerciseFor(String mood) {
        String m = mood == null ? "" : mood; String t = Advice.norm(m);
        if (t.contains("قلقان") || t.contains("قلق") || t.contains("متوتر") || t.contains("خايف"))
            return new String[]{"تنفس ٤-٧-٨", "breath478"};
        if (t.contains("مش قادر انام") || t.contains("مش بنام") || t.contains("نومي") || t.contains("سهران"))
            return new String[]{"صوت هادي للنوم", "sleepsound"};
        if (t.contains("غضبان") || t.contains("عصبي") || t.contains("متنرفز") || t.contains("متضايق"))
            return new String[]{"مسح الجسم", "bodyscan"};
        if (t.contains("زهقان") || t.contains("مفيش نفس") || t.contains("تعبان") || t.contains("مليت"))
            return new String[]{"استرخاء", "relax"};
        return new String[0];
    }

    // ---------- شاشات ----------

    /** شاشة تحدي اليوم، ومنها التايمر والكورس. */
    public static class Challenge extends Screen {
        private final MainActivity act;
        public Challenge(MainActivity act) { this.act = act; }
        @Override public View build() {
            // All labels are read from the store when the screen is built, so the streak and done
            // state reflect the moment of building.
            LinearLayout r = ArabicPages.page(act, "تحدي اليوم",
                    "حاجة واحدة كل يوم، ٣ دقايق بس. مش لازم تكون كبيرة.");
            LinearLayout c1 = Ui.card(act);
            c1.addView(Ui.section(act, "النهاردة"));
            c1.addView(Ui.body(act, todayChallenge()));
            c1.addView(Ui.small(act, "أيام ورا بعض: " + Ui.num(streak(act.store))
                    + (doneToday(act.store) ? " · خلصت النهاردة" : "")));
            TextView go = Ui.primary(act, doneToday(act.store) ? "افتح التايمر تاني" : "ابدأ ٣ دقايق");
            go.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { act.open(new Timer3(act)); }
            });
            c1.addView(go); r.addView(c1);

            LinearLayout ck = Ui.card(act);
            ck.addView(Ui.section(act, "الكورس السلوكي · ٧ أيام"));
            ck.addView(Ui.small(act, "٥ دقايق كل يوم. بيفتح على اليوم اللي يناسب حالتك، مش من الأول."));
            TextView go2 = Ui.soft(act, "افتح الكورس");
            go2.setOnClickListener(new View.OnClickListener() {
                // The course entry is chosen when the button is tapped, from the last stored mood
                // state passed through dayFor.
                @Override public void onClick(View v) { act.open(new Course(act, dayFor(VentMemory.lastState(act.store)))); }
            });
            ck.addView(go2); r.addView(ck);
            return Ui.scroll(act, r);
        }
    }

    /** مؤقت ٣ دقايق — بيعدّ تنازلي، وزرار «خلصت» بيسجل تحدي اليوم. */
    public static class Timer3 extends Screen {
        private final MainActivity act;
        /**
         * Remaining time in seconds. 180 seconds is the three minutes shown on the clock at start.
         */
        private int left = 180;
        private TextView clock;
        /**
         * A Handler created with no arguments binds to the looper of the constructing thread, so
         * the ticks run on that thread.
         */
        private final Handler h = new Handler();
        public Timer3(MainActivity act) { this.act = act; }

        /**
         * Removing every pending callback stops the countdown chain when the screen is hidden.
         * Otherwise it would keep rescheduling itself.
         */
        @Override public void onHide() { h.removeCallbacksAndMessages(null); }

        @Override public View build() {
            LinearLayout r = ArabicPages.page(act, "٣ دقايق", "سيب الموبايل، وخد التلات دقايق لنفسك.");
            LinearLayout c = Ui.card(act);
            c.addView(Ui.body(act, todayChallenge()));
            clock = Ui.title(act, "٣:٠٠"); clock.setGravity(Gravity.CENTER); c.addView(clock);
            TextView done = Ui.primary(act, "خلصت");
            done.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Marking done does not depend on the countdown. The challenge can be recorded
                    // before the clock reaches zero.
                    markDone(act.store); act.toast("اتحسبت. شوفك بكرة."); act.goBack();
                }
            });
            c.addView(done); r.addView(c);
            // Starts the one-second tick chain each time the view is built.
            tick();
            return Ui.scroll(act, r);
        }

        private void tick() {
            h.postDelayed(new Runnable() {
                @Override public void run() {
                    // The chain stops once the count reaches zero, because no further tick is
                    // posted.
                    if (left <= 0) return; left--;
                    // The clock is split into minutes and seconds. For example, 125 left gives m =
                    // 2 and s = 5, shown as 2:05 with a padding zero added for single-digit
                    // seconds.
                    int m = left / 60, s = left % 60;
                    if (clock != null) clock.setText(Ui.num(m) + ":"
                            + (s < 10 ? "٠" + Ui.num(s) : Ui.num(s)));
                    tick();
                }
            }, 1000);
        }
    }

    /** الكورس السلوكي — بيطلع على يوم معيّن (أو يناسب المود). */
    public static class Course extends Screen {
        private final MainActivity act;
        /**
         * The zero-based course index to mark as the starting point, usually the result of dayFor.
         */
        private final int open;
        public Course(MainActivity act, int open) { this.act = act; this.open = open; }
        @Override public View build() {
            LinearLayout r = ArabicPages.page(act, "الكورس السلوكي",
                    "٧ أيام، ٥ دقايق كل يوم. مربوط بالفضفضة، ومش محاضرات.");
            for (int i = 0; i < COURSE.length; i++) {
                LinearLayout c = Ui.card(act);
                c.addView(Ui.section(act, COURSE[i][0]));
                c.addView(Ui.body(act, COURSE[i][1]));
                c.addView(Ui.small(act, "المهمة: " + COURSE[i][2]));
                TextView go = Ui.soft(act, i == open ? "ابدأ من هنا" : "افتح");
                // The loop variable is copied into a final local so that each click listener keeps
                // its own index.
                final int idx = i;
                go.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Stores the zero-based index as a string. The toast shows it one-based,
                        // so index 0 reads as day 1.
                        act.store.set("courseDay", String.valueOf(idx));
                        act.toast("اليوم " + Ui.num(idx + 1) + " اتفتح.");
                    }
                });
                c.addView(go); r.addView(c);
            }
            return Ui.scroll(act, r);
        }
    }
}
