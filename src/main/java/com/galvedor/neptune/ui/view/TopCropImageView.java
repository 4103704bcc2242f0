/*
 * Scales its drawable uniformly so it covers the view's padded area. The image matrix is anchored
 * at the top-left, so any overflow is cut from the bottom or the right. Every constructor switches
 * to the matrix scale type, and the matrix is recomputed whenever the frame or the layout changes.
 */
package com.galvedor.neptune.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {
    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs before super so a matrix is in place when the new frame applies; onLayout
        // recomputes it afterwards with the updated size.
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void init() {
        this.setScaleType(ScaleType.MATRIX);
    }

    private void recomputeImgMatrix() {
        final Drawable d = getDrawable();
        if (d == null) { return; }
        final Matrix matrix = getImageMatrix();
        final float scaleFactor;
        final int desiredWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int desiredHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int actualWidth = d.getIntrinsicWidth();
        final int actualHeight = d.getIntrinsicHeight();
        // Compares aspect ratios by cross-multiplying, and a relatively wider image scales to the
        // height. For example, a 200x100 drawable in a 100x100 area gives 20000 > 10000 and a
        // scale of 1.0, so the right 100 px are cropped. A 100x200 drawable also gets 1.0, and its
        // bottom is cropped.
        if (actualWidth*desiredHeight > actualHeight*desiredWidth) {
            scaleFactor = (float) desiredHeight/actualHeight;
        } else {
            scaleFactor = (float) desiredWidth/actualWidth;
        }
        // setScale replaces the whole matrix and leaves no translation, so the image stays pinned
        // to the top-left.
        matrix.setScale(scaleFactor, scaleFactor);
        setImageMatrix(matrix);
    }
}
