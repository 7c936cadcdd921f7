package com.bridatix.tamaneena;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * تحديث طوعي — مش بيجبر حد. لما يكون في إصدار أحدث من الموجود، بيظهر له
 * نافذة أو إشعار بسيط إن في تحديث: يدوس «حمّل» فيتفتح رابط الـ APK ويثبّته فوق اللي موجود.
 */
public final class Update {

    /** رابط ملف الإصدارات */
    public static final String JSON_URL = "https://app-updates.example/apk/versions.json";
    /** لو الخاصية دي متحددة، الفحص بيقرا من الرابط اللي فيها بدل JSON_URL (زي السيرفر البديل في stubs/) */
    static final String URL_PROP = "tamaneena.update_url";
    private static final int TIMEOUT = 5000;
    private static boolean checked = false, shown = false;

    private Update() {}

    // رقم الإصدار (versionCode) من الملف، أو 0 لو فيه مشكلة.
    public static int codeIn(String json) {
        try { return num(MiniJson.get(MiniJson.parse(json), "apps", "tamaneena", "versionCode")); }
        catch (Throwable t) { return 0; }
    }
    // اسم الإصدار للعرض فقط
    public static String nameIn(String json) {
        try { return MiniJson.text(MiniJson.parse(json), "apps", "tamaneena", "versionName"); }
        catch (Throwable t) { return ""; }
    }
    public static String apkIn(String json) {
        try { return MiniJson.text(MiniJson.parse(json), "apps", "tamaneena", "apk"); }
        catch (Throwable t) { return ""; }
    }
    // دايماً بنقارن versionCode مع versionCode — لو الرقم المنزل أكبر منك يبقى في جديد
    public static boolean needed(int mine, String json) {   // محتاج يحدّث؟
        int r = codeIn(json);
        return r > 0 && r > mine && apkIn(json).length() > 0;
    }
    public static boolean worthNotifying(int mine, int alreadyNotified, String json) {
        int r = codeIn(json);                        // الرقم اللي طلع (مقارن رقم، مش نص)
        return r > 0 && r > mine && r > alreadyNotified && apkIn(json).length() > 0;
    }

    public static int localCode(Context a) {
        try { return a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode; }
        catch (Throwable t) { return 0; }
    }

    /** إشعار بسيط من الخلفية. بيرجع true لو اتبعت إشعار. */
    public static boolean notifyIfNew(Context a, String json) {
        try {
            int mine = localCode(a);
            if (!worthNotifying(mine, notifiedCode(a), json)) return false;
            String name = nameIn(json), apk = apkIn(json);
            int ver = codeIn(json);
            NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return false;
            if (Build.VERSION.SDK_INT >= 26)
                nm.createNotificationChannel(new NotificationChannel(CHANNEL, "تحديثات التطبيق",
                        NotificationManager.IMPORTANCE_LOW));
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(apk));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            android.app.PendingIntent pi = android.app.PendingIntent.getActivity(a, 0, it,
                    android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            String shown = (name != null && name.trim().length() > 0) ? name.trim() : String.valueOf(ver);
            Notification.Builder b = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(a, CHANNEL) : new Notification.Builder(a);
            b.setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("فيه تحديث لطمأنينة — الإصدار " + shown)
                    .setContentText("دوس هنا تحمّله وتثبّته فوق نسختك.")
                    .setAutoCancel(true).setContentIntent(pi);
            nm.notify(NOTIFY_ID, b.build());
            setNotifiedCode(a, ver);                 // عشان منبلّغش عن نفس الإصدار تاني
            return true;
        } catch (Throwable t) { return false; }
    }
    static final String CHANNEL = "update_check";
    private static final String PREFS = "tamaneena_update", KEY_NOTIFIED = "notified_code";
    private static final int NOTIFY_ID = 1007;

    private static int notifiedCode(Context a) {
        try { return a.getSharedPreferences(PREFS, 0).getInt(KEY_NOTIFIED, 0); } catch (Throwable t) { return 0; }
    }
    private static void setNotifiedCode(Context a, int v) {
        try { a.getSharedPreferences(PREFS, 0).edit().putInt(KEY_NOTIFIED, v).apply(); } catch (Throwable t) {}
    }

    private static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof String) try { return Integer.parseInt(((String) o).trim()); } catch (Throwable t) { return 0; }
        return 0;
    }

    /** فحص كامل في الخلفية ويعرض النافذة لو فيه تحديث. مرة في الجلسة. */
    public static void check(MainActivity act) {
        if (checked) return;
        checked = true;
        final int mine = versionCode(act);          // مرجع: الـ code المثبت على الموبايل
        new Thread(new Runnable() { public void run() {
            String json = fetchJson();
            if (json == null) return;
            if (!needed(mine, json)) return;        // الإصدار اللي فوق مش أحدث → ماعملش حاجة
            final String name = nameIn(json), apk = apkIn(json);
            new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                try { show(act, name, apk); } catch (Throwable t) {}
            } });
        } }).start();
    }

    public static int versionCode(MainActivity a) {
        try { return a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode; }
        catch (Throwable t) { return 0; }
    }

    // بنجيب الملف + ختم وقت في الرابط عشان الكاش ميرجعش نسخة قديمة.
    // كده لو الـ versions.json اتغير، التطبيق يشوفه فوراً.
    static String fetchJson() {
        java.net.HttpURLConnection c = null;
        try {
            java.net.URL u = new java.net.URL(System.getProperty(URL_PROP, JSON_URL) + "?t=" + System.currentTimeMillis());
            c = (java.net.HttpURLConnection) u.openConnection();
            c.setConnectTimeout(TIMEOUT); c.setReadTimeout(TIMEOUT);
            c.setUseCaches(false);
            c.setRequestProperty("Cache-Control", "no-cache"); c.setRequestProperty("Accept", "application/json");
            c.setInstanceFollowRedirects(true);
            if (c.getResponseCode() != 200) return null;
            java.io.InputStream in = c.getInputStream();
            java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[4096]; int len, total = 0;
            while ((len = in.read(b)) > 0) { total += len; if (total > 200000) { in.close(); return null; } bo.write(b, 0, len); }
            in.close();
            String s = new String(bo.toByteArray(), "UTF-8").trim();
            if (!s.startsWith("{")) return null;      // مش JSON صح (مثلاً صفحة خطأ) → تجاهل
            return s;
        } catch (Throwable t) {            // مهم: نلقط أي خطأ (حتى Error) عشان محدش يقفل التطبيق
            return null;
        } finally {
            try { if (c != null) c.disconnect(); } catch (Throwable t) {}
        }
    }

    // النافذة — مرة واحدة في الجلسة.
    private static void show(final MainActivity act, String name, final String apk) {
        if (shown || act.isFinishing()) return;
        shown = true;
        String n = (name == null ? "" : name.trim());
        String body;
        if (n.length() == 0) body = "فيه نسخة أحدث من التطبيق. حمّلها وثبّتها فوق نسختك، ومش هتخسر أي حاجة.";
        else body = "الإصدار " + n + " متاح، حمّله وثبّته فوق نسختك.";
        AlertDialog.Builder b = new AlertDialog.Builder(act);
        b.setTitle("فيه تحديث جديد");
        b.setMessage(body);
        b.setPositiveButton("حمّل دلوقتي", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int w) { open(act, apk); } });
        b.setNegativeButton("بعدين", null);
        AlertDialog dlg = b.create();
        try { dlg.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL); } catch (Throwable t) {}
        dlg.show();
    }

    private static void open(MainActivity act, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(i);
        } catch (Throwable t) {}
    }
}
