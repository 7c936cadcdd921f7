/*
 * Builds the result page for a finished questionnaire: a card with the score out of the maximum,
 * its band and explanatory note, an optional warning card, a review of the option picked for each
 * question, a trend list of earlier results of the same kind, and a button that saves a PDF
 * report. Everything is computed inside build from the constructor values and act.store, and the
 * screen keeps no other state. TestScreen.finish calls store.addTest before opening this screen,
 * so the trend list reads the store after that call.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/* ============================================================
   شاشة نتيجة الاختبار
============================================================ */

public class TestResultScreen extends Screen {
    /**
     * ans holds one option index per question and is used directly as an index into Tests.OPTS;
     * danger alone decides whether the warning card is added.
     */
    private final MainActivity act; private final String kind; private final int score; private final int[] ans; private final boolean danger;
    public TestResultScreen(MainActivity a, String k, int s, int[] an, boolean dg) { act=a; kind=k; score=s; ans=an; danger=dg; }

    @Override public View build() {
        LinearLayout root=Ui.vbox(act);
        root.addView(Ui.backBar(act,"رجوع",new View.OnClickListener(){public void onClick(View x){act.goBack();}}));
        root.addView(Ui.title(act, "نتيجة "+Tests.title(kind)));
        LinearLayout c=Ui.card(act);
        c.addView(Ui.text(act,Ui.num(score)+" من "+Ui.num(Tests.max(kind)),30,Ui.PRIMARY_D,true));
        c.addView(Ui.text(act,Tests.band(kind,score),17,Ui.TEXT,true));
        TextView note=Ui.body(act,Tests.note(kind,score)); note.setLineSpacing(Ui.dp(act,5),1f); note.setPadding(0,Ui.dp(act,10),0,0);
        c.addView(note); root.addView(c);

        // تحذير ورابط لصفحة الطوارئ
        if (danger) {
            // The warning card swaps the normal card background for a rounded, stroked one in the
            // same colour as its heading text.
            LinearLayout w=Ui.card(act); w.setBackground(Ui.roundStroke(Ui.CARD,0xFFA63A32,18,2,act));
            w.addView(Ui.text(act,"جوابك على آخر سؤال مهم",17,0xFFA63A32,true));
            w.addView(Ui.body(act,"لو عندك أفكار إنك تأذي نفسك، متسيبش ده لوحدك. اتكلم مع حد دلوقتي، والأرقام موجودة."));
            TextView cb=Ui.primary(act,"افتح صفحة الطوارئ");
            cb.setOnClickListener(new View.OnClickListener(){public void onClick(View x){act.open(new CrisisScreen(act));}});
            w.addView(cb); root.addView(w);
        }

        // مراجعة الإجابات
        root.addView(Ui.section(act,"إجاباتك"));
        // The review loop needs ans to have at least q.length entries, each a valid index into
        // Tests.OPTS, because ans[i] is read for every question.
        String[] q=Tests.questions(kind);
        for (int i=0;i<q.length;i++) {
            LinearLayout rc=Ui.card(act);
            rc.addView(Ui.text(act,Ui.num(i+1)+". "+q[i],15,Ui.TEXT,false));
            rc.addView(Ui.small(act,Tests.OPTS[ans[i]]));
            root.addView(rc);
        }

        // التاريخ والترند
        root.addView(Ui.section(act,"الترند"));
        // The loop walks the stored tests from the last element backwards, skips null entries and
        // other kinds, and stops after 8 matches; with 12 stored results of this kind only the
        // last 8 array entries are shown.
        JSONArray arr=act.store.tests(); int shown=0;
        for (int i=arr.length()-1;i>=0&&shown<8;i--) {
            JSONObject o=arr.optJSONObject(i); if(o==null||!kind.equals(o.optString("t"))) continue;
            // An entry without "ts" falls back to the current time, so it is shown with today's
            // date; the format is day plus short month in the Arabic (Egypt) locale.
            String d=new SimpleDateFormat("d MMM",new Locale("ar","EG")).format(new Date(o.optLong("ts",System.currentTimeMillis())));
            root.addView(Ui.body(act,d+" — "+Ui.num(o.optInt("s",0))+" ("+Tests.band(kind,o.optInt("s",0))+")"));
            shown++;
        }
        // With fewer than two matching entries there is no trend to show yet, so a hint to retake
        // the test is added instead.
        if (shown<2) root.addView(Ui.small(act,"اعمل الاختبار تاني بعد أسبوعين وهتشوف الفرق هنا."));

        TextView pdf=Ui.primary(act,"تقرير PDF للدكتور");
        // The report text is built from the whole store, not only from this result.
        pdf.setOnClickListener(new View.OnClickListener(){public void onClick(View x){Pdf.askSave(act,Pdf.reportText(act.store));}});
        root.addView(pdf);
        root.addView(Ui.small(act,"التقرير فيه نتايج الاختبارات وسجل المزاج. بيتحفظ على الموبايل، ومش بيتبعت لأي حد لوحده."));
        return Ui.scroll(act,root);
    }
}
