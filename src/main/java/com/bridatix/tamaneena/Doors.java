/*
 * Maps an entry code or a free-text note to one of five door identifiers, then supplies what is
 * shown for that door: a title, a chain of audio file names, calm lines, prompts, today's steps
 * and a dua. doorFor and matchText turn input into a door string. append builds the screen: it
 * calls the lookup methods with that string and adds cards to a layout in a fixed order. Every
 * lookup compares with equals, so an unknown or empty door falls through to each method's last
 * branch. Playback walks the chain through nested callbacks passed to Sound, and notes typed into
 * the cards go to act.store under fixed keys.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Support doors for loss, separation and social anxiety: recorded audio, calm
 * lines, notes the visitor can save, and steps for today.
 */
public final class Doors {
    /**
     * Door identifiers returned by doorFor and matchText. Every lookup below compares against
     * these with equals, so a door string must be one of these exact values to get its own
     * content.
     */
    public static final String LOSS_HUMAN = "loss_human";
    public static final String LOSS_PET   = "loss_pet";
    public static final String SEP_PARTNER = "sep_partner";
    public static final String SEP_DIVORCE = "sep_divorce";
    public static final String SOCIAL = "social_phobia";

    /**
     * Shown only on the social door, one body line per entry, in this order.
     */
    public static final String[] SOCIAL_SIGNS = {
        "قلبك بيدق بسرعة قبل أي كلام.",
        "إيدك بتعرق وانت بتسلم على حد.",
        "صوتك بيتهز وانت بتتكلم قدام ناس.",
        "بتحس إن الكل بيبص عليك.",
        "بتفضل تسكت عشان متبانش.",
        "بعد المواقف بتفضل تراجع كل كلمة قلتها."
    };

    /**
     * Also shown only on the social door, after the breathing exercise. The numbering is part of
     * each string, so reordering the entries means editing the text as well.
     */
    public static final String[] SOCIAL_STEPS = {
        "١. سلّم على واحد وانت خارج، وقول جملة واحدة.",
        "٢. اسأل موظف سؤال قصير (فين الحمام؟).",
        "٣. اتكلم مع واحد غريب دقيقتين.",
        "٤. قول رأيك مرة واحدة في مجموعة صغيرة.",
        "٥. اتكلم قدام ٣ أشخاص دقيقة.",
        "٦. اعمل واحد من دول كل أسبوع، ونفس المواقف هتبقى أسهل."
    };

    /** Map a code prefix to its door, or "" for an unknown code. */
    public static String doorFor(String code) {
        // Matching is by prefix only, so anything after the code is ignored; for example SEP-02-7
        // gives SEP_DIVORCE. The five prefixes do not overlap, so the order of the checks does not
        // change the result.
        if (code == null) return "";
        if (code.startsWith("LOSS-01")) return LOSS_HUMAN;
        if (code.startsWith("LOSS-02")) return LOSS_PET;
        if (code.startsWith("SEP-01"))  return SEP_PARTNER;
        if (code.startsWith("SEP-02"))  return SEP_DIVORCE;
        if (code.startsWith("SOC-01"))  return SOCIAL;
        return "";
    }

    /** Match a note to a door by keyword, or "" for none; the first matching door wins. */
    public static String matchText(String text) {
        // The note and each keyword both go through Advice.norm, so they are compared in the same
        // normalized form. A note that normalizes to empty matches nothing.
        String t = Advice.norm(text);
        if (t.length() == 0) return "";
        // Each rule is a door followed by its keywords joined by a pipe. Rule order decides ties:
        // a note holding both a divorce keyword and a partner keyword yields SEP_DIVORCE, and a
        // social keyword beats all the others.
        String[][] rules = {
            {SOCIAL, "رهاب اجتماعي|خوف من الناس|خوف اجتماعي|بخاف أتكلم قدام|بتكسف أتكلم|"
                + "بخاف من المناسبات|بخاف أقابل ناس|بخاف أتكلم في اجتماع|"
                + "الكل بيبص عليا|بترعب من الكلام"},
            {LOSS_PET, "مات الكلب|ماتت القطة|فقست|مات العصفور|حيواني مات"},
            {LOSS_HUMAN, "مات حد عزيز|حد عزيز مات|أبويا مات|أمي ماتت|مات صاحبي|فقدت أخويا|فقدت حد|مش قادر أتقبل إنه مش موجود"},
            {SEP_DIVORCE, "الطلاق|طلاقي|طلاقنا|اتطلقنا|اتطلقت|مطلقة|انا مطلق|جواز خلص"},
            {SEP_PARTNER, "اتفصلنا|سابني|سابتها|خلصت العلاقة|انفصلت|مش عايز يكمل|مش عايزة تكمل"}
        };
        for (String[] rule : rules) {
            // The pipe is escaped because split takes a regex. Empty pieces are skipped because
            // contains with an empty string is true for any note.
            for (String h : rule[1].split("\\|")) {
                if (h.length() > 0 && t.contains(Advice.norm(h))) return rule[0];
            }
        }
        return "";
    }

    /**
     * Returns the heading shown at the top of the calm card; an unknown door gets an empty
     * heading.
     */
    public static String title(String door) {
        if (LOSS_HUMAN.equals(door)) return "فقدت حد عزيز";
        if (LOSS_PET.equals(door)) return "فقدت حيوان بتحبه";
        if (SEP_PARTNER.equals(door)) return "انفصال عن شريك";
        if (SEP_DIVORCE.equals(door)) return "طلاق";
        if (SOCIAL.equals(door)) return "رهاب اجتماعي";
        return "";
    }

    /**
     * Each door has twelve file names in play order, and a new array is built on every call. An
     * unknown door gets an empty array, so play sounds only the opening file.
     */
    public static String[] chain(String door) {
        if (LOSS_HUMAN.equals(door)) return new String[]{"v206","v207","v208","v209","v210","v211","v212","v213","v214","v215","v216","v217"};
        if (LOSS_PET.equals(door))   return new String[]{"v218","v219","v220","v221","v222","v223","v224","v225","v226","v227","v228","v229"};
        if (SEP_PARTNER.equals(door)) return new String[]{"v230","v231","v232","v233","v234","v235","v236","v237","v238","v239","v240","v241"};
        if (SEP_DIVORCE.equals(door)) return new String[]{"v242","v243","v244","v245","v246","v247","v248","v249","v250","v251","v252","v253"};
        if (SOCIAL.equals(door))      return new String[]{"v254","v255","v256","v257","v258","v259","v260","v261","v262","v263","v264","v265"};
        return new String[0];
    }

    /** v266: shared file played before every door's chain. */
    private static final String OPEN = "v266";
    /** Play the shared opening file, then the door's chain in order. */
    public static void play(MainActivity act, Sound snd, String door, Runnable after) {
        // Starts with the opening file as the current file and index 0 into the chain. For
        // LOSS_HUMAN: v266 plays, then v206 with index 1, and so on. When v217 finishes, the index
        // is 12 and after runs.
        step(act, snd, OPEN, chain(door), 0, after);
    }

    /** Play one file, then continue with rest[i], or run after once the chain is done. */
    private static void step(final MainActivity act, final Sound snd, final String file,
            final String[] rest, final int i, final Runnable after) {
        // The next step starts only inside this callback, so the files play one at a time. If
        // Sound never runs the callback, the chain stops at this file.
        snd.play(file, "", new Runnable() {
            @Override public void run() {
                // i is the index of the next file to play, so i equal to rest.length means the
                // last file has just finished.
                if (i >= rest.length) {
                    if (after != null) after.run();
                    return;
                }
                step(act, snd, rest[i], rest, i + 1, after);
            }
        });
    }

    /**
     * Loss covers both the human and pet doors. doctorLine, talkPrompt, today, dua and the talk
     * note key all branch on this test.
     */
    public static boolean isLoss(String door) { return LOSS_HUMAN.equals(door) || LOSS_PET.equals(door); }

    /** A line pointing to a doctor, worded for loss or for the other doors. */
    public static String doctorLine(String door) {
        // Any door that is not a loss door gets the second line, including an unknown door.
        return isLoss(door)
            ? "لو الحزن بقى مسيطر عليك أسبوعين ورا بعض، أو مش قادر تاكل ولا تنام، روح لدكتور. ده مش ضعف."
            : "لو بقيت مش قادر تعمل حاجة في يومك، أو مش قادر تنام ولا تاكل، روح لدكتور. ده مش ضعف.";
    }

    /** Four calm lines for a door; the divorce lines are the fallback. */
    public static String[] reassure(String door) {
        if (LOSS_HUMAN.equals(door)) return new String[]{
            "الفقد مش حاجة بتتنسي، وده طبيعي.",
            "مفيش ميعاد محدد للحزن، ولا طريقة صح.",
            "اللي بتحس بيه دلوقتي مش غلط.",
            "مش مطلوب منك تكون قوي طول الوقت."
        };
        if (LOSS_PET.equals(door)) return new String[]{
            "فقد حيوان بتحبه وجع حقيقي، ومحدش له حق يقول غير كده.",
            "سنين العشرة مش بتتوزن بحجم.",
            "لو عيطت عليه، ده مش كلام فاضي.",
            "البيت بيفضى، وده وحده بيكفي."
        };
        if (SEP_PARTNER.equals(door)) return new String[]{
            "الانفصال وجع، حتى لو انت اللي اخترت.",
            "اللي بينكسر مش بيترمم في يوم.",
            "مش لازم تفهم دلوقتي كل حاجة.",
            "الوحشة مش ضعف."
        };
        if (SOCIAL.equals(door)) return new String[]{
            "اللي بتحس بيه في المواقف دي حقيقي، ومش تخيل.",
            "قلبك بيدق، وإيدك بتعرق، وصوتك بيتهز. ده مش عيب فيك.",
            "الخوف بيقل بالتكرار، مش بالتفكير.",
            "خطوة صغيرة أحسن من موقف كبير."
        };
        // Reached for SEP_DIVORCE and also for any unrecognized door string.
        return new String[]{
            "الطلاق بياخد من الواحد حاجات كتير، وده تقيل.",
            "مش مطلوب منك تشرح للناس.",
            "الوجع مش دليل إنك غلطت.",
            "خد وقتك، ومفيش مقارنة بحد."
        };
    }

    /** The writing prompt for a door. */
    public static String talkPrompt(String door) {
        return isLoss(door) ? "احكي عن اللي فقدته. اسمه، أو حاجة واحدة بتفتكرها."
                            : "احكي عن اللي حصل. من غير ما ترتب كلامك.";
    }

    /** An optional memory prompt for loss doors, or "" when the door has none. */
    public static String memoryPrompt(String door) {
        // Only the two loss doors have a memory prompt. append tests for the empty string to
        // decide whether to add the memory card.
        if (LOSS_HUMAN.equals(door)) return "ذكرى: اكتب اسمه، أو حاجة عنه مش عايز تنساها.";
        if (LOSS_PET.equals(door)) return "ذكرى: اكتب اسمه، أو حاجة كان بيعملها.";
        return "";
    }

    /** The steps for today for a door. */
    public static String[] today(String door) {
        // Social is checked before loss. The final branch serves both separation doors and any
        // unknown door.
        if (SOCIAL.equals(door)) return new String[]{
            "النهاردة: خطوة واحدة من القايمة، وأصغرها.",
            "النهاردة: تنفس أربعة سبعة ثمانية قبل أي موقف، مرتين.",
            "النهاردة: سجّل قبل وبعد: الخوف كام من عشرة؟ وشوف الفرق بنفسك."
        };
        if (isLoss(door)) return new String[]{
            "النهاردة: اشرب مياه، وكل حاجة صغيرة حتى لو مش جعان.",
            "النهاردة: نام في ميعاد قريب من ميعادك، ولو مش قادر، ارتاح في السرير.",
            "النهاردة: متاخدش قرار كبير. الأيام دي مش وقت قرارات."
        };
        return new String[]{
            "النهاردة: كل حاجة صغيرة، واشرب مياه.",
            "النهاردة: نام بدري لو تقدر، والنوم مش رفاهية.",
            "النهاردة: متاخدش قرار كبير (بيت، فلوس، ارتباط). استنى."
        };
    }

    /** A dua for loss doors, or one for the other doors. */
    public static String dua(String door) {
        if (isLoss(door))
            return "لو مسلم: «اللهم اغفر له وارحمه، واجعل قبره روضة من رياض الجنة.»";
        return "لو مسلم: «اللهم أجرني في مصيبتي، واخلف لي خيرًا منها.»";
    }

    /** Append a door's cards to a layout. */
    public static void append(final MainActivity act, LinearLayout c, final String id) {
        // Cards are added in a fixed order: emergency first, then listen, doctor and calm. The
        // social-only cards come next, then talk, the loss-only memory card, today and dua.
        c.addView(Ui.emergency(act,
            "لو فكرت تأذي نفسك، أو حسيت إنك مش في أمان، الأرقام دي الأول."));

        // One Sound is made per append call and shared by both buttons, so the stop button acts on
        // the same instance that playback uses.
        final Sound snd = new Sound(act);

        LinearLayout listen = Ui.card(act);
        listen.addView(Ui.section(act, "اسمع الباب"));
        listen.addView(Ui.small(act,
            "كل اللي في الباب بصوت مسجّل، بالترتيب. مش لازم تقرا حاجة."));
        TextView play = Ui.primary(act, "اسمع من الأول");
        play.setOnClickListener(new View.OnClickListener() {
            // No follow-up runnable is passed, so nothing runs once the chain ends.
            @Override public void onClick(View v) { play(act, snd, id, null); } });
        listen.addView(play);
        TextView stop = Ui.soft(act, "وقّف");
        stop.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { snd.stop(); } });
        listen.addView(stop);
        c.addView(listen);

        LinearLayout doctor = Ui.card(act);
        doctor.addView(Ui.section(act, doctorLine(id)));
        c.addView(doctor);

        LinearLayout calm = Ui.card(act);
        calm.addView(Ui.text(act, title(id), 18f, Ui.TEXT, true));
        for (String line : reassure(id)) calm.addView(Ui.body(act, line));
        c.addView(calm);

        // The signs, exercises and before/after log cards appear only for the social door.
        if (SOCIAL.equals(id)) {
            LinearLayout signs = Ui.card(act);
            signs.addView(Ui.section(act, "العلامات بالعامية"));
            for (String s : SOCIAL_SIGNS) signs.addView(Ui.body(act, s));
            c.addView(signs);

            LinearLayout exercises = Ui.card(act);
            exercises.addView(Ui.section(act, "تمارين"));
            exercises.addView(Ui.body(act,
                "تنفس أربعة سبعة ثمانية: شهيق أربعة، امسك سبعة، وزفير ثمانية. كررها أربع مرات."));
            for (String s : SOCIAL_STEPS) exercises.addView(Ui.body(act, s));
            c.addView(exercises);

            LinearLayout log = Ui.card(act);
            log.addView(Ui.section(act, "قبل وبعد"));
            log.addView(Ui.small(act,
                "اكتب قبل الموقف الخوف كام من عشرة، وبعدها كام."));
            final EditText before = Ui.edit(act, "قبل: الخوف كام من عشرة؟", 2);
            final EditText after = Ui.edit(act, "بعد: الخوف كام من عشرة؟", 2);
            log.addView(before);
            log.addView(after);
            TextView save = Ui.soft(act, "احفظ");
            save.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String b = before == null ? "" : before.getText().toString().trim();
                    String a = after == null ? "" : after.getText().toString().trim();
                    // Saving needs at least one of the two fields. If only the before field holds
                    // 7, the note is still saved with an empty after part.
                    if (b.length() == 0 && a.length() == 0) {
                        act.toast("اكتب حاجة صغيرة."); return; }
                    // Both values go into a single note under social_log. Nothing checks that they
                    // are numbers or within ten.
                    act.store.addNote("social_log", "قبل: " + b + " · بعد: " + a);
                    act.toast("اتحفظ على موبايلك.");
                } });
            log.addView(save);
            c.addView(log);
        }

        LinearLayout talk = Ui.card(act);
        talk.addView(Ui.section(act, talkPrompt(id)));
        final EditText box = Ui.edit(act, "اكتب اللي في قلبك...", 5);
        talk.addView(box);
        TextView save = Ui.soft(act, "احفظ اللي كتبته");
        save.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String text = box == null ? "" : box.getText().toString().trim();
                // The trimmed note must be at least two characters; a single character is refused
                // with a toast.
                if (text.length() < 2) { act.toast("اكتب حاجة صغيرة الأول."); return; }
                // Loss doors save under loss_talk. Every other door saves under sep_talk, the
                // social door included.
                act.store.addNote(isLoss(id) ? "loss_talk" : "sep_talk", text);
                act.toast("اتحفظ على موبايلك.");
            } });
        talk.addView(save);
        talk.addView(Ui.small(act, "اللي بتكتبه بيفضل على موبايلك بس."));
        c.addView(talk);

        // memoryPrompt is called again for the card heading, and both calls return the same value
        // for a given door.
        if (memoryPrompt(id).length() > 0) {
            LinearLayout memory = Ui.card(act);
            memory.addView(Ui.section(act, memoryPrompt(id)));
            final EditText mbox = Ui.edit(act, "اسمه، أو حاجة عنه...", 3);
            memory.addView(mbox);
            TextView msave = Ui.soft(act, "احفظ الذكرى");
            msave.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String text = mbox == null ? "" : mbox.getText().toString().trim();
                    // Unlike the talk card, one character is enough here.
                    if (text.length() < 1) { act.toast("اكتب حاجة صغيرة."); return; }
                    act.store.addNote("loss_memory", text);
                    act.toast("محفوظة عندك.");
                } });
            memory.addView(msave);
            c.addView(memory);
        }

        LinearLayout today = Ui.card(act);
        today.addView(Ui.section(act, "خطوات النهاردة"));
        // Adds three lines, chosen by today for the social door, the loss doors or the remaining
        // doors.
        for (String line : today(id)) today.addView(Ui.body(act, line));
        c.addView(today);

        LinearLayout duaCard = Ui.card(act);
        duaCard.addView(Ui.body(act, dua(id)));
        c.addView(duaCard);
    }
}
