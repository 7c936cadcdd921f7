/*
 * Keeps the reflection tools' data on the device through Store and builds their screens. Buddy
 * answers and Say it messages are JSON arrays saved as strings under "buddy" and "sayit", and the
 * secret line is a plain string under "secretNote". Each screen's build() reads the Store again.
 * Its click handlers write to the Store and then call act.setContent(build()), so the page is
 * rebuilt from what was just saved. Buddy.build runs pendingFollow, which marks an entry inside
 * the array it is given, and then saves that array. Mirrors turns act.store.moods() into text
 * lines through insights, fmt and topTag.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reflection tools: the buddy question, the "say it" wall, the secret line,
 * the weekly report, and the body guide. Everything here stays on the phone.
 */
public final class ReflectionScreens {

    /**
     * Buddy.build picks one entry per day with the day number modulo the array length. Adding,
     * removing or reordering entries changes which question a given day shows. Saved answers keep
     * the question text itself, so the history is not affected.
     */
    public static final String[] QUESTIONS = {
        "إيه أحسن حاجة حصلت النهاردة؟",
        "مين نفسك تكلمه؟",
        "إيه أصغر حاجة هتعملها بكرة؟",
        "إيه اللي شايله في قلبك؟",
        "إيه اللي ضايقك النهاردة؟",
        "إيه حاجة عملتها وانت فخور بيها؟",
        "إيه اللي محتاج تسيبه؟",
        "مين اللي وحشك؟",
        "إيه اللي نفسك تقوله ومقلتهوش؟",
        "إيه حاجة بسيطة بتفرحك؟",
        "إيه اللي تعبان فيه جسمك؟",
        "مين اللي ساعدك الأسبوع ده؟",
        "إيه اللي نفسك تتعلمه؟",
        "إيه اللي بتحاول تعمله من زمان؟"
    };

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 must be Sunday and index 6 Saturday to
     * match Calendar's 1 to 7 numbering.
     */
    static final String[] DAYS = {
        "الحد", "الاتنين", "التلات", "الأربع", "الخميس", "الجمعة", "السبت"
    };

    /**
     * 14 days in milliseconds, 1,209,600,000, which pendingFollow uses as its age threshold.
     */
    private static final long TWO_WEEKS = 14L * 24 * 60 * 60 * 1000;
    /**
     * 86,400,000 ms. It is used for the Say it delete threshold and as the divisor for the Buddy
     * day number.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    // ------------------------------------------------------------------
    // Buddy question history ({"t":..,"q":..,"a":..}), last 60 kept.
    // ------------------------------------------------------------------

    static JSONArray buddy(Store store) {
        // Parses the stored text again on every call, so callers get an array they can change
        // without affecting the Store until they save it. Unparseable stored text gives an empty
        // array, and the next add then saves only the new entry.
        try {
            return new JSONArray(store.get("buddy", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * This three-argument overload appends a buddy answer. The two-argument overload below appends
     * a Say it message, so the argument count decides which list is written.
     */
    static void add(Store store, String question, String answer) {
        JSONArray all = buddy(store);
        try {
            JSONObject o = new JSONObject();
            // Creation time in ms. pendingFollow compares it against its two-week cutoff.
            o.put("t", System.currentTimeMillis());
            // A null question or answer is saved as an empty string, so later optString reads get
            // text.
            o.put("q", question == null ? "" : question);
            o.put("a", answer == null ? "" : answer);
            all.put(o);
        } catch (Exception e) {
            // building this little object cannot really fail
        }
        // Keeps only the newest 60 entries. For example, 61 entries after the append gives start =
        // 1, so the oldest entry is dropped.
        JSONArray tail = new JSONArray();
        int start = Math.max(0, all.length() - 60);
        for (int i = start; i < all.length(); i++) tail.put(all.opt(i));
        store.set("buddy", tail.toString());
    }

    /**
     * Finds the first answer at least two weeks old that looks like a
     * commitment and was not followed up yet, marks it ("fu") in the given
     * array and returns its text. Returns "" if there is nothing to ask about.
     */
    static String pendingFollow(JSONArray buddy) {
        // An entry qualifies once t <= cutoff, that is, at least 14 days old. A missing t reads as
        // 0 and so always passes this age test.
        long cutoff = System.currentTimeMillis() - TWO_WEEKS;
        for (int i = 0; i < buddy.length(); i++) {
            JSONObject o = buddy.optJSONObject(i);
            // Entries already marked "fu" are skipped, so each answer is followed up at most once.
            if (o == null || o.optBoolean("fu", false)) continue;
            if (o.optLong("t", 0) > cutoff) continue;
            String a = o.optString("a", "");
            // Plain substring matching: any of the four listed words anywhere in the answer
            // counts.
            if (a.contains("هعمل") || a.contains("هكلم")
                    || a.contains("هروح") || a.contains("هحاول")) {
                // o is the element already held at index i, so put(i, o) only writes the mark back
                // in place. Only this in-memory array changes, and the caller has to save it for
                // the mark to last.
                try {
                    o.put("fu", true);
                    buddy.put(i, o);
                } catch (Exception ignored) {
                }
                // The scan runs from the oldest entry and stops at the first match, so one call
                // returns at most one answer.
                return a;
            }
        }
        // An empty string means there is nothing to follow up; Buddy.build checks its length.
        return "";
    }

    // ------------------------------------------------------------------
    // "Say it": messages you write to yourself. Each item is
    // {"t":..,"x":..} stored under "sayit", last 30 kept.
    // ------------------------------------------------------------------

    private static final int MAX_SAY = 30;

    /**
     * Same parsing as buddy(): bad stored text falls back to an empty array.
     */
    static JSONArray sayIt(Store store) {
        try {
            return new JSONArray(store.get("sayit", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Stores the text exactly as given. SayIt trims it and rejects empty text before calling.
     */
    static void add(Store store, String text) {
        JSONArray all = sayIt(store);
        try {
            JSONObject o = new JSONObject();
            o.put("t", System.currentTimeMillis());
            o.put("x", text);
            all.put(o);
        } catch (Exception e) {
            // building this little object cannot really fail
        }
        // Keeps the newest MAX_SAY (30) messages and drops the oldest ones first.
        JSONArray tail = new JSONArray();
        int start = Math.max(0, all.length() - MAX_SAY);
        for (int i = start; i < all.length(); i++) tail.put(all.opt(i));
        store.set("sayit", tail.toString());
    }

    /**
     * Removes by position in the stored array. An index outside 0..length-1 matches nothing, and
     * the unchanged array is saved again. The index comes from SayIt's loop, so it matches only
     * while the stored list is the same one that screen was built from.
     */
    static void remove(Store store, int index) {
        JSONArray all = sayIt(store);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (i != index) out.put(all.opt(i));
        }
        store.set("sayit", out.toString());
    }

    /**
     * The Say it screen: write a message to yourself, see the saved ones
     * newest first, and delete those older than a day.
     */
    public static class SayIt extends Screen {
        /**
         * Gives access to the Store, to setContent for rebuilding the page, and to the context
         * Voice uses for playback.
         */
        private final MainActivity act;

        public SayIt(MainActivity a) {
            act = a;
        }

        @Override
        public View build() {
            LinearLayout root = ArabicPages.page(act, "قولها وامشي",
                    "اكتب الرسالة اللي نفسك تقولها. مش هتتبعت لحد. خليها هنا.");
            LinearLayout card = Ui.card(act);
            final EditText box = Ui.edit(act,
                    "اكتب كل اللي في نفسك", 6);
            card.addView(box);
            TextView save = Ui.button(act, "احفظها عندي",
                    Ui.PRIMARY, -1);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whitespace-only input is trimmed to empty and ignored, so no blank message
                    // is saved.
                    String text = box.getText().toString().trim();
                    if (text.length() == 0) return;
                    ReflectionScreens.add(act.store, text);
                    // The page is rebuilt so the new message shows at the top of the list.
                    act.setContent(build());
                }
            });
            card.addView(save);
            // The listen button is added only when the clip exists.
            if (Voice.exists(act, "v153")) {
                TextView play = Ui.button(act, "اسمع",
                        Ui.SOFT, Ui.PRIMARY_D);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Voice.playRaw(act, "v153");
                    }
                });
                card.addView(play);
            }
            root.addView(card);

            JSONArray all = sayIt(act.store);
            // Walks the array backwards so the newest message is shown first. i stays the stored
            // position that remove() expects.
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject o = all.optJSONObject(i);
                if (o == null) continue;
                LinearLayout item = Ui.card(act);
                item.addView(Ui.body(act, o.optString("x", "")));
                long when = o.optLong("t", 0);
                // Only messages older than 24 hours get the delete prompt. An entry without "t"
                // reads as time 0 and so always counts as old.
                boolean old = System.currentTimeMillis() - when > ONE_DAY;
                if (old) {
                    item.addView(Ui.text(act,
                            "تحب تمسح الرسالة؟", 15, Ui.PRIMARY_D, true));
                    // Copied into a final local so the click listener keeps this message's
                    // position.
                    final int index = i;
                    TextView erase = Ui.soft(act, "امسحها");
                    erase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReflectionScreens.remove(act.store, index);
                            act.setContent(build());
                        }
                    });
                    item.addView(erase);
                    if (Voice.exists(act, "v154")) {
                        TextView play = Ui.button(act, "اسمع",
                                Ui.SOFT, Ui.PRIMARY_D);
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Voice.playRaw(act, "v154");
                            }
                        });
                        item.addView(play);
                    }
                }
                root.addView(item);
            }
            // Empty-state line shown when nothing is saved.
            if (all.length() == 0) {
                root.addView(Ui.small(act,
                        "لسه مفيش رسائل محفوظة."));
            }
            root.addView(Ui.small(act,
                    "كل ده على موبايلك بس، ومفيش أي زرار بيبعت حاجة لحد."));
            return Ui.scroll(act, root);
        }
    }

    // ------------------------------------------------------------------
    // The body guide: four areas, each opening a calming exercise.
    // ------------------------------------------------------------------

    public static class Body extends Screen {
        private final MainActivity act;

        public Body(MainActivity a) {
            act = a;
        }

        @Override
        public View build() {
            LinearLayout root = ArabicPages.page(act, "جسمك بيقول إيه",
                    "دوس على المكان اللي بيتعبك، وأنا أديك تمرين ليه.");
            if (Voice.exists(act, "v152")) {
                TextView play = Ui.button(act, "اسمع إيه ده",
                        Ui.SOFT, Ui.PRIMARY_D);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Voice.playRaw(act, "v152");
                    }
                });
                root.addView(play);
            }
            // Each row holds a title, a hint and a key. Only the key reaches where(), which picks
            // the exercise screen.
            final String[][] doors = {
                {"صدري", "قلبك بيدق بسرعة أو نفسك ضايق", "breath"},
                {"رقبتي وكتافي", "شد وحجر من القعدة والتفكير", "relax"},
                {"بطني", "مغص أو إحساس غريب", "belly"},
                {"راسي", "صداع أو دماغك مش بتبطل", "head"}
            };
            for (int i = 0; i < doors.length; i++) {
                // Captured as final so each card's listener opens its own row's exercise.
                final String who = doors[i][2];
                LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, doors[i][0], 17,
                        Ui.TEXT, true));
                card.addView(Ui.small(act, doors[i][1]));
                // Makes the whole card respond to taps; Ui.press is applied before the listener is
                // attached.
                card.setClickable(true);
                Ui.press(card);
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.open(where(who));
                    }
                });
                root.addView(card);
            }
            root.addView(Ui.small(act,
                    "التمارين دي للتهدية، ومش بديل عن حد متخصص لو الوجع مستمر."));
            return Ui.scroll(act, root);
        }

        /**
         * Chest and belly open the breathing exercise; neck, head and
         * anything else open the relax exercise.
         */
        private Screen where(String who) {
            // "breath" and "belly" both open Breath. "relax", "head" and any unknown key fall
            // through to Relax.
            if ("breath".equals(who)) return new PoseCatalog.Breath(act);
            if ("relax".equals(who)) return new PoseCatalog.Relax(act);
            if ("belly".equals(who)) return new PoseCatalog.Breath(act);
            return new PoseCatalog.Relax(act);
        }
    }

    // ------------------------------------------------------------------
    // The secret-line screen: one line kept on the phone.
    // ------------------------------------------------------------------

    public static class Secret extends Screen {
        private final MainActivity act;

        public Secret(MainActivity a) {
            act = a;
        }

        @Override
        public View build() {
            LinearLayout root = ArabicPages.page(act, "كلمة السر",
                    "جملة بتكتبها لنفسك وانت كويس، والتطبيق يفكّها لك في اليوم الوحش.");
            // An empty string means no line has been saved yet, so the card showing the line is
            // skipped.
            String note = act.store.get("secretNote", "");
            if (note.length() > 0) {
                LinearLayout card = Ui.card(act);
                card.addView(Ui.section(act, "الجملة اللي كتبتها"));
                card.addView(Ui.text(act, note, 17, Ui.PRIMARY_D, true));
                TextView clear = Ui.soft(act, "اكتب واحدة تانية");
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing stores an empty string, and the rebuilt page then shows only
                        // the entry form.
                        act.store.set("secretNote", "");
                        act.setContent(build());
                    }
                });
                card.addView(clear);
                root.addView(card);
            }
            LinearLayout card = Ui.card(act);
            // The header changes depending on whether a line already exists.
            card.addView(Ui.section(act, note.length() > 0
                    ? "جملة جديدة" : "اكتب جملتك"));
            card.addView(Ui.small(act,
                    "مثال: «أنا عديت أيام أصعب من دي، وهعدي النهاردة كمان.»"));
            final EditText box = Ui.edit(act, "جملتك لنفسك", 3);
            card.addView(box);
            TextView save = Ui.button(act, "احفظها",
                    Ui.PRIMARY, -1);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = box.getText().toString().trim();
                    if (text.length() == 0) return;
                    // Each save replaces the previous line; only one is kept.
                    act.store.set("secretNote", text);
                    act.setContent(build());
                }
            });
            card.addView(save);
            if (Voice.exists(act, "v151")) {
                TextView play = Ui.button(act, "اسمع",
                        Ui.SOFT, Ui.PRIMARY_D);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Voice.playRaw(act, "v151");
                    }
                });
                card.addView(play);
            }
            root.addView(card);
            root.addView(Ui.small(act,
                    "الجملة بتتخزن على موبايلك بس، ومش بتتبعت لأي مكان."));
            return Ui.scroll(act, root);
        }
    }

    // ------------------------------------------------------------------
    // The buddy screen.
    // ------------------------------------------------------------------

    public static class Buddy extends Screen {
        private final MainActivity act;

        public Buddy(MainActivity a) {
            act = a;
        }

        @Override
        public View build() {
            LinearLayout root = ArabicPages.page(act, "الرفيق اللي بيفتكر",
                    "سؤال واحد في اليوم. وبعد أسبوعين بيرجع يسألك عملت إيه.");

            // Two-weeks follow-up, if there is one to ask.
            JSONArray buddy = buddy(act.store);
            // pendingFollow may mark an entry inside this array. The same array is saved below and
            // reused for the history card.
            String old = pendingFollow(buddy);
            if (old.length() > 0) {
                // keep the mark so the same follow-up is not shown again
                act.store.set("buddy", buddy.toString());
                LinearLayout card = Ui.card(act);
                card.addView(Ui.section(act, "افتكرتها"));
                card.addView(Ui.body(act, "المرة اللي فاتت قلت: «" + old + "»"));
                card.addView(Ui.body(act, "عملت إيه؟"));
                if (Voice.exists(act, "v147")) {
                    TextView play = Ui.button(act, "اسمع",
                            Ui.SOFT, Ui.PRIMARY_D);
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Voice.playRaw(act, "v147");
                        }
                    });
                    card.addView(play);
                }
                root.addView(card);
            }

            // Today's question. The day index makes it stable for the whole
            // day instead of changing on every visit.
            int day = (int) (Store.startOfDay(System.currentTimeMillis()) / ONE_DAY);
            final String question = QUESTIONS[Math.abs(day) % QUESTIONS.length];
            LinearLayout card = Ui.card(act);
            card.addView(Ui.section(act, "سؤال النهاردة"));
            card.addView(Ui.text(act, question, 17, Ui.TEXT, true));
            final EditText box = Ui.edit(act,
                    "اكتب اللي تحبه، ولو سطر واحد", 4);
            card.addView(box);
            TextView save = Ui.button(act, "احفظ",
                    Ui.PRIMARY, -1);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String answer = box.getText().toString().trim();
                    if (answer.length() == 0) return;
                    // Saves the question text with the answer so the history shows what was asked.
                    ReflectionScreens.add(act.store, question, answer);
                    // A confirmation clip plays before the rebuild, and only if the clip exists.
                    if (Voice.exists(act, "v148")) Voice.playRaw(act, "v148");
                    act.setContent(build());
                }
            });
            card.addView(save);
            if (Voice.exists(act, "v146")) {
                TextView play = Ui.button(act, "اسمع",
                        Ui.SOFT, Ui.PRIMARY_D);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Voice.playRaw(act, "v146");
                    }
                });
                card.addView(play);
            }
            root.addView(card);

            // The last six answers, newest first.
            if (buddy.length() > 0) {
                LinearLayout hist = Ui.card(act);
                hist.addView(Ui.section(act, "اللي قلته قبل كده"));
                // Shows at most the six newest entries. For example, with 10 entries, first = 4,
                // and the loop walks indexes 9 down to 4.
                int first = Math.max(0, buddy.length() - 6);
                for (int i = buddy.length() - 1; i >= first; i--) {
                    JSONObject o = buddy.optJSONObject(i);
                    if (o == null) continue;
                    hist.addView(Ui.small(act, o.optString("q", "")));
                    hist.addView(Ui.body(act, o.optString("a", "")));
                }
                root.addView(hist);
            }
            return Ui.scroll(act, root);
        }
    }

    // ------------------------------------------------------------------
    // The mirrors screen: observations computed from your own numbers.
    // ------------------------------------------------------------------

    public static class Mirrors extends Screen {
        private final MainActivity act;

        public Mirrors(MainActivity a) {
            act = a;
        }

        @Override
        public View build() {
            LinearLayout root = ArabicPages.page(act, "المرايا",
                    "تقرير أسبوعك من اللي انت كتبته وسجلته. كله بيتحسب هنا في التليفون.");
            // Fewer than three entries, or no lines produced at all, leads to the hint text and an
            // early return.
            List<String> lines = insights(act.store.moods());
            if (lines.isEmpty()) {
                root.addView(Ui.body(act,
                        "لسه محتاج تسجل شوية أيام. وبعدها التقرير يبقى أوضح."));
                if (Voice.exists(act, "v145")) root.addView(hear("v145"));
                return Ui.scroll(act, root);
            }
            if (Voice.exists(act, "v144")) root.addView(hear("v144"));
            for (String line : lines) {
                LinearLayout card = Ui.card(act);
                card.addView(Ui.body(act, line));
                root.addView(card);
            }
            root.addView(Ui.small(act,
                    "دي ملاحظات من أرقامك انت، مش حكم عليك. ولو حاجة منها مش صح، متاخدهاش."));
            return Ui.scroll(act, root);
        }

        /**
         * Builds a button that plays the given clip. Callers check that the clip exists first.
         */
        private TextView hear(final String id) {
            TextView play = Ui.button(act, "اسمع إيه ده",
                    Ui.SOFT, Ui.PRIMARY_D);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Voice.playRaw(act, id);
                }
            });
            return play;
        }

        /** Builds the Arabic insight lines; needs at least three entries. */
        static List<String> insights(JSONArray moods) {
            List<String> out = new ArrayList<String>();
            // A null list or fewer than three entries returns an empty list, which Mirrors shows
            // as the need-more-days hint.
            if (moods == null || moods.length() < 3) return out;

            // Mood per weekday.
            double[] sum = new double[7];
            int[] n = new int[7];
            // Sleep: short nights vs longer nights.
            double shortSum = 0, goodSum = 0;
            int shortN = 0, goodN = 0;
            // Anxiety: the last seven days vs everything before.
            long weekAgo = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
            double axNew = 0, axOld = 0;
            int axNewN = 0, axOldN = 0, newN = 0;

            for (int i = 0; i < moods.length(); i++) {
                JSONObject o = moods.optJSONObject(i);
                if (o == null) continue;
                long t = o.optLong("t", 0);
                int v = o.optInt("v", 0);
                // Entries without a positive "t" are skipped entirely, including their sleep and
                // anxiety values. A missing "v" reads as 0 and still counts toward the averages.
                if (t <= 0) continue;

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(t);
                // DAY_OF_WEEK returns 1 to 7, so subtracting 1 gives the 0 to 6 range used by
                // DAYS.
                int day = c.get(Calendar.DAY_OF_WEEK) - 1;
                if (day >= 0 && day < 7) {
                    sum[day] += v;
                    n[day]++;
                }
                // An "sl" value of 1 or 2 counts as a short night and anything above 2 as a longer
                // night. A value of 0 or a missing value leaves the entry out of both groups.
                int sleep = o.optInt("sl", 0);
                if (sleep > 0) {
                    if (sleep <= 2) {
                        shortSum += v;
                        shortN++;
                    } else {
                        goodSum += v;
                        goodN++;
                    }
                }
                // Only a positive "ax" counts. It goes to the recent group or the older group
                // depending on the time.
                int ax = o.optInt("ax", 0);
                if (ax > 0) {
                    if (t >= weekAgo) {
                        axNew += ax;
                        axNewN++;
                    } else {
                        axOld += ax;
                        axOldN++;
                    }
                }
                // Counts every dated entry in the last seven days, whatever fields it has.
                if (t >= weekAgo) newN++;
            }

            // 1) Weekday pattern: lowest and highest average day (two entries or more).
            int best = -1, worst = -1;
            for (int d = 0; d < 7; d++) {
                // Weekdays with fewer than two entries are ignored. Strict comparisons mean a tie
                // keeps the earlier weekday.
                if (n[d] < 2) continue;
                if (best < 0 || sum[d] / n[d] < sum[best] / n[best]) best = d;
                if (worst < 0 || sum[d] / n[d] > sum[worst] / n[worst]) worst = d;
            }
            // Both days are named only when their averages differ by at least 0.7. Example: Sunday
            // at 2.0 and Thursday at 3.0 gives 2.7 <= 3.0, so both appear. A smaller gap, or only
            // one qualifying weekday (best == worst), falls to the single-day line.
            if (best >= 0 && worst >= 0 && best != worst
                    && sum[best] / n[best] + 0.7 <= sum[worst] / n[worst]) {
                out.add("مزاجك بيوحش يوم " + DAYS[best] + "، وأحسن يوم عندك "
                        + DAYS[worst] + ".");
            } else if (worst >= 0) {
                out.add("أحسن يوم في أسبوعك " + DAYS[worst] + ".");
            }

            // 2) Sleep.
            if (shortN >= 2 && goodN >= 2) {
                double s = shortSum / shortN;
                double g = goodSum / goodN;
                // A gap of at least 0.5 counts as a difference. Example: s = 2.5 and g = 3.5 gives
                // fmt(1.0) = "1".
                if (s + 0.5 <= g) {
                    out.add("لما تنام أقل، مزاجك بينزل. "
                            + "الفرق في أرقامك " + fmt(g - s) + " درجة.");
                } else {
                    out.add("نومك مش هو اللي بينزّل مزاجك في أرقامك. "
                            + "وده مفيد تعرفه.");
                }
            }

            // 3) Anxiety direction.
            if (axNewN >= 2 && axOldN >= 2) {
                double nw = axNew / axNewN;
                double od = axOld / axOldN;
                if (nw > od + 0.5) {
                    out.add("خوفك زاد الأسبوع ده عن اللي قبله.");
                } else if (nw + 0.5 < od) {
                    out.add("خوفك قل الأسبوع ده عن اللي قبله.");
                }
            }

            // 4) The most-written about thing.
            String top = topTag(moods);
            if (top.length() > 0) {
                out.add("أكتر حاجة بتكتب عنها: " + top + ".");
            }

            // 5) Count of entries in the last seven days.
            if (newN >= 3) {
                out.add("سجلت " + Ui.num(newN)
                        + " مرة الأسبوع ده. الاستمرار نفسه بيفرق.");
            }
            return out;
        }

        /** Absolute value with at most one decimal, e.g. "4.5" or "4". */
        static String fmt(double x) {
            // Example: x = -1.26 gives abs 1.26, times 10 is 12.6, rounded to 13. That makes "1"
            // plus ".3"; a zero decimal is left off.
            int rounded = (int) Math.round(Math.abs(x) * 10);
            String s = Ui.num(rounded / 10);
            int dec = rounded % 10;
            return s + (dec == 0 ? "" : "." + Ui.num(dec));
        }

        /** The tag found most often (at least twice), or "". */
        static String topTag(JSONArray moods) {
            // Counts by substring match on "tg", so one entry can count toward several tags. A tag
            // needs at least two hits, and a tie keeps the lower index in Store.TAGS_LIST.
            int[] count = new int[Store.TAGS_LIST.length];
            for (int i = 0; i < moods.length(); i++) {
                JSONObject o = moods.optJSONObject(i);
                if (o == null) continue;
                String tg = o.optString("tg", "");
                if (tg.length() == 0) continue;
                for (int k = 0; k < Store.TAGS_LIST.length; k++) {
                    if (tg.contains(Store.TAGS_LIST[k])) count[k]++;
                }
            }
            int best = -1;
            for (int k = 0; k < count.length; k++) {
                if (count[k] >= 2 && (best < 0 || count[k] > count[best])) {
                    best = k;
                }
            }
            return best < 0 ? "" : Store.TAGS_LIST[best];
        }
    }
}
