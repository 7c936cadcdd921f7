/*
 * Lists the available questionnaires as tappable cards, each showing its title, a length hint and,
 * when the store has one, the last score with its band. Tapping a card opens a new TestScreen for
 * that card's kind key, and a button at the end saves the PDF report built from the store.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/* ============================================================
   الاختبارات
============================================================ */

public class TestsScreen extends Screen {
    private final MainActivity act;
    public TestsScreen(MainActivity a) { act=a; }

    @Override public View build() {
        LinearLayout root=Ui.vbox(act);
        root.addView(Ui.backBar(act,"اختبارات قصيرة",new View.OnClickListener(){public void onClick(View x){act.goBack();}}));
        root.addView(Ui.title(act,"اختبارات قصيرة"));
        root.addView(Ui.small(act,"سؤالين في الأسبوع مش كتير. الاختبار بيديك صورة عن آخر أسبوعين، والترند بيوريك إذا كان في تحسن."));

        // Each row is {title, length text, kind key}; only the key at index 2 is passed on to
        // Tests, the store and TestScreen, so it must name a kind they handle.
        String[][] list={
            {"اختبار القلق","٧ أسئلة، دقيقة واحدة","anx"},
            {"اختبار المزاج","٩ أسئلة، دقيقتين","dep"},
            {"اختبار الأرق","٨ أسئلة، دقيقة","arq"},
            {"اختبار الغضب","٧ أسئلة، دقيقة","ang"},
            {"اختبار التوتر","٧ أسئلة، دقيقة","stress"},
            {"اختبار الخوف الاجتماعي","٧ أسئلة، دقيقة","social"},
            {"اختبار الاحتراق الوظيفي","٧ أسئلة، دقيقة","burn"},
            {"اختبار تقدير الذات","٧ أسئلة، دقيقة","esteem"},
            {"اختبار التنمر","٧ أسئلة، دقيقة","bully"},
            {"اختبار إدمان الموبايل","٧ أسئلة، دقيقة","phone"},
        };
        for (String[] t:list) {
            // The key is copied into a final local so each card's listener keeps its own kind.
            final String kind=t[2];
            LinearLayout c=Ui.card(act);
            c.addView(Ui.text(act,t[0],17,Ui.TEXT,true));
            c.addView(Ui.small(act,t[1]));
            // A negative return from lastTest means no earlier result, so the score line is left
            // out.
            int last=act.store.lastTest(kind);
            if (last>=0) c.addView(Ui.text(act,"آخر نتيجة: "+Ui.num(last)+" من "+Ui.num(Tests.max(kind))+" — "+Tests.band(kind,last),13,Ui.PRIMARY_D,true));
            // The card is a plain LinearLayout, so it is made clickable explicitly before the
            // listener is attached.
            c.setClickable(true);
            c.setOnClickListener(new View.OnClickListener(){public void onClick(View x){act.open(new TestScreen(act,kind));}});
            root.addView(c);
        }
        TextView pdf=Ui.soft(act,"تقرير PDF للدكتور");
        pdf.setOnClickListener(new View.OnClickListener(){public void onClick(View x){Pdf.askSave(act,Pdf.reportText(act.store));}});
        root.addView(pdf);
        root.addView(Ui.small(act,"الاختبارين مش تشخيص. لو النتيجة عالية، الكلام مع دكتور نفسي هو الخطوة الصح."));
        return Ui.scroll(act,root);
    }
}
