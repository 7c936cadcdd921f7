/*
 * Draws a fixed-height circle: a faint ring at full radius and a filled disc whose radius is the
 * ring radius times a caller-set scale, with a label near the centre. Callers animate it by
 * calling set repeatedly, and each call triggers a redraw.
 */
package com.bridatix.tamaneena;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** Breathing circle whose filled disc scales with the breath phase, with a centred label. */
public class BreathView extends View {

    /**
     * Fraction of the ring radius that the disc fills: 1 reaches the ring and values above 1 spill
     * past it.
     */
    private float scale = 0.55f;
    private String label = "";
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BreathView(Context c) {
        super(c);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(Ui.dp(c, 3));
        ring.setColor(0x336C5CE7);
        fill.setColor(0x556C5CE7);
        txt.setTextSize(Ui.dp(c, 15));
        txt.setTextAlign(Paint.Align.CENTER);
        txt.setColor(Ui.PRIMARY_D);
    }

    public void set(float s, String l) { scale = s; label = l; invalidate(); }

    @Override
    protected void onMeasure(int w, int h) {
        // Width comes from the parent, and height is forced to 240dp.
        super.onMeasure(w, MeasureSpec.makeMeasureSpec(Ui.dp(getContext(), 240), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas cv) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float maxR = (Math.min(getWidth(), getHeight()) / 2f) - Ui.dp(getContext(), 12);
        float r = maxR * scale;
        cv.drawCircle(cx, cy, maxR, ring);
        cv.drawCircle(cx, cy, r, fill);
        txt.setTextSize(Ui.dp(getContext(), 17));
        // The baseline sits 6dp below centre so the text looks vertically centred; the 17dp size
        // set just above replaces the constructor's 15dp.
        cv.drawText(label, cx, cy + Ui.dp(getContext(), 6), txt);
    }
}
