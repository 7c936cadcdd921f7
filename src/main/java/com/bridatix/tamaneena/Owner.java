/*
 * Gives the owner a code-protected page that shows on-device counts and records complaints. Static
 * helpers keep the owner code and a test counter in Store. Gate either saves a first code or
 * checks the stored one, and in both cases then opens Home. Home reads counts from Store, saves
 * each complaint as a note under KIND, and opens a wa.me link prefilled with the text. Every Home
 * action that changes the note list reopens a fresh Home so the lists are rebuilt.
 */
package com.bridatix.tamaneena;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

/** Owner — the owner page (الشكاوى والاقتراحات), pure offline.
 *  Shows on-device counts and a few device facts behind a secret code.
 *  Complaints are saved locally and a wa.me message is prefilled —
 *  nothing is sent automatically. */
public final class Owner {
    /**
     * Note category passed to addNote, notes and clearNotes, keeping these entries apart from
     * notes of other kinds.
     */
    public static final String KIND = "owner";

    // WhatsApp number that complaints are addressed to
    public static final String WA = "201000000000";

    /**
     * This is true if an owner code is stored. That decides whether the gate asks for a code or
     * offers to set one.
     */
    public static boolean hasCode(Store st) { return st.get("ownerCode", "").length() > 0; }

    /**
     * Trims the input and stores null as an empty string, which makes hasCode false again.
     */
    public static void setCode(Store st, String pin) { st.set("ownerCode", pin == null ? "" : pin.trim()); }

    public static boolean checkCode(Store st, String pin) {
        String saved = st.get("ownerCode", "");
        // An empty stored code never matches, not even an empty input; the input is trimmed first,
        // so with "1234" saved, " 1234 " passes.
        return saved.length() > 0 && saved.equals(pin == null ? "" : pin.trim());
    }

    /**
     * Appended both to each saved note and to the WhatsApp text; the app version is fixed text
     * here.
     */
    public static String deviceLine() {
        String m = Build.MANUFACTURER + " " + Build.MODEL;
        return "الجهاز: " + m + " · أندرويد " + Build.VERSION.RELEASE + " · التطبيق ٣.٥١";
    }

    public static int testsDone(Store st) { return st.getInt("testsDone", 0); }
    /**
     * Increments by reading the current "testsDone" value and writing it back plus one.
     */
    public static void countTest(Store st) { st.setInt("testsDone", testsDone(st) + 1); }

    /** The gate: set a code the first time, then ask for it. */
    public static class Gate extends Screen {
        private final MainActivity act;
        public Gate(MainActivity a) { this.act = a; }
        @Override public View build() {
            // Decided once per build: with no stored code the page sets one, otherwise it asks for
            // it.
            final boolean setting = !hasCode(act.store);
            LinearLayout root = ArabicPages.page(act, "صفحة المالك",
                setting ? "أول مرة: اعمل كود سري لنفسك. الكود ده بيفتح الصفحة دي بس."
                        : "ادخل الكود السري.");
            LinearLayout c = Ui.card(act);
            final EditText pin = Ui.edit(act, setting ? "كود جديد" : "الكود السري", 1);
            c.addView(pin);
            TextView go = Ui.primary(act, setting ? "احفظ الكود" : "افتح");
            go.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                String p = pin.getText().toString().trim();
                // Counts characters after trimming, so any input of at least four characters is
                // accepted.
                if (p.length() < 4) { act.toast("خليه ٤ أرقام على الأقل."); return; }
                // A newly set code opens Home at once without being asked for again.
                if (setting) { setCode(act.store, p); act.toast("اتحفظ. افتح بيه من دلوقتي."); act.open(new Home(act)); }
                else if (checkCode(act.store, p)) { act.open(new Home(act)); }
                else { act.toast("الكود مش صح."); }
            }});
            c.addView(go);
            root.addView(c);
            return Ui.scroll(act, root);
        }
    }

    public static class Home extends Screen {
        private final MainActivity act;
        public Home(MainActivity a) { this.act = a; }
        @Override public View build() {
            LinearLayout root = ArabicPages.page(act, "صفحة المالك",
                "كل الأرقام دي على الجهاز نفسه. مفيش أي حاجة بتطلع بره التطبيق.");

            LinearLayout stats = Ui.card(act);
            stats.addView(Ui.section(act, "إحصائيات الجهاز"));
            stats.addView(Ui.body(act, "تسجيلات المزاج: " + Ui.num(act.store.moodCount())));
            stats.addView(Ui.body(act, "جلسات الفضفضة: " + Ui.num(act.store.sessions())));
            stats.addView(Ui.body(act, "اختبارات اتعملت: " + Ui.num(testsDone(act.store))));
            stats.addView(Ui.body(act, "أيام ورا بعض: " + Ui.num(act.store.streak())));
            stats.addView(Ui.small(act, deviceLine()));
            root.addView(stats);

            LinearLayout c = Ui.card(act);
            c.addView(Ui.section(act, "شكوى أو اقتراح"));
            final EditText say = Ui.edit(act, "اكتب شكوتك أو اقتراحك هنا", 4);
            c.addView(say);
            TextView send = Ui.primary(act, "احفظ وابعت على واتساب");
            send.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                String msg = say.getText().toString().trim();
                if (msg.length() < 3) { act.toast("اكتب حاجة الأول."); return; }
                // Saved before WhatsApp is tried, so the text stays stored even if no app handles
                // the link.
                act.store.addNote(KIND, msg + " · " + deviceLine());
                openWhatsApp(act, msg);
                act.toast("اتحفظت. لو واتساب مفتوحش، ابعت الرسالة بنفسك.");
                // Reopening Home rebuilds the page so the new note appears in the list below.
                act.open(new Home(act));
            }});
            c.addView(send);
            root.addView(c);

            LinearLayout saved = Ui.card(act);
            saved.addView(Ui.section(act, "الشكاوي المحفوظة"));
            JSONArray ar = act.store.notes(KIND);
            if (ar.length() == 0) saved.addView(Ui.small(act, "مفيش شكاوي لسه."));
            else {
                // newest first, at most the last 20
                for (int i = ar.length() - 1; i >= 0 && i >= ar.length() - 20; i--) {
                    // An entry without a "t" string is skipped without a message.
                    try { saved.addView(Ui.small(act, "• " + ar.getJSONObject(i).getString("t"))); } catch (Exception ignored) { }
                }
                TextView clr = Ui.soft(act, "امسح القايمة");
                clr.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { act.store.clearNotes(KIND); act.open(new Home(act)); }});
                saved.addView(clr);
            }
            root.addView(saved);

            LinearLayout pinc = Ui.card(act);
            pinc.addView(Ui.section(act, "الكود السري"));
            final EditText np = Ui.edit(act, "كود جديد", 1);
            pinc.addView(np);
            TextView ch = Ui.soft(act, "غيّر الكود");
            ch.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                String p = np.getText().toString().trim();
                if (p.length() < 4) { act.toast("خليه ٤ أرقام على الأقل."); return; }
                // Replaces the stored code without asking for the current one, and the page is not
                // rebuilt.
                setCode(act.store, p); act.toast("اتغير.");
            }});
            pinc.addView(ch);
            root.addView(pinc);

            root.addView(Ui.small(act, "مفيش أي عدّاد للناس، ومفيش أي إرسال تلقائي. اللي بتبعتوا انت، ولو حبيت."));
            return Ui.scroll(act, root);
        }
        private void openWhatsApp(MainActivity a, String msg) {
            try {
                // %0A is an encoded line break; the message and device line are encoded
                // separately, while the header is inserted as is.
                String enc = "شكوى أو اقتراح من تطبيق طمأنينة:%0A" + Uri.encode(msg)
                    + "%0A" + Uri.encode(deviceLine());
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + WA + "?text=" + enc));
                // Any exception, such as no app able to open the link, is caught and reported with
                // a toast.
                a.startActivity(it);
            } catch (Exception e) { a.toast("واتساب مش متاح. الكلام محفوظ عندك."); }
        }
    }
}
