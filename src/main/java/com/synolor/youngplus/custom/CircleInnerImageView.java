/*
 * Draws a filled circle with an image centred over it, both sized in dp from XML attributes read
 * once in the constructor. onDraw refreshes width and height, then draws the circle, then the
 * image on top, with the same Paint.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.synolor.youngplus.R;

public class CircleInnerImageView extends View {
    private Paint paint;
    private int width;
    private int height;
    /**
     * Kept for loading the image in drawImage.
     */
    private Context context;
    /**
     * The radius and image size are dp values converted to pixels at draw time; the colour is ARGB
     * and imageResource is a drawable id.
     */
    private int circleRadius,circleColor,imageWidth,imageHeight,imageResource;
    public CircleInnerImageView(Context context) {
        this(context,null);
    }

    public CircleInnerImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CircleInnerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Defaults: radius and image size 0, so neither shows unless set; colour opaque white;
        // image the launcher icon.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleInnerImageView);
        circleRadius = ta.getInt(R.styleable.CircleInnerImageView_circleRadius, 0);
        circleColor = ta.getColor(R.styleable.CircleInnerImageView_circleColor,0xffffffff);
        imageWidth = ta.getInt(R.styleable.CircleInnerImageView_imageWidth, 0);
        imageHeight = ta.getInt(R.styleable.CircleInnerImageView_imageHeight, 0);
        imageResource = ta.getResourceId(R.styleable.CircleInnerImageView_imageResource, R.mipmap.ic_launcher);
        // Called after the last read, because the array must not be used once recycled.
        ta.recycle();
        initPaint();
    }

    private void initPaint() {
        if(paint == null){
            paint = new Paint();
        }
        paint.setAntiAlias(true); //抗鋸齒
        paint.setDither(true);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        drawCircle(canvas,paint);
        drawImage(canvas,paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the default measuring runs, so the view's size comes from its layout parameters.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void drawImage(Canvas canvas,Paint paint) {
        // Decoded on every draw, and the whole bitmap is scaled into the centred rectangle. In a
        // 200 px wide view, an imageWidth that converts to 60 px gives left 70 and right 130.
        Bitmap bitmap_src =  BitmapFactory.decodeResource(context.getResources(), imageResource);
        int resWidth = bitmap_src.getWidth();
        int resHeight = bitmap_src.getHeight();
        int drawWidth = ConvertUtils.dp2px(imageWidth);
        int drawHeight = ConvertUtils.dp2px(imageHeight);
        // Centred across on width and down on height, as the circle is.
        canvas.drawBitmap(bitmap_src,new Rect(0,0,resWidth,resHeight),new RectF((width-drawWidth)/2,(height-drawHeight)/2,(width+drawWidth)/2f,(height+drawHeight)/2),paint);
    }

    private void drawCircle(Canvas canvas, Paint paint){
        //設置填充顔色
        paint.setColor(circleColor);
        //繪製實體畫
        paint.setStyle(Paint.Style.FILL);
        //繪製一個圓
        Path path = new Path();
        // A circleRadius of 20 becomes 20 dp in pixels, drawn about the view's centre whatever the
        // image size.
        int radius = ConvertUtils.dp2px(circleRadius);
        path.addCircle(width/2,height/2,radius, Path.Direction.CW);
        canvas.drawPath(path,paint);
    }
}
