/*
 * Builds a plain-text Arabic report or emergency card from Store data and renders it to a PDF file
 * that the user places with the system create-document picker. askSave or askCard stores the text
 * in the static pending field and launches the picker. When the result comes back, save() takes
 * that text, lays it out right-aligned over A4-sized pages, and writes it to the chosen Uri.
 * save() clears pending on every call, so each ask is good for one save; a second save without a
 * new ask returns the "no report" message. save() returns an empty string on success and an Arabic
 * message otherwise.
 */
package com.bridatix.tamaneena;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * يكتب تقريراً نصياً عربياً ويحوّله إلى PDF باستخدام مكتبة النظام (PdfDocument).
 * يحفظ عبر حوار "إنشاء ملف".
 */
public final class Pdf {
    /**
     * Request code passed to startActivityForResult; the activity's result handler has to match
     * this value before calling save().
     */
    public static final int REQ_SAVE = 1004;
    /**
     * Shared state between ask() and save(): it holds the text while the picker is open.
     */
    private static String pending = "";

    /** اطلب الحفظ بمحتوى معيّن. اسم الملف بيفرّق بين التقرير وبطاقة الطوارئ. */
    public static void askSave(Activity a, String content) { ask(a, content, "tamaneena-report.pdf"); }
    public static void askCard(Activity a, String content) { ask(a, content, "tamaneena-card.pdf"); }

    /**
     * pending is set before the picker starts. beginPicker is called only when the activity is a
     * MainActivity. A failure to launch is swallowed and leaves pending filled.
     */
    private static void ask(Activity a, String content, String name) {
        pending = content;
        if (a instanceof MainActivity) ((MainActivity) a).beginPicker();
        Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("application/pdf");
        i.putExtra(Intent.EXTRA_TITLE, name);
        try { a.startActivityForResult(i, REQ_SAVE); } catch (Exception e) {}
    }

    private static String date(long ts) {
        // Uses the Arabic (Egypt) locale, so month names come out in Arabic.
        return new SimpleDateFormat("d MMM yyyy", new Locale("ar", "EG")).format(new Date(ts));
    }

    /** يبني نص التقرير كامل من بيانات المستخدم. */
    public static String reportText(Store store) {
        StringBuilder sb = new StringBuilder();
        sb.append("تقرير طمأنينة\n");
        sb.append("التاريخ: ").append(date(System.currentTimeMillis())).append("\n");
        if (store.hasProfile()) sb.append("الاسم: ").append(store.profName()).append("\n");
        sb.append("\n");

        // Each test entry supplies its key under "t" and its score under "s"; entries that are not
        // JSON objects are skipped, and a missing "ts" falls back to the current time.
        JSONArray tests = store.tests();
        sb.append("نتايج الاختبارات:\n");
        if (tests.length() == 0) sb.append("مفيش نتايج مسجلة.\n");
        for (int i = 0; i < tests.length(); i++) {
            JSONObject t = tests.optJSONObject(i);
            if (t == null) continue;
            String k = t.optString("t"), n = Tests.title(k);
            int s = t.optInt("s", 0);
            sb.append("- ").append(n).append(": ").append(s).append(" من ").append(Tests.max(k))
              .append(" (").append(Tests.band(k, s)).append(") ")
              .append(date(t.optLong("ts", System.currentTimeMillis()))).append("\n");
        }
        sb.append("\n");

        JSONArray mood = store.moods();
        sb.append("سجل المزاج (آخر ").append(Math.min(30, mood.length())).append(" يوم):\n");
        // Only the last 30 mood entries are listed; with 45 entries the loop starts at index 15,
        // matching the min(30, length) shown in the heading.
        for (int i = Math.max(0, mood.length() - 30); i < mood.length(); i++) {
            JSONObject o = mood.optJSONObject(i);
            if (o == null) continue;
            int v = o.optInt("v", 0);
            String note = o.optString("n", ""), tg = o.optString("tg", "");
            // The date comes from "t", then "ts", then the current time. A value outside 1..5
            // prints "?" instead of indexing MOOD_LABELS out of range.
            sb.append("- ").append(date(o.optLong("t", o.optLong("ts", System.currentTimeMillis()))))
              .append(": ").append(v >= 1 && v <= 5 ? Content.MOOD_LABELS[v - 1] : "?");
            if (tg.length() > 0) sb.append(" [").append(tg).append("]");
            if (note.length() > 0) sb.append(" - ").append(note);
            sb.append("\n");
        }
        sb.append("\n");
        Object[] tag = store.worstTag();
        if (tag != null) sb.append("أكتر حاجة بتنزّل المزاج: ").append(tag[0]).append("\n");
        sb.append("أيام متتالية في المفكرة: ").append(store.streak()).append("\n");
        sb.append("جلسات فضفضة: ").append(store.sessions()).append("\n");
        sb.append("\nملحوظة: التطبيق مساعدة ذاتية، والنتايج دي مش تشخيص طبي.\n");
        return sb.toString();
    }

    /** نص بطاقة طوارئ مختصرة. */
    public static String cardText(Store store) {
        StringBuilder sb = new StringBuilder();
        sb.append("بطاقة طوارئ - طمأنينة\n");
        for (Content.Hot h : Content.HOTLINES) sb.append(h.number).append("  ").append(h.name).append("\n");
        sb.append("\n");
        // keys and names are parallel arrays read by the same index. Empty plan fields are
        // skipped, and if all are empty a placeholder line is written instead.
        String[] keys = {"signs", "people", "numbers", "calm", "place"};
        String[] names = {"علاماتي", "ناس أتكلم معاهم", "أرقامي", "حاجات تهديني", "مكان أروحه"};
        boolean any = false;
        for (int i = 0; i < keys.length; i++) {
            String v = store.plan(keys[i]);
            if (v.length() == 0) continue;
            any = true;
            sb.append(names[i]).append(": ").append(v).append("\n");
        }
        if (!any) sb.append("اكتب خطة الأمان في التطبيق، وهتظهر هنا.\n");
        sb.append("\nلو في خطر على حياتك: 123\n");
        return sb.toString();
    }

    /** اكتب النص كـ PDF عربي في الـ Uri. بيرجع رسالة النتيجة. */
    public static String save(Activity a, Uri uri) {
        // pending is read and cleared first, so neither a failed write nor an early return leaves
        // old text for the next save.
        String text = pending; pending = "";
        if (text == null || text.length() == 0) return "مفيش تقرير.";
        PdfDocument doc = new PdfDocument();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(13);
        p.setTextAlign(Paint.Align.RIGHT);

        // The page is 595 by 842 points (A4). Lines are right-aligned at x = width - margin, and
        // the wrap width is 595 - 80 = 515.
        final int width = 595, height = 842, margin = 40, top = 56, bottom = 802;
        int page = 1, y = top;
        try {
            PdfDocument.Page current = doc.startPage(
                new PdfDocument.PageInfo.Builder(width, height, page).create());
            Canvas can = current.getCanvas();
            for (String para : text.split("\n")) {
                // Lines starting with the report or card title word are drawn at size 19; the size
                // is set before the empty check so that wrap() measures with the right size.
                boolean head = para.startsWith("تقرير") || para.startsWith("بطاقة");
                p.setTextSize(head ? 19 : 13);
                // An empty paragraph adds a 10-point gap instead of a full 22-point line.
                if (para.length() == 0) { y += 10; continue; }
                for (String line : wrap(para, p, width - 2 * margin)) {
                    // The page break is checked before each line is drawn. Baselines run 56, 78, …
                    // 782, and the next one, 804, exceeds 802. So a page with no headings or gaps
                    // holds 34 lines before a new page starts with y reset to 56.
                    if (y > bottom) {
                        doc.finishPage(current);
                        page++;
                        current = doc.startPage(new PdfDocument.PageInfo.Builder(width, height, page).create());
                        can = current.getCanvas();
                        y = top;
                    }
                    can.drawText(line, width - margin, y, p);
                    y += 22;
                }
            }
            doc.finishPage(current);
            OutputStream os = a.getContentResolver().openOutputStream(uri);
            // openOutputStream can return null; this is reported as a write failure.
            if (os == null) return "مقدرتش أكتب الملف.";
            // The stream is closed even if writeTo throws; that exception then reaches the outer
            // catch.
            try { doc.writeTo(os); } finally { os.close(); }
            return "";
        } catch (Exception e) {
            return "حصلت مشكلة وأنا بكتب الـ PDF.";
        } finally {
            // The document is closed on every path, including the early null-stream return.
            try { doc.close(); } catch (Exception e) {}
        }
    }

    /** يلف النص لسطور تناسب الصفحة. */
    private static List<String> wrap(String text, Paint paint, int maxWidth) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String w : text.split(" ")) {
            String t = line.length() == 0 ? w : line + " " + w;
            // A break happens only when the line already holds text, which keeps an oversized
            // first word from producing an empty line.
            if (paint.measureText(t) > maxWidth && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder(w);
            } else {
                line = new StringBuilder(t);
            }
        }
        if (line.length() > 0) out.add(line.toString());
        return out;
    }
}
