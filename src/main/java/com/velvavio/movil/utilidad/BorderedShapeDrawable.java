/*
 * Draws a shape with a solid fill and a separate stroke border, and builds a
 * pressed/checked/enabled selector from two such round rectangles. Each instance keeps its own
 * fill and stroke paints, and onDraw shrinks the shape inward by half the stroke width so the
 * border is not clipped at the edges.
 */
package com.velvavio.movil.utilidad;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

public class BorderedShapeDrawable extends ShapeDrawable {

    private final float mStrokeWidth;
    private final Paint mFillPaint;
    private final Paint mStrokePaint;

    /**
     * Colour strings go through Color.parseColor, so an unknown string throws
     * IllegalArgumentException; the stroke paint starts as a copy of the fill paint and then gets
     * stroke style, width and colour.
     */
    public BorderedShapeDrawable(Shape s, String fillColor, String strokeColor, int strokeWidth) {
        super(s);

        mFillPaint = new Paint(getPaint());

        mFillPaint.setColor(Color.parseColor(fillColor));
        mStrokePaint = new Paint(mFillPaint);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(strokeWidth);
        mStrokePaint.setColor(Color.parseColor(strokeColor));
        mStrokeWidth = strokeWidth;
    }

    public static StateListDrawable createRoundRectSelector(int topLeftRadius, int topRightRadius, int lowerRightRadius, int lowerLeftRadius, String fillColor, String fillColorDeselect, String strokeColor, int strokeWidth) {
        // Each corner takes an x and a y radius, in the order top-left, top-right, bottom-right,
        // bottom-left.
        float[] radius = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, lowerRightRadius, lowerRightRadius, lowerLeftRadius, lowerLeftRadius};

        RoundRectShape rr = new RoundRectShape(radius, null, null);
        ShapeDrawable sdSelect = new BorderedShapeDrawable(rr, fillColor, strokeColor, strokeWidth);
        ShapeDrawable sdDeselect = new BorderedShapeDrawable(rr, fillColorDeselect, strokeColor, strokeWidth);

        StateListDrawable drawable = new StateListDrawable();

        // StateListDrawable uses the first matching entry, so pressed and checked must come before
        // enabled; a disabled view that is neither pressed nor checked matches no entry.
        drawable.addState(new int[]{android.R.attr.state_pressed}, sdSelect);
        drawable.addState(new int[]{android.R.attr.state_checked}, sdSelect);
        drawable.addState(new int[]{android.R.attr.state_enabled}, sdDeselect);

        return drawable;
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
	/* sets the shape's size */
        shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);

	/* basically sets the matrix to transform the shape from
     * the bounds of the canvas to a box arranged around the
	 * the shape so that the stroke isn't cut off */
        Matrix m = new Matrix();
        // With a 100-pixel-wide clip and a stroke of 4, x maps from 0..100 to 2..98, so the half
        // of the stroke outside the path stays on the canvas.
        m.setRectToRect(new RectF(0,
                        0,
                        canvas.getClipBounds().right,
                        canvas.getClipBounds().bottom),
                new RectF(mStrokeWidth / 2,
                        mStrokeWidth / 2,
                        canvas.getClipBounds().right - mStrokeWidth / 2,
                        canvas.getClipBounds().bottom - mStrokeWidth / 2),
                Matrix.ScaleToFit.FILL);
        canvas.concat(m);

        // Fill first, then stroke, so the border lies over the fill; the paint argument is not
        // used.
        shape.draw(canvas, mFillPaint);
        shape.draw(canvas, mStrokePaint);
    }
}
