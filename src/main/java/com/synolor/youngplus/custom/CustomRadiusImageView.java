/*
 * Image view that clips its content to a rounded rectangle with a separate radius for each corner,
 * read from style attributes. Corners left unset fall back to the shared view_radius value.
 * onLayout records the size and onDraw builds the clip path from it, skipping the clip when the
 * view is too small for the radii.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.synolor.youngplus.R;

public class CustomRadiusImageView extends AppCompatImageView {

    private int defaultRadius = 0;
    private int radius;
    private int leftTopRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int leftBottomRadius;
    float width, height;

    public CustomRadiusImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public CustomRadiusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public CustomRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Below API 18 clipPath is not supported on hardware-accelerated canvases, so the view
        // uses software rendering there.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRadiusImageView);
        radius = typedArray.getDimensionPixelOffset(R.styleable.CustomRadiusImageView_view_radius, defaultRadius);
        leftTopRadius = typedArray.getDimensionPixelOffset(R.styleable.CustomRadiusImageView_view_leftTopRadius, defaultRadius);
        rightTopRadius = typedArray.getDimensionPixelOffset(R.styleable.CustomRadiusImageView_view_rightTopRadius, defaultRadius);
        rightBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.CustomRadiusImageView_view_rightBottomRadius, defaultRadius);
        leftBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.CustomRadiusImageView_view_leftBottomRadius, defaultRadius);
        // A corner equal to the default, whether absent or set to 0, takes the shared radius;
        // view_radius 8px with only view_leftTopRadius 16px gives 16, 8, 8 and 8 clockwise from
        // the top left.
        if (defaultRadius == leftTopRadius) {
            leftTopRadius = radius;
        }
        if (defaultRadius == rightTopRadius) {
            rightTopRadius = radius;
        }
        if (defaultRadius == rightBottomRadius) {
            rightBottomRadius = radius;
        }
        if (defaultRadius == leftBottomRadius) {
            leftBottomRadius = radius;
        }
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is stored as floats on each layout so onDraw can build the path from it.
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corners on each side must fit: radii of 10, 20, 10, 10 clockwise from the top left
        // need at least 10 + 20 = 30 pixels each way, and a smaller view is drawn with square
        // corners.
        int minWidth = Math.max(leftTopRadius, leftBottomRadius) + Math.max(rightTopRadius, rightBottomRadius);
        int minHeight = Math.max(leftTopRadius, rightTopRadius) + Math.max(leftBottomRadius, rightBottomRadius);
        if (width >= minWidth && height >= minHeight) {
            Path path = new Path();
            // The path runs clockwise from the end of the top-left corner; each quadTo uses the
            // true corner as its control point, so the corners are quadratic curves, close to but
            // not exactly quarter circles.
            path.moveTo(leftTopRadius, 0);
            path.lineTo(width - rightTopRadius, 0);
            path.quadTo(width, 0, width, rightTopRadius);
            path.lineTo(width, height - rightBottomRadius);
            path.quadTo(width, height, width - rightBottomRadius, height);
            path.lineTo(leftBottomRadius, height);
            path.quadTo(0, height, 0, height - leftBottomRadius);
            path.lineTo(0, leftTopRadius);
            path.quadTo(0, 0, leftTopRadius, 0);
            // Clipping before super.onDraw confines the image to the rounded shape; the background
            // is drawn before onDraw and is not clipped.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

}
