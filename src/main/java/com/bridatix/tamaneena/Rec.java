package com.bridatix.tamaneena;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * نصايح الصلح: لما الكلام فيه خناق أو زعل أو خصام، تقول إيه (say) وتتجنب إيه (avoid).
 * المحتوى في assets/rec.json، والمطابقة بكلمات مفتاحية متطبّعة بـ Advice.norm زي Fam.
 */
public final class Rec {

    public List<String> keys;
    public List<String> say;
    public List<String> avoid;

    /** يقرا assets/rec.json. لو الملف ناقص أو بايظ بترجع قايمة فاضية. */
    public static List<Rec> load(Context ctx) {
        try {
            InputStream in = ctx.getAssets().open("rec.json");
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
    static List<Rec> parse(String json) {
        List<Rec> out = new ArrayList<>();
        Object all = MiniJson.get(MiniJson.parse(json), "recs");
        if (!(all instanceof List)) return out;
        for (Object o : (List<Object>) all) {
            Rec r = new Rec();
            r.keys = MiniJson.strings(o, "keys");
            r.say = MiniJson.strings(o, "say");
            r.avoid = MiniJson.strings(o, "avoid");
            if (r.keys.size() > 0) out.add(r);
        }
        return out;
    }

    /** النصيحة اللي كلماتها أكتر حاجة في الكلام، أو null لو مفيش ولا كلمة. */
    public static Rec suggest(List<Rec> recs, String raw) {
        String t = Advice.norm(raw);
        if (recs == null || t.length() == 0) return null;
        Rec best = null;
        int bestHits = 0;
        for (Rec r : recs) {
            int h = 0;
            for (String k : r.keys) {
                String nk = Advice.norm(k);
                if (nk.length() > 1 && t.contains(nk)) h++;
            }
            // Strict > keeps the earlier entry on a tie.
            if (h > bestHits) { bestHits = h; best = r; }
        }
        return best;
    }

    /** كلام فيه خطر على النفس: نفس فحص الأزمة في AiGuard. */
    public static boolean danger(String text) {
        return AiGuard.crisis(text);
    }
}
