/*
 * Shows every entry of Content.EXERCISES, in list order, as a tappable card below a back bar, a
 * hint and a music bar. Tapping a card opens an ExerciseScreen built from that exercise's id. The
 * column is returned wrapped in a scroll view.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExercisesScreen extends Screen {
  private final MainActivity act;
  public ExercisesScreen(MainActivity a){ act=a; }

  public View build(){
    LinearLayout root=Ui.vbox(act);
    root.addView(Ui.backBar(act,"التمارين",new View.OnClickListener(){@Override public void onClick(View v){act.goBack();}}));
    root.addView(Ui.title(act,"تمارين قصيرة"));
    TextView hint=Ui.small(act,"مش لازم تعملها كلها. اختار واحد بس دلوقتي، وخلّصه.");
    hint.setPadding(0,Ui.dp(act,4),0,Ui.dp(act,12));
    root.addView(hint);
    // موسيقى التمارين
    root.addView(Ui.musicBar(act));
    // e is final so each card's listener captures its own exercise rather than the loop variable.
    for(final Content.Ex e:Content.EXERCISES){
      LinearLayout c=Ui.card(act); c.addView(Ui.text(act,e.title,17,Ui.TEXT,true));
      TextView d=Ui.small(act,e.desc); d.setPadding(0,Ui.dp(act,6),0,0); c.addView(d);
      TextView mn=Ui.text(act,e.min,12,Ui.PRIMARY_D,true); mn.setPadding(0,Ui.dp(act,8),0,0); c.addView(mn);
      // Makes the whole card respond to taps, not only its text views.
      c.setClickable(true);
      c.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){act.open(new ExerciseScreen(act,e.id));}});
      root.addView(c);
    }
    return Ui.scroll(act,root);
  }
}
