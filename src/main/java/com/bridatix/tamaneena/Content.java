/*
 * Holds the app's fixed Arabic content as static tables: encouragement lines, mood labels with
 * matching colors, advice topics, exercises and hotline numbers, plus a weekly course parsed from
 * a JSON asset. Advice topics point to exercises by id through their ex field, which exercise()
 * resolves, and find() looks up a topic by its own id. course() builds Week objects whose lessons
 * each copy their week's number, and it returns whatever it managed to parse instead of throwing.
 * Nothing here keeps state between calls.
 */
package com.bridatix.tamaneena;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** All app content, plus the course loaded from assets. */
public class Content {

    /**
     * Pool drawn from by encourage(), which needs at least two entries because it takes a modulus
     * of length minus one.
     */
    public static final String[] ENCOURAGE = {
        "انت بتكبر في كل مرة بتحكي فيها بدل ما تكتم. ده مش حاجة صغيرة.",
        "اللي وصلتك لحد هنا مش ضعف، ده إنك لسه بتحاول.",
        "خد بالك من نفسك النهارده: نوم بدري، وماية، وأكل حقيقي. جسمك بيساعدك تفكر أحسن.",
        "مش مطلوب منك تحل كل حاجة. خطوة واحدة صغيرة كفاية النهارده.",
        "انت أدرى واحد بإيه اللي بيتعبك، وده أول الطريق.",
        "كل مرة تسمّي إحساسك باسمه، الحمل بيخف شويّة. وانت عملت ده النهارده.",
        "سامح نفسك لو النهارده كان تقيل. بكرة صفحة جديدة، ومش لازم تكون زي النهارده.",
        "لو عايز تطوّر من نفسك، ابدأ بحاجة بتحبها. اللي بتعمله بمزاجك بتكمّل فيه.",
        "اسأل نفسك كل يوم سؤال واحد: إيه حاجة صغيرة عملتها النهارده وأنا راضي عنها؟",
        "طلب المساعدة مش عيب، ده دليل إنك بتاخد نفسك بجدية.",
        "مش لازم تبقى تمام كل يوم. المهم إنك ترجع تاني.",
        "الهدوء مش إن مفيش مشاكل، ده إنك تعرف تتنفس وسطها. وانت بتتعلم ده.",
    };

    /**
     * MOOD_LABELS and MOOD_COLORS are parallel by index, five entries each, so a mood index picks
     * both its label and its color; adding a label without a color breaks that pairing.
     */
    public static final String[] MOOD_LABELS = {"وحش", "تعبان", "عادي", "كويس", "تمام"};
    public static final int[] MOOD_COLORS = {-2534577, -1734038, -1465797, -8407170, -12605046};

    /** Picks two different lines of encouragement from a seed. */
    public static String[] encourage(int seed) {
        // The first pick comes from the seed and the second is shifted forward from it by 1 to
        // len-1 places, so the two lines always differ. With 12 lines and seed 7: first = 7, next
        // = 8, abs(7/3) = 2, 2 % 11 = 2, and (2 + 8) % 12 = 10, giving indexes 7 and 10.
        String[] all = ENCOURAGE;
        int len = all.length;
        int first = Math.abs(seed) % len;
        int next = first + 1;
        // The offset (value % (len - 1)) + 1 lies between 1 and len - 1, so wrapping by len can
        // never land back on first. With seed 10: first = 10, abs(10/3) % 11 = 3, and (3 + 11) %
        // 12 = 2.
        int second = (Math.abs(seed / 3) % (len - 1) + next) % len;
        if (second == first) second = next % len;
        return new String[]{all[first], all[second]};
    }

    /**
     * One advice topic. ex is the id of a suggested exercise or an empty string when there is
     * none. steps is shown in order, and keys lists colloquial phrases tied to the topic; nothing
     * in this class matches them against anything.
     */
    public static class Adv {
        public final String id, title, intro, ex;
        public final String[] steps, keys;
        Adv(String id, String t, String i, String ex, String[] s, String[] k) { this.id=id; title=t; intro=i; this.ex=ex; steps=s; keys=k; }
    }

    /**
     * Eleven topics with unique ids, "crisis" first and "general" last. The crisis steps name the
     * emergency number 123, which is also the last entry of HOTLINES. Keyword lists often repeat a
     * phrase with and without hamza or with different spellings, so both forms appear literally.
     * Every non-empty ex value here names an id that exists in EXERCISES.
     */
    public static final Adv[] ADVICE = {
        new Adv("crisis", "لو في بالك تأذي نفسك",
            "اللي بتحس بيه دلوقتي تقيل جدًا، ومحتاج حد معاك على طول. ده مش وقت تبقى فيه لوحدك.",
            "", new String[]{"كلم حد دلوقتي: الأرقام تحت شغالة 24 ساعة ومجانية.",
                "ابعد عن أي حاجة ممكن تأذيك (سلاح، دوا كتير، مكان عالي).",
                "خلي حد يكون معاك في نفس المكان لحد ما الليلة تعدي، حتى لو حد من البيت.",
                "لو في خطر لحظي، اتصل 123 فورًا."},
            new String[]{"انتحر", "انتحار", "اقتل نفسي", "أقتل نفسي", "اخلص من نفسي", "أخلص من نفسي",
                "أذي نفسي", "اذي نفسي", "أجرح نفسي", "اجرح نفسي", "أنهي حياتي", "انهي حياتي",
                "مش عايز اعيش", "مش عايز أعيش", "عايز اموت", "عايز أموت", "أتمنى أموت", "اتمنى اموت",
                "مفيش فايدة فيا", "مش عايز اكمل", "مش عايز أكمل", "هموت نفسي", "هقتل نفسي",
                "هخلص من نفسي", "مش قادر اكمل الحياه", "مش قادر أكمل الحياة", "مش قادر اكمل حياتي",
                "مش قادر أكمل حياتي", "اتمنى الموت", "أتمنى الموت", "عايز اخلص من الدنيا",
                "عايز أخلص من الدنيا", "مش قادر اكمل خلاص", "بجرح نفسي", "بأجرح نفسي",
                "باذي نفسي", "بأذي نفسي", "بفكر اني اموت", "بفكر إني أموت", "بفكر ان اموت",
                "بفكر في الموت", "بفكر اقتل نفسي", "بفكر انتحر", "بفكر في الانتحار"}),
        new Adv("anxiety", "قلق وتوتر",
            "القلق جسمك بيستعد لخطر. لما الخطر مش موجود، الاستعداد ده بيتحول لتعب. " +
            "أول حاجة بنعملها: نهدّي الجسم، وبعدها نشوف الفكرة.",
            "breath478", new String[]{"اعمل تنفس 4-7-8 لمدة دقيقتين. الزفير الطويل هو اللي بيهدي.",
                "اكتب الفكرة اللي مقلقاك في سطر واحد: «أنا خايف إن ...».",
                "اسأل نفسك: إيه الدليل معاها؟ وإيه الدليل ضدها؟ لو صاحبي قالها لي هقوله إيه؟",
                "حدد أصغر خطوة تقدر تعملها النهاردة بدل ما تفكر في كل الاحتمالات."},
            new String[]{"قلق","قلقان","متوتر","توتر","خايف","خوف","رعب","مرعوب","خفقان","بترعش","بفكر كتير","هايش","مضغوط","مشدود","وسواس"}),
        new Adv("mood", "مزاج واطي",
            "المزاج الواطي بيخلي كل حاجة تبان تقيلة، وبيقولك «استنى لما تحس أحسن». " +
            "الحقيقة إن الحركة هي اللي بتيجي بالإحساس، مش العكس.",
            "step", new String[]{"اختار خطوة واحدة صغيرة جدًا: دش، خروج ١٠ دقايق، مكالمة، ترتيب حاجة واحدة.",
                "اعملها ٥ دقايق بس، من غير ما تستنى إنك تحبها.",
                "اكتب في المفكرة إيه اللي حسيته قبل وبعد.",
                "لو الحالة قعدت أكتر من أسبوعين ومأثرة على نومك وأكلك وشغلك، ده وقت تكلم مختص."},
            new String[]{"مكتئب","اكتئاب","زهقان","مخنوق","مش مبسوط","مليش نفس","حزين","زعلان","فاضي","مش حاسس بحاجة","تعبان نفسيا","مكتئبة","مش عارف اعمل ايه"}),
        new Adv("sleep", "نوم متلخبط",
            "النوم أول حاجة بتتلخبط لما النفس تكون مش مرتاحة. مش هنجبره، هنظبط الشروط اللي بتخليه يجي.",
            "", new String[]{"حدد معاد تصحى فيه ثابت، حتى لو نمت متأخر. ده اللي بيظبط الساعة.",
                "قبل النوم بساعة: شاشة أقل، إضاءة هادية، وموبايل بعيد عن السرير.",
                "لو نمت على السرير ومش جاي، اقوم واقعد في مكان تاني لحد ما أحس بالنعاس.",
                "قلق الليل: اكتبه في ورقة قبل ما تنام، وقول لنفسك «ده مش وقتك، الصبح نتكلم».",
                "بلاش كافيين بعد العصر، وبلاش سهرة طويلة يوم الجمعة تعوض."},
            new String[]{"مش نايم","مش بنام","سهران","أرق","ارق","نوم","بصحى","مش قادر أنام","مش قادر انام","بنام متأخر","السهر"}),
        new Adv("anger", "غضب",
            "الغضب رسالة إن في حاجة اتعدت حدودك. المشكلة مش في الغضب نفسه، في اللي بنعمله بيه.",
            "breath478", new String[]{"قبل أي كلام: اطلع من المكان دقيقتين، أو عد للعشرة مع زفير طويل.",
                "اسأل نفسك: إيه اللي اتكسر فيا فعلًا؟ (احترامي؟ حقي؟ أماني؟)",
                "قول اللي حاسس بيه بجملة واحدة تبدأ بـ«أنا»: «أنا اتضايقت لما ...» بدل «إنت دايمًا ...».",
                "لو الغضب بيوصلك لدرجة تكسر أو تأذي، ده يستاهل مساعدة مختص."},
            new String[]{"عصبي","غضب","بغضب","اتعصبت","متعصب","انفجر","بزعق","مضايق من","هتكسر","بكرهه"}),
        new Adv("relations", "علاقات",
            "أغلب الوجع في العلاقات مش من اللي حصل، لكن من الكلام اللي مش اتقال. " +
            "محتاجين نعرف إحنا عايزين إيه، ونقوله.",
            "", new String[]{"اكتب اللي مضايقك بالتفصيل، وبعدين استخرج منه طلب واحد واضح.",
                "اختار وقت هادي، وقول الطلب من غير اتهام: «أنا محتاج ...».",
                "استنى رد، واسمع للرد من غير ما تجهز الدفاع.",
                "لو الرد دايمًا إهانة أو تهديد أو ضرب، ده مش خلاف، ده خطر: ابعد وكلّم حد تثق فيه."},
            new String[]{"خطيبتي","خطيبتى","جوزي","مراتي","أهلي","اهلى","ماما","بابا","صحابي","خناقة","اتخانقت","خلاف","زواج","حبيبي","بيتخانق","بيزعق لي","علاقة","الارتباط"}),
        new Adv("work", "ضغط شغل ودراسة",
            "لما الشغل أو المذاكرة يزيدوا عن طاقتك، المخ بيفصل، وكل حاجة بتبان مستحيلة. " +
            "الحل مش «اجتهد أكتر»، الحل تقسيم أصغر.",
            "worry", new String[]{"اكتب كل اللي عليك في لستة واحدة، من دماغك على الورق.",
                "اختار ٣ بس منهم للنهاردة، وابدأ بأصغرهم.",
                "اشتغل ٢٥ دقيقة وبعدها ٥ راحة (مؤقت). ممنوع الموبايل في الـ٢٥.",
                "حدد وقت تقف فيه، حتى لو لسه فاضل. الراحة جزء من الشغل مش مكافأة."},
            new String[]{"شغل","مدير","فصلوني","ضغط شغل","مذاكرة","امتحان","دراسة","شغلانة","ورق","ديلايفري","بشتغل"}),
        new Adv("alone", "وحدة",
            "الوحدة بتوجع، ومش دليل إنك مش محبوب. ساعات هي بس إن محدش قريب في اللحظة دي.",
            "", new String[]{"اكتب اسم واحد تقدر تكلمه دلوقتي، حتى لو مكالمة دقيقتين.",
                "لو مفيش، اخرج مكان فيه ناس: مسجد، قهوة، نادي، مشي.",
                "الوحدة بتزيد بالانطواء، فاختار حاجة صغيرة فيها ناس مرة في الأسبوع.",
                "ولو حسيت إنك لوحدك حتى وسط الناس، ده كلام يستاهل تشاركه مع مختص."},
            new String[]{"لوحدي","وحدة","محدش","مفيش حد","غريب","محدش بيسأل"}),
        new Adv("grief", "فقد وحزن",
            "الحزن على اللي راح مش حاجة بتتعالج وتخلص، هو حاجة بتتعلم تعيش معاها. " +
            "مش لازم تنسى.",
            "", new String[]{"اسمح لنفسك تحزن، من غير مواعيد. الموجات بتيجي وتعدي.",
                "اتكلم عن اللي راح: اسمه، حكاياه، اللي وحشتك فيه.",
                "خد بالك من الأساسيات: نوم، أكل، مية، شمس. الجسم بيروح الأول.",
                "لو الحزن وقف حياتك شهور أو بقى فيه إحساس إن مفيش معنى لأي حاجة، اطلب مساعدة."},
            new String[]{"مات","وفاة","فقدت","ماتت","حزن","فارقني","الله يرحمه"}),
        new Adv("body", "تعب في الجسم",
            "التوتر بيروح للجسم: صداع، معدة، ضهر، شد في الرقبة. ده حقيقي، ومش في دماغك بس.",
            "bodyscan", new String[]{"اعمل مسح جسد: من راسك لرجلك، فك كل جزء بتلاقيه مشدود.",
                "قلل الكافيين والسجاير النهاردة وشوف الفرق.",
                "مية وشمس وحركة ١٠ دقايق.",
                "لو التعب مستمر أو بيزيد، راجع دكتور. التحليل مش بديل عن الفحص."},
            new String[]{"صداع","معدة","تعبان جسمي","وجع","ضهري","شد","دوخة","نهجان","قولون","مش قادر اتحرك"}),
        new Adv("general", "خطوة صغيرة النهاردة",
            "مش كل حاجة ليها اسم. ساعات الواحد حاسس بتقل ومش عارف يسميه، وده عادي. " +
            "اللي بنعمله دلوقتي إننا نبدأ من الجسم، وبعدها خطوة واحدة.",
            "breath478", new String[]{"اعمل تنفس 4-7-8 لدقيقتين. الجسم الأول لأن الكلام مع جسم مشدود مش بينفع.",
                "اكتب في المفكرة: إيه أقرب كلمة للي حاسس بيه؟ (تعب، ضغط، خوف، زهق، مش عارف).",
                "اختار خطوة واحدة صغيرة تقدر تخلصها في ١٠ دقايق، واعملها.",
                "لو الإحساس ده قعد معاك أسبوعين أو أكتر، أو بقى بيمنعك من شغلك ونومك، ده وقت تكلم حد مختص."},
            new String[]{"مش عارف","تعبان","ضايق","مضايق","حاسس","مش حاسس"})
    };
    /**
     * Linear scan that returns the first topic whose id equals the argument, or null when none
     * does. A null argument also yields null because a.id.equals(null) is false. The ids are
     * unique, so the first match is the only one.
     */
    public static Adv find(String id){ for(Adv a:ADVICE) if(a.id.equals(id)) return a; return null; }

    /** 8 exercises. */
    public static class Ex {
        /**
         * min is display text for the duration, written with Arabic-Indic digits, not a number to
         * compute with.
         */
        public final String id, title, desc, min;
        Ex(String id, String t, String d, String m) { this.id=id; title=t; desc=d; min=m; }
    }

    /**
     * Eight entries whose ids are the values Adv.ex refers to; renaming one here without updating
     * ADVICE makes exercise() return null for that topic.
     */
    public static final Ex[] EXERCISES = {
        new Ex("breath478", "تنفس 4-7-8", "شهيق 4 ثواني، حبس 7، زفير 8. أسرع حاجة تهدي جسمك.", "٣ دقايق"),
        new Ex("box", "تنفس مربع", "شهيق 4، حبس 4، زفير 4، حبس 4. بيرجع تركيزك.", "٣ دقايق"),
        new Ex("ground", "تمرين الحواس 5-4-3-2-1", "بترجع نفسك للحظة الحالية عن طريق الحواس.", "٤ دقايق"),
        new Ex("bodyscan", "مسح الجسد", "بتمشي على جسمك من راسك لرجلك وتفك الشد.", "٦ دقايق"),
        new Ex("thought", "دفتر الأفكار", "بتكتب الموقف والفكرة والإحساس، وتشوف الدليل معاها وضدها، وتطلع فكرة أعدل.", "٧ دقايق"),
        new Ex("worry", "تأجيل القلق", "بتحدد ١٥ دقيقة في اليوم للقلق، وباقي اليوم بتأجله.", "١٥ دقيقة"),
        new Ex("thanks", "٣ حاجات حلوة", "بتكتب ٣ حاجات عدت حلوة النهاردة، صغيرة حتى.", "٢ دقيقة"),
        new Ex("step", "خطوة صغيرة", "بتختار خطوة واحدة صغيرة جدًا وتعملها دلوقتي.", "٥ دقايق"),
    };
    /**
     * Same lookup rule as find(). Topics with an empty ex get null, since no exercise has an empty
     * id.
     */
    public static Ex exercise(String id){ for(Ex e:EXERCISES) if(e.id.equals(id)) return e; return null; }

    /**
     * number is kept as a String so leading zeros, as in the 080 and 02 numbers below, are
     * preserved for dialing or display.
     */
    public static class Hot {
        public final String name, number, note;
        Hot(String n, String num, String nt) { name=n; number=num; note=nt; }
    }
    /**
     * Four lines, with the ambulance number last.
     */
    public static final Hot[] HOTLINES = {
        new Hot("الأمانة العامة للصحة النفسية", "08008880700", "مجاني، على مدار 24 ساعة"),
        new Hot("نفس الأمانة (خط أرضي تاني)", "0220816831", "على مدار 24 ساعة"),
        new Hot("وزارة الصحة والسكان", "16328", "استشارات ودعم نفسي"),
        new Hot("الإسعاف", "123", "لو في خطر على حياتك دلوقتي")
    };

    // ---------------- The course ----------------
    public static class Lesson {
        /**
         * Fields stay public and mutable because course() fills them one by one after
         * construction. title, body and task come from the JSON keys "t", "b" and "k".
         */
        public String id, title, body, task;
        public int week;     // number of the week this lesson belongs to
    }

    /**
     * n is the week number from the JSON, or the week's 1-based position when the file omits it.
     */
    public static class Week {
        public int n;
        public String title, intro;
        /**
         * Final reference, so callers add to it rather than replacing it; lessons keep the order
         * they have in the file.
         */
        public final List<Lesson> lessons = new ArrayList<>();
    }

    /** Parses assets/course.json. On failure returns the weeks read so far (never crashes). */
    public static List<Week> course(Context ctx) {
        List<Week> weeks = new ArrayList<>();
        try {
            // A missing asset throws here, is caught below, and leaves the result empty.
            InputStream is = ctx.getAssets().open("course.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[8192]; int r;
            while ((r = is.read(b)) > 0) bos.write(b, 0, r);
            is.close();
            // The bytes are decoded explicitly as UTF-8 so the Arabic text survives, whatever the
            // platform default charset is.
            JSONObject root = new JSONObject(new String(bos.toByteArray(), "UTF-8"));

            // A root without a "weeks" array throws here, and the caller gets an empty list.
            JSONArray arr = root.getJSONArray("weeks");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject w = arr.getJSONObject(i);
                Week week = new Week();
                // For example, a third week object with no "n" key gets number 3.
                week.n = w.optInt("n", i + 1);
                // optString returns an empty string, not null, for a missing key, so title and
                // intro are never null.
                week.title = w.optString("title");
                week.intro = w.optString("intro");
                // A week with no "lessons" array is still added, with an empty lesson list.
                JSONArray ls = w.optJSONArray("lessons");
                if (ls != null) for (int j = 0; j < ls.length(); j++) {
                    // A lesson entry that is not an object throws and ends the whole parse. Weeks
                    // already added are returned, but this week is lost, because it is added only
                    // after its lessons loop.
                    JSONObject o = ls.getJSONObject(j);
                    Lesson l = new Lesson();
                    l.id = o.optString("id"); l.title = o.optString("t");
                    l.body = o.optString("b"); l.task = o.optString("k");
                    // Each lesson records the resolved week number, including the position-based
                    // default.
                    l.week = week.n;
                    week.lessons.add(l);
                }
                weeks.add(week);
            }
        } catch (Exception ignored) {}
        // Never null; empty when nothing could be read.
        return weeks;
    }
}
