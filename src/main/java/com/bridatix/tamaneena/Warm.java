/*
 * Holds a fixed set of warm lines in three parallel arrays, where one index gives a line's id, its
 * text and its tone group. Each instance hands out ids through next(), which moves through the
 * tone groups in turn and never gives the same id twice. Once all 48 ids have been given out,
 * next() returns "". The static text() method turns an id back into its text, and shown() reports
 * how many ids this instance has given out.
 */
package com.bridatix.tamaneena;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

/**
 * Built-in warm, pre-written lines, each with an id and a tone group.
 */
public final class Warm {

    public static final String[] IDS = {
        "w01","w02","w03","w04","w05","w06","w07","w08","w09","w10","w11","w12","w13","w14",
        "w15","w16","w17","w18","w19","w20","w21","w22","w23","w24","w25","w26","w27","w28",
        "w29","w30","w31","w32","w33","w34","w35","w36","w37","w38","w39","w40","w41","w42",
        "w43","w44","w45","w46","w47","w48",
    };

    // Line text per id, by index.
    public static final String[] TEXTS = {
        "احكيلي، أنا سامعك.",
        "خد نفس، وابدأ من أي حتة.",
        "مش لازم ترتب كلامك، قوله زي ما هو.",
        "أنا فاضي لك دلوقتي، خد راحتك.",
        "ابدأ بالحاجة اللي مضايقاك أكتر حاجة.",
        "مهما كان اللي في دماغك، قوله.",
        "لو مش عارف تبدأ منين، ابدأ من يومك.",
        "أنا معاك، كمّل على مهلك.",
        "إنت مش لوحدك هنا.",
        "اللي بتحسه مهم، ومش مبالغة.",
        "خد وقتك، مفيش استعجال.",
        "كلامك في مكان أمين.",
        "مش لازم تكون قوي كل يوم.",
        "اللي إنت فيه دلوقتي مش نهايتك.",
        "تعبك مفهوم، حتى لو محدش شايفه.",
        "مفيش حكم هنا، ولا لوم.",
        "كل اللي بتحسه ليه سبب، وحتى لو مفيش سبب، برضه مهم.",
        "إنت مش عبء على حد، ولا عليّ.",
        "كلامك فيه حكمة، حتى وانت متضايق.",
        "إنت بتحاول، وده باين.",
        "صعب اللي إنت فيه، ومش هقولك مفيش حاجة.",
        "لو حد تاني كان مكانك، كنت هتقول له إيه؟ إنت تستاهل نفس الكلام.",
        "إنك تقول اللي جواك، ده شجاعة.",
        "إنت فاهم نفسك أكتر من اللي إنت فاكره.",
        "اللي إنت شايفه ضعف، ده غالباً تعب.",
        "عارف إن الكلام سهل والفعل صعب، فمش هقولك كلام كبير.",
        "أنا هنا معاك، ومش مستعجل عليك.",
        "خد حضن من الكلام ده.",
        "لو الدنيا ضاقت، تعالى هنا واتكلم.",
        "إنت غالي، ومش لوحدك في اللي بتحسه.",
        "اللي بيني وبينك مكانه محفوظ، مهما قلت.",
        "أنا فخور إنك بتتكلم بدل ما تكتم.",
        "خطوة صغيرة النهاردة أحسن من خطة كبيرة بكرة.",
        "إنت عدّيت أيام صعبة قبل كده، وعدّيتها لوحدك.",
        "مش محتاج تبقى جاهز، محتاج تبدأ.",
        "القوة مش إنك متتعبش، القوة إنك تكمل وانت متعب.",
        "كل مرة تقول اللي جواك، بتخف شوية.",
        "اطلب مساعدة، ده مش ضعف، ده ذكاء.",
        "النهاردة مش لازم تحل كل حاجة، حل حاجة واحدة.",
        "اللي بيبني الإنسان هو الأيام العادية اللي بيكمل فيها.",
        "إنت أقوى من الحاجة اللي بتخوفك، بس مش لازم تثبتها لحد.",
        "الفشل مش نهاية، ده معلومة.",
        "إيه أصغر حاجة تقدر تعملها دلوقتي؟",
        "لو عملت حاجة واحدة النهاردة، تبقى كسبت اليوم.",
        "اكتب اللي جواك، ولو مش هتقوله لحد.",
        "ابدأ بحاجة صغيرة، والكبر بييجي بعدين.",
        "بعد شوية راحة، هتشوفها أوضح.",
        "أنا متأكد إنك تقدر تعديها، مش عشان هقولها، عشان شوفت تعبك.",
    };

    // Parallel tone-group index per item (0..GROUPS-1).
    public static final int[] GROUP = {0,0,0,0,0,0,0,0,1,1,1,1,1,1,1,1,1,1,2,2,2,2,2,2,2,2,3,
        3,3,3,3,3,4,4,4,4,4,4,4,4,4,4,5,5,5,5,5,5};
    /**
     * Must cover every value in GROUP, or lines in a higher group would never be chosen.
     */
    private static final int GROUPS = 6;

    /**
     * Nothing in this class clears this set, so each instance can give out each id only once.
     */
    private final HashSet<String> used = new HashSet<String>();
    private final Random rnd = new Random();
    /**
     * The group that the next call tries first.
     */
    private int group = 0;

    /** Next warm line: rotates through the groups, no repeats until all are shown. Returns the
     *  line id, or "" once every line was shown; resolve display text with {@link #text}. */
    public String next() {
        // Tries each group once, starting at group and wrapping around: with group = 5, i = 1
        // gives g = 0.
        for (int i = 0; i < GROUPS; i++) {
            int g = (group + i) % GROUPS;
            ArrayList<String> pool = new ArrayList<String>();
            for (int k = 0; k < IDS.length; k++) {
                // The pool is rebuilt on every call by scanning all 48 entries.
                if (GROUP[k] == g && !used.contains(IDS[k])) pool.add(IDS[k]);
            }
            if (pool.size() > 0) {
                String pick = pool.get(rnd.nextInt(pool.size()));
                used.add(pick);
                // Moves past the group that actually supplied the line. If group 3 is used up and
                // the pick comes from group 4, the next call starts at group 5.
                group = (g + 1) % GROUPS;
                return pick;
            }
        }
        // Reached only when every group's pool is empty, which happens after 48 successful calls.
        return "";
    }

    /** Display text for a line id, or "" when the id is null or unknown. */
    public static String text(String id) {
        if (id == null) return "";
        // The matching index is then used to read TEXTS, so the two arrays must stay in the same
        // order.
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i].equals(id)) {
                return TEXTS[i];
            }
        }
        return "";
    }

    /**
     * Equals the number of non-empty results from next(), because every id it returns is new to
     * the set.
     */
    public int shown() { return used.size(); }
}
