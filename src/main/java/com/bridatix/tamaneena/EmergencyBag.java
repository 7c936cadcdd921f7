/*
 * Builds one scrolling emergency page out of cards added in order to a single vertical root. The
 * cards show the hotlines from Content, safety-plan fields and saved notes read through act.store,
 * and a voice clip from Clips. Every button hands off to another Screen through act.open, and the
 * back bar returns through act.goBack. Stored values are read each time build runs, so the page
 * shows the store as it was at that moment.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class EmergencyBag extends Screen {
  private final MainActivity act;
  public EmergencyBag(MainActivity a){ act=a; }

  public View build(){
    LinearLayout root=Ui.vbox(act);
    root.addView(Ui.backBar(act,"أدوات",new View.OnClickListener(){@Override public void onClick(View v){act.goBack();}}));
    root.addView(Ui.title(act,"حقيبة طوارئ"));
    root.addView(Ui.small(act,"صفحة واحدة تجمع اللي بيساعدك في اللحظة الصعبة: أرقام، خطة، تنفس، وجملة بتريحك."));

    // أرقام الطوارئ
    LinearLayout c1=Ui.card(act); c1.addView(Ui.section(act,"أرقام الطوارئ"));
    // Adds one line per entry, in Content.HOTLINES order. If the list is empty, the card holds
    // only its heading.
    for(Content.Hot h:Content.HOTLINES) c1.addView(Ui.body(act,"• "+h.name+": "+h.number));
    root.addView(c1);

    // خطة الأمان
    LinearLayout c2=Ui.card(act); c2.addView(Ui.section(act,"خطة الأمان"));
    // keys and lbl are parallel arrays: lbl[i] labels the plan field stored under keys[i]. Both
    // must keep the same length and order, or fields get the wrong labels, or the loop throws if
    // lbl is shorter.
    String[] keys={"signs","people","numbers","calm","place"};
    String[] lbl={"علاماتي","ناس أتكلم معاهم","أرقام","حاجات تهديني","مكان أروحه"};
    // Records whether any plan field was non-empty. For example, if only "calm" has text, one line
    // is shown and the empty-plan hint is skipped.
    boolean any=false;
    for(int i=0;i<keys.length;i++){ String v=act.store.plan(keys[i]); if(v.length()>0){ c2.addView(Ui.body(act,lbl[i]+": "+v)); any=true; } }
    if(!any) c2.addView(Ui.small(act,"لسه مفيش خطة مكتوبة. افتح «خطة الأمان» واكتبها في يوم هادي."));
    TextView goPlan=Ui.soft(act,"افتح خطة الأمان");
    goPlan.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){act.open(new SafetyPlanScreen(act));}});
    c2.addView(goPlan); root.addView(c2);

    // تمرين تنفس سريع
    LinearLayout c3=Ui.card(act); c3.addView(Ui.section(act,"تمرين تنفس"));
    c3.addView(Ui.body(act,"شهيق ٤ ثواني، حبس ٧، زفير ٨. تلات مرات."));
    TextView goBr=Ui.primary(act,"ابدأ التنفس");
    goBr.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){act.open(new ExercisesScreen(act));}});
    c3.addView(goBr); root.addView(c3);

    // جملة بتريحك + صوت
    LinearLayout c4=Ui.card(act); c4.addView(Ui.section(act,"جملة بتريحك"));
    final EditText eb=Ui.edit(act,"اكتب جملة تقولها لنفسك في اللحظة الصعبة",2);
    // Prefills the editor with the saved line, or with the "" default when nothing is stored yet.
    eb.setText(act.store.get("calm_line",""));
    c4.addView(eb);
    TextView sl=Ui.primary(act,"احفظ الجملة");
    // Trims the text before saving, so surrounding spaces are never stored, then calls
    // act.refresh().
    sl.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){act.store.set("calm_line",eb.getText().toString().trim());act.refresh();}});
    c4.addView(sl); root.addView(c4);

    LinearLayout voiceSec=Ui.card(act); voiceSec.addView(Ui.section(act,"صوتك انت"));
    // Only the final element of the returned array is offered for playback. A zero-length array
    // switches the card to a prompt that opens the SelfVoice screen instead.
    final File[] vc=Clips.list(act,"mine");
    if(vc.length>0){
      // Declared final so the anonymous click listener can capture this file.
      final File last=vc[vc.length-1];
      voiceSec.addView(Ui.small(act,"ده تسجيلك وانت هادي. اسمعه دلوقتي."));
      TextView lv=Ui.primary(act,"اسمعه");
      lv.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){Clips.play(last,null);}});
      voiceSec.addView(lv);
    }else{
      voiceSec.addView(Ui.small(act,"لسه مسجلتش رسالة لنفسك. سجل واحدة وانت هادي، وهتلاقيها هنا وقت الأزمة."));
      TextView go=Ui.soft(act,"سجل صوتك دلوقتي");
      go.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){act.open(new com.bridatix.tamaneena.Extra.SelfVoice(act));}});
      voiceSec.addView(go);
    }
    root.addView(voiceSec);

    // كلمة السر
    String secretNote=act.store.get("secretNote","");
    LinearLayout c5=Ui.card(act); c5.addView(Ui.section(act,"كلمة السر"));
    if(secretNote.length()>0) c5.addView(Ui.text(act,secretNote,17,Ui.PRIMARY_D,true));
    else c5.addView(Ui.small(act,"لسه مفيش جملة. اكتب واحدة وانت كويس، وهتلاقيها هنا."));
    TextView gosn=Ui.soft(act,secretNote.length()>0?"غيّرها":"اكتب جملة لنفسك");
    gosn.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){act.open(new ReflectionScreens.Secret(act));}});
    c5.addView(gosn); root.addView(c5);

    // بطاقة نجاة
    LinearLayout c6=Ui.card(act); c6.addView(Ui.section(act,"بطاقة نجاة تتطبع"));
    c6.addView(Ui.small(act,"نص قصير: خطوتين وأسماء وأرقام. تطبعها وتحطها في محفظتك أو تعلقها على التلاجة."));
    // The card text is computed here for display and computed again inside the click handler. The
    // PDF therefore uses whatever the store holds when the button is tapped.
    c6.addView(Ui.body(act,B38b.survivalText(act.store)));
    TextView pc=Ui.primary(act,"اطبع البطاقة PDF");
    pc.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){ Pdf.askCard(act, B38b.survivalText(act.store)); }});
    c6.addView(pc); root.addView(c6);

    // Gets its own colours and a 19sp text size, unlike the shared button helpers, and opens
    // CrisisScreen.
    TextView crisis=Ui.button(act,"أنا في خطر دلوقتي",0xFFA63A32,0xFFFFFFFF);
    crisis.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP,19);
    crisis.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){act.open(new CrisisScreen(act));}});
    root.addView(crisis);
    root.addView(Ui.small(act,"كل حاجة هنا متخزنة على موبايلك بس، ومش بتتبعت لأي مكان."));
    // Wraps the whole column of cards in Ui.scroll so it can scroll past the screen height.
    return Ui.scroll(act,root);
  }
}
