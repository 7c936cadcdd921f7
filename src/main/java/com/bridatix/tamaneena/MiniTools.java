/*
 * Picks the screen for each tool key and defines many of the small tool screens, plus the tool
 * list that links to them. The Hub screen builds one card per tool from a table of title, subtitle
 * and key, and a tap passes that key to pick, which returns the matching Screen for
 * MainActivity.open. Most tool screens build their view in build() with the shared page() header
 * and save short text through a.store.addNote under their own tag. fill() methods then reread
 * those notes with a.store.notes. The two timer screens, Silence and Rant, count down with a
 * main-thread Handler held in a static field of each class, and cancel it in onHide().
 */
package com.bridatix.tamaneena;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * الأدوات الصغيرة، وقايمتها، واختيار شاشة كل أداة من مفتاحها.
 */
public final class MiniTools {

    /**
     * Maps a tool key to a new Screen by checking it against fixed strings in order, so the first
     * matching line wins. A null key or one that matches nothing falls through to the Hub list.
     * Each call builds a fresh screen instance, and that instance keeps no state from earlier
     * visits beyond what it reads back from the store.
     */
    static Screen pick(final MainActivity a, String t) {
        // Keys with the "prog_" prefix are checked first, and the five-character prefix is cut
        // off. "prog_arq" therefore reaches ProgramScreen as "arq". The null check guards
        // startsWith, while the later equals calls are already null-safe because the literal is on
        // the left.
        if (t != null && t.startsWith("prog_")) return new ProgramScreen(a, t.substring(5));
        if ("weekly".equals(t)) return new WeeklySession(a);

        if ("yoga".equals(t)) return new PoseCatalog.Yoga(a);
        // The "breath" key opens the same ExerciseScreen with the "breath478" id that the Before
        // screen's breathing button uses.
        if ("breath".equals(t)) return new ExerciseScreen(a, "breath478");
        if ("mirrors".equals(t)) return new ReflectionScreens.Mirrors(a);
        if ("buddy".equals(t)) return new ReflectionScreens.Buddy(a);
        if ("secret".equals(t)) return new ReflectionScreens.Secret(a);
        if ("bodymap".equals(t)) return new ReflectionScreens.Body(a);
        if ("sayit".equals(t)) return new ReflectionScreens.SayIt(a);
        if ("selfvoice".equals(t)) return new Extra.SelfVoice(a);
        if ("hidden".equals(t)) return new B39.Hidden(a);
        if ("widgetmood".equals(t)) return new B39.WidgetHelp(a);
        if ("audiopath".equals(t)) return new B39.AudioPath(a);
        if ("selfcompare".equals(t)) return new B39.SelfCompare(a);
        if ("exam".equals(t)) return new B39.Exam(a);
        if ("nameless".equals(t)) return new B39.NamelessCard(a);
        if ("two".equals(t)) return new ArabicPages.TwoMin(a);
        if ("fivemin".equals(t)) return new ArabicPages.FiveMin(a);
        if ("progress".equals(t)) return new ArabicPages.Progress(a);
        if ("session10".equals(t)) return new ArabicPages.Session10(a);
        if ("familyaudio".equals(t)) return new ArabicPages.FamilyAudio(a);
        if ("young".equals(t)) return new ArabicPages.Young(a);
        if ("thought7".equals(t)) return new B38b.Thought7(a);
        if ("family".equals(t)) return new B38b.Family(a);
        if ("firstsession".equals(t)) return new B38b.FirstSession(a);
        if ("daycard".equals(t)) return new B38b.DayCard(a);
        if ("bag".equals(t)) return new EmergencyBag(a);
        if ("couple".equals(t)) return new Extra3.Couple(a);
        if ("room".equals(t)) return new Room(a);
        if ("ramadan".equals(t)) return new B39.Ramadan(a);
        if ("imam".equals(t)) return new Imam(a);
        if ("sleeplog".equals(t)) return new Extra4.SleepLog(a);
        if ("weekreview".equals(t)) return new Extra4.WeekReview(a);
        if ("sos".equals(t)) return new Extra3.Sos(a);
        if ("doctorprep".equals(t)) return new Extra3.DoctorPrep(a);
        if ("journeymap".equals(t)) return new Extra4.JourneyMap(a);
        if ("bigtext".equals(t)) return new Extra4.BigText(a);
        if ("body5".equals(t)) return new Extra3.Body5(a);
        if ("midday".equals(t)) return new Extra4.Midday(a);
        if ("homemood".equals(t)) return new Extra4.HomeMood(a);
        if ("selfvoice".equals(t)) return new Extra.SelfVoice(a);
        if ("socialpause".equals(t)) return new Extra.SocialPause(a);
        if ("guest".equals(t)) return new Extra.Guest(a);
        if ("weekplan".equals(t)) return new Extra.WeekPlan(a);
        if ("meds".equals(t)) return new Extra.MedsScreen(a);
        if ("feelwords".equals(t)) return new Extra.FeelWordsScreen(a);
        if ("wird".equals(t)) return new Extra.Wird(a);
        if ("feelwhy".equals(t)) return new Extra.FeelWhy(a);
        if ("assess19".equals(t)) return new SelfCheck.Quiz(a);
        if ("story19".equals(t)) return new WalkAndStory.Story(a);
        if ("walk5".equals(t)) return new WalkAndStory.Walk(a);
        if ("sleep".equals(t)) return new SleepScreen(a);
        if ("reflect".equals(t)) return new ReflectScreen(a);
        if ("paths".equals(t)) return new PathsScreen(a);
        if ("tests".equals(t)) return new TestsScreen(a);
        if ("voices".equals(t)) return new VoicesScreen(a);
        if ("gratitude".equals(t)) return new GratitudeScreen(a);
        if ("night".equals(t)) return new NightScreen(a);
        if ("pray".equals(t)) return new PrayScreen(a);
        if ("share".equals(t)) return new ShareScreen(a);
        if ("cards".equals(t)) return new Cards(a);
        if ("rant".equals(t)) return new Rant(a);
        if ("word".equals(t)) return new Word(a);
        if ("probe".equals(t)) return new Probe(a);
        if ("wins".equals(t)) return new Wins(a);
        if ("burn".equals(t)) return new Burn(a);
        if ("before".equals(t)) return new Before(a);
        if ("silence".equals(t)) return new Silence(a);
        if ("sleepcalc".equals(t)) return new SleepCalc(a);
        if ("complain".equals(t)) return new NoComplain(a);
        if ("nice".equals(t)) return new Nice(a);
        if ("last".equals(t)) return new LastContact(a);
        if ("draw".equals(t)) return new MiniTools2.Draw(a);
        if ("dreams".equals(t)) return new MiniTools2.Dreams(a);
        if ("busy".equals(t)) return new MiniTools2.Busy(a);
        if ("move".equals(t)) return new MiniTools2.Move(a);
        if ("one".equals(t)) return new MiniTools2.OneThing(a);
        if ("dates".equals(t)) return new MiniTools2.Dates(a);
        if ("values".equals(t)) return new MiniTools3.Values(a);
        // Both "home" and "homemood" lead to Extra4.HomeMood, and both "walk" and "walk5" lead to
        // WalkAndStory.Walk, so the Hub can list one screen under two entries.
        if ("home".equals(t)) return new Extra4.HomeMood(a);
        if ("couples".equals(t)) return new MiniTools3.Couples(a);
        if ("books".equals(t)) return new MiniTools3.Books(a);
        if ("walk".equals(t)) return new WalkAndStory.Walk(a);
        if ("line".equals(t)) return new MiniTools3.VoiceLine(a);
        if ("alarm".equals(t)) return new MiniTools3.Alarm(a);
        if ("branch".equals(t)) return new MiniTools4.Branch(a);
        if ("breathmusic".equals(t)) return new MiniTools4.BreathMusic(a);
        if ("through".equals(t)) return new MiniTools4.Through(a);
        if ("kids".equals(t)) return new MiniTools3.Kids(a);
        if ("worst".equals(t)) return new MiniTools5.Worst(a);
        if ("ladder".equals(t)) return new MiniTools5.Ladder(a);
        if ("control".equals(t)) return new MiniTools5.Control(a);
        if ("letter".equals(t)) return new MiniTools5.Letter(a);
        if ("friend".equals(t)) return new MiniTools5.Friend(a);
        if ("stations".equals(t)) return new MiniTools5.Stations(a);
        if ("nophone".equals(t)) return new MiniTools5.NoPhone(a);
        if ("instead".equals(t)) return new MiniTools5.Instead(a);
        if ("nottoday".equals(t)) return new MiniTools5.NotToday(a);
        if ("makeday".equals(t)) return new MiniTools5.MakeDay(a);
        if ("besttime".equals(t)) return new MiniTools5.BestTime(a);
        if ("replies".equals(t)) return new MiniTools5.Replies(a);
        if ("thankyou".equals(t)) return new MiniTools5.ThankYou(a);
        if ("words".equals(t)) return new MiniTools5.Words(a);
        if ("changed".equals(t)) return new MiniTools5.Changed(a);
        if ("card".equals(t)) return new Card(a);
        if ("selftalk".equals(t)) return new MiniTools5.SelfTalk(a);
        if ("listened".equals(t)) return new MiniTools5.Listened(a);
        // Reached for null and for any unlisted key, so a Hub entry whose key is not matched above
        // just reopens the Hub.
        return new Hub(a);
    }

    /* ---------- آخر مرة اتكلمت مع ---------- */
    public static class LastContact extends Screen {
        /**
         * Lists people saved under the "contact" note tag, with the number of whole days since
         * each note's timestamp.
         */
        private final MainActivity a;
        public LastContact(MainActivity a) { this.a = a; }

        /**
         * The list view is created once and handed to fill(). Adding a name and the first draw
         * both go through fill(), so the screen always shows what the store currently holds.
         */
        @Override public View build() {
            LinearLayout root = page(a, "آخر مرة اتكلمت مع", "الناس اللي بتحبهم بيفضلوا موجودين، بس الوقت بيعدي.");
            final EditText name = Ui.edit(a, "اسم الشخص", 1);
            root.addView(name);
            final LinearLayout list = Ui.vbox(a);
            TextView add = Ui.primary(a, "ضيف");
            add.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A blank or whitespace-only name is ignored without a message. Otherwise the
                    // trimmed name is stored, the field is cleared and the list is rebuilt from
                    // the store.
                    String t = name.getText().toString().trim();
                    if (t.length() == 0) return;
                    a.store.addNote("contact", t); name.setText(""); fill(list);
                }
            });
            root.addView(add); root.addView(list);
            fill(list);
            return Ui.scroll(a, root);
        }
        /**
         * Clears and rebuilds the list in the order notes("contact") returns. An empty array shows
         * a single hint line instead of cards. Entries that are not JSON objects are skipped.
         */
        private void fill(LinearLayout list) {
            list.removeAllViews();
            JSONArray c = a.store.notes("contact");
            if (c.length() == 0) {
                list.addView(Ui.small(a, "ضيف اسم حد."));
                return;
            }
            for (int i = 0; i < c.length(); i++) {
                JSONObject o = c.optJSONObject(i);
                if (o == null) continue;
                // Integer division by 86,400,000 ms (one day) floors the elapsed time. A note
                // saved 23 hours ago gives 0, and one saved 49 hours ago gives 2. A missing "ts"
                // defaults to 0L, so the count runs from the epoch.
                long days = (System.currentTimeMillis() - o.optLong("ts", 0L)) / 86400000L;
                LinearLayout card = Ui.card(a);
                card.addView(Ui.text(a, o.optString("t", ""), 16, Ui.TEXT, true));
                // Zero days picks the "today" wording. Any other value is cast to int and
                // formatted with Ui.num.
                card.addView(Ui.small(a, days == 0L ? "اتكلمتوا النهاردة" : "بقالك " + Ui.num((int) days) + " يوم"));
                list.addView(card);
            }
        }
    }

    /* ---------- حد قالي حاجة حلوة ---------- */
    public static class Nice extends Screen {
        private final MainActivity a;
        public Nice(MainActivity a) { this.a = a; }

        /**
         * Saves kind words under the "nice" tag and lists them inside guillemets, rebuilding the
         * list after each save.
         */
        @Override public View build() {
            LinearLayout root = page(a, "حد قالي حاجة حلوة", "الكلام الحلو بيتنسي بسرعة. اكتبه هنا عشان تفتكره في يوم وحش.");
            final EditText in = Ui.edit(a, "مين قال إيه؟", 2);
            root.addView(in);
            TextView save = Ui.primary(a, "احفظ");
            final LinearLayout list = Ui.vbox(a);
            save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String t = in.getText().toString().trim();
                    if (t.length() == 0) return;
                    // Blank input returns silently. Valid text is stored, the field is cleared and
                    // fill() rereads the whole tag.
                    a.store.addNote("nice", t); in.setText(""); fill(list);
                }
            });
            root.addView(save); root.addView(list);
            fill(list);
            return Ui.scroll(a, root);
        }
        private void fill(LinearLayout list) {
            list.removeAllViews();
            JSONArray n = a.store.notes("nice");
            if (n.length() == 0) {
                list.addView(Ui.small(a, "لسه مفيش حاجة."));
                return;
            }
            // Walks the array from its last index down to 0, so the last stored entry is drawn
            // first. An empty array returns early above with a placeholder.
            for (int i = n.length() - 1; i >= 0; i--) {
                JSONObject o = n.optJSONObject(i);
                if (o == null) continue;
                LinearLayout card = Ui.card(a);
                card.addView(Ui.body(a, "«" + o.optString("t", "") + "»"));
                list.addView(card);
            }
        }
    }

    /* ---------- ٧ أيام من غير شكوى ---------- */
    public static class NoComplain extends Screen {
        private final MainActivity a;
        public NoComplain(MainActivity a) { this.a = a; }

        /**
         * The counter lives in the store under "noComplain". The label, the done button and the
         * reset button all read or write that one key.
         */
        @Override public View build() {
            LinearLayout root = page(a, "٧ أيام من غير شكوى", "مش تحدي كامل، ده تدريب انتباه. لو وقعت، تكمل من بكره.");
            final TextView state = Ui.text(a, count() + " من ٧", 26, Ui.PRIMARY_D, true);
            root.addView(state);
            TextView done = Ui.primary(a, "النهاردة عدت من غير شكوى");
            done.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each tap adds one to the stored value with no daily limit and no upper cap.
                    // Several taps on one day therefore count as several days.
                    int n = a.store.getInt("noComplain", 0) + 1;
                    a.store.setInt("noComplain", n);
                    state.setText(count() + " من ٧");
                    // The congratulation toast appears on the tap that reaches 7 and again on
                    // every tap after that, because the stored value keeps growing.
                    if (n >= 7) a.toast("سبعة أيام. ده مش سهل، وانت عملته.");
                }
            });
            root.addView(done);
            TextView reset = Ui.soft(a, "ابدأ من الأول");
            reset.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Writes 0 back to the same key and refreshes the label, so the next done tap
                    // starts again from 1.
                    a.store.setInt("noComplain", 0);
                    state.setText(count() + " من ٧");
                }
            });
            root.addView(reset);
            root.addView(Ui.small(a, "الشكوى مش غلط. التحدي إنك تلاحظها قبل ما تطلع، وتختار تقولها ولا تسيبها."));
            return Ui.scroll(a, root);
        }
        /**
         * Caps only the displayed value at 7. A stored 9 is shown as 7 of 7, while the store still
         * holds 9.
         */
        private String count() {
            return Ui.num(Math.min(7, a.store.getInt("noComplain", 0)));
        }
    }

    /* ---------- حاسبة النوم ---------- */
    public static class SleepCalc extends Screen {
        private final MainActivity a;
        public SleepCalc(MainActivity a) { this.a = a; }

        /**
         * Turns a whole wake-up hour into three suggested bedtimes, for 6, 5 and 4 cycles, written
         * into one text view.
         */
        @Override public View build() {
            LinearLayout root = page(a, "حاسبة النوم", "اكتب ساعة ما بتصحى، وأنا أقول لك امتى تنام.");
            final EditText wake = Ui.edit(a, "هتصحى الساعة كام؟ (مثال 7)", 1);
            root.addView(wake);
            final TextView out = Ui.body(a, "");
            out.setLineSpacing(Ui.dp(a, 6), 1.0f);
            TextView calc = Ui.primary(a, "احسب");
            calc.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int hour;
                    // Any parse failure, such as empty text, letters or "7:30", shows a toast and
                    // stops before any output changes.
                    try {
                        hour = Integer.parseInt(wake.getText().toString().trim());
                    } catch (Exception e) {
                        a.toast("اكتب رقم الساعة.");
                        return;
                    }
                    // Only hours 0 to 23 are accepted. Minutes cannot be entered, so every result
                    // is counted back from the full hour.
                    if (hour < 0 || hour > 23) {
                        a.toast("الساعة من ٠ لـ٢٣.");
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("لو هتصحى ").append(Ui.num(hour)).append(":٠٠، نام في واحد من دول:\n");
                    // Cycles are listed from longest to shortest sleep, so the earliest bedtime
                    // comes first.
                    int[] cycles = {6, 5, 4};
                    for (int i = 0; i < 3; i++) {
                        // دورات نوم ٩٠ دقيقة، وربع ساعة لحد ما تنام
                        int mins = cycles[i] * 90;
                        // Counts back from the wake time in minutes after midnight. For hour 7
                        // (420 minutes) with 6 cycles, 420 - 540 - 15 = -135, which wraps to 1305,
                        // or 9:45 in the evening. With 5 cycles the result is 11:15 in the
                        // evening. With 4 cycles it is 45, or 12:45 in the morning.
                        int start = hour * 60 - mins - 15;
                        // A single add of 1440 is enough here, because the lowest possible value
                        // is 0 - 540 - 15 = -555, which becomes 885. clockOf normalises again
                        // anyway.
                        if (start < 0) start += 1440;
                        // The hour count is mins / 60 rounded down, and a leftover 30 minutes
                        // picks the "and a half" wording. 540 shows 9 hours, 450 shows 7 and a
                        // half, and 360 shows 6.
                        sb.append("• ").append(clockOf(start)).append(" (")
                                .append(Ui.num(mins / 60))
                                .append(mins % 60 == 0 ? " ساعات نوم)\n" : " ساعات ونص نوم)\n");
                    }
                    sb.append("\nحطيت ١٥ دقيقة عشان تغرق في النوم.");
                    out.setText(sb.toString());
                }
            });
            root.addView(calc);
            root.addView(out);
            root.addView(Ui.small(a, "الحساب على دورات نوم ٩٠ دقيقة. لو بتصحى تعبان دايمًا، جرب تنام قبلها بنص ساعة."));
            return Ui.scroll(a, root);
        }
        /** دقايق من نص الليل لساعة بنظام ١٢ ساعة (ص/م). */
        private String clockOf(int minutes) {
            // Adding 1440 before the second modulo brings negative input into range as well. For
            // example, -135 gives -135, then 1305.
            int m = (minutes % 1440 + 1440) % 1440;
            int hour = m / 60;
            int min = m % 60;
            // Hour 0 and hour 12 both give 0 here and are shown as 12. Hours below 12 get the
            // morning suffix and the rest get the evening one, so 0:45 prints as 12:45 in the
            // morning and 21:45 as 9:45 in the evening.
            int h12 = hour % 12;
            int shown = h12 == 0 ? 12 : h12;
            return Ui.num(shown) + ":" + (min < 10 ? "٠" + Ui.num(min) : Ui.num(min)) + (hour < 12 ? " ص" : " م");
        }
    }

    /* ---------- دقيقة سكوت ---------- */
    public static class Silence extends Screen {
        /**
         * The handler is static, so every Silence instance shares it. Clearing it at start or in
         * onHide cancels any pending tick, including one posted by an earlier instance of this
         * screen.
         */
        private static Handler h;
        private TextView clock;
        /**
         * Seconds remaining. It is reset to 60 on each start, and tick decrements it before
         * drawing.
         */
        private int left = 60;
        private final Runnable tick = new Runnable() {
            public void run() {
                // The first tick, one second after start, shows 0:59 because the decrement comes
                // first. The last tick shows 0:00. Seconds under 10 get a leading zero.
                left--;
                if (clock != null) clock.setText("٠:" + (left < 10 ? "٠" + Ui.num(left) : Ui.num(left)));
                // At zero the voice message plays and the runnable does not repost itself, which
                // ends the countdown.
                if (left <= 0) {
                    Voice.play(Silence.this.a, "خلصت الدقيقة. حس بالفرق في جسمك.");
                    return;
                }
                // Reposts itself every 1000 ms. A null handler ends the chain quietly.
                if (h != null) h.postDelayed(this, 1000L);
            }
        };
        private final MainActivity a;
        public Silence(MainActivity a) { this.a = a; }

        @Override public View build() {
            LinearLayout root = page(a, "دقيقة سكوت", "٦٠ ثانية من غير كلام ومن غير شاشة.");
            clock = Ui.text(a, "١:٠٠", 44, Ui.PRIMARY_D, true);
            clock.setGravity(Gravity.CENTER);
            root.addView(clock);
            TextView after = Ui.body(a, "");
            TextView go = Ui.primary(a, "ابدأ");
            go.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Restarting clears all pending callbacks before posting, so pressing start
                    // twice never runs two ticking chains that each decrement the same counter.
                    left = 60;
                    if (h == null) h = new Handler(Looper.getMainLooper());
                    h.removeCallbacksAndMessages(null);
                    h.postDelayed(tick, 1000L);
                }
            });
            root.addView(go);
            root.addView(after);
            return Ui.scroll(a, root);
        }

        /**
         * Leaving the screen cancels the countdown, so no later tick updates a hidden clock or
         * plays the end voice.
         */
        @Override public void onHide() {
            if (h != null) h.removeCallbacksAndMessages(null);
        }
    }

    /* ---------- قبل ما ترد ---------- */
    public static class Before extends Screen {
        private final MainActivity a;
        public Before(MainActivity a) { this.a = a; }

        @Override public View build() {
            LinearLayout root = page(a, "قبل ما ترد", "تلات أسئلة قبل ما تبعت الرسالة اللي هتندم عليها.");
            // Draws one numbered card per entry of Tools.BEFORE, numbering from 1.
            for (int i = 0; i < Tools.BEFORE.length; i++) {
                LinearLayout card = Ui.card(a);
                card.addView(Ui.text(a, Ui.num(i + 1), 13, Ui.PRIMARY_D, true));
                card.addView(Ui.body(a, Tools.BEFORE[i]));
                root.addView(card);
            }
            root.addView(Ui.body(a, "لو لسه متوتر، استنى ١٠ دقايق. الرد مش هيروح، والكلام اللي بيطلع في الغضب بيفضل."));
            TextView breath = Ui.soft(a, "تمرين تنفس سريع");
            breath.setOnClickListener(new View.OnClickListener() {
                // Opens the breathing exercise as a new screen on top of this one, with the same
                // id that pick uses for "breath".
                public void onClick(View v) { a.open(new ExerciseScreen(a, "breath478")); }
            });
            root.addView(breath);
            return Ui.scroll(a, root);
        }
    }

    /* ---------- اكتب ومتبعتش ---------- */
    public static class Burn extends Screen {
        private final MainActivity a;
        public Burn(MainActivity a) { this.a = a; }

        @Override public View build() {
            LinearLayout root = page(a, "اكتب ومتبعتش", "اكتب اللي نفسك تقوله، وبعدين احرقه. مش هيتحفظ في أي مكان.");
            final EditText msg = Ui.edit(a, "اكتب هنا...", 8);
            root.addView(msg);
            final TextView note = Ui.text(a, "", 18, -5883342, true);
            note.setGravity(Gravity.CENTER);
            TextView burn = Ui.primary(a, "احرقه");
            // Nothing typed here is stored. Burning only clears the field and shows a fading note.
            burn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Whitespace-only text counts as empty and only shows a toast.
                    if (msg.getText().toString().trim().length() == 0) {
                        a.toast("اكتب حاجة الأول.");
                        return;
                    }
                    msg.setText("");
                    note.setText("احترقت. مفيش نسخة محفوظة، ولا حد شافها.");
                    // Alpha is set back to fully visible before each fade, so a second burn
                    // restarts the 2.5-second fade instead of animating an already invisible note.
                    note.setAlpha(1.0f);
                    note.animate().alpha(0.0f).setDuration(2500L).start();
                }
            });
            root.addView(burn);
            root.addView(note);
            root.addView(Ui.small(a, "الكلام مش بيتحفظ ومش بيتبعت، ولا بيدخل سجل التطبيق."));
            return Ui.scroll(a, root);
        }
    }

    /* ---------- إيه اللي قدرت تعمله النهاردة ---------- */
    public static class Wins extends Screen {
        private final MainActivity a;
        public Wins(MainActivity a) { this.a = a; }

        @Override public View build() {
            LinearLayout root = page(a, "إيه اللي قدرت تعمله النهاردة", "أي حاجة، ولو قومت من السرير.");
            final EditText in = Ui.edit(a, "قدرت أعمل...", 2);
            root.addView(in);
            TextView add = Ui.primary(a, "ضيف");
            final LinearLayout list = Ui.vbox(a);
            add.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String t = in.getText().toString().trim();
                    if (t.length() == 0) return;
                    // Stores the trimmed text under "win" and rebuilds the list. Blank input is
                    // ignored.
                    a.store.addNote("win", t); in.setText(""); fill(list);
                }
            });
            root.addView(add); root.addView(list);
            fill(list);
            return Ui.scroll(a, root);
        }
        private void fill(LinearLayout list) {
            list.removeAllViews();
            JSONArray w = a.store.notes("win");
            // The header count is the raw array length, so it also counts any entry that the loop
            // below skips because it is not an object.
            list.addView(Ui.section(a, Ui.num(w.length()) + " حاجة قدرت تعملها"));
            // Newest-last storage is read from the end, so the most recently added item appears
            // directly under the header.
            for (int i = w.length() - 1; i >= 0; i--) {
                JSONObject o = w.optJSONObject(i);
                if (o != null) list.addView(Ui.body(a, "✓ " + o.optString("t", "")));
            }
        }
    }

    /* ---------- امتى آخر مرة ---------- */
    public static class Probe extends Screen {
        private final MainActivity a;
        public Probe(MainActivity a) { this.a = a; }

        @Override public View build() {
            LinearLayout root = page(a, "امتى آخر مرة", "سؤال كل يوم، وجواب قصير لو حبيت.");
            // سؤال واحد لكل يوم، بيلف على القايمة
            final int day = (int) (System.currentTimeMillis() / 86400000L % Tools.PROBES.length);
            root.addView(Ui.text(a, Tools.PROBES[day], 19, Ui.PRIMARY_D, true));
            final EditText ans = Ui.edit(a, "اكتب جوابك (اختياري)", 2);
            root.addView(ans);
            TextView save = Ui.primary(a, "احفظ");
            save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The stored note joins the day's question and the trimmed answer with a dash.
                    // An empty answer still saves the question on its own, and repeated taps save
                    // repeated notes.
                    a.store.addNote("probe", Tools.PROBES[day] + " — " + ans.getText().toString().trim());
                    a.toast("اتحفظ.");
                }
            });
            root.addView(save);
            // The history is read once when the screen is built, so a save on this screen does not
            // show up in it until the screen is built again.
            JSONArray old = a.store.notes("probe");
            if (old.length() > 0) {
                root.addView(Ui.section(a, "جوابات قديمة"));
                // Shows at most the five most recent answers. With 8 entries, i runs 7, 6, 5, 4, 3
                // and stops when it reaches 2.
                for (int i = old.length() - 1; i >= 0 && i > old.length() - 6; i--) {
                    JSONObject o = old.optJSONObject(i);
                    if (o != null) root.addView(Ui.small(a, o.optString("t", "")));
                }
            }
            return Ui.scroll(a, root);
        }
    }

    /* ---------- كلمة النهاردة ---------- */
    public static class Word extends Screen {
        private final MainActivity a;
        public Word(MainActivity a) { this.a = a; }

        @Override public View build() {
            LinearLayout root = page(a, "كلمة النهاردة", "كلمة واحدة توصف يومك. وبعد شهر هتشوف سحابة كلماتك.");
            final EditText in = Ui.edit(a, "اكتب كلمة", 1);
            root.addView(in);
            TextView save = Ui.primary(a, "احفظ كلمة النهاردة");
            final TextView cloud = Ui.body(a, "");
            cloud.setLineSpacing(Ui.dp(a, 6), 1.0f);
            // Empty input only shows a toast. Otherwise the word is stored under "word" and the
            // cloud text is rebuilt from every stored word.
            save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String t = in.getText().toString().trim();
                    if (t.length() == 0) {
                        a.toast("اكتب كلمة الأول.");
                        return;
                    }
                    a.store.addNote("word", t); in.setText(""); cloud.setText(cloudText());
                }
            });
            root.addView(save);
            cloud.setText(cloudText());
            root.addView(cloud);
            root.addView(Ui.small(a, "الكلمات محفوظة على موبايلك بس."));
            return Ui.scroll(a, root);
        }
        /** كل كلمة وعدد مراتها، بترتيب أول ظهور. */
        private String cloudText() {
            // Recounts from the whole "word" array on every call. Nothing is cached between saves.
            JSONArray w = a.store.notes("word");
            StringBuilder sb = new StringBuilder();
            // The LinkedHashMap keeps the order in which each word first appears, so an earlier
            // word stays first even when a later word has a higher count.
            LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
            for (int i = 0; i < w.length(); i++) {
                JSONObject o = w.optJSONObject(i);
                if (o == null) continue;
                String t = o.optString("t", "");
                // Counting matches exact trimmed text only, so two spellings or letter cases of a
                // word become separate entries. Stored words ["calm","tired","calm"] give "calm
                // (2)  tired (1)".
                Integer n = counts.get(t);
                counts.put(t, n == null ? 1 : n + 1);
            }
            for (String t : counts.keySet()) {
                sb.append(t).append(" (").append(Ui.num(counts.get(t))).append(")  ");
            }
            // An empty builder means no object entries were found, and the placeholder is shown
            // instead.
            return sb.length() == 0 ? "لسه مفيش كلمات." : sb.toString();
        }
    }

    /* ---------- ٥ دقايق زعل ---------- */
    public static class Rant extends Screen {
        /**
         * As in Silence, this handler is static and shared across Rant instances. Start, stop and
         * onHide each clear every pending callback on it.
         */
        private static Handler h;
        private TextView clock;
        /**
         * Five minutes in seconds. Tick decrements first, so the first display is 4:59 (299 gives
         * 4 minutes and 59 seconds), and 65 would display as 1:05.
         */
        private int left = 300;
        private final Runnable tick = new Runnable() {
            public void run() {
                left--;
                int m = left / 60;
                int s = left % 60;
                if (clock != null) clock.setText(Ui.num(m) + ":" + (s < 10 ? "٠" + Ui.num(s) : Ui.num(s)));
                // At zero the closing voice plays and no further tick is posted.
                if (left <= 0) {
                    Voice.play(Rant.this.a, "خلصت الخمس دقايق. تحب تكمل شوية، ولا نقف هنا؟");
                    return;
                }
                if (h != null) h.postDelayed(this, 1000L);
            }
        };
        private final MainActivity a;
        public Rant(MainActivity a) { this.a = a; }

        @Override public View build() {
            LinearLayout root = page(a, "٥ دقايق زعل", "خمس دقايق مسموح لك تزعل فيها من غير ما حد يقول لك «اهدى».");
            clock = Ui.text(a, "٥:٠٠", 40, Ui.PRIMARY_D, true);
            clock.setGravity(Gravity.CENTER);
            root.addView(clock);
            final TextView after = Ui.body(a, "");
            TextView go = Ui.primary(a, "ابدأ");
            go.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Start resets the count, speaks the opening line, then clears old callbacks
                    // before posting, so pressing start again always gives one fresh five-minute
                    // run.
                    left = 300;
                    Voice.play(a, "خمس دقايق. زعل براحتك، أنا مش هقاطعك.");
                    if (h == null) h = new Handler(Looper.getMainLooper());
                    h.removeCallbacksAndMessages(null);
                    h.postDelayed(tick, 1000L);
                }
            });
            root.addView(go);
            TextView stop = Ui.soft(a, "وقّف");
            // Stop cancels the ticking but leaves the clock showing the last value and left
            // unchanged. Only a new start resets it to 5:00.
            stop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (h != null) h.removeCallbacksAndMessages(null);
                    after.setText("وقفت. ده مسموح برضه.");
                }
            });
            root.addView(stop);
            root.addView(after);
            return Ui.scroll(a, root);
        }

        /**
         * Cancels ticking when the screen is hidden, so the end voice cannot play after the user
         * has left.
         */
        @Override public void onHide() {
            if (h != null) h.removeCallbacksAndMessages(null);
        }
    }

    /* ---------- إيه اللي مضايقك؟ ---------- */
    public static class Cards extends Screen {
        private final MainActivity a;
        public Cards(MainActivity a) { this.a = a; }

        @Override public View build() {
            LinearLayout root = page(a, "إيه اللي مضايقك؟", "مش لازم تكتب. دوس على اللي حاسه، وأنا هسمعك.");
            final TextView answer = Ui.text(a, "", 16, Ui.PRIMARY_D, true);
            answer.setPadding(0, Ui.dp(a, 10), 0, Ui.dp(a, 10));
            root.addView(answer);
            // كارتين في كل صف
            LinearLayout row = null;
            for (int i = 0; i < Tools.CARDS.length; i++) {
                // A new horizontal row is added at every even index. With 5 cards the rows hold 2,
                // 2 and 1 chip. Row is always set at index 0 before its first use.
                if (i % 2 == 0) {
                    row = Ui.hbox(a);
                    root.addView(row);
                }
                // Copied into a final local so that each click listener keeps its own card text.
                final String card = Tools.CARDS[i];
                TextView chip = Ui.chip(a, card, Ui.SOFT, Ui.PRIMARY_D, false);
                chip.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Tapping a chip only replaces the answer line at the top. Nothing is
                        // stored.
                        answer.setText("«" + card + "» — ده تقيل، ومش لازم تشرحه. تحب تحكيه بصوتك؟");
                    }
                });
                row.addView(chip, Ui.weight(1.0f));
            }
            TextView vent = Ui.primary(a, "احكيه في فضفض");
            vent.setOnClickListener(new View.OnClickListener() {
                // Opens the vent screen, passing true to its constructor.
                public void onClick(View v) { a.open(new VentScreen(a, true)); }
            });
            root.addView(vent);
            return Ui.scroll(a, root);
        }
    }

    /* ---------- مشتركة: صفحة الأداة ---------- */
    private static LinearLayout page(final MainActivity a, String title, String sub) {
        // Builds the common top of each tool page in this class: a back bar labelled for the tools
        // list that calls a.goBack(), then the title, then the subtitle. A null or empty subtitle
        // adds no line.
        LinearLayout box = Ui.vbox(a);
        box.addView(Ui.backBar(a, "أدوات", new View.OnClickListener() {
            public void onClick(View v) { a.goBack(); }
        }));
        box.addView(Ui.title(a, title));
        if (sub != null && sub.length() > 0) box.addView(Ui.small(a, sub));
        return box;
    }

    /**
     * Lists every tool as a tappable card. Each card's key goes through pick, so a key must match
     * one of pick's strings exactly to open anything other than this list.
     */
    public static class Hub extends Screen{
        private final MainActivity a;
        public Hub(MainActivity a){this.a=a;}
        public View build(){
            LinearLayout r=page(a,"أدوات","حاجات صغيرة بتعمل فرق لما مش قادر تتكلم كتير.");
            // Each row is {title, subtitle, key}, and only index 2 is used for navigation. The
            // same key may appear on more than one row, as "selfvoice" does, and both rows then
            // open the same screen.
            final String[][] T={
                {"جلسة الأسبوع","٥ دقايق بالصوت، وكل حاجة جواها","weekly"},
                {"دقيقتين","اتكلم براحتك","two"},
                {"٥ دقايق","مزاج وتنفس وحاجة واحدة","fivemin"},
                {"خط التحسّن","مزاجك ونتايجك بالتاريخ","progress"},
                {"جلسة ١٠ دقايق","مسار أسبوع من التسجيلات","session10"},
                {"صوت العيلة","قصص نوم وحكايات قيم","familyaudio"},
                {"لكل السنّين","مراهقين وأطفال وزوجين","young"},
                {"دفتر الأفكار · ٧ خطوات","بأمثلة مصرية وملخص أسبوعي","thought7"},
                {"بروفايلات العيلة","أكتر من حد على الموبايل","family"},
                {"حزمة أول جلسة","تحضير قبل الأخصائي","firstsession"},
                {"كارت اليوم","صورة تشاركها","daycard"},
                {"يوغا واسترخاء","وضعيات ودروس وتنفس","yoga"},
                {"وضع مستخبي","اسم وأيقونة تانية","hidden"},
                {"ودجت المزاج","وش على الشاشة الرئيسية","widgetmood"},
                {"اسمع بس","مسار بالصوت","audiopath"},
                {"اسمع نفسك بعد ٣ أيام","قارن رسالتك","selfcompare"},
                {"وضع الامتحانات","٣ أسابيع للطالب وأهله","exam"},
                {"كارت بدون اسم","مشاركة صافية","nameless"},
                {"برنامج الأرق","٤ أسابيع","prog_arq"},
                {"برنامج القلق","٤ أسابيع","prog_qalaq"},
                {"برنامج الغضب","٤ أسابيع","prog_ghadab"},
                {"برنامج التسويف","٣ أسابيع","prog_tasweef"},
            {"حقيبة طوارئ","صفحة واحدة","bag"},

            {"كورس للثنائي","٨ أسابيع","couple"},

            {"غرفة ثنائية","لاتنين على نفس الموبايل","room"},
{"وضع رمضان","جدول الصيام","ramadan"},
{"صوت الإمام","أذكار مسجلة","imam"},

            {"مذكرة النوم","ساعات النوم والمزاج","sleeplog"},

            {"تحليل الأسبوع","سطرين كل أسبوع","weekreview"},

            {"زرار الفزعة","٣ أرقام","sos"},

            {"حد يجي معاك للدكتور","ورقة قبل الزيارة","doctorprep"},

            {"الرحلة","خريطة كل اللي عدّى","journeymap"},

            {"وضع الخط الكبير","خط أوضح","bigtext"},

            {"٥ دقايق جسم","رقبة وكتف","body5"},

            {"دقيقة في نص اليوم","إشعار واحد","midday"},

            {"صوتي أنا","رسالة لنفسك","selfvoice"},

            {"قبل ما أفتح السوشيال","وقفة ١٠ ثواني","socialpause"},

            {"وضع الضيف","حد تاني يسجل","guest"},

            {"خطة الأسبوع","٣ حاجات صغيرة","weekplan"},

            {"مفكرة الدوا والمواعيد","تذكير باللي كتبته","meds"},

            {"كلمات مصرية للإحساس","٤٠ كلمة","feelwords"},

            {"الوِرد","ختمة وورد يومي","wird"},

                {"فسّر لي إحساسي","٥ أسئلة","feelwhy"},
                {"تقويم النفس","١٠ أسئلة كل فترة","assess19"},
                {"حكاية بقرارات","حكاية تختار فيها","story19"},
                {"امشي ٥ دقايق","مشي هادي بإرشاد","walk5"},
                {"نوم هادي","أصوات وقصص","sleep"},
                {"تأمل موجّه","٣٠ تأمل","reflect"},
                {"مسارات مصرية","الثانوية والغربة","paths"},
                {"اختبارات قصيرة","قلق ومزاج","tests"},
                {"صوت اللي بيحبك","تسجيل قريب","voices"},
                {"دفتر امتنان صوتي","بصوتك","gratitude"},
                {"روتين قبل النوم","١٠ دقايق","night"},
                {"مواقيت الصلاة","بدون إنترنت","pray"},
                {"رفيق مسؤولية","ملخص أسبوعي","share"},
                {"إيه اللي مضايقك؟","دوس على اللي حاسه","cards"},
                {"٥ دقايق زعل","وقت مسموح للزعل","rant"},
                {"كلمة النهاردة","كلمة واحدة كل يوم","word"},
                {"امتى آخر مرة","سؤال كل يوم","probe"},
                {"إيه اللي قدرت تعمله","إنجازات صغيرة","wins"},
                {"اكتب ومتبعتش","اكتب واحرق","burn"},
                {"قبل ما ترد","٣ أسئلة","before"},
                {"دقيقة سكوت","٦٠ ثانية","silence"},
                {"حاسبة النوم","امتى تنام","sleepcalc"},
                {"٧ أيام من غير شكوى","تحدي","complain"},
                {"حد قالي حاجة حلوة","مذكرة","nice"},
                {"آخر مرة اتكلمت مع","متابعة الناس","last"},

                {"رسم بالصباع","حرّك صباعك","draw"},
                {"دفتر أحلام","اكتب الحلم","dreams"},
                {"مشغول","شاشة تنفس بس","busy"},
                {"قعدت كتير","دقيقة حركة","move"},
                {"حاجة واحدة النهاردة","بدل قائمة","one"},
                {"تواريخ صعبة","ذكرى ويوم صعب","dates"},
                {"إيه اللي بيحرّكك","خريطة قيمك","values"},
                {"مزاج البيت","الجو في البيت","homemood"},
                {"٥ أسئلة للزوجين","كلام هادي","couples"},
                {"كتب صوتية قصيرة","نصوص بتتقرا","books"},
                {"امشي ٥ دقايق","حركة ومرشد","walk"},
                {"جملة لنفسك","بصوتك","line"},
                {"منبه بصوت طبيعة","منبه هادي","alarm"},
                {"حكاية بقرارات","انت تختار","branch"},
                {"تنفس مع مزيكا","إيقاع ثابت","breathmusic"},
                {"ناس عدّوا","عشر حكايات","through"},
                {"قصة بصوتك لولادك","سجلها مرة","kids"},
                {"افترض الأسوأ","أسوأ سيناريو","worst"},
                {"سلم الأهم","الأهم ٣","ladder"},
                {"في إيدك ومش في إيدك","قسم","control"},
                {"خطاب لنفسك بعد سنة","يتقفل سنة","letter"},
                {"لو صاحبك قالك كده","جرب","friend"},
                {"قصة حياتي في ٥ محطات","محطاتك","stations"},
                {"٢٠ دقيقة من غير موبايل","تحدي","nophone"},
                {"حاجة تعملها بدل","بدل العادة","instead"},
                {"مش محتاجة قرار النهاردة","تأجيل واعي","nottoday"},
                {"حاجة صغيرة تسعد حد","مهمة اليوم","makeday"},
                {"إمتى بتبقى أحسن","أوقاتك الحلوة","besttime"},
                {"إزاي ترد على حد بيقلل منك","جمل هادية","replies"},
                {"رسالة شكر لشخص","مش هتتبعت","thankyou"},
                {"الكلمات اللي بتقولها كتير","عدّ كلمات","words"},
                {"إيه اللي اتغير من سنة","مقارنة","changed"},

                {"بطاقة طوارئ للطباعة","PDF للمحفظة","card"},
                {"كلام مع نفسي","اسمع نفسك بعد أسبوع","selftalk"},
                {"حد يسمعك","سجل بصوت عالي","listened"},
            {"المرايا","تقرير أسبوعك من كلامك","mirrors"},
            {"الرفيق اللي بيفتكر","سؤال كل يوم، وبعد أسبوعين يفتكر","buddy"},
            {"صوتك بيطمنك","سجل نفسك وانت هادي","selfvoice"},
            {"كلمة السر","جملة لنفسك في اليوم الوحش","secret"},
            {"جسمك بيقول إيه","دوس على المكان اللي بيتعبك","bodymap"},
            {"قولها وامشي","رسالة مش هتتبعت أبدًا","sayit"}        };
            // Cards are drawn in table order, one per row, with no grouping or filtering.
            for(final String[] t:T){
                LinearLayout c=Ui.card(a);
                c.addView(Ui.text(a,t[0],16.5f,Ui.TEXT,true));
                c.addView(Ui.small(a,t[1]));
                // The card is made clickable and given the press effect from Ui.press before its
                // listener is attached.
                c.setClickable(true);Ui.press(c);
                final String key=t[2];
                // pick runs at tap time, so each tap builds a fresh screen, which
                // MainActivity.open then shows.
                c.setOnClickListener(new View.OnClickListener(){public void onClick(View v){a.open(pick(a,key));}});
                r.addView(c);
            }
            return Ui.scroll(a,r);
        }
    }

    public static class Card extends Screen {
        private final MainActivity a;
        public Card(MainActivity a) { this.a = a; }
        public View build() {
            LinearLayout box = page(a, "بطاقة طوارئ للطباعة", "صفحة واحدة تطبعها وتحطها في محفظتك.");
            // The card text is read from the store once, for display, when the screen is built.
            String txt = Pdf.cardText(a.store);
            TextView l = Ui.body(a, txt);
            l.setLineSpacing(Ui.dp(a, 5), 1.0f);
            box.addView(l);
            TextView go = Ui.primary(a, "احفظ البطاقة PDF");
            go.setOnClickListener(new View.OnClickListener() {
                // The text is read again at tap time, so the saved PDF reflects the store as it is
                // when the button is pressed, even if it changed after the screen was built.
                public void onClick(View v) { Pdf.askCard(a, Pdf.cardText(a.store)); }
            });
            box.addView(go);
            box.addView(Ui.small(a, "البطاقة فيها الأرقام وخطة الأمان بتاعتك. بتتحفظ على موبايلك، ومش بتتبعت لأي مكان."));
            return Ui.scroll(a, box);
        }
    }
}
