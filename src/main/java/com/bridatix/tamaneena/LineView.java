/*
 * Draws a simple line chart. Each value is clamped to 0..100 and scaled into the view's height,
 * and the points are spread evenly across the full width, with labels drawn underneath. setData
 * swaps in new arrays and invalidates the view, and onDraw renders three grid lines, the path with
 * a dot at each point, and as many labels as there are both values and labels.
 */
package com.bridatix.tamaneena;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class LineView extends View {
  private float[] vals = new float[0];
  private String[] labels = new String[0];
  private final Paint grid = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);

  public LineView(Context c) {
    super(c);
    grid.setStyle(Paint.Style.STROKE);
    grid.setStrokeWidth(Ui.dp(c, 1));
    grid.setColor(Ui.LINE);
    line.setStyle(Paint.Style.STROKE);
    line.setStrokeWidth(Ui.dp(c, 2));
    line.setColor(Ui.PRIMARY);
    dot.setStyle(Paint.Style.FILL);
    dot.setColor(Ui.PRIMARY);
    txt.setColor(Ui.TEXT);
    txt.setTextSize(Ui.dp(c, 10));
    txt.setTextAlign(Paint.Align.CENTER);
  }

  public void setData(float[] v, String[] l) {
    this.vals = v == null ? new float[0] : v;
    this.labels = l == null ? new String[0] : l;
    invalidate();
  }

  @Override protected void onMeasure(int w, int h) {
    // The width spec is passed through unchanged, but the height is always exactly 190dp, whatever
    // the parent allows.
    super.onMeasure(w, MeasureSpec.makeMeasureSpec(Ui.dp(getContext(), 190), MeasureSpec.EXACTLY));
  }

  @Override protected void onDraw(Canvas cv) {
    int n = vals.length;
    // With no values nothing is drawn, not even the grid.
    if (n == 0) return;
    int padT = Ui.dp(getContext(), 12), padB = Ui.dp(getContext(), 24);
    float h = getHeight() - padT - padB;
    float w = getWidth();
    for (int i = 0; i <= 2; i++) {
      float y = padT + h * i / 2f;
      cv.drawLine(0, y, w, y, grid);
    }
    Path p = new Path();
    // A single value is placed at mid-width. Otherwise the first and last points sit on the left
    // and right edges.
    float step = n == 1 ? w / 2f : w / (float) (n - 1);
    for (int i = 0; i < n; i++) {
      float x = n == 1 ? w / 2f : step * i;
      // The value is clamped to 0..100 and then flipped, because screen y grows downward. Example:
      // with padT 12, h 100 and a value of 25, y = 12 + 100 - 25 = 87.
      float y = padT + h - (h * Math.max(0, Math.min(100, vals[i])) / 100f);
      if (i == 0) p.moveTo(x, y); else p.lineTo(x, y);
      cv.drawCircle(x, y, Ui.dp(getContext(), 3), dot);
    }
    cv.drawPath(p, line);
    // Labels beyond the value count, or values beyond the label count, are skipped without error.
    for (int i = 0; i < n && i < labels.length; i++) {
      float x = n == 1 ? w / 2f : step * i;
      cv.drawText(labels[i], x, getHeight() - Ui.dp(getContext(), 6), txt);
    }
  }
}
