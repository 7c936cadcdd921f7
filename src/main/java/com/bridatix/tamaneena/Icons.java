/*
 * Draws one of a fixed set of line icons, picked by the kind string, inside a square area centred
 * in the view. onDraw scales a 24-by-24 grid to that square, so every shape is written in grid
 * units. The shapes use the shared stroke pen or a filled copy of it. The color and width setters
 * change the shared fields and request a redraw, so later draws pick up the new values.
 */
package com.bridatix.tamaneena;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * أيقونات خطية مرسومة على Canvas بالاسم، على شبكة 24×24.
 * مجموعة الأيقونات المشتركة بين الصفحات تعيش هنا كمنطق واحد حتى لا يتكرر رسمها في أكثر من شاشة.
 */
public class Icons extends View {

    /**
     * Default stroke colour; color() replaces it and pen() reads it on every draw.
     */
    private int color = 0xFF63C6B8;
    /**
     * Stroke width in grid units, not pixels, because the canvas is scaled before drawing, so a
     * 1.9 width becomes 3.8 px when the scale is 2.
     */
    private float stroke = 1.9f;
    /**
     * Chooses the shape in onDraw: one of the named cases, any name starting with "face", or
     * otherwise a plain circle.
     */
    private final String kind;

    /** view جاهز يرسم أيقونة باسمها على Canvas */
    public Icons(Context c, String kind) {
        super(c);
        this.kind = kind;
    }

    /**
     * Calls invalidate so the new colour shows on the next draw, and returns this so calls can be
     * chained after the constructor.
     */
    public Icons color(int col) { color = col; invalidate(); return this; }
    public Icons width(float w) { stroke = w; invalidate(); return this; }

    /**
     * Builds a new anti-aliased stroke paint from the current color and stroke on each call; round
     * caps and joins keep line ends and corners soft at any scale.
     */
    private Paint pen() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(stroke);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        return p;
    }

    @Override
    protected void onDraw(Canvas cv) {
        float w = getWidth(), h = getHeight();
        // Uses the shorter side so the icon stays square; a 96×48 view gives s = 48.
        float s = Math.min(w, h);
        cv.save();
        // Centres that square: for 96×48 the shift is (24, 0).
        cv.translate((w - s) / 2f, (h - s) / 2f);
        float u = s / 24f;          // شبكة الأيقونة 24×24
        // After this, one grid unit is u pixels (48 / 24 = 2 in the example), so all coordinates
        // below lie in 0..24.
        cv.scale(u, u);
        Paint p = pen();
        // Copies the pen so filled details such as the play triangle and the eyes share its
        // colour, then switches only the style.
        Paint fill = new Paint(p); fill.setStyle(Paint.Style.FILL);

        switch (kind) {
            case "chat": {
                Path bub = new Path();
                // Speech bubble body; the three points below add a tail under its lower-left edge.
                bub.addRoundRect(new RectF(3.5f, 5f, 20.5f, 17f), 4f, 4f, Path.Direction.CW);
                bub.moveTo(8.5f, 17f); bub.lineTo(8.5f, 20.5f); bub.lineTo(12.5f, 17f);
                cv.drawPath(bub, p);
                Path leaf = new Path();
                // Two mirrored cubics meet at (12, 14.2) and (12, 10.2) to form a symmetric shape
                // centred in the bubble.
                leaf.moveTo(12, 14.2f);
                leaf.cubicTo(8.4f, 11.6f, 9.4f, 8.6f, 12, 10.2f);
                leaf.cubicTo(14.6f, 8.6f, 15.6f, 11.6f, 12, 14.2f);
                cv.drawPath(leaf, p);
                break;
            }
            case "pulse": {
                Path p2 = new Path();
                p2.moveTo(3, 12);
                // A flat line with one spike up to y 6.5 and one dip down to y 17.5, like a
                // heartbeat trace.
                p2.lineTo(7, 12); p2.lineTo(9.5f, 6.5f); p2.lineTo(12.5f, 17.5f); p2.lineTo(15, 12); p2.lineTo(21, 12);
                cv.drawPath(p2, p);
                break;
            }
            case "mood": { // دفتر يوميات
                cv.drawRoundRect(new RectF(5, 4, 19, 20), 2.5f, 2.5f, p);
                cv.drawLine(9, 4, 9, 20, p);
                cv.drawLine(12, 9, 16, 9, p);
                cv.drawLine(12, 13, 16, 13, p);
                break;
            }
            case "book": { // كتاب مفتوح
                Path spine = new Path();
                spine.moveTo(12, 6.5f); spine.lineTo(12, 20);
                cv.drawPath(spine, p);
                Path lp = new Path();
                // Left page: a curve from the spine top out to (4, 6), down the outer edge, then a
                // curve back to the spine foot; the right page mirrors it around x = 12.
                lp.moveTo(12, 6.5f); lp.cubicTo(9, 4.5f, 5, 5f, 4, 6); lp.lineTo(4, 19);
                lp.cubicTo(6, 18, 9, 18.5f, 12, 20);
                cv.drawPath(lp, p);
                Path rp = new Path();
                rp.moveTo(12, 6.5f); rp.cubicTo(15, 4.5f, 19, 5f, 20, 6); rp.lineTo(20, 19);
                rp.cubicTo(18, 18, 15, 18.5f, 12, 20);
                cv.drawPath(rp, p);
                break;
            }
            case "gear": {
                cv.drawCircle(12, 12, 3.4f, p);
                cv.drawCircle(12, 12, 7.6f, p);
                for (int i = 0; i < 8; i++) {
                    // Eight teeth 45 degrees apart, each running from the outer ring (radius 7.6)
                    // to radius 9.6; for i = 2 the angle is π/2, giving a tooth from (12, 19.6) to
                    // (12, 21.6).
                    double a = Math.PI * i / 4.0;
                    cv.drawLine(12 + 7.6f * (float) Math.cos(a), 12 + 7.6f * (float) Math.sin(a),
                            12 + 9.6f * (float) Math.cos(a), 12 + 9.6f * (float) Math.sin(a), p);
                }
                break;
            }
            case "shield": {
                Path sh = new Path();
                sh.moveTo(12, 3.5f); sh.lineTo(19.5f, 6.5f); sh.lineTo(19.5f, 12.5f);
                // The two cubics round the lower sides into a point at (12, 21), and close() joins
                // the left side back to the top.
                sh.cubicTo(19.5f, 17f, 16, 19.5f, 12, 21);
                sh.cubicTo(8, 19.5f, 4.5f, 17, 4.5f, 12.5f); sh.lineTo(4.5f, 6.5f);
                sh.close();
                cv.drawPath(sh, p);
                // Two strokes form a check mark inside the shield.
                cv.drawLine(8.5f, 12, 11, 14.5f, p);
                cv.drawLine(11, 14.5f, 15.5f, 9.5f, p);
                break;
            }
            case "mic": {
                cv.drawRoundRect(new RectF(9f, 3.5f, 15f, 13.5f), 3f, 3f, p);
                Path arc = new Path();
                // The 0-to-180 sweep draws the lower half of the oval, a U under the capsule whose
                // bottom is at y 18, where the stand line starts.
                arc.addArc(new RectF(6f, 8.5f, 18f, 18f), 0, 180);
                cv.drawPath(arc, p);
                cv.drawLine(12, 18, 12, 21, p);
                break;
            }
            case "play": {
                cv.drawCircle(12, 12, 8.5f, p);
                Path tri = new Path();
                tri.moveTo(10.5f, 8.5f); tri.lineTo(16, 12); tri.lineTo(10.5f, 15.5f); tri.close();
                cv.drawPath(tri, fill);
                break;
            }
            case "user": {
                cv.drawCircle(12, 8.5f, 3.6f, p);
                Path body = new Path();
                // The 180-to-180 sweep keeps only the upper half of the oval, peaking at y 13, so
                // the shoulders end at the oval's mid-height (y 19.5).
                body.addArc(new RectF(5f, 13f, 19f, 26f), 180, 180);
                cv.drawPath(body, p);
                break;
            }
            case "grid": {
                for (int gx = 0; gx < 2; gx++) for (int gy = 0; gy < 2; gy++) {
                    // Two-by-two cells six units wide with a two-unit gap: gx = 1, gy = 0 gives
                    // (12, 4, 18, 10).
                    cv.drawRoundRect(new RectF(4 + gx * 8f, 4 + gy * 8f, 10 + gx * 8f, 10 + gy * 8f), 2f, 2f, p);
                }
                break;
            }
            case "moon": {
                Path m = new Path();
                // Starting at 60 degrees and sweeping 240 leaves a 120-degree gap on the right
                // side of the oval, which gives the crescent.
                m.addArc(new RectF(4f, 3f, 20f, 21f), 60, 240);
                cv.drawPath(m, p);
                break;
            }
            case "sun": {
                cv.drawCircle(12, 12, 4.6f, p);
                for (int i = 0; i < 8; i++) {
                    double a = Math.PI * i / 4.0;
                    // Eight rays that start at radius 7, clear of the radius 4.6 disc, and end at
                    // radius 9.4; a = 0 gives (19, 12) to (21.4, 12).
                    cv.drawLine(12 + 7f * (float) Math.cos(a), 12 + 7f * (float) Math.sin(a),
                            12 + 9.4f * (float) Math.cos(a), 12 + 9.4f * (float) Math.sin(a), p);
                }
                break;
            }
            case "moonstar": {
                Path m = new Path();
                // Same crescent as "moon" with a slightly narrower oval, plus a small filled dot
                // placed in the open gap.
                m.addArc(new RectF(4f, 3f, 19f, 21f), 60, 240);
                cv.drawPath(m, p);
                cv.drawCircle(17.5f, 6.5f, 1.2f, fill);
                break;
            }
            case "home": {
                Path roof = new Path();
                roof.moveTo(4, 11); roof.lineTo(12, 4); roof.lineTo(20, 11);
                cv.drawPath(roof, p);
                Path house = new Path();
                // Walls are left open at the top so the roof stroke above caps them.
                house.moveTo(6.5f, 10); house.lineTo(6.5f, 20); house.lineTo(17.5f, 20); house.lineTo(17.5f, 10);
                cv.drawPath(house, p);
                cv.drawLine(10.5f, 20, 10.5f, 15, p);
                cv.drawLine(13.5f, 20, 13.5f, 15, p);
                cv.drawLine(10.5f, 15, 13.5f, 15, p);
                break;
            }
            default:
                if (kind.startsWith("face")) {
                    // وش بعينين وبُق؛ انحناء البُق بيزيد مع رقم الوش، وأي وش تاني بياخد أقصى انحناء
                    cv.drawCircle(9f, 9.6f, 0.9f, fill);
                    cv.drawCircle(15f, 9.6f, 0.9f, fill);
                    Path smile = new Path();
                    smile.moveTo(7.8f, 15.4f);
                    // The control y sets the mouth curve between end points at y 15.4: k = 11.2
                    // gives a curve midpoint of y 13.3 (bowed upward, a frown), and 21.5 gives
                    // 18.45 (a deep smile); "face" or "face9" fall to 21.5.
                    float k = "face1".equals(kind) ? 11.2f : "face2".equals(kind) ? 13.6f
                            : "face3".equals(kind) ? 16.2f : "face4".equals(kind) ? 19f : 21.5f;
                    smile.quadTo(12, k, 16.2f, 15.4f);
                    cv.drawPath(smile, p);
                } else {
                    // Any other kind gets a plain circle of radius 8.
                    cv.drawCircle(12, 12, 8, p);
                }
        }
        // Undoes the translate and scale so the canvas returns to its state before this draw.
        cv.restore();
    }
}
