/*
 * Shows one short program chosen by id, stepping through its days by a stored count of completed
 * days. The count, kept under a key built from the id, picks which day is shown today, drives the
 * history list and switches to a finished view once it reaches the number of days. Buttons advance
 * the count, reset it to zero or open the exercises, and each change refreshes the activity so
 * build runs again with the new count.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProgramScreen extends Screen {
    private final MainActivity act;
    private final String id;
    public ProgramScreen(MainActivity a,String id){act=a;this.id=id;}
    /**
     * Progress key per program, e.g. id "sleep" gives "prog_sleep_done".
     */
    private String keyDone(){return "prog_"+id+"_done";}
    @Override public View build(){
        // Index shared by the parallel Programs arrays DAYS, TITLES, WEEKS and INTROS.
        int bi=Programs.indexOf(id);
        String[][] days=Programs.DAYS[bi];
        // Clamps the stored count into 0..days.length so it always indexes a day or means
        // finished.
        int done=Math.max(0,Math.min(days.length,act.store.getInt(keyDone(),0)));
        LinearLayout col=Ui.vbox(act);
        col.addView(Ui.backBar(act,"برامج قصيرة",new View.OnClickListener(){public void onClick(View v){act.goBack();}}));
        col.addView(Ui.title(act,Programs.TITLES[bi]));
        col.addView(Ui.small(act,Programs.WEEKS[bi]+" · "+Ui.num(days.length)+" يوم · خطوة واحدة كل يوم"));

        LinearLayout intro=Ui.card(act);
        intro.addView(Ui.body(act,Programs.INTROS[bi]));
        intro.addView(Ui.small(act,"خلصت "+Ui.num(done)+" من "+Ui.num(days.length)+" يوم."));
        col.addView(intro);

        if(done<days.length){
            // Each day row holds a heading, a body text and a task, in that order.
            String[] d=days[done];
            LinearLayout day=Ui.card(act);
            day.addView(Ui.small(act,"النهاردة · اليوم "+Ui.num(done+1)));
            day.addView(Ui.text(act,d[0],19,Ui.PRIMARY_D,true));
            day.addView(Ui.body(act,d[1]));
            day.addView(Ui.text(act,"المهمة: "+d[2],15,Ui.TEXT,true));
            col.addView(day);
            TextView markB=Ui.primary(act,"خلصت مهمة النهاردة");
            markB.setOnClickListener(new View.OnClickListener(){public void onClick(View v){
                // Rereads the stored count and adds one, capped at the number of days, so repeated
                // taps cannot overshoot.
                act.store.setInt(keyDone(),Math.min(days.length,act.store.getInt(keyDone(),0)+1));
                act.refresh();
            }});
            col.addView(markB);
            TextView exB=Ui.soft(act,"افتح التمارين");
            exB.setOnClickListener(new View.OnClickListener(){public void onClick(View v){act.open(new ExercisesScreen(act));}});
            col.addView(exB);
        }else{
            LinearLayout fin=Ui.card(act);
            fin.addView(Ui.text(act,"خلصت البرنامج",20,Ui.PRIMARY_D,true));
            fin.addView(Ui.body(act,"ده مش نهاية، ده روتين بقى معاك. لو حبيت تعيده، ابدأ من اليوم الأول تاني."));
            col.addView(fin);
            TextView again=Ui.soft(act,"ابدأ من الأول");
            // Setting the count to zero restarts the program at day one on refresh.
            again.setOnClickListener(new View.OnClickListener(){public void onClick(View v){act.store.setInt(keyDone(),0);act.refresh();}});
            col.addView(again);
        }

        LinearLayout hist=Ui.card(act);
        hist.addView(Ui.section(act,"الأيام اللي عدت"));
        // Lists at most the last seven completed days; done=10 shows days 4 to 10.
        int from=Math.max(0,done-7);
        if(done==0)hist.addView(Ui.small(act,"لسه في البداية. يوم واحد كفاية."));
        for(int i=from;i<done;i++){
            TextView h=Ui.small(act,"✓ يوم "+Ui.num(i+1)+" · "+days[i][0]);
            h.setPadding(0,Ui.dp(act,2),0,0);
            hist.addView(h);
        }
        col.addView(hist);

        col.addView(Ui.small(act,"البرنامج ده مساعدة ذاتية، مش تشخيص ومش بديل عن دكتور."));
        return Ui.scroll(act,col);
    }
}
