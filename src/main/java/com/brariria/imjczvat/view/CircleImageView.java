/*
 * Clips everything the ImageView draws to a circle centred in the area inside the padding. The
 * radius is half of that area's shorter side.
 */
package com.brariria.imjczvat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its content clipped to the largest circle inside its padding.
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The path is rebuilt on every draw because size or padding may have changed. Reusing one
        // Path avoids allocating while drawing.
        clipPath.reset();
        // A 100×60 view with 10 px padding leaves 80×40 of content, so the circle sits at (50, 30)
        // with radius 20.
        clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        // save and restoreToCount undo only this clip, so later drawing on the same canvas is not
        // clipped.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
