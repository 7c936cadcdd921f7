/*
 * Builds a scrollable screen where the user names one person with an optional number, saves them
 * to the store, previews a weekly summary the store builds for that name, and hands either that
 * summary or a fixed invitation text to the system share chooser. Every summary is built from the
 * current trimmed text of the name field, not the saved value, so an unsaved edit still reaches
 * the preview on refresh and the sent text. The screen sends nothing itself; each share opens a
 * chooser where the user picks the app.
 */
package com.bridatix.tamaneena;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Accountability buddy: name one person and share a weekly summary with them. */
public class ShareScreen extends Screen {
    private final MainActivity act;
    /**
     * Assigned in build and read later inside click lambdas, so build must run before any listener
     * fires.
     */
    private EditText name, phone;
    /**
     * Holds the summary text; it only changes on the refresh button, so it can lag behind edits to
     * the name field.
     */
    private TextView preview;

    public ShareScreen(MainActivity a) { act = a; }

    @Override public View build() {
        LinearLayout root = Ui.vbox(act);

        root.addView(Ui.backBar(act, "رفيق مسؤولية",
                v -> act.goBack()));
        root.addView(Ui.title(act, "رفيق مسؤولية"));
        root.addView(Ui.small(act,
            "شخص تثق فيه يطمن عليك مرة في الأسبوع. الملخص فيه أرقام بس، "
            + "من غير أي تفاصيل عن حياتك."));

        LinearLayout person = Ui.card(act);
        name = Ui.edit(act, "اسم الشخص", InputType.TYPE_CLASS_TEXT);
        // Prefilled from the store so reopening the screen shows the last saved person.
        name.setText(act.store.buddyName());
        phone = Ui.edit(act, "رقمه (اختياري)", InputType.TYPE_CLASS_TEXT);
        phone.setText(act.store.buddyPhone());
        person.addView(name);
        person.addView(phone);
        TextView savePerson = Ui.soft(act, "احفظ");
        savePerson.setOnClickListener(v -> {
            // Both values are trimmed and saved with no checks here, so an empty name or phone is
            // stored as an empty string.
            act.store.setBuddy(name.getText().toString().trim(),
                    phone.getText().toString().trim());
            act.toast("اتحفظ.");
        });
        person.addView(savePerson);
        root.addView(person);

        LinearLayout summary = Ui.card(act);
        summary.addView(Ui.section(act, "الملخص"));
        // The name field was just filled from the store, so the first preview matches the saved
        // name.
        preview = Ui.body(act,
                act.store.weekSummary(name.getText().toString().trim()));
        preview.setLineSpacing(Ui.dp(act, 5), 1f);
        summary.addView(preview);

        TextView refresh = Ui.soft(act, "حدّث الملخص");
        // No text listener exists; the preview is recomputed only when this button is tapped.
        refresh.setOnClickListener(v -> preview.setText(
                act.store.weekSummary(name.getText().toString().trim())));
        summary.addView(refresh);
        root.addView(summary);

        TextView send = Ui.primary(act, "افتح المشاركة");
        // The summary is rebuilt at tap time, so the shared text follows the name field even if
        // the preview was not refreshed.
        send.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT,
                    act.store.weekSummary(name.getText().toString().trim()));
            // A chooser is shown on every tap instead of letting a default app take the text.
            act.startActivity(Intent.createChooser(i, "ابعت الملخص"));
        });
        root.addView(send);
        root.addView(Ui.small(act,
            "التطبيق مش بيبعت حاجة لوحده. هو بيفتح قائمة التطبيقات، "
            + "وانت اللي بتختار وبتدوس إرسال."));

        // share the app itself
        root.addView(Ui.section(act, "ابعت التطبيق لحد محتاج"));
        TextView inv = Ui.soft(act, "شارك طمأنينة");
        // Shares a fixed string only; nothing from the store or the fields goes into it.
        inv.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT,
                "طمأنينة: تطبيق مصري بسيط للفضفضة وتسجيل المزاج وتمارين "
                + "التنفس، شغال من غير إنترنت وبيخلي كل حاجة على الموبايل. "
                + "لو حد محتاجه، ابعتهوله.");
            act.startActivity(Intent.createChooser(i, "ابعت التطبيق"));
        });
        root.addView(inv);
        root.addView(Ui.small(act,
            "الرسالة فيها اسم التطبيق ووصفه بس، من غير أي بيانات عنك ولا عن اللي هيتبعتله."));

        return Ui.scroll(act, root);
    }
}
