/*
 * Builds the calm-games section: a list screen whose five cards open either a grid of sound
 * buttons or a Play screen wrapping a Board view. Board runs one of four touch modes chosen by the
 * mode value the list passes in. It redraws every frame through postInvalidateOnAnimation until
 * sixty seconds after it was constructed, then draws a finishing overlay and ignores touches. In
 * balloon mode, Board reports its running pop count through the OnPopped listener, which Play uses
 * to update its score label.
 */
package com.bridatix.tamaneena;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public final class Games {

  public static class List extends Screen {
    private final MainActivity act; public List(MainActivity act){this.act=act;}

    public View build() {
      LinearLayout root = ArabicPages.page(act, "العب واهدا", "خمس ألعاب صغيرة باللمس. مفيش خسارة ولا نتيجة، وكل لعبة بتخلص لوحدها في دقيقة.");

      String[][] items = {
        {"بالونات", "المس البالونات وهي طالعة."},
        {"ميه", "المس الشاشة، وشوف الدواير."},
        {"رمل", "ارسم بصبعك، وامسح وقت ما تحب."},
        {"تنفس", "دايرة بتكبر وتصغر مع ٤-٧-٨."},
        {"أصوات", "٩ أصوات طبيعية، دوس على اللي يعجبك."}
      };

      // Card index i doubles as the Board mode: 0 to 3 match BALLOON, WATER, SAND and BREATH, and
      // 4 opens the sound grid instead; k is a final copy so the click listener can capture it.
      for (int i=0;i<5;i++) {
        LinearLayout c = Ui.card(act);
        c.addView(Ui.section(act, items[i][0]));
        c.addView(Ui.small(act, items[i][1]));
        final int k=i;
        TextView b = Ui.soft(act, "ابدأ");
        b.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
          if (k==4) act.open(new Sounds(act));
          else act.open(new Play(act, k, items[k][0]));
        }});
        c.addView(b);
        root.addView(c);
      }
      return Ui.scroll(act, root);
    }
  }

  // ---------------- screen host ----------------
  public static class Play extends Screen {
    /**
     * The board is kept in a field so the sand-clearing button's listener can reach it after
     * build.
     */
    private final MainActivity act; private final int mode; private final String name; private Board board; private TextView score;
    public Play(MainActivity act,int mode,String name){this.act=act;this.mode=mode;this.name=name;}
    public View build(){
      LinearLayout root=Ui.vbox(act);
      root.addView(Ui.backBar(act,"رجوع",new View.OnClickListener(){public void onClick(View v){act.goBack();}}));
      root.addView(Ui.title(act,name));
      board=new Board(act,mode);
      // Width -1 is MATCH_PARENT, and height 0 with weight 1 lets the board take whatever vertical
      // space the title, score and button leave.
      LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,0,1); board.setLayoutParams(lp); root.addView(board,lp);
      score=Ui.small(act, mode==Board.BALLOON?"فرقعت: ٠":"خد وقتك. مفيش حاجة مستعجلة.");
      score.setGravity(Gravity.CENTER); root.addView(score);
      // The listener receives the running total, not the increment, so the label is simply
      // overwritten.
      if (mode==Board.BALLOON) board.setOnPopped(new Board.OnPopped(){public void popped(int n){score.setText("فرقعت: "+Ui.num(n));}});
      if (mode==Board.SAND) {
        TextView clear=Ui.soft(act,"امسح الرمل");
        clear.setOnClickListener(new View.OnClickListener(){public void onClick(View v){if (board!=null) board.clearSand();}});
        root.addView(clear);
      }
      return root;
    }
  }

  public static class Sounds extends Screen {
    private final MainActivity act; public Sounds(MainActivity act){this.act=act;}
    public View build(){
      LinearLayout root=ArabicPages.page(act, "أصوات", "دوس على أي صوت يشتغل لوحده. مفيش حاجة بتتسجل.");
      // One Sound instance is shared by every chip and the stop button, so stop silences whatever
      // any chip started.
      final Sound snd=new Sound(act); LinearLayout rowv=null;
      for (int i=0;i<Sleep.SOUND_IDS.length;i++){
        // A new row starts every third sound, and i is 0 on the first pass, so rowv is always
        // assigned before the first addView.
        if (i%3==0){rowv=Ui.hbox(act); root.addView(rowv);}
        final String id=Sleep.SOUND_IDS[i];
        TextView b=Ui.chip(act, Sleep.SOUND_NAMES[i], Ui.SOFT, Ui.PRIMARY_D, false);
        b.setOnClickListener(new View.OnClickListener(){public void onClick(View v){snd.play(id,"",null);}});
        rowv.addView(b, Ui.weight(1));
      }
      TextView off=Ui.soft(act,"وقّف الصوت");
      off.setOnClickListener(new View.OnClickListener(){public void onClick(View v){snd.stop();}});
      root.addView(off);
      return Ui.scroll(act, root);
    }
  }

  // ============================================================ Board
  public static final class Balloon { float x,y,speed,r; int color; }
  /**
   * life runs from 1 down to 0 and sets both the ripple's lifetime and its alpha.
   */
  public static final class Ripple { float x,y,r,life; }

  public static class Board extends View {
    public static final int BALLOON=0, WATER=1, SAND=2, BREATH=3;
    private final int mode;
    private final Paint p=new Paint(Paint.ANTI_ALIAS_FLAG), t=new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Balloon> balloons=new ArrayList<>();
    private final ArrayList<Ripple> ripples=new ArrayList<>();
    private final Path sand=new Path();
    private final Random rnd=new Random();
    /**
     * The sixty-second clock starts when the view is constructed, not at first draw; finishedAt of
     * 0 means still running, and lastSpawn of 0 lets the first frame spawn at once.
     */
    private long start=SystemClock.uptimeMillis(), lastSpawn=0, finishedAt=0;
    /**
     * Kept separate from start so a touch can restart the breathing cycle without touching the
     * session clock.
     */
    private long breathStart=start;
    private int popped=0; private OnPopped listener;
    private final int[] COLORS={0xFF63C6B8,0xFF8FB8E8,0xFFE8C48F,0xFFD79BB8,0xFF9BD7A6};

    public interface OnPopped{void popped(int n);}
    public Board(Context c,int mode){super(c); this.mode=mode; t.setColor(Ui.TEXT); t.setTextSize(Ui.dp(c,13)); t.setTextAlign(Paint.Align.CENTER); setBackgroundColor(Ui.dark?0xFF18181C:0xFFF3ECE0);}
    public void setOnPopped(OnPopped o){listener=o;}
    public boolean isFinished(){return finishedAt>0;}
    public void clearSand(){sand.reset(); invalidate();}

    private void spawn(long nowMs){
      // Throttles spawning to at most one balloon per 700 ms of uptime.
      if (nowMs-lastSpawn<700) return; lastSpawn=nowMs;
      Balloon b=new Balloon();
      // Radius is 18 dp plus a random 0 to 13 dp.
      b.r=Ui.dp(getContext(),18)+rnd.nextInt(Ui.dp(getContext(),14));
      // The centre lands between r and width minus r; Math.max keeps the nextInt bound positive on
      // a narrow view, e.g. width 100 and r 30 gives nextInt(40), so x falls in 30..69.
      b.x=b.r+rnd.nextInt(Math.max(1,(int)(getWidth()-b.r*2)));
      b.y=getHeight()+b.r; b.speed=0.9f+rnd.nextFloat()*1.4f; b.color=COLORS[rnd.nextInt(COLORS.length)];
      balloons.add(b);
    }

    @Override protected void onDraw(Canvas cv){
      long now=SystemClock.uptimeMillis();
      // Set only once, so the overlay persists on every later draw.
      if ((now-start)/1000f>60 && finishedAt==0) finishedAt=now;
      if (mode==BALLOON) drawBalloons(cv,now);
      else if (mode==WATER) drawWater(cv);
      else if (mode==SAND) drawSand(cv);
      else drawBreath(cv,now);
      if (finishedAt>0){
        p.setStyle(Paint.Style.FILL); p.setColor(Ui.dark?0xCC18181C:0xCCFFFFFF);
        cv.drawRect(0,0,getWidth(),getHeight(),p);
        t.setTextSize(Ui.dp(getContext(),18));
        cv.drawText("خلصت. اتمتع بالهدوء.", getWidth()/2f, getHeight()/2f, t);
        t.setTextSize(Ui.dp(getContext(),13));
      } else postInvalidateOnAnimation();
    }

    private void drawBalloons(Canvas cv,long now){
      spawn(now);
      // Iterating backwards lets removal happen inside the loop without skipping the next balloon.
      for (int i=balloons.size()-1;i>=0;i--){
        // Motion is per frame, not per elapsed time: speed 0.9 to 2.3 times 2.2 gives about 2 to 5
        // pixels per frame.
        Balloon b=balloons.get(i); b.y-=b.speed*2.2f;
        // Dropped once the balloon and its string have fully left the top edge.
        if (b.y<-b.r*2){balloons.remove(i); continue;}
        p.setStyle(Paint.Style.FILL); p.setColor(b.color); cv.drawCircle(b.x,b.y,b.r,p);
        p.setColor(0x66000000); p.setStrokeWidth(Ui.dp(getContext(),2));
        cv.drawLine(b.x,b.y+b.r,b.x,b.y+b.r*1.8f,p);
      }
      t.setTextSize(Ui.dp(getContext(),13));
      cv.drawText("المس البالونات", getWidth()/2f, Ui.dp(getContext(),24), t);
    }

    private void drawWater(Canvas cv){
      p.setStyle(Paint.Style.STROKE);
      for (int i=ripples.size()-1;i>=0;i--){
        // Life falls 0.02 per frame, so a ripple lasts 50 frames and grows from 4 to about 179
        // pixels.
        Ripple r=ripples.get(i); r.r+=3.5f; r.life-=0.020f;
        if (r.life<=0){ripples.remove(i);continue;}
        // Alpha fades with life, e.g. life 0.5 gives alpha 70.
        p.setStrokeWidth(Ui.dp(getContext(),2)); p.setColor(Color.argb((int)(140*r.life),99,198,184));
        cv.drawCircle(r.x,r.y,r.r,p);
      }
      t.setTextSize(Ui.dp(getContext(),13)); p.setStyle(Paint.Style.FILL); t.setColor(Ui.TEXT);
      cv.drawText("المس الشاشة", getWidth()/2f, Ui.dp(getContext(),24), t);
    }

    private void drawSand(Canvas cv){
      // The fill repaints the whole board each frame, while the sand path keeps accumulating
      // strokes until clearSand resets it.
      p.setStyle(Paint.Style.FILL); p.setColor(Ui.dark?0xFF232327:0xFFE8DCC8);
      cv.drawRect(0,0,getWidth(),getHeight(),p);
      p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(Ui.dp(getContext(),5)); p.setStrokeCap(Paint.Cap.ROUND);
      p.setColor(Ui.dark?0xFF6B6252:0xFFB9A483);
      cv.drawPath(sand,p);
      t.setTextSize(Ui.dp(getContext(),13)); p.setStyle(Paint.Style.FILL); t.setColor(Ui.TEXT);
      cv.drawText("ارسم بصبعك", getWidth()/2f, Ui.dp(getContext(),24), t);
    }

    private void drawBreath(Canvas cv,long now){
      // Position within a 19-second cycle: 0–4 s inhale grows, 4–11 s hold, 11–19 s exhale
      // shrinks; e.g. tt 15 gives phase 1 − 4/8 = 0.5.
      float tt=((now-breathStart)%19000)/1000f; float phase; String say; float prog;
      if (tt<4){phase=tt/4;say="شهيق"; prog=phase;}
      else if (tt<11){phase=1;say="حبس"; prog=1;}
      else {phase=1-((tt-11)/8f);say="زفير"; prog=phase;}
      // Radius spans 45% to 100% of maxr; for a 1000×800 view, maxr is 272, and prog 0.5 gives r =
      // 272 × 0.725 ≈ 197.
      float maxr=Math.min(getWidth(),getHeight())*0.34f, r=maxr*(0.45f+0.55f*prog);
      p.setStyle(Paint.Style.FILL);
      // A new gradient is built each frame because the radius changes; Math.max keeps it positive
      // before layout, since RadialGradient rejects a radius of zero or less.
      RadialGradient g=new RadialGradient(getWidth()/2f,getHeight()/2f,Math.max(r,1),new int[]{0x5563C6B8,0x2263C6B8},new float[]{0,1},Shader.TileMode.CLAMP);
      p.setShader(g); cv.drawCircle(getWidth()/2f,getHeight()/2f,r,p); p.setShader(null);
      p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(Ui.dp(getContext(),2)); p.setColor(Ui.PRIMARY);
      cv.drawCircle(getWidth()/2f,getHeight()/2f,maxr,p);
      t.setTextSize(Ui.dp(getContext(),20)); p.setStyle(Paint.Style.FILL); t.setColor(Ui.TEXT);
      cv.drawText(say,getWidth()/2f,getHeight()/2f+Ui.dp(getContext(),7),t);
    }

    @Override public boolean onTouchEvent(MotionEvent e){
      // After the minute ends, touches are consumed but change nothing.
      if (finishedAt>0) return true;
      float x=e.getX(), y=e.getY();
      if (mode==BALLOON && e.getAction()==MotionEvent.ACTION_DOWN){
        // The hit area is 1.2 times the radius; the newest balloons are checked first, and break
        // limits each tap to one pop.
        for (int i=balloons.size()-1;i>=0;i--){Balloon b=balloons.get(i); if (Math.hypot(b.x-x,b.y-y)<=b.r*1.2f){balloons.remove(i);popped++;performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);if (listener!=null) listener.popped(popped);break;}}
      } else if (mode==WATER && (e.getAction()==MotionEvent.ACTION_DOWN||e.getAction()==MotionEvent.ACTION_MOVE)){
        // The list is capped at 40, dropping the oldest ripple when a drag adds many.
        Ripple r=new Ripple(); r.x=x; r.y=y; r.r=4; r.life=1; ripples.add(r); if (ripples.size()>40) ripples.remove(0);
      } else if (mode==SAND){
        // Each down starts a new subpath, so separate strokes are not joined by a line.
        if (e.getAction()==MotionEvent.ACTION_DOWN) sand.moveTo(x,y); else if (e.getAction()==MotionEvent.ACTION_MOVE) sand.lineTo(x,y);
      } else if (mode==BREATH){ breathStart=SystemClock.uptimeMillis()-(19000); }
      // Returning true keeps this view receiving the MOVE events that water and sand depend on.
      invalidate(); return true;
    }
  }
}
