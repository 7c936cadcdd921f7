/*
 * Shows and edits the locally stored profile of name, age and address. In normal mode the screen
 * first checks the Profile lock and shows the gate until unlocked, and onHide locks it again when
 * the screen goes away. In forced mode it skips the lock, back bar and clear button, and after a
 * successful save refreshes the activity. Saving normalizes input, validates name, age and address
 * in order, stops at the first failure with a status message, and only then writes all three to
 * the store.
 */
package com.bridatix.tamaneena;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProfileScreen extends Screen {
    private final MainActivity act;
    /**
     * True when the user must register before using the app.
     */
    private final boolean forced;
    /**
     * Rebuilt on each build; the save handler writes messages into it.
     */
    private TextView status;

    public ProfileScreen(MainActivity a){this(a,false);}
    public ProfileScreen(MainActivity a,boolean forced){act=a;this.forced=forced;}

    // لما الشاشة تختفي، الملف الشخصي يتقفل تاني
    @Override public void onHide(){
        Profile.profUnlocked = false;
    }

    /**
     * Requires at least three characters once surrounding spaces are trimmed.
     */
    public static boolean validAddr(String addr){ return addr != null && addr.trim().length() >= 3; }
    public static boolean validAge(String ageStr){
        // Any exception, such as null input or text that is not a number, counts as invalid;
        // otherwise only 1 to 120 passes.
        try{int a=Integer.parseInt(ageStr.trim());return a>=1&&a<=120;}
        catch(Exception e){return false;}
    }

    @Override public View build(){
        // لو القفل شغال والملف مش مفتوح، اعرض شاشة القفل
        if(!forced && Profile.lockOn(act.store) && !Profile.profUnlocked)
            return Profile.gate(act);
        LinearLayout col=Ui.vbox(act);
        if(!forced)col.addView(Ui.backBar(act,"تسجيلك",new View.OnClickListener(){public void onClick(View v){act.goBack();}}));
        col.addView(Ui.title(act,forced?"أهلًا بيك في طمأنينة":"بياناتك"));
        TextView sub=Ui.small(act,(forced?"سجّل بياناتك الأول عشان تدخل التطبيق. ":"")+"البيانات بتتخزن على موبايلك بس ومش بتتبعت لأي مكان. مفيش تليفون ولا إيميل.");
        sub.setPadding(0,Ui.dp(act,4),0,Ui.dp(act,10));
        col.addView(sub);

        LinearLayout card=Ui.card(act);
        card.addView(Ui.small(act,"الاسم الثلاثي"));
        final EditText name=Ui.edit(act,"مثال: أحمد محمد علي",1);name.setText(act.store.profName());card.addView(name);
        card.addView(Ui.small(act,"السن"));
        final EditText age=Ui.edit(act,"مثال: ٢٨",1);age.setInputType(InputType.TYPE_CLASS_NUMBER);age.setText(act.store.profAge());card.addView(age);
        card.addView(Ui.small(act,"العنوان"));
        final EditText addr=Ui.edit(act,"المدينة والحي",2);addr.setText(act.store.profAddr());card.addView(addr);
        col.addView(card);

        status=Ui.text(act,"",14,Ui.PRIMARY_D,true);
        TextView save=Ui.primary(act,"احفظ");
        save.setOnClickListener(new View.OnClickListener(){public void onClick(View v){
            // Trims and collapses runs of whitespace so the word count below splits on single
            // spaces.
            String n=name.getText().toString().trim().replaceAll("\\s+"," ");
            // اقبل الأرقام الهندي والإنجليزي
            String a=toLatin(Advice.norm(age.getText().toString()).replaceAll("[^0-9٠-٩]",""));
            String ar=addr.getText().toString().trim();
            // Fewer than three words rejects the name, e.g. "أحمد محمد".
            if(n.split(" ").length<3){status.setText("اكتب الاسم ثلاثي.");return;}
            if(!validAge(a)){status.setText("السن لازم يكون رقم من ١ لـ ١٢٠.");return;}
            if(!validAddr(ar)){status.setText("اكتب العنوان.");return;}
            act.store.setProfile(n,a,ar);
            status.setText("اتحفظت على موبايلك.");
            if(forced)act.refresh();
        }});
        col.addView(save);
        TextView clear=Ui.soft(act,"امسح بياناتي");
        // Clears the store and the fields, then refresh rebuilds the screen.
        clear.setOnClickListener(new View.OnClickListener(){public void onClick(View v){act.store.clearProfile();name.setText("");age.setText("");addr.setText("");act.refresh();}});
        if(!forced)col.addView(clear);
        col.addView(status);
        return Ui.scroll(act,col);
    }

    // أرقام هندي → لاتيني، عشان التحقق والتخزين يبقوا موحدين.
    public static String toLatin(String s){
        StringBuilder o=new StringBuilder();
        for(char c:s.toCharArray()){
            // Maps each Arabic-Indic digit by its offset from '٠', e.g. '٣' becomes '3'; other
            // characters pass unchanged.
            if(c>='٠'&&c<='٩')c=(char)('0'+(c-'٠'));
            o.append(c);
        }
        return o.toString();
    }
}
