/*
 * Clips the image to a rounded rectangle the size of the view; setCornerRadius stores the radius
 * and asks for a redraw, and each onDraw rebuilds the path from the current size.
 */
package com.talmedor.mercz.merchandising.system.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

// An ImageView that draws its image clipped to rounded corners
public class RoundedImageView extends ImageView {
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    /**
     * Starts at 0, which gives a plain rectangular clip until setCornerRadius is called.
     */
    private float mCornerRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        canvas.clipPath(mPath);
        // Must come after clipPath so the image is drawn only inside the rounded area.
        super.onDraw(canvas);
    }
}
