package com.bridatix.tamaneena;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** طبقة "علاقات" — محتوى من ملفات JSON.
 *  يحمل المشكلة + الرد + النصائح + مراحل الحل (steps).
 *  الكلمات المفتاحية بتتطبّع بـ Advice.norm وقت المطابقة، والمطابقة وزنية لدعم العربية/العامية.
 */
public final class Fam {

    /** مشكلة واحدة مع كل مكوّناتها. */
    public static class Prob {
        public String code;          // مثل FAM_OTHER
        public String title;
        public String rel;
        public String ask;           // سؤال للمستخدم
        public List<String> keys;    // كلمات مفتاحية
        public List<String> reply;   // رد مفهوم
        public List<String> advice;  // نصائح
        public List<String> steps;   // مراحل الحل
    }

    /** شجرة العلاقة بكل مشاكلها. */
    public static class Rel {
        public String id;
        public String title;
        public List<String> keys;
        public List<String> pairs;
        public List<Prob> problems = new ArrayList<>();
    }

    public static class Result {
        public Rel rel;
        public Prob prob;   // قد تكون null
    }

    /** قراءة ملفات family.json و library.json من assets ودمجها. */
    public static List<Rel> load(Context ctx) {
        List<Rel> rels = new ArrayList<>();
        rels.addAll(read(ctx, "family.json"));
        rels.addAll(read(ctx, "library.json"));
        return rels;
    }

    private static List<Rel> read(Context ctx, String file) {
        try {
            InputStream in = ctx.getAssets().open(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            return parse(new String(out.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Rel> parse(String json) {
        List<Rel> out = new ArrayList<>();
        Object root = MiniJson.parse(json);
        Object rels = MiniJson.get(root, "relations");
        // A missing or non-list "relations" yields an empty list.
        if (!(rels instanceof List)) return out;
        for (Object r : (List<Object>) rels) {
            Rel R = new Rel();
            R.id = MiniJson.text(r, "id");
            R.title = MiniJson.text(r, "title");
            R.keys = MiniJson.strings(r, "keys");
            R.pairs = MiniJson.strings(r, "pairs");
            Object probs = MiniJson.get(r, "problems");
            if (probs instanceof List) {
                for (Object p : (List<Object>) probs) {
                    Prob P = new Prob();
                    P.code = MiniJson.text(p, "code");
                    P.title = MiniJson.text(p, "title");
                    P.ask = MiniJson.text(p, "ask");
                    P.keys = MiniJson.strings(p, "keys");
                    P.reply = MiniJson.strings(p, "reply");
                    P.advice = MiniJson.strings(p, "advice");
                    P.steps = MiniJson.strings(p, "steps");
                    P.rel = R.id;
                    // Problems without a code or without steps are dropped.
                    if (P.code.length() > 0 && P.steps.size() > 0) R.problems.add(P);
                }
            }
            // Relations with an empty id are dropped along with their problems.
            if (R.id.length() > 0) out.add(R);
        }
        return out;
    }

    /** يحسب عدد كلمات/عبارات المفاتيح الموجودة في النص. */
    private static int hits(String normText, List<String> keys) {
        int n = 0;
        for (String k : keys) {
            String kk = Advice.norm(k);
            // A key of 1 character or less after normalization never counts. A key is matched as a
            // substring, so it can hit inside a longer word.
            if (kk.length() > 1 && normText.contains(kk)) n++;
        }
        return n;
    }

    // كلمات شائعة تتجاهلها المطابقة المرنة
    private static final String[] STOP = {"مش","انت","انا","في","من","على","عن","انه","انها","الى","ده","دي","هو","هي","كان","لما","بعد","قبل","كل","حاجه","حاجة","اللي","مع","ولا","بس"};

    /** توحيد صيغ كلمات شائعة (مضايق/واثق/خناق...) عشان تتطابق رغم اختلاف الصيغة. */
    private static String canon(String s) {
        return s.replace("مضايق","ضايق").replace("بيضايق","ضايق").replace("ضايقني","ضايق")
                .replace("واثق","ثقه").replace("خناق","خلاف").replace("بنتخانق","خلاف")
                .replace("زعلان","زعل").replace("متضايق","ضايق").replace("مبسوط","فرحان");
    }

    /** مطابقة مرنة: عدد كلمات البند (بعد إزالة الألف واللام) الموجودة في النص (بعد التوحيد). */
    private static int soft(String normText, String title) {
        // canon runs on both the text and each title word, so both sides use the same forms.
        normText = canon(normText);
        int n = 0;
        for (String w : title.split("[\\s،,]+")) {
            w = canon(Advice.norm(w));
            while (w.startsWith("ال") && w.length() > 4) w = w.substring(2);
            // Words shorter than 3 characters are skipped before the stop-word check.
            if (w.length() < 3) continue;
            boolean stop = false;
            for (String s : STOP) if (s.equals(w)) { stop = true; break; }
            if (stop) continue;
            if (normText.contains(w)) n++;
        }
        return n;
    }

    /** وزن الكلمة المفتاحية: الكلمة الأطول أثقل. */
    private static int termWeight(String k) {
        if (k == null) return 0;
        int l = k.trim().length();
        // Weight uses raw trimmed length: 8 or more gives 3, 5 to 7 gives 2, otherwise 1.
        return l >= 8 ? 3 : (l >= 5 ? 2 : 1);
    }

    /** مجموع أوزان المفاتيح الموجودة في النص. */
    private static int hitsW(String normText, List<String> keys) {
        int s = 0;
        if (keys == null) return 0;
        for (String k : keys) {
            // This checks the raw trimmed key length, not the normalized length that hits() uses,
            // so the two counts can disagree.
            if (k == null || k.trim().length() < 2) continue;
            if (normText.contains(Advice.norm(k))) s += termWeight(k);
        }
        return s;
    }

    /** يجد أفضل مشكلة مطابقة + العلاقة. لو مفيش مطابقة كفاية تفضل المشكلة null. */
    public static Result match(List<Rel> rels, String message) {
        Result res = new Result();
        String msg = Advice.norm(message);
        // An empty normalized message returns a result with both rel and prob null.
        if (msg.length() == 0) return res;
        int bestScore = 0, bestRel = 0;
        for (Rel r : rels) {
            int relHits = hits(msg, r.keys);
            // Even if no problem qualifies, rel stays the relation with the most key hits. The
            // first one wins ties, and it stays null if nothing hits.
            if (relHits > bestRel) { bestRel = relHits; res.rel = r; }
            for (Prob p : r.problems) {
                int specific = hits(msg, p.keys);   // مفاتيح المشكلة الخاصة (قوية)
                int wsum = hitsW(msg, p.keys);      // الأوزان: بتفضّل المفاتيح الأطول عند التعادل
                int softHits = soft(msg, p.title);  // مطابقة مرنة مع عنوان المشكلة
                // Problem keys weigh 3, title words 2, relation keys 1, all times 10, plus the raw
                // key weights. Example: specific=1, softHits=1, relHits=1, wsum=2 gives
                // (3+2+1)*10+2 = 82.
                int score = (specific * 3 + softHits * 2 + relHits) * 10 + wsum;
                // المطابقة تتطلب إما كلمة خاصة بالمشكلة، أو (2+ من كلمات عنوانها + العلاقة الصحيحة).
                // الاسم/الصلة وحدهم لا يكفوا — كده مشكلة تانية في نفس العلاقة ما تسرقش رسالة مختلفة.
                boolean ok = (specific > 0) || (softHits >= 2 && relHits > 0);
                // Strict > keeps the first problem on equal scores, so family.json entries beat
                // library.json ones. A matched problem also replaces the relation chosen by
                // relation keys.
                if (ok && score > bestScore) { bestScore = score; res.prob = p; res.rel = r; }
            }
        }
        return res;
    }

    /** مشكلة "تانية" — مسار عام لأي موضوع مش في القايمة. مفاتيحه فارغة، فلا بيتطابق من نفسه. */
    public static Prob other() {
        Prob p = new Prob();
        p.code = "FAM_OTHER";
        p.title = "مشكلة تانية";
        p.rel = "other";
        p.ask = "مين الطرف التاني؟ وانت نفسك الموضوع ده يخلص إزاي؟";
        p.keys = new ArrayList<>();
        List<String> r = new ArrayList<>(); r.add("حاسس إن الموضوع واخد منك تفكير كتير. أنا معاك، وهنفهمه سوا.");
        p.reply = r;
        List<String> ad = new ArrayList<>();
        ad.add("أي مشكلة بتتحل أسهل لما تتفصل لحاجات صغيرة: إيه اللي حصل، ومين فيه، وانت محتاج إيه بالظبط.");
        ad.add("اختار حاجة واحدة بس تقدر تغيرها انت، مش اللي في إيد الطرف التاني.");
        ad.add("لو الموضوع تقيل، كلام واحد هادي مع الشخص المناسب أحسن من كتير من التفكير لوحدك.");
        p.advice = ad;
        List<String> st = new ArrayList<>();
        st.add("اكتب في جملتين: إيه اللي حصل، وانت عايز يحصل إيه بعد كده.");
        st.add("اختار أصغر خطوة تقدر تعملها النهارده، ومتتعداهاش.");
        st.add("لو في شخص تاني في الموضوع، اتكلم معاه مرة واحدة بهدوء وبجملة واضحة.");
        st.add("بعد يومين راجع: إيه اللي اتغير؟ وإيه الخطوة اللي بعدها؟");
        p.steps = st;
        return p;
    }

    /** يرجع true لو النص فيه عبارة من عبارات الطمأنة العامة الممنوعة. */
    public static boolean forbidden(String message) {
        String m = Advice.norm(message);
        // عبارات طمأنة عامة
        String[] bad = {"متقلقش", "كل حاجه هتبقي تمام", "فكر في حاجه حلوه", "هتبقي تمام"};
        // Each phrase is normalized like the message and matched as a substring.
        for (String b : bad) if (m.contains(Advice.norm(b))) return true;
        return false;
    }
}
