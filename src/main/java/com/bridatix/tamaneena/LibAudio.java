/*
 * Lazily builds a static map from library problem codes to audio file ids, read once from the
 * library.json asset. idFor triggers the load and returns "" for a null or unknown code.
 */
package com.bridatix.tamaneena;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LibAudio {
  private static HashMap<String, String> map;

  /**
   * synchronized plus the null check make the asset load run at most once. map is assigned even
   * after a parse exception, so any pairs mapped before the failure are kept and loading is not
   * retried.
   */
  public static synchronized void load(Context ctx) {
    if (map != null) return;
    HashMap<String, String> m = new HashMap<String, String>();
    try {
      InputStream in = ctx.getAssets().open("library.json");
      byte[] buf = new byte[in.available()];
      int n = in.read(buf);
      in.close();
      String s = new String(buf, 0, Math.max(n, 0), "UTF-8");
      // Accepts either a top-level array or an object with a "relations" array. If that key is
      // missing, the text is parsed as an array again, which throws and is caught.
      JSONArray rels = s.trim().startsWith("[") ? new JSONArray(s) : new JSONObject(s).optJSONArray("relations");
      if (rels == null) rels = new JSONArray(s);
      int gi = 0;
      for (int i = 0; i < rels.length(); i++) {
        JSONObject rel = rels.getJSONObject(i);
        String id = rel.optString("id", "");
        boolean perRel = id.equals("lib_ram") || id.equals("lib_mny")
            || id.equals("lib_com") || id.equals("lib_fam");
        JSONArray probs = rel.optJSONArray("problems");
        if (probs == null) continue;
        for (int j = 0; j < probs.length(); j++) {
          // gi counts every problem across all relations, including problems with empty codes. It
          // therefore stays tied to a problem's position in the file, not to the number of entries
          // in the map.
          gi++;
          String code = probs.getJSONObject(j).optString("code", "");
          if (code.length() == 0) continue;
          // In the four listed relations, a 7-character code with '-' at index 3 maps by its
          // parts, so "RAM-012" becomes "ram_012". Every other code maps to "l" plus gi padded to
          // three digits, for example 7 becomes "l007" and 42 becomes "l042". A repeated code
          // keeps the last mapping.
          if (perRel && code.length() == 7 && code.charAt(3) == '-') {
            m.put(code, code.substring(0, 3).toLowerCase() + "_" + code.substring(4));
          } else {
            m.put(code, gi < 10 ? "l00" + gi : (gi < 100 ? "l0" + gi : "l" + gi));
          }
        }
      }
    } catch (Exception ex) {}
    map = m;
  }

  /* كود الملف لمشكلة من المكتبة أو "" لو مش موجودة */
  public static String idFor(Context ctx, String code) {
    load(ctx);
    if (code == null) return "";
    String id = map.get(code);
    return id == null ? "" : id;
  }

}
