package com.bridatix.tamaneena;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** دفعة صغيرة ناحية ناس حقيقيين: مين هتكلمه الأسبوع ده، أو كلم حد النهارده. */
public final class Real {

    private Real() {}

    /** مفتاح الحفظ: اسم اللي قلت إنك هتكلمه الأسبوع ده. */
    private static final String KEY = "realWho";

    /** جملة بالشخص اللي اتكتب، أو "" لو لسه محدش اتكتب. */
    public static String entered(Store s) {
        String who = s.get(KEY, "").trim();
        if (who.length() == 0) return "";
        return "قلت إنك هتكلم " + who + " الأسبوع ده. كلمته؟";
    }

    /**
     * ask = true: خانة تكتب فيها مين اللي هتكلمه، وبتتحفظ.
     * ask = false: تذكير بس، وزرار اتصال لو في رفيق متسجل برقمه.
     */
    public static View card(final MainActivity act, String title, boolean ask) {
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act, title));
        if (ask) {
            c.addView(Ui.small(act, "اسم واحد بس. مكالمة أو رسالة، مش لازم تحكي كل حاجة."));
            final EditText who = Ui.edit(act, "اسمه أو صلته بيك", 1);
            who.setText(act.store.get(KEY, ""));
            c.addView(who);
            TextView save = Ui.soft(act, "احفظ");
            save.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                act.store.set(KEY, who.getText().toString().trim());
                // No refresh: rebuilding the talk screen would clear its chat.
                act.toast("اتحفظ.");
            } });
            c.addView(save);
            return c;
        }
        c.addView(Ui.body(act, "أنا هنا، بس مش بديل عن الناس. رسالة قصيرة أو مكالمة دقيقتين مع حد بتثق فيه بتفرق."));
        final String phone = act.store.buddyPhone();
        if (phone.length() > 0) {
            String name = act.store.buddyName();
            TextView call = Ui.soft(act, "كلّم " + (name.length() > 0 ? name : "رفيقك"));
            call.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                act.call(phone);
            } });
            c.addView(call);
        }
        return c;
    }
}
