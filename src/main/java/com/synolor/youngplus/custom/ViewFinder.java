/*
 * Draws a camera-style viewfinder: a square window, three quarters of the view's shorter side,
 * centred in the view, with a translucent black mask around it, pink corner brackets and a white
 * hint line below it. Each onDraw recomputes the square from the current size and then calls the
 * draw helpers in a fixed order. The helpers share the width, height and paint fields, and the
 * text step reuses the paint that the corner step leaves behind.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.synolor.youngplus.R;

public class ViewFinder extends View {

    /**
     * Shared brush. The constructor sets it up, but the overlay, window and corner steps each
     * replace it with a new Paint. The text step then only changes colour, size, typeface, stroke
     * width and style on whatever the corner step left.
     */
    private Paint paint;
    private Point marker;
    private Context context;
    /**
     * View size, captured at the start of each onDraw; the helpers read these fields instead of
     * querying the view again.
     */
    private int width, height;

    public ViewFinder(Context context) {
        this(context, null);
    }

    public ViewFinder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with a null attribute set and style 0, so every instance
     * gets its paint set up.
     */
    public ViewFinder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        // Order matters: the mask is painted first, then the window and corners over its edges,
        // then the text, which builds on the paint state left by drawCorners.
        marker = getMarkerSize(width, height);
        drawOverlay(canvas, marker);
        drawViewFinder(canvas, marker);
        drawCorners(canvas, marker);
        drawViewFinderText(canvas, marker);
        super.onDraw(canvas);
    }

    private void drawViewFinderText(Canvas canvas, Point marker) {
        paint.setColor(0xFFFFFFFF);
        int textSize = ConvertUtils.dp2px(12);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStrokeWidth(0);
        int baseX = marker.x, baseY = marker.y;
        // The x position is half the side plus the left margin minus half the text width, which
        // centres the text on the window. The baseline sits 32dp minus the text size (about 20dp)
        // below the window's bottom edge.
        int paddingX = Math.abs((width - baseX) / 2), paddingY = Math.abs((height - baseY) / 2);
        String text = "請將食物盡量放在識別框內";
        float textWidth = paint.measureText(text);

        paint.setStyle(Paint.Style.FILL);

        canvas.drawText(
                text,
                (baseX / 2.0F) + paddingX - (textWidth / 2),
                baseY + paddingY + ConvertUtils.dp2px(32) - textSize,
                paint
        );
    }

    private void drawCorners(Canvas canvas, Point marker) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.yp_pink));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setAlpha(170);

        int baseX = marker.x, baseY = marker.y;
        // With a 1080x1920 view the side is 810, so paddingX is 135 and paddingY is 555, placing
        // the window at 135..945 by 555..1365.
        int paddingX = Math.abs((width - baseX) / 2), paddingY = Math.abs((height - baseY) / 2);
        // Each bracket arm is 100px long. Half of smallCornerLen (5px) shifts the lines outward,
        // so the 10px stroke sits just outside the window edge.
        int cornerLen = 100;
        int smallCornerLen = cornerLen / 10;
        Path path1 = new Path();
        // Top-left bracket: a horizontal arm along the top edge starting 10px left of the window,
        // then a vertical arm down the left edge. The other three paths mirror this with the
        // offsets flipped for their corner.
        path1.moveTo(paddingX - 10, paddingY - (smallCornerLen / 2));
        path1.lineTo(paddingX - (smallCornerLen / 2) + cornerLen, paddingY - (smallCornerLen / 2));
        path1.moveTo(paddingX - (smallCornerLen / 2), paddingY - (smallCornerLen / 2));
        path1.lineTo(paddingX - (smallCornerLen / 2), paddingY - (smallCornerLen / 2) + cornerLen);
        canvas.drawPath(path1, paint);

        Path path2 = new Path();
        path2.moveTo(paddingX + baseX + 10, paddingY - (smallCornerLen / 2));
        path2.lineTo(paddingX + baseX - cornerLen, paddingY - (smallCornerLen / 2));
        path2.moveTo(paddingX + baseX + (smallCornerLen / 2), paddingY - (smallCornerLen / 2));
        path2.lineTo(paddingX + baseX + (smallCornerLen / 2), paddingY - (smallCornerLen / 2) + cornerLen);
        canvas.drawPath(path2, paint);

        Path path3 = new Path();
        path3.moveTo(paddingX - 10, paddingY + baseY + (smallCornerLen / 2));
        path3.lineTo(paddingX - 10 + cornerLen, paddingY + baseY + (smallCornerLen / 2));
        path3.moveTo(paddingX - (smallCornerLen / 2), paddingY + baseY + (smallCornerLen / 2));
        path3.lineTo(paddingX - (smallCornerLen / 2), paddingY + baseY + (smallCornerLen / 2) - cornerLen);
        canvas.drawPath(path3, paint);

        Path path4 = new Path();
        path4.moveTo(paddingX + baseX + 10, paddingY + baseY + (smallCornerLen / 2));
        path4.lineTo(paddingX + baseX - cornerLen, paddingY + baseY + (smallCornerLen / 2));
        path4.moveTo(paddingX + baseX + (smallCornerLen / 2), paddingY + baseY + (smallCornerLen / 2));
        path4.lineTo(paddingX + baseX + (smallCornerLen / 2), paddingY + baseY + (smallCornerLen / 2) - cornerLen);
        canvas.drawPath(path4, paint);

    }

    private void drawViewFinder(Canvas canvas, Point marker) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Colour and alpha 0 make this fill fully transparent, so with the default blending the
        // window pixels stay as they were and the area the mask skips remains clear.
        paint.setColor(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(0);
        int baseX = marker.x, baseY = marker.y;
        int paddingX = Math.abs((width - baseX) / 2), paddingY = Math.abs((height - baseY) / 2);
        canvas.drawRect(
                paddingX,
                paddingY,
                baseX + paddingX,
                baseY + paddingY,
                paint
        );
        canvas.save();
    }

    private void drawOverlay(Canvas canvas, Point marker) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(170);
        int baseX = marker.x, baseY = marker.y;
        int paddingY = Math.abs((height - baseY) / 2), paddingX = Math.abs((width - baseX) / 2);

        // Four bands surround the window: top at full width, a right strip, bottom at full width
        // and a left strip. The side strips span only the window's height, so no pixel is darkened
        // twice.
        canvas.drawRect(0, 0, width, paddingY, paint);
        canvas.drawRect(width - paddingX, paddingY, width, paddingY + baseY, paint);
        canvas.drawRect(0, paddingY + baseY, width, height, paint);
        canvas.drawRect(0, paddingY, paddingX, paddingY + baseY, paint);
        canvas.save();
    }

    private Point getMarkerSize(int width, int height) {
        //取 View 長寬最小值*0.75 作為取景框的長寬
        double basePer = 0.75;
        // Truncates to int: a 1000x1500 view gives 750, and a 1001-wide one also gives 750 after
        // dropping the .75.
        int pointWH = (int) (Math.min(width, height) * basePer);
        return new Point(pointWH, pointWH);
    }
}
