package com.bridatix.tamaneena;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON صغير فوق org.json: الكائن بيرجع Map، والمصفوفة List، والرقم Number.
 * المسار الناقص بيرجع null من get، و"" من text، وقايمة فاضية من strings.
 */
public final class MiniJson {

    private MiniJson() {}

    /** يحوّل النص لشجرة Map/List/String/Number/Boolean. بيرمي IllegalArgumentException لو النص مش JSON. */
    public static Object parse(String json) {
        try {
            return plain(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object plain(Object o) throws JSONException {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            Map<String, Object> m = new LinkedHashMap<>();
            Iterator<String> it = j.keys();
            while (it.hasNext()) {
                String k = it.next();
                m.put(k, plain(j.get(k)));
            }
            return m;
        }
        if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) l.add(plain(a.get(i)));
            return l;
        }
        if (o == JSONObject.NULL) return null;
        return o;
    }

    /** القيمة عند المسار، أو null لو أي مفتاح فيه ناقص. */
    public static Object get(Object node, String... path) {
        Object cur = node;
        for (String k : path) {
            if (!(cur instanceof Map)) return null;
            cur = ((Map<?, ?>) cur).get(k);
        }
        return cur;
    }

    /** النص عند المسار، أو "" لو ناقص. الرقم والـ true/false بيرجعوا نص. */
    public static String text(Object node, String... path) {
        Object o = get(node, path);
        if (o instanceof String) return (String) o;
        if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        return "";
    }

    /** عناصر المصفوفة عند المفتاح كنصوص، أو قايمة فاضية. */
    public static List<String> strings(Object node, String key) {
        List<String> out = new ArrayList<>();
        Object o = get(node, key);
        if (o instanceof List) {
            for (Object x : (List<?>) o) if (x != null && !(x instanceof Map) && !(x instanceof List)) out.add(String.valueOf(x));
        }
        return out;
    }
}
