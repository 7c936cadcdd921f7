/*
 * Keeps a personal profile on the device and builds the screens that edit and guard it. Preference
 * answers live in the Store under keys prefixed "pf_". summary, analysis and recommend read those
 * answers back as display lines, short observations and one suggested exercise. The gate screen
 * sets the static profUnlocked flag and opens ProfileScreen after a fingerprint prompt succeeds or
 * the typed PIN passes the store's check. Wizard saves name, age and area and then opens Prefs,
 * where each chip tap writes an answer and rebuilds the screen. savePhoto copies a chosen image
 * into app-private storage and photoView decodes it back.
 */
package com.bridatix.tamaneena;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

// Profile: the lock gate (PIN + biometric), wizard, preferences,
// and the stored profile photo.
public final class Profile {
    /**
     * Option lists that Prefs shows as chips. The chosen string itself is stored as the answer, so
     * analysis and recommend compare against these exact literals, and any edit here must be
     * matched there.
     */
    public static final String[] MUSIC = {"هادي", "بيانو", "طبيعة", "قديم", "مش بسمع كتير"};
    public static final String[] FILMS = {"عربي", "أجنبي", "الاتنين", "مش بتفرج"};
    public static final String[] SPORT = {"مش برياضة", "مشي", "جيم", "كرة", "سباحة"};
    public static final String[] LEVEL = {"هادي", "متوسط", "كتير"};
    /**
     * Shared by the "read" and "nervous" questions; the first entry means yes.
     */
    public static final String[] YESNO = {"آه", "لأ"};

    /**
     * Every preference key gets the "pf_" prefix, and an unset key reads as the empty string,
     * which the methods below treat as unanswered.
     */
    public static String pref(Store s, String k) { return s.get("pf_" + k, ""); }
    public static void setPref(Store s, String k, String v) {
        // Null is stored as empty, so a cleared answer looks the same as one never given.
        s.set("pf_" + k, v == null ? "" : v);
    }

    /**
     * Builds one labelled line per answered question in a fixed order and skips empty answers.
     * With nothing answered, the returned array is empty.
     */
    public static String[] summary(Store s) {
        String m = pref(s, "music"), f = pref(s, "film"), sp = pref(s, "sport");
        String lv = pref(s, "level"), rd = pref(s, "read"), ne = pref(s, "nervous");
        String cl = pref(s, "close");
        ArrayList<String> out = new ArrayList<String>();
        if (m.length() > 0) out.add("مزيكا: " + m);
        if (f.length() > 0) out.add("أفلام: " + f);
        // The level appears only next to a sport, for example walking with a medium level gives
        // one line with both joined by a dot. A level with no sport is dropped.
        if (sp.length() > 0) out.add("رياضة: " + sp + (lv.length() > 0 ? " · " + lv : ""));
        if (rd.length() > 0) out.add("بيقرا: " + rd);
        if (ne.length() > 0) out.add("عصبي: " + ne);
        if (cl.length() > 0) out.add("أقرب الناس: " + cl);
        return out.toArray(new String[0]);
    }

    // Turn the answers into a few short, honest observations (not a diagnosis).
    public static String[] analysis(Store s) {
        // Each rule adds at most one line, and the sport and nervous checks are if/else pairs. For
        // example, no sport, nervous yes and no films gives three lines in that order.
        ArrayList<String> o = new ArrayList<String>();
        String sp = pref(s, "sport"), lv = pref(s, "level"), rd = pref(s, "read"), ne = pref(s, "nervous");
        String m = pref(s, "music"), f = pref(s, "film");
        if ("مش برياضة".equals(sp)) o.add("جسمك محتاج حركة صغيرة: مشي ١٠ دقايق أحسن من مفيش.");
        else if (sp.length() > 0) o.add("بتتحرك، وده بيخفف التوتر أكتر من أي حاجة تانية.");
        if ("كتير".equals(lv)) o.add("الحركة الكتير بتحتاج نوم كفاية، وإلا بتتعب أكتر.");
        if ("آه".equals(rd)) o.add("القراية بتريحك، فخلي لك صفحة قبل النوم.");
        if ("آه".equals(ne)) o.add("بتتضايق بسرعة، فخد نفس قبل أي رد. ده بيفرق.");
        else if ("لأ".equals(ne)) o.add("مش سريع الغضب، وده يساعدك في المواقف الصعبة.");
        if ("هادي".equals(m) || "طبيعة".equals(m)) o.add("الأصوات الهادية بتنامك أسرع.");
        if ("مش بتفرج".equals(f)) o.add("وقتك من غير شاشة بيخلي نومك أحسن.");
        // This fallback keeps the result non-empty when no rule matched, for example when every
        // preference is blank.
        if (o.isEmpty()) o.add("لسه محتاج تكمّل تفضيلاتك عشان أقدر أرشح لك حاجة تناسبك.");
        return o.toArray(new String[0]);
    }

    // Suggest one exercise from the answers: {label, tool key}.
    public static String[] recommend(Store s) {
        // The first matching rule wins, checked in the order nervous, then no sport, then reading.
        // Someone who is nervous and also reads still gets the breathing exercise. The second
        // element is the tool key that Prefs hands to MiniTools.pick.
        String ne = pref(s, "nervous"), sp = pref(s, "sport"), rd = pref(s, "read");
        if ("آه".equals(ne)) return new String[]{"تنفس ٤-٧-٨", "breath"};
        if ("مش برياضة".equals(sp)) return new String[]{"يوغا ٥ دقايق", "yoga"};
        if ("آه".equals(rd)) return new String[]{"دفتر الأفكار", "thought7"};
        return new String[]{"جلسة الأسبوع", "weekly"};
    }

    // Pick a photo from the phone; store its bytes privately.
    public static final int REQ_PHOTO = 7701;

    /**
     * Opens a chooser for any image type, and the result returns to the activity under REQ_PHOTO.
     * If launching throws, for example when no app can handle the intent, the user sees a toast
     * instead.
     */
    public static void pickPhoto(MainActivity act) {
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            act.startActivityForResult(Intent.createChooser(i, "اختار صورة"), REQ_PHOTO);
        } catch (Exception e) { act.toast("مفيش معرض صور على الموبايل."); }
    }

    public static void savePhoto(MainActivity act, Uri u) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = act.getContentResolver().openInputStream(u);
            // The file name is fixed, so each new photo overwrites the previous one.
            File f = new File(act.getFilesDir(), "photo.jpg");
            out = new FileOutputStream(f);
            byte[] buf = new byte[8192]; int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            out.close(); in.close();
            // The path is recorded only after the copy finishes without an exception. On failure
            // the earlier stored path stays, and the finally block closes whichever streams were
            // opened.
            act.store.set("pPhoto", f.getAbsolutePath());
            act.toast("الصورة اتحفظت على موبايلك.");
        } catch (Exception e) { act.toast("مقدرتش أحفظ الصورة."); }
        finally {
            try { if (out != null) out.close(); } catch (Exception ignored) { }
            try { if (in != null) in.close(); } catch (Exception ignored) { }
        }
    }

    // Decode the stored photo, or null.
    public static View photoView(MainActivity act) {
        // Returns null when no path is stored, when the file fails to decode, or when anything
        // throws. Callers must check for null before adding the result to a layout.
        String p = act.store.get("pPhoto", "");
        if (p.length() == 0) return null;
        try {
            Bitmap b = BitmapFactory.decodeFile(p);
            if (b == null) return null;
            ImageView iv = new ImageView(act);
            iv.setImageBitmap(b);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Shown as a fixed 96dp square, center-cropped to fill it.
            iv.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(act, 96f), Ui.dp(act, 96f)));
            return iv;
        } catch (Exception e) { return null; }
    }

    /**
     * The lock defaults to on: only a stored value other than "1" turns it off.
     */
    public static boolean lockOn(Store s) { return "1".equals(s.get("profLock", "1")); }
    /**
     * Set to true by both unlock paths in gate; nothing in this class sets it back.
     */
    public static boolean profUnlocked = false;

    public static View gate(final MainActivity act) {
        LinearLayout w = Ui.vbox(act);
        w.addView(Ui.backBar(act, "رجوع", new View.OnClickListener() { public void onClick(View x) { act.goBack(); } }));
        w.addView(Ui.title(act, "بياناتك مقفولة"));
        w.addView(Ui.small(act, "البروفايل بتاعك محدش يشوفه غيرك. افتحه بالبصمة، أو بالرقم السري."));
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act, "افتح"));
        // The fingerprint button is added only when PrivateRoom reports that biometrics are ready.
        // The PIN field and button are always added.
        if (PrivateRoom.bioReady(act)) {
            TextView bb = Ui.primary(act, "افتح بالبصمة");
            bb.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                PrivateRoom.bioAsk(act, "بياناتك", new Runnable() { public void run() {
                    profUnlocked = true; act.open(new ProfileScreen(act));
                } });
            } });
            c.addView(bb);
        }
        final EditText pin = Ui.edit(act, "الرقم السري", 1);
        c.addView(pin);
        TextView pb = Ui.soft(act, "افتح بالرقم السري");
        pb.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
            // The entered PIN is trimmed before the check. A wrong PIN only shows a toast and
            // leaves the field as typed.
            if (act.store.checkAppPin(pin.getText().toString().trim())) {
                profUnlocked = true; act.open(new ProfileScreen(act));
            } else act.toast("الرقم مش صح.");
        } });
        c.addView(pb);
        w.addView(c);
        return Ui.scroll(act, w);
    }

    // Guided wizard: name/nickname is essential; age & area optional.
    public static class Wizard extends Screen {
        /**
         * The activity supplies both the store that is read and written and the navigation calls.
         */
        private final MainActivity act;
        /** The fields of the last build, so a rebuild (the photo result) keeps what was typed. */
        private EditText[] typed;
        public Wizard(MainActivity a) { this.act = a; }
        @Override public View build() {
            LinearLayout w = ArabicPages.page(act, "عرّفني بنفسك",
                "اسم أو لقب يكفي. السن والمكان اختياريين، وكله على موبايلك. تقدر تعدّلهم في أي وقت.");
            final EditText name = Ui.edit(act, "الاسم أو اللقب", 1);
            // Each field starts from the value already stored in the profile.
            name.setText(act.store.profName());
            final EditText age = Ui.edit(act, "السن (اختياري)", 1);
            age.setText(act.store.profAge());
            final EditText city = Ui.edit(act, "مكان الإقامة (اختياري)", 1);
            city.setText(act.store.profAddr());
            EditText[] now = {name, age, city};
            // On the first build typed is null, so the stored values show. On later builds the
            // text is copied index by index, so now and typed must keep the same field order.
            if (typed != null) for (int k = 0; k < now.length; k++) now[k].setText(typed[k].getText());
            typed = now;
            LinearLayout c = Ui.card(act);
            c.addView(Ui.section(act, "بياناتك"));
            c.addView(name); c.addView(age); c.addView(city);
            TextView save = Ui.primary(act, "احفظ");
            save.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                String n = name.getText().toString().trim();
                // Save requires a non-empty trimmed name. The skip button below writes the same
                // three keys without this check, so it can store empty strings.
                if (n.length() == 0) {
                    act.toast("اكتب اسم أو لقب، أي حاجة تحب نناديك بيها."); return;
                }
                act.store.set("pName", n);
                act.store.set("pAge", age.getText().toString().trim());
                act.store.set("pAddr", city.getText().toString().trim());
                act.toast("اتحفظ.");
                // Both save and skip continue to Prefs.
                act.open(new Prefs(act));
            } });
            c.addView(save);
            TextView skip = Ui.soft(act, "بعدين");
            skip.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                act.store.set("pName", name.getText().toString().trim());
                act.store.set("pAge", age.getText().toString().trim());
                act.store.set("pAddr", city.getText().toString().trim());
                act.open(new Prefs(act));
            } });
            c.addView(skip);
            c.addView(Ui.small(act, "تقدر تكمل من غير ما تكتب حاجة، وهنسألك بعدين لو حبيت."));
            w.addView(c);
            LinearLayout pc = Ui.card(act);
            pc.addView(Ui.section(act, "صورتك (اختياري)"));
            View pv = Profile.photoView(act);
            if (pv != null) pc.addView(pv);
            pc.addView(Ui.small(act, "الصورة اختيارية، ومش لازم دلوقتي. التطبيق مش بيطلبها عشان يشتغل، وبتتخزن على موبايلك بس."));
            // The label depends on whether a decodable photo currently exists.
            TextView pickB = Ui.soft(act, pv == null ? "اختار صورة" : "غيّر الصورة");
            pickB.setOnClickListener(new View.OnClickListener() { public void onClick(View x) { Profile.pickPhoto(act); } });
            pc.addView(pickB);
            w.addView(pc);
            return Ui.scroll(act, w);
        }
    }

    // Preference chips, a short analysis of the answers and a suggested exercise.
    public static class Prefs extends Screen {
        private final MainActivity act;
        public Prefs(MainActivity a) { this.act = a; }
        @Override public View build() {
            LinearLayout w = ArabicPages.page(act, "تفضيلاتي",
                "التطبيق بيستخدمها عشان يرشح لك اللي يناسبك. كلها على موبايلك.");
            // The page opens with the VentMemory card, followed by one chip card per question.
            w.addView(VentMemory.card(act));
            chips(w, "نوع المزيكا", "music", MUSIC);
            chips(w, "الأفلام", "film", FILMS);
            chips(w, "رياضة", "sport", SPORT);
            chips(w, "قد إيه", "level", LEVEL);
            chips(w, "بتقرا؟", "read", YESNO);
            chips(w, "بتتضايق بسرعة؟", "nervous", YESNO);
            final EditText close = Ui.edit(act, "مين أقرب الناس ليك؟", 1);
            close.setText(pref(act.store, "close"));
            LinearLayout c = Ui.card(act);
            c.addView(Ui.section(act, "أقرب الناس ليك"));
            c.addView(close);
            TextView save = Ui.soft(act, "احفظ");
            save.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                // Only this free-text field needs an explicit save, because chip answers are
                // written as soon as they are tapped.
                setPref(act.store, "close", close.getText().toString().trim());
                act.toast("اتحفظ.");
            } });
            c.addView(save);
            w.addView(c);
            LinearLayout an = Ui.card(act);
            an.addView(Ui.section(act, "اللي فهمته عنك"));
            // The analysis and recommendation are computed when the screen is built, so they
            // reflect the answers as of the last rebuild.
            for (String line : Profile.analysis(act.store)) an.addView(Ui.body(act, line));
            an.addView(Ui.small(act, "ده تحليل بسيط من إجاباتك، مش تشخيص، وبيتحسب على موبايلك."));
            w.addView(an);
            final String[] rec = Profile.recommend(act.store);
            LinearLayout rc = Ui.card(act);
            rc.addView(Ui.section(act, "التمرين المقترح"));
            rc.addView(Ui.body(act, rec[0]));
            TextView go = Ui.primary(act, "ابدأ");
            // The tool key is captured once here, so the start button opens the exercise
            // recommended at build time.
            final String key = rec[1];
            go.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                act.open(MiniTools.pick(act, key));
            } });
            rc.addView(go);
            w.addView(rc);
            return Ui.scroll(act, w);
        }
        private void chips(LinearLayout w, String label, final String k, final String[] opts) {
            LinearLayout c = Ui.card(act);
            c.addView(Ui.section(act, label));
            LinearLayout row = Ui.hbox(act);
            String sel = pref(act.store, k);
            for (final String o : opts) {
                // A chip shows as selected when its text equals the stored answer. With nothing
                // stored, no chip is selected.
                TextView ch = Ui.chip(act, o, Ui.SOFT, Ui.TEXT, o.equals(sel));
                ch.setOnClickListener(new View.OnClickListener() { public void onClick(View x) {
                    // A tap stores the option text and reopens this same Prefs instance. The
                    // rebuild refreshes the highlight, analysis and recommendation. Tapping the
                    // selected chip again rewrites the same value and never clears it.
                    setPref(act.store, k, o); act.open(Prefs.this);
                } });
                row.addView(ch);
            }
            c.addView(row);
            w.addView(c);
        }
    }
}
