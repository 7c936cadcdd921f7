/*
 * Builds six self-contained tool screens as nested Screen subclasses of one holder class, each
 * screen creating its view tree from scratch in build() with the statically imported Ui helpers
 * and wrapping it in a scroll container. Screens that keep state across taps hold it either in an
 * instance field (the stretch step, the open couple week) or under string keys in act.store, and
 * every click that changes that state then calls act.refresh(). Each build() therefore reads state
 * fresh rather than updating existing views. The doctor sheet and the SOS message read from the
 * store, not from the live input fields.
 */
package com.bridatix.tamaneena;

import static com.bridatix.tamaneena.Ui.*;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Final holder with no members of its own; the screens are public static nested classes so each
 * can be created with only a MainActivity.
 */
public final class Extra3 {

    /**
     * Walks through STEPS one card at a time, with back and forward buttons that move the step
     * field.
     */
    public static class Body5 extends Screen {
        private final MainActivity act;
        /**
         * Index into STEPS, kept between 0 and STEPS.length - 1 by the click handlers; it lives on
         * the instance, so it survives rebuilds of this same object.
         */
        private int step = 0;
        /* خطوات تمدد قصيرة: [عنوان, وصف]. */
        private static final String[][] STEPS = {
            {"١. رقبتك", "قعدة مستقيمة. نزّل راسك ناحية كتفك اليمين ٥ ثواني، وبعدين الشمال."},
            {"٢. كتافك", "لف كتفك ٥ مرات لورا، و٥ مرات لقدام، ببطء."},
            {"٣. صدرك", "افتح إيديك لورا شوية، ومد صدرك. خد نفس عميق."},
            {"٤. ضهرك", "ايدك على الكرسي، ولف نص جسمك يمين وشمال."},
            {"٥. نفس", "اقفل عينك، خد ٣ أنفاس بطيئة، وخلص."},
        };
        public Body5(MainActivity act) { this.act = act; }
        /**
         * Shows only the current step, so the card content depends entirely on the step field at
         * the moment build() runs.
         */
        @Override public View build() {
            LinearLayout root = vbox(act);
            root.addView(backBar(act, "أدوات", new OnClickListener() {
                public void onClick(View v) { act.goBack(); }}));
            root.addView(title(act, "٥ دقايق جسم"));
            root.addView(small(act, "شد وتمدد بسيط للرقبة والكتف. دقيقة لكل خطوة، ومفيش مجهود كبير."));

            LinearLayout card = card(act);
            // Step is zero-based, so 1 is added for display; with step 2 of 5 rows this reads as
            // three of five.
            card.addView(small(act, "خطوة " + num(step + 1) + " من " + num(STEPS.length)));
            card.addView(text(act, STEPS[step][0], 21f, PRIMARY_D, true));
            card.addView(body(act, STEPS[step][1]));
            root.addView(card);

            LinearLayout navigation = hbox(act);
            // No previous button on the first step, which keeps step from going below zero; the
            // next button then fills the row alone.
            if (step > 0) {
                TextView previous = soft(act, "اللي قبلها");
                previous.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) { step--; act.refresh(); }});
                navigation.addView(previous, weight(1));
            }
            // On the last index (4 with five rows) the label switches to the finish text and the
            // handler below leaves instead of advancing.
            TextView next = primary(act, step == STEPS.length - 1 ? "خلصت" : "اللي بعدها");
            next.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Finishing resets step to 0 before going back, so reopening this same
                    // instance starts from the first stretch rather than the last.
                    if (step < STEPS.length - 1) { step++; act.refresh(); }
                    else { step = 0; act.goBack(); }
                }});
            navigation.addView(next, weight(1));
            root.addView(navigation);
            root.addView(small(act, "لو في وجع حقيقي في رقبتك أو كتفك، وقّف واستشير دكتور."));
            return scroll(act, root);
        }
    }

    /**
     * Lets the user fill three free-text fields, saves them to the store, and shows a formatted
     * sheet built from the saved values with copy, share and PDF actions.
     */
    public static class DoctorPrep extends Screen {
        private final MainActivity act;
        public DoctorPrep(MainActivity act) { this.act = act; }
        /**
         * The sheet card is built from the store, so typed text appears there and in copy, send
         * and PDF only after the save button stores it and the screen is rebuilt.
         */
        @Override public View build() {
            LinearLayout root = vbox(act);
            root.addView(backBar(act, "أدوات", new OnClickListener() {
                public void onClick(View v) { act.goBack(); }}));
            root.addView(title(act, "حد يجي معاك للدكتور"));
            root.addView(small(act, "ورقة تجهزها قبل الزيارة. التطبيق مبيشخصش ومبيوصفش دوا، هو بس بيرتب كلامك."));
            LinearLayout inputs = card(act);
            inputs.addView(section(act, "اللي حاسه"));
            final EditText feel = edit(act, "اكتب اللي حاسه بكلامك", 3);
            // Each field is refilled from its store key on every build, with an empty string when
            // nothing has been saved yet.
            feel.setText(act.store.get("doc_feel", ""));
            inputs.addView(feel);
            inputs.addView(section(act, "نومي"));
            final EditText sleep = edit(act, "بتنام كام ساعة؟ بتصحى كام مرة؟", 2);
            sleep.setText(act.store.get("doc_sleep", ""));
            inputs.addView(sleep);
            inputs.addView(section(act, "٣ أسئلة عايز تسألها"));
            final EditText questions = edit(act, "سؤال في كل سطر", 3);
            questions.setText(act.store.get("doc_qs", ""));
            inputs.addView(questions);
            TextView save = primary(act, "احفظ الورقة");
            // Writes all three fields together, then refreshes so sheet() runs again on the next
            // build with the new values.
            save.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    act.store.set("doc_feel", feel.getText().toString());
                    act.store.set("doc_sleep", sleep.getText().toString());
                    act.store.set("doc_qs", questions.getText().toString()); act.refresh();
                }});
            inputs.addView(save);
            root.addView(inputs);

            // Computed once per build and captured by the three action handlers, so all of them
            // export the same text the card shows.
            String sheetText = sheet();
            LinearLayout sheet = card(act);
            sheet.addView(section(act, "الورقة جاهزة"));
            sheet.addView(body(act, sheetText));
            LinearLayout share = hbox(act);
            TextView copy = soft(act, "انسخ");
            copy.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Any exception from the clipboard call is caught and ignored, so a failed
                        // copy leaves the screen unchanged.
                        ClipboardManager cm = (ClipboardManager)
                            act.getSystemService(act.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("tamaneena", sheetText));
                    } catch (Exception e) { }
                }});
            TextView send = soft(act, "ابعت");
            send.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        // ACTION_SEND with a text/plain body inside a chooser lets the user pick
                        // any app that accepts shared text; a failure to start it is caught and
                        // ignored.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, sheetText);
                        act.startActivity(Intent.createChooser(i, "ابعت الورقة"));
                    } catch (Exception e) { }
                }});
            share.addView(copy, weight(1));
            share.addView(send, weight(1));
            sheet.addView(share);
            TextView pdf = soft(act, "احفظها PDF");
            pdf.setOnClickListener(new OnClickListener() {
                // Hands the same sheet text to Pdf.askSave, so the saved file matches the
                // on-screen sheet.
                public void onClick(View v) { Pdf.askSave(act, sheetText); }});
            sheet.addView(pdf);
            root.addView(sheet);
            return scroll(act, root);
        }
        /**
         * Assembles a plain-text sheet from the three stored answers followed by two figures taken
         * from the store.
         */
        private String sheet() {
            Store s = act.store;
            String feel = s.get("doc_feel", "").trim();
            String sleep = s.get("doc_sleep", "").trim();
            String qs = s.get("doc_qs", "").trim();
            StringBuilder b = new StringBuilder();
            b.append("ورقة قبل الزيارة\n\n");
            // Answers are trimmed first, so a field holding only spaces or newlines prints as a
            // dash like an empty one.
            b.append("اللي حاسه: ").append(feel.length() == 0 ? "—" : feel).append("\n\n");
            b.append("نومي: ").append(sleep.length() == 0 ? "—" : sleep).append("\n\n");
            b.append("أسئلتي:\n").append(qs.length() == 0 ? "—" : qs).append("\n\n");
            b.append("الأرقام من التطبيق:\n");
            // Rounds the weekly average to one decimal place: 3.46 becomes 34.6, rounds to 35, and
            // dividing by 10.0 gives 3.5.
            b.append("• متوسط المزاج آخر ٧ أيام: ").append(Math.round(s.weekAvg("v") * 10) / 10.0).append("\n");
            b.append("• عدد التسجيلات: ").append(s.moodCount()).append("\n");
            return b.toString();
        }
    }

    /**
     * Stores up to three phone numbers and opens a prefilled SMS addressed to every saved one with
     * a single tap.
     */
    public static class Sos extends Screen {
        private final MainActivity act;
        public Sos(MainActivity act) { this.act = act; }
        @Override public View build() {
            LinearLayout root = vbox(act);
            root.addView(backBar(act, "أدوات", new OnClickListener() {
                public void onClick(View v) { act.goBack(); }}));
            root.addView(title(act, "زرار الفزعة"));
            root.addView(small(act, "٣ أرقام تثق فيهم. دوسة واحدة تفتح رسالة جاهزة: «محتاجك دلوقتي». الرسالة انت اللي بتبعتها."));
            // The three edit fields are kept in an array so the save handler can read them back by
            // index after build() returns.
            final EditText[] nums = new EditText[3];
            for (int i = 0; i < 3; i++) {
                LinearLayout card = card(act);
                card.addView(small(act, "رقم " + num(i + 1)));
                nums[i] = edit(act, "01xxxxxxxxx", 1);
                // Store keys are sos1, sos2 and sos3, matching the one-based slot numbers shown on
                // each card.
                nums[i].setText(act.store.get("sos" + (i + 1), ""));
                card.addView(nums[i]);
                root.addView(card);
            }
            TextView save = primary(act, "احفظ الأرقام");
            // Numbers are trimmed before saving, which lets send() treat a slot holding only
            // spaces as empty.
            save.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    for (int i = 0; i < 3; i++)
                        act.store.set("sos" + (i + 1), nums[i].getText().toString().trim());
                    act.refresh(); }});
            root.addView(save);
            // Built with explicit colours and a larger 20sp text size so it stands apart from the
            // other buttons on the screen.
            TextView go = button(act, "محتاجك دلوقتي", 0xFFA63A32, 0xFFFFFFFF);
            go.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            go.setOnClickListener(new OnClickListener() {
                public void onClick(View v) { send(); }});
            root.addView(go);
            root.addView(small(act, "لو في خطر على حياتك دلوقتي، اتصل بالطوارئ الأول: ١٢٣ أو ٠٨٠٠٨٨٨٠٧٠٠."));
            return scroll(act, root);
        }
        /**
         * Reads the saved numbers, not the live fields, so unsaved edits are not used.
         */
        private void send() {
            StringBuilder numbers = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                String n = act.store.get("sos" + (i + 1), "").trim();
                // Empty slots are skipped, so with only the first and third filled the list holds
                // two numbers and no empty entry between them.
                if (n.length() == 0) continue;
                // A comma goes before every number except the first; slots "0100" and "0111"
                // become "0100,0111".
                if (numbers.length() > 0) numbers.append(',');
                numbers.append(n);
            }
            // With no saved number there is nothing to address, so the screen is only refreshed
            // and no intent is started.
            if (numbers.length() == 0) { act.refresh(); return; }
            try {
                // The joined list goes into an smsto: URI and the message text into the sms_body
                // extra; the user still sends it from the messaging app, and a launch failure is
                // caught and ignored.
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
                i.putExtra("sms_body", "محتاجك دلوقتي. أنا مش كويس ومحتاج حد معايا.");
                act.startActivity(i);
            } catch (Exception e) { }
        }
    }

    /**
     * Lists recorded supplications and remembrances, showing an entry only when its named
     * recording exists, with play and stop buttons for each.
     */
    public static class Imam extends Screen {
        private final MainActivity act;
        public Imam(MainActivity act) { this.act = act; }
        // [عنوان, اسم الملف] — بيظهر العنصر بس لو الملف موجود فعلاً
        private static final String[][] ITEMS = {
            {"أذكار الصباح", "im01"},
            {"أذكار المساء", "im02"},
            {"دعاء الهم والحزن", "im03"},
            {"دعاء الضيق", "im04"},
            {"أذكار قبل النوم", "im05"},
            {"دعاء الفزع", "im06"},
            {"دعاء الشكر", "im07"},
            {"دعاء الاستخارة", "im08"},
            {"أذكار بعد الصلاة", "im09"},
            {"دعاء السفر", "im10"},
        };
        /**
         * Checks every ITEMS row on each build, so recordings that appear later show up on the
         * next build without any other change.
         */
        @Override public View build() {
            LinearLayout root = vbox(act);
            root.addView(backBar(act, "أدوات", new OnClickListener() {
                public void onClick(View v) { act.goBack(); }}));
            root.addView(title(act, "صوت الإمام"));
            root.addView(small(act, "أذكار وأدعية بصوت مسجل حقيقي. مفيش أي صوت آلي، ومفيش أي كلام من عندنا."));
            // Counts the rows that produced a card, so the empty-state note appears only when none
            // of the recordings exist.
            int found = 0;
            for (int i = 0; i < ITEMS.length; i++) {
                // Rows without a recording are skipped entirely, leaving no placeholder card for
                // them.
                if (!Voice.exists(act, ITEMS[i][1])) continue;
                found++;
                LinearLayout card = card(act);
                card.addView(text(act, ITEMS[i][0], 16.5f, TEXT, true));
                LinearLayout row = hbox(act);
                // Copied into a final local so the play handler refers to this row's file name and
                // not the loop index.
                final String file = ITEMS[i][1];
                TextView play = soft(act, "اسمع");
                play.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) { Voice.playRaw(act, file); }});
                TextView stop = soft(act, "وقّف");
                stop.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) { Voice.stop(); }});
                row.addView(play, weight(1)); row.addView(stop, weight(1));
                card.addView(row); root.addView(card);
            }
            /* لسه التسجيلات ما وصلتش — نقول بصراحة بدل ما نفتح صفحة فاضية. */
            if (found == 0) {
                LinearLayout note = card(act);
                note.addView(text(act, "التسجيلات لسه ما وصلتش", 17f, TEXT, true));
                note.addView(small(act, "لما التسجيلات توصل، هتظهر هنا وتشتغل بالضغط بس."));
                root.addView(note);
            }
            root.addView(small(act, "النصوص والأدعية مصدرها معروف، والتطبيق مش بيفسر ومش بيفتي."));
            return scroll(act, root);
        }
        /**
         * Calls Voice.stop(), the same call as the stop button, when the screen is hidden, so
         * leaving it also stops playback started here.
         */
        @Override public void onHide() { Voice.stop(); }
    }

    /**
     * Offers an on/off switch stored as an integer flag, a fixed daily schedule, and a link to the
     * exercises screen.
     */
    public static class Ramadan extends Screen {
        private final MainActivity act;
        public Ramadan(MainActivity act) { this.act = act; }
        @Override public View build() {
            LinearLayout root = vbox(act);
            root.addView(backBar(act, "أدوات", new OnClickListener() {
                public void onClick(View v) { act.goBack(); }}));
            root.addView(title(act, "وضع رمضان"));
            root.addView(small(act, "لما تشغّله، جدول اليوم بيفضل زي ما هو بس بيتظبط على الصيام، والتمارين المقترحة بتبقى خفيفة."));
            // The flag is 1 for on and any other value, including the default 0, for off.
            final boolean on = act.store.getInt("ramadan", 0) == 1;
            TextView toggle = primary(act, on ? "وضع رمضان شغال — دوس تقفله" : "شغّل وضع رمضان");
            toggle.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Writes the opposite of the value read at build time; the refresh afterwards
                    // rebuilds the button with the matching label.
                    act.store.setInt("ramadan", on ? 0 : 1);
                    act.refresh(); }});
            root.addView(toggle);

            LinearLayout schedule = card(act);
            schedule.addView(section(act, "جدول اليوم في رمضان"));
            String[] lines = {
                "قبل الفجر: سحور، وماية كفاية.",
                "الفجر: صلاة، وبعدها نوم لو تقدر.",
                "الضهر: راحة قصيرة، ومفيش مجهود كبير.",
                "قبل المغرب: ١٠ دقايق هدوء من غير شاشة.",
                "المغرب: إفطار على مراحل، وماية الأول.",
                "بعد التراويح: ٥ دقايق مشي خفيف.",
                "قبل النوم: نفس بطيء، ونوم بدري.",
            };
            // Each schedule line gets a bullet prefix and a small top padding in dp so the lines
            // are spaced evenly inside the card.
            for (String line : lines) {
                TextView t = body(act, "• " + line);
                t.setPadding(0, dp(act, 3f), 0, 0);
                schedule.addView(t);
            }
            root.addView(schedule);

            LinearLayout exercises = card(act);
            exercises.addView(section(act, "تمارين تناسب الصيام"));
            exercises.addView(small(act, "تنفس هادي، مسح جسم، ودقيقة سكوت. من غير مجهود كبير."));
            TextView openExercises = soft(act, "افتح التمارين");
            openExercises.setOnClickListener(new OnClickListener() {
                // Opens a new ExercisesScreen instance on every tap instead of reusing one.
                public void onClick(View v) { act.open(new ExercisesScreen(act)); }});
            exercises.addView(openExercises);
            root.addView(exercises);
            root.addView(small(act, "التطبيق مش بيقولك تفطر ولا تصوم، ومفيش أي فتوى. لو عندك مرض أو دوا، اسأل دكتورك."));
            return scroll(act, root);
        }
    }

    /**
     * Presents an eight-week course either as a list of weeks or as the detail of one opened week,
     * with completion kept as a single counter in the store.
     */
    public static class Couple extends Screen {
        private final MainActivity act;
        /**
         * Negative means the list view; a valid index into WEEKS means that week's detail is shown
         * instead of the list.
         */
        private int open = -1;      // أسبوع مفتوح
        public Couple(MainActivity act) { this.act = act; }
        /* [عنوان, اللي تقوله, الشرح, المهمة] */
        private static final String[][] WEEKS = {
            {"١. تسمع من غير ما ترد",
             "اختار وقت هادي، واسأل: إيه اللي مضايقك الأسبوع ده؟",
             "اسمع لآخره من غير ما تدافع ولا تشرح نفسك.",
             "مرة واحدة في الأسبوع، ١٠ دقايق بس."},
            {"٢. تقول اللي جواك من غير هجوم",
             "ابدأ بـ«أنا حسيت…» مش «إنت عملت…».",
             "اللي بيبدأ بـ«إنت» بيقفل الباب، واللي بيبدأ بـ«أنا» بيفتحه.",
             "اكتب الجملة قبل ما تقولها."},
            {"٣. تعتذر من غير «بس»",
             "«أنا آسف إني قلت كده» وبس. من غير تفسير.",
             "الاعتذار اللي فيه «بس» بيتحول لدفاع.",
             "قول اعتذار واحد صح الأسبوع ده."},
            {"٤. تسأل قبل ما تفترض",
             "بدل «إنت قاصد كده»، اسأل «قصدك إيه؟»",
             "أغلب الخناقات بتبدأ من حاجة محدش قالها.",
             "سؤال واحد بدل افتراض."},
            {"٥. وقت للكلام ووقت للسكوت",
             "لما الصوت يعلى، حد يطلب ١٠ دقايق سكوت.",
             "السكوت مش عقاب، ده فرصة ترجعوا تتكلموا هادي.",
             "اتفقوا على إشارة للسكوت."},
            {"٦. الحاجات الصغيرة",
             "قول حاجة صغيرة عملها النهاردة وشكرته عليها.",
             "الشكر بيغيّر الجو أكتر من الكلام الكبير.",
             "شكر واحد كل يوم."},
            {"٧. الحدود مع الأهل",
             "اتفقوا مين بيرد على مين، وإيه اللي ميتقالش برة البيت.",
             "الحدود بتحمي العلاقة من تدخل مش مقصود.",
             "اتفقوا على قاعدة واحدة."},
            {"٨. لما تحتاجوا حد تالت",
             "لو الموضوع بيكبر، حد مختص يساعد.",
             "طلب المساعدة في العلاقة مش فشل، ده شغل نضيف.",
             "اعرفوا رقم حد مختص قبل ما تحتاجوه."},
        };

        @Override public View build() {
            LinearLayout root = vbox(act);
            root.addView(backBar(act, "أدوات", new OnClickListener() {
                public void onClick(View v) { act.goBack(); }}));
            root.addView(title(act, "كورس للثنائي"));
            root.addView(small(act, "٨ أسابيع قصيرة للحوار والاعتذار والسماع. أسبوع واحد كل مرة، ومعاه مهمة واحدة."));
            // The detail view returns early, so the list below is built only when no week is open
            // or the index is out of range.
            if (open >= 0 && open < WEEKS.length) {
                LinearLayout card = card(act);
                card.addView(text(act, WEEKS[open][0], 19f, PRIMARY_D, true));
                card.addView(body(act, WEEKS[open][1]));
                card.addView(body(act, WEEKS[open][2]));
                card.addView(small(act, "المهمة: " + WEEKS[open][3]));
                root.addView(card);
                // The label shows completion when the stored count is above this index: with a
                // count of 3, indexes 0 to 2 count as done.
                TextView done = primary(act,
                    act.store.getInt("couple_done", 0) > open ? "خلصته ✓" : "خلصت الأسبوع ده");
                done.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Taking the maximum means completing an earlier week never lowers the
                        // count; with a count of 5, finishing index 2 keeps it at 5 instead of 3.
                        act.store.setInt("couple_done",
                            Math.max(act.store.getInt("couple_done", 0), open + 1));
                        open = -1; act.refresh(); }});
                root.addView(done);
                TextView back = soft(act, "رجوع للأسابيع");
                back.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) { open = -1; act.refresh(); }});
                root.addView(back);
                return scroll(act, root);
            }
            // Progress is one count, so every week whose index is below it gets the check mark,
            // whether or not it was opened.
            int doneCount = act.store.getInt("couple_done", 0);
            for (int i = 0; i < WEEKS.length; i++) {
                LinearLayout card = card(act);
                /* عنوان الأسبوع، ونعلّم اللي خلص. */
                card.addView(text(act, (i < doneCount ? "✓ " : "") + WEEKS[i][0],
                    16.5f, TEXT, true));
                card.addView(small(act, WEEKS[i][3]));
                card.setClickable(true); press(card);
                // Final copy of the loop index for the click handler, which sets open to this week
                // so the next build shows its detail.
                final int idx = i;
                card.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) { open = idx; act.refresh(); }});
                root.addView(card);
            }
            root.addView(small(act, "الكورس ده مش استشارة. لو في عنف أو تهديد، اقرا صفحة الطوارئ الأول."));
            return scroll(act, root);
        }
    }
}
