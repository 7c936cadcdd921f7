package com.bridatix.tamaneena;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

/**
 * A soft radial glow fading to transparent, three quiet concentric rings and
 * a few tiny dots near the rim. Tinted with the theme's PRIMARY colour.
 */
public class GlowView extends View {
  private final Paint ring=new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint glow=new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint dot=new Paint(Paint.ANTI_ALIAS_FLAG);
  private float pulse=0f; // widens the glow slightly

  public GlowView(Context c){
    super(c);
    ring.setStyle(Paint.Style.STROKE);
    ring.setStrokeWidth(Ui.dp(c,1));
    dot.setStyle(Paint.Style.FILL);
  }

  public void setPulse(float v){pulse=v;invalidate();}

  @Override protected void onDraw(Canvas cv){
    int w=getWidth(), h=getHeight();
    float cx=w/2f, cy=h/2f;
    // A 6 dp margin keeps the outer ring inside the view.
    float r=Math.min(w,h)/2f - Ui.dp(getContext(),6);
    // Alpha is stripped from PRIMARY so each layer can OR in its own alpha.
    int soft=Ui.PRIMARY & 0x00FFFFFF;

    // Soft radial field (no solid fill, fading to transparent).
    Paint g=glow;
    // The gradient reaches up to 5% past r as pulse grows. Because the disc is still drawn at r, a
    // higher pulse leaves more colour at the edge.
    g.setShader(new RadialGradient(cx,cy,r*(1.0f+0.05f*pulse),
      new int[]{0x40000000|soft,0x14000000|soft,0x00000000},
      new float[]{0f,0.62f,1f},Shader.TileMode.CLAMP));
    cv.drawCircle(cx,cy,r,g);

    // Thin concentric rings, very quiet (20% alpha).
    ring.setColor(soft | 0x33000000);
    for(int i=0;i<3;i++){
      // The rings sit at r, 0.88r and 0.76r.
      float rr=r*(1f-i*0.12f);
      cv.drawCircle(cx,cy,rr,ring);
    }

    // A few tiny dots near the rim.
    dot.setColor(soft | 0x99000000);
    cv.drawCircle(cx+r*0.62f,cy-r*0.72f,Ui.dp(getContext(),2.5f),dot);
    cv.drawCircle(cx-r*0.78f,cy-r*0.28f,Ui.dp(getContext(),1.8f),dot);
    cv.drawCircle(cx-r*0.66f,cy+r*0.6f,Ui.dp(getContext(),2f),dot);
  }
}
