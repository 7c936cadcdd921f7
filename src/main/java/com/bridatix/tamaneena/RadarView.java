package com.bridatix.tamaneena;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/** رادار نتيجة الاختبار: محور لكل جزء، والقيمة من ٠ لـ١٠٠. */
public class RadarView extends View {
  /**
   * Starts as empty arrays so onDraw never sees null. Package-visible so the tests can read what
   * the radar draws.
   */
  float[] vals = new float[0];
  String[] labels = new String[0];
  private final Paint grid = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);

  public RadarView(Context c) {
    super(c);
    grid.setStyle(Paint.Style.STROKE);
    grid.setStrokeWidth(Ui.dp(c, 1));
    grid.setColor(Ui.LINE);
    line.setStyle(Paint.Style.STROKE);
    line.setStrokeWidth(Ui.dp(c, 2));
    line.setColor(Ui.PRIMARY);
    fill.setStyle(Paint.Style.FILL);
    // The theme colour at a quarter alpha, so the grid still shows under the shape.
    fill.setColor((Ui.PRIMARY & 0x00FFFFFF) | 0x44000000);
    dot.setStyle(Paint.Style.FILL);
    dot.setColor(Ui.PRIMARY);
    txt.setColor(Ui.TEXT);
    txt.setTextSize(Ui.dp(c, 11));
    txt.setTextAlign(Paint.Align.CENTER);
  }

  public void setData(float[] v, String[] l) {
    this.vals = v == null ? new float[0] : v;
    this.labels = l == null ? new String[0] : l;
    invalidate();
  }

  @Override protected void onDraw(Canvas cv) {
    int n = vals.length;
    // Fewer than three axes make no polygon.
    if (n < 3) return;
    float cx = getWidth() / 2f, cy = getHeight() / 2f;
    // 28dp are left around the shape for the axis labels.
    float r = Math.min(cx, cy) - Ui.dp(getContext(), 28);
    if (r <= 0) return;
    // Rings at 25, 50, 75 and 100, then one spoke per axis. The first axis points straight up.
    for (int k = 1; k <= 4; k++) cv.drawPath(ring(n, cx, cy, r * k / 4f, null), grid);
    for (int i = 0; i < n; i++) {
      double a = angle(i, n);
      cv.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), grid);
    }
    Path shape = ring(n, cx, cy, r, vals);
    cv.drawPath(shape, fill);
    cv.drawPath(shape, line);
    for (int i = 0; i < n; i++) {
      double a = angle(i, n);
      float d = r * clamp(vals[i]) / 100f;
      cv.drawCircle(cx + (float) (d * Math.cos(a)), cy + (float) (d * Math.sin(a)),
          Ui.dp(getContext(), 3), dot);
    }
    // Only as many labels as there are values are drawn, just outside the 100 ring.
    float lr = r + Ui.dp(getContext(), 14);
    for (int i = 0; i < n && i < labels.length; i++) {
      double a = angle(i, n);
      float x = cx + (float) (lr * Math.cos(a));
      float y = cy + (float) (lr * Math.sin(a)) + txt.getTextSize() / 3f;
      cv.drawText(labels[i], x, y, txt);
    }
  }

  private static double angle(int i, int n) { return -Math.PI / 2 + 2 * Math.PI * i / n; }

  /** Values are clamped to 0..100. */
  private static float clamp(float v) { return Math.max(0, Math.min(100, v)); }

  /** A closed polygon: at radius r for every axis, or at each value's share of r when v is given. */
  private static Path ring(int n, float cx, float cy, float r, float[] v) {
    Path p = new Path();
    for (int i = 0; i < n; i++) {
      float d = v == null ? r : r * clamp(v[i]) / 100f;
      double a = angle(i, n);
      float x = cx + (float) (d * Math.cos(a)), y = cy + (float) (d * Math.sin(a));
      if (i == 0) p.moveTo(x, y); else p.lineTo(x, y);
    }
    p.close();
    return p;
  }
}
