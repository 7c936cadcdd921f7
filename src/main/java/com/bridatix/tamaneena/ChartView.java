/*
 * Draws seven bars scaled against a maximum of 5, with a text label under each slot. setData
 * replaces both arrays and redraws; each must hold at least seven entries, because onDraw indexes
 * 0 to 6 without checks. Zero, negative or NaN values draw a short grey placeholder instead of a
 * coloured bar.
 */
package com.bridatix.tamaneena;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** Seven-slot vertical bar chart; bar colour follows the value on a 0-5 scale. */
public class ChartView extends View {

    private float[] vals = new float[7];
    private String[] labels = new String[]{"","","","","","",""};
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint base = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context c) {
        super(c);
        txt.setTextSize(Ui.dp(c, 11));
        txt.setTextAlign(Paint.Align.CENTER);
        base.setColor(Ui.LINE);
    }

    public void setData(float[] v, String[] l) { vals = v; labels = l; invalidate(); }

    @Override
    protected void onMeasure(int w, int h) {
        super.onMeasure(w, MeasureSpec.makeMeasureSpec(Ui.dp(getContext(), 170), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas cv) {
        int w = getWidth(), h = getHeight();
        int bottom = h - Ui.dp(getContext(), 20);
        int top = Ui.dp(getContext(), 12);
        // Each bar takes 52% of its slot's width and is centred in the slot.
        float slot = w / 7f;
        float bw = slot * 0.52f;
        cv.drawRect(0, bottom, w, bottom + 1, base);
        for (int i = 0; i < 7; i++) {
            float cx = slot * i + slot / 2f;
            float v = vals[i];
            // Four colour bands: at least 4.2, at least 3.2, at least 2.2, then the lowest; !(v >
            // 0) also catches NaN.
            int col = !(v > 0) ? Ui.MUTED
                    : (v >= 4.2f ? 0xFF3FA98A : v >= 3.2f ? 0xFF7FB77E : v >= 2.2f ? 0xFFE9A23B : 0xFFD9534F);
            // Example: at 170dp height the bar area is 170 - 20 - 12 = 138dp, so v = 2.5 gives
            // 69dp; very small values are raised to 6dp so they stay visible.
            float bh = !(v > 0) ? Ui.dp(getContext(), 6) : (v / 5f) * (bottom - top);
            if (bh < Ui.dp(getContext(), 6)) bh = Ui.dp(getContext(), 6);
            RectF r = !(v > 0) ? new RectF(cx - bw/2, bottom - Ui.dp(getContext(), 6), cx + bw/2, bottom - 1)
                    : new RectF(cx - bw/2, bottom - bh, cx + bw/2, bottom - 1);
            if (v > 0) { bar.setColor(col); cv.drawRoundRect(r, bw / 3, bw / 3, bar); }
            else { bar.setColor(Ui.LINE); cv.drawRoundRect(r, bw / 3, bw / 3, bar); }
            txt.setColor(Ui.MUTED);
            // Labels sit 4dp above the bottom edge, in the 20dp strip below the baseline.
            cv.drawText(labels[i], cx, h - Ui.dp(getContext(), 4), txt);
        }
    }
}
