/*
 * Shows one questionnaire as question cards with four option chips each and collects one option
 * index per question in ans. Every entry of ans starts at -1, meaning unanswered; a chip click
 * stores its index, repaints only that row and refreshes the counter. finish stops at the first
 * unanswered question, otherwise sums the indices into the score, saves it through the store and
 * opens TestResultScreen with the same ans array.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TestScreen extends Screen {
    private final MainActivity act; private final String kind; private final int[] ans; private TextView counter;
    /**
     * ans is sized from the question count so that ans[i] always matches q[i].
     */
    public TestScreen(MainActivity a, String k) { act=a; kind=k; ans=new int[Tests.questions(k).length]; for (int i=0;i<ans.length;i++) ans[i]=-1; }

    @Override public View build() {
        String[] q=Tests.questions(kind);
        LinearLayout root=Ui.vbox(act);
        root.addView(Ui.backBar(act,"رجوع",new View.OnClickListener(){public void onClick(View x){act.goBack();}}));
        root.addView(Ui.title(act, Tests.title(kind)));
        root.addView(Ui.small(act,"فكر في آخر أسبوعين. اختار اللي أقرب لحالك. ده مش تشخيص، ده وصف للحالة بس."));
        // counter is a field because the click listeners update it after build has returned; it
        // stays empty until the first answer.
        counter=Ui.small(act,""); root.addView(counter);
        for (int i=0;i<q.length;i++) {
            final int idx=i;
            LinearLayout c=Ui.card(act);
            c.addView(Ui.text(act,Ui.num(i+1)+". "+q[i],16,Ui.TEXT,true));
            LinearLayout row=Ui.hbox(act);
            for (int o=0;o<4;o++) {
                final int opt=o;
                TextView b=Ui.chip(act,Tests.OPTS[o],Ui.SOFT,Ui.PRIMARY_D,false);
                // The answer is stored before paintRow runs, because paintRow reads ans[idx] to
                // choose the highlighted chip.
                b.setOnClickListener(new View.OnClickListener(){public void onClick(View x){ ans[idx]=opt; paintRow(row,idx); count(); }});
                row.addView(b,Ui.weight(1));
            }
            c.addView(row); root.addView(c);
        }
        TextView go=Ui.primary(act,"شوف النتيجة");
        go.setOnClickListener(new View.OnClickListener(){public void onClick(View x){finish();}});
        root.addView(go);
        return Ui.scroll(act,root);
    }

    /**
     * The highlighted chip is the one whose child position equals the stored answer, which holds
     * only because the chips are added in option order 0 to 3.
     */
    private void paintRow(LinearLayout row, int q) {
        for (int i=0;i<row.getChildCount();i++) {
            View v=row.getChildAt(i); if (!(v instanceof TextView)) continue;
            boolean sel=(i==ans[q]);
            v.setBackground(sel?Ui.round(Ui.PRIMARY,12,act):Ui.roundStroke(Ui.CARD,Ui.LINE,12,1,act));
            ((TextView)v).setTextColor(sel?0xFF0B2623:Ui.PRIMARY_D);
        }
    }
    /**
     * With 5 of 7 entries set, the counter reads "5 of 7" in the screen's number format.
     */
    private void count() { int done=0; for (int a:ans) if (a>=0) done++; counter.setText("جاوبت "+Ui.num(done)+" من "+Ui.num(ans.length)); }

    private void finish() {
        // Only the first unanswered question is reported, 1-based: ans {2,-1,-1,…} names question
        // 2.
        for (int i=0;i<ans.length;i++) if (ans[i]<0) { act.toast("فاضل سؤال رقم "+Ui.num(i+1)); return; }
        // The score is the plain sum of option indices; for 7 questions with options 0..3 it
        // ranges from 0 to 21, e.g. answers 1,2,0,3,1,1,2 give 10.
        int s=0; for (int a:ans) s+=a;
        act.store.addTest(kind,s);
        boolean risk=Tests.danger(kind,ans);
        act.open(new TestResultScreen(act,kind,s,ans,risk));
    }
}
