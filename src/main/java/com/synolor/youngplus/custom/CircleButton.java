/*
 * Draws a round button: a circle filled with a diagonal red-to-green gradient and a light grey
 * shadow, with the add_dark drawable centred on it at 24×24 dp. onDraw reads the current size,
 * paints the circle, then the image. The image step also starts a rotation animation on the whole
 * view. The drawable and its size are fixed in the constructor.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.blankj.utilcode.util.ConvertUtils;
import com.synolor.youngplus.R;

public class CircleButton extends View {
    private Paint paint;
    private int width;
    private int height;
    /**
     * Kept for loading the drawable in drawInnerImage.
     */
    private Context context;
    /**
     * Drawable id and its drawn size in dp, set once in the constructor.
     */
    private int innerImageRes,innerImageWidth,innerImageHeight;
    public CircleButton(Context context) {
        this(context,null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        //取得當前資源
        innerImageRes = R.drawable.add_dark;
        innerImageWidth = 24;
        innerImageHeight = 24;
        initPaint();
    }

    private void initPaint() {
        if(paint == null){
            paint = new Paint();
        }
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        drawCircle(canvas);
        drawInnerImage(canvas);

    }

    private void drawInnerImage(Canvas canvas) {
        // Decoded from resources on every draw; the whole bitmap is then scaled into the centred
        // dp-sized rectangle. If dp2px(24) gives 72, a 200 px view gets left 64 and right 136.
        Bitmap bitmap_src =  BitmapFactory.decodeResource(context.getResources(), innerImageRes);
        int resWidth = bitmap_src.getWidth();
        int resHeight = bitmap_src.getHeight();
        int drawWidth = ConvertUtils.dp2px(innerImageWidth);
        int drawHeight = ConvertUtils.dp2px(innerImageHeight);
        // Centred across on width and down on height.
        canvas.drawBitmap(bitmap_src,new Rect(0,0,resWidth,resHeight),new RectF((width-drawWidth)/2,(height-drawHeight)/2,(width+drawWidth)/2f,(height+drawHeight)/2),paint);
        rotateAnimation(canvas);
    }

    //旋轉
    private void rotateAnimation(Canvas canvas) {
        // Rotates 0→45° about the centre every second and restarts indefinitely. It is started
        // from the first onDraw only, as starting it again would keep it at 0°.
        if (getAnimation() != null) return;
        // The pivot is the view's centre, so the whole view, circle included, turns about its
        // middle.
        Animation animation = new RotateAnimation(
                0,45, width/2f, height/2f);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);

        startAnimation(animation);
    }

    private void drawCircle(Canvas canvas){
        //設置填充顔色
        paint.setColor(Color.WHITE);
        // The gradient shader set below supplies the fill in place of the white set above.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        //設置線性漸變
        LinearGradient linearGradient= new LinearGradient(0, 0, width, height, Color.RED, Color.GREEN, Shader.TileMode.REPEAT);
        // The gradient runs red to green from the top-left corner to the bottom-right corner.
        paint.setShader(linearGradient);
        //陰影
        paint.setShadowLayer(5f,2f,2f,Color.LTGRAY);
        //繪製一個圓
        Path path = new Path();
        // The radius comes from width alone, 5 px short of half, which leaves a 5 px margin at the
        // sides.
        path.addCircle(width/2,height/2,width/2-5, Path.Direction.CW);
        canvas.drawPath(path,paint);
    }
}
