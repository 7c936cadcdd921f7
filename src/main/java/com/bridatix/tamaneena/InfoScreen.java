/*
 * Builds the settings screen as one scrolling column of cards: the reminder, the data notice,
 * encrypted backup, app lock, appearance shortcuts, hotlines, data wipe and an owner entry. Every
 * button listener works through the hosting MainActivity. It writes preferences to act.store,
 * hands work to Reminder or Backup, or opens another screen with act.open. Status lines are
 * captured as final views, so each listener can report its result in place without rebuilding the
 * screen. Wiping data always goes through a confirmation dialog before anything is cleared.
 */
package com.bridatix.tamaneena;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings screen: reminder, app lock, encrypted backup, appearance, data wipe,
 * plus what the app is, how the user's data is handled, and support hotlines.
 */
public class InfoScreen extends Screen {
    /**
     * The host activity supplies the store, navigation (goBack, open), dialing and the
     * notification prompt, and every listener below reaches through it.
     */
    private final MainActivity act;
    public InfoScreen(MainActivity a) { act = a; }

    /**
     * Creates a fresh view tree on every call. Labels that depend on stored state, such as the
     * reminder message and the lock toggle text, are read from the store once here.
     */
    @Override public View build() {
        LinearLayout r = Ui.vbox(act);
        r.addView(Ui.backBar(act, "الإعدادات", new View.OnClickListener() {
            @Override public void onClick(View v) { act.goBack(); }}));
        r.addView(Ui.title(act, "الإعدادات"));
        r.addView(Ui.small(act,
            "التذكير، القفل، النسخة الاحتياطية، الصوت، وبياناتك. وتحتهم عن التطبيق وأرقام الطوارئ."));

        LinearLayout about = Ui.card(act);
        about.addView(Ui.section(act, "إيه هو"));
        about.addView(Ui.body(act,
            "تطبيق مصري للمساعدة الذاتية: مفكرة مزاج، تمارين قصيرة، برامج ٣ و٤ أسابيع، "
            + "دفتر أفكار، ومساحة فضفضة بتسمعك وترد عليك بالكلام، وتمارين تدريب عملي على أفكارك. "
            + "الكلام كله بالمصري، ومفيش أي حاجة منقولة من تطبيق تاني."));
        about.addView(Ui.section(act, "كلمتين لك"));
        for (String tag : Ui.TAGS) about.addView(Ui.body(act, "• " + tag));
        r.addView(about);

        LinearLayout not = Ui.card(act);
        not.setBackground(Ui.roundStroke(Ui.CARD, 0xFFF3C9C9, 18, 1, act));
        not.addView(Ui.section(act, "إيه اللي هو مش هو"));
        not.addView(Ui.body(act,
            "مش تشخيص، ومش بديل عن دكتور أو معالج، ومش بيوصف دوا، ومش بيرشح دكتور بالاسم. "
            + "لو الحالة مؤثرة على حياتك أكتر من أسبوعين، أو بقى فيه أفكار تأذي نفسك، ده وقت مختص."));
        r.addView(not);

        // ---- Data ----
        LinearLayout data = Ui.card(act);
        data.addView(Ui.section(act, "بياناتك"));
        data.addView(Ui.body(act,
            "كل حاجة بتكتبها أو بتسجلها بتتخزن على موبايلك بس: المفكرة، التمارين، الكورس، فضفضة. "
            + "مفيش سيرفر بتاعنا بيخزن حاجة، ومفيش حساب ولا إيميل ولا رقم تليفون.\n\n"
            + "النت بيتستخدم في حاجة واحدة بس: لما تدوس «اتكلم»، الموبايل بيحوّل صوتك لكلام عن طريق محرك "
            + "التعرف على الكلام اللي في أندرويد (وممكن يستخدم نت حسب جهازك). الردود كلها جوه التطبيق، ومفيش كلامك بيتبعت لأي خدمة تانية. "
            + "تقدر تستخدم التطبيق كله من غير نت لو كتبت بدل ما تتكلم."));
        r.addView(data);

        // ---- Daily reminder ----
        LinearLayout rem = Ui.card(act);
        rem.addView(Ui.section(act, "تذكير يومي"));
        rem.addView(Ui.body(act,
            "تذكير واحد بس في اليوم، في الساعة اللي تختارها، تسجل فيه إحساسك. مش هيزعجك في أي وقت تاني."));
        // A negative stored hour means the reminder is off, matching the -1 the off button writes.
        // Otherwise the message shows the stored hour, for example 21.
        final TextView rmsg = Ui.small(act, act.store.reminderHour() < 0
            ? "التذكير مقفول." : "التذكير شغال الساعة " + Ui.num(act.store.reminderHour()) + ".");
        LinearLayout rh = Ui.hbox(act);
        // These are preset hours on a 24-hour clock, so 18 and 21 are evening times. One weighted
        // button is made per entry, so the buttons share the row equally.
        int[] hrs = new int[]{8, 12, 18, 21};
        final TextView[] rbtns = new TextView[hrs.length];
        for (int i = 0; i < hrs.length; i++) {
            // The hour is copied into a final local so each anonymous listener captures its own
            // value. The loop index cannot be captured because it changes.
            final int h = hrs[i];
            rbtns[i] = Ui.soft(act, Ui.num(h) + ":٠٠");
            rbtns[i].setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The hour is persisted first and then scheduled with the same value. After
                    // that the notification prompt runs, and the status line is updated directly.
                    act.store.setReminderHour(h);
                    Reminder.schedule(act, h);
                    act.askNotifications();
                    rmsg.setText("التذكير شغال الساعة " + Ui.num(h) + ".");
                }});
            rh.addView(rbtns[i], Ui.weight(1));
        }
        rem.addView(rh);
        TextView off = Ui.soft(act, "وقّف التذكير");
        off.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The same -1 sentinel is both stored and passed to schedule, which keeps the
                // build-time check and the scheduler in agreement.
                act.store.setReminderHour(-1); Reminder.schedule(act, -1);
                rmsg.setText("التذكير مقفول.");
            }});
        rem.addView(off);
        rem.addView(rmsg);
        r.addView(rem);

        // ---- Backup & restore (encrypted, password you choose) ----
        LinearLayout bk = Ui.card(act);
        bk.addView(Ui.section(act, "نسخة احتياطية مشفرة"));
        bk.addView(Ui.body(act,
            "بتصدّر ملف فيه المفكرة وسجل الفضفضة والتقدم، مقفول بكلمة سر انت اللي تختارها. "
            + "من غير الكلمة دي الملف مش بيتقرأ، ولا إحنا نقدر نفتحه. خزّنه في مكان انت واثق فيه."));
        // Export and import share this one password field. Whatever is typed is used for whichever
        // button is pressed next.
        final EditText bp = Ui.edit(act, "كلمة سر النسخة (٦ حروف على الأقل)", InputType.TYPE_CLASS_TEXT);
        bk.addView(bp);
        final TextView bmsg = Ui.small(act, "");
        TextView exp = Ui.soft(act, "صدّر نسخة");
        exp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Trimming happens before the length check, so surrounding spaces do not count.
                // For example, "  abc  " becomes 3 characters and is rejected.
                String pw = bp.getText().toString().trim();
                if (pw.length() < 6) { bmsg.setText("كلمة السر ٦ حروف على الأقل."); return; }
                // The password is given to Backup before the save picker is requested. The status
                // text only says a location is awaited and does not confirm that an export
                // happened.
                Backup.setPassword(pw); Backup.askSave(act);
                bmsg.setText("اختار مكان الملف.");
            }});
        bk.addView(exp);
        TextView imp = Ui.soft(act, "رجّع من نسخة");
        imp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String pw = bp.getText().toString().trim();
                // Import applies the same six-character minimum, but its message asks for the
                // password the backup was made with.
                if (pw.length() < 6) { bmsg.setText("اكتب كلمة السر اللي عملت بيها النسخة."); return; }
                Backup.setPassword(pw); Backup.askOpen(act);
                bmsg.setText("اختار ملف النسخة.");
            }});
        bk.addView(imp);
        bk.addView(bmsg);
        r.addView(bk);

        // ---- App lock ----
        LinearLayout lk = Ui.card(act);
        lk.addView(Ui.section(act, "قفل التطبيق"));
        lk.addView(Ui.body(act,
            "لما تقفله، التطبيق كله بيفتح ببصمة أو رقم الموبايل. ولو موبايلك مفيهوش قفل، بتحدد رقم سري هنا."));
        // lp takes the new PIN, and lo takes the current PIN. lo is consulted only when a PIN is
        // already stored.
        final EditText lp = Ui.edit(act, "رقم سري (٤ أرقام أو أكتر)", InputType.TYPE_CLASS_TEXT);
        lk.addView(lp);
        final EditText lo = Ui.edit(act, "الرقم الحالي (لو هتغيره)", InputType.TYPE_CLASS_TEXT);
        lk.addView(lo);
        TextView setpin = Ui.soft(act, "احفظ الرقم السري");
        final TextView lmsg = Ui.small(act, "");
        setpin.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String pin = lp.getText().toString().trim();
                // As with the backup password, only the trimmed length is checked. For example, "
                // 12 " becomes "12" and is rejected.
                if (pin.length() < 4) { lmsg.setText("خليه ٤ أرقام على الأقل."); return; }
                // A stored PIN is only replaced by someone who knows it.
                if (act.store.appPinHash().length() > 0 && !act.store.checkAppPin(lo.getText().toString().trim())) {
                    lmsg.setText("الرقم الحالي مش صح."); return;
                }
                // Saving a PIN also turns the lock on in the same tap.
                act.store.setAppPin(pin); act.store.setAppLock(true);
                lmsg.setText("اتقفل التطبيق. هيطلب البصمة أو الرقم في كل مرة تفتحه.");
            }});
        lk.addView(setpin);
        final TextView ltg = Ui.soft(act, act.store.appLock() ? "شيل القفل" : "قفل التطبيق دلوقتي");
        ltg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The lock state is read from the store on each tap rather than from a captured
                // flag. The label and message then follow the newly written value.
                boolean on = !act.store.appLock();
                act.store.setAppLock(on);
                ltg.setText(on ? "شيل القفل" : "قفل التطبيق دلوقتي");
                lmsg.setText(on ? "اتقفل التطبيق." : "القفل اتشال.");
            }});
        lk.addView(ltg);
        lk.addView(lmsg);
        r.addView(lk);

        // ---- App icon & stealth ----
        LinearLayout ic = Ui.card(act);
        ic.addView(Ui.section(act, "شكل التطبيق"));
        ic.addView(Ui.body(act,
            "تقدر تخلي التطبيق يبان باسم وأيقونة تانية على الشاشة الرئيسية (آلة حاسبة أو مفكرة)، وتقدر ترجّعه في أي وقت."));
        TextView stl = Ui.soft(act, "وضع مستخبي");
        stl.setOnClickListener(new View.OnClickListener() {
            // Each shortcut opens a new screen instance through the activity's navigation rather
            // than changing anything here.
            @Override public void onClick(View v) { act.open(new B39.Hidden(act)); }});
        ic.addView(stl);
        TextView aud = Ui.soft(act, "اسمع بس (مسار بالصوت)");
        aud.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { act.open(new B39.AudioPath(act)); }});
        ic.addView(aud);
        TextView mood = Ui.soft(act, "ودجت المزاج");
        mood.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { act.open(new B39.WidgetHelp(act)); }});
        ic.addView(mood);
        r.addView(ic);

        // ---- Emergency ----
        r.addView(Ui.emergency(act,
            "لو في خطر دلوقتي، أو في حد بيأذي نفسه، الأرقام دي مجانية وشغالة ٢٤ ساعة."));
        LinearLayout hot = Ui.card(act);
        hot.addView(Ui.section(act, "أرقام الدعم"));
        // Each hotline gets a bold name, a "number · note" line and its own call button. The final
        // loop variable lets each button dial its own entry's number.
        for (final Content.Hot h : Content.HOTLINES) {
            TextView nm = Ui.text(act, h.name, 14, Ui.TEXT, true);
            // Top padding separates consecutive hotline entries inside the single card.
            nm.setPadding(0, Ui.dp(act, 8), 0, 0);
            hot.addView(nm);
            hot.addView(Ui.small(act, h.number + " · " + h.note));
            TextView call = Ui.button(act, "اتصل", Ui.SOFT, Ui.PRIMARY_D);
            call.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { act.call(h.number); }});
            hot.addView(call);
        }
        r.addView(hot);

        // ---- Wipe ----
        LinearLayout wipe = Ui.card(act);
        wipe.addView(Ui.section(act, "امسح بياناتي"));
        wipe.addView(Ui.small(act,
            "بيمسح المفكرة والسجلات وتقدم الكورس من الموبايل. مش ممكن نرجعها بعد كده."));
        TextView del = Ui.button(act, "امسح كل البيانات", 0xFFFFE9E7, 0xFFD9534F);
        del.setOnClickListener(new View.OnClickListener() {
            // The wipe button only opens the confirmation. Nothing is cleared until the user
            // confirms.
            @Override public void onClick(View v) { confirmClear(); }});
        wipe.addView(del);
        r.addView(wipe);

        TextView cred = Ui.small(act,
            "Recitation by Karim Haddad for OpenDua.");
        cred.setGravity(Gravity.CENTER);
        r.addView(cred);

        TextView ver = Ui.small(act, "الإصدار ٣.٥١");
        ver.setGravity(Gravity.CENTER);
        // This extra top padding spaces the version line away from the line above it.
        ver.setPadding(0, Ui.dp(act, 12), 0, 0);
        r.addView(ver);

        LinearLayout mine = Ui.card(act);
        mine.addView(Ui.section(act, "المالك"));
        mine.addView(Ui.small(act, "صفحة بكود سري: إحصائيات الجهاز، وشكوى أو اقتراح."));
        TextView gate = Ui.soft(act, "افتح صفحة المالك");
        gate.setOnClickListener(new View.OnClickListener() {
            // The owner card only navigates to Owner.Gate and does nothing itself.
            @Override public void onClick(View v) { act.open(new Owner.Gate(act)); }});
        mine.addView(gate);
        r.addView(mine);
        // The column is wrapped in a scroll container so the whole stack of cards can be reached.
        return Ui.scroll(act, r);
    }

    private void openSettings(String action) {
        try { act.startActivity(new Intent(action)); }
        catch (Exception e) {
            try { act.startActivity(new Intent(Settings.ACTION_SETTINGS)); }
            catch (Exception ignored) { }
        }
    }

    /**
     * Only the positive button clears data. It calls clearAll and then goBack, which leaves this
     * screen. The negative button has a null listener, so it just dismisses the dialog and keeps
     * everything intact.
     */
    private void confirmClear() {
        new AlertDialog.Builder(act)
            .setMessage("متأكد إنك عايز تمسح كل البيانات؟ مش هينفع نرجعها.")
            .setPositiveButton("امسح", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface d, int w) { act.store.clearAll(); act.goBack(); }})
            .setNegativeButton("إلغاء", null).show();
    }
}
