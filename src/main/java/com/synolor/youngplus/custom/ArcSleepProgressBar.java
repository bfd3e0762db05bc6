/*
 * Draws a 270° sleep gauge: a gradient arc with a thin inner arc, hour ticks, a white dot placed
 * by the current sleep time, and text giving that time, a heading and how far the target is.
 * setValue and setTopText store "H:MM" strings and a heading, then request a redraw. onDraw reads
 * the view size each time and runs the four draw steps in a fixed order, all sharing one Paint.
 * The arc, tick and dot steps rotate the canvas 135° so their 0° falls at bottom left and 270° at
 * bottom right.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.Locale;

public class ArcSleepProgressBar extends View {
    /**
     * Shared by every draw step; each step sets the style, width, colour, shader or text size it
     * needs, because whatever the previous step set stays on the paint.
     */
    private Paint paint;
    /**
     * Refreshed at the start of each onDraw; every draw step computes its centre and radii from
     * these.
     */
    private int width;
    private int height;
    public ArcSleepProgressBar(Context context) {
        this(context,null);
    }

    public ArcSleepProgressBar(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ArcSleepProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        if(paint==null){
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
        // The order sets the layering: arc and ticks first, then the dot over the arc, then the
        // text.
        drawArc(canvas);
        drawScale(canvas);
        drawProgressPoint(canvas);
        drawText(canvas);

    }

    private void drawText(Canvas canvas) {
        int smallSize = ConvertUtils.dp2px(10);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(smallSize);
        paint.setTypeface(Typeface.DEFAULT); // 设置字體
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        // Same radius as the thick arc, so the 0h and 24h labels sit under its two ends. This step
        // does not rotate the canvas, so 0.375 of a turn (135°) is the arc start at bottom left
        // and 0.125 (45°) its end at bottom right.
        float drawRadius = width/2-20;
        float centerX = width/2;
        float centerY = height/2;
        //畫下面0h與24h
        float offset = paint.measureText("0h");
        float x = (float)(centerX+drawRadius*Math.cos(2*Math.PI*0.375));
        float y = (float) (centerY+drawRadius*Math.sin(2*Math.PI*0.375));
        // Centred on the end point horizontally and dropped one text size plus 10 px below it.
        canvas.drawText("0h",x-offset/2,y+smallSize+10,paint);
        offset = paint.measureText("24h");
        x = (float)(centerX+drawRadius*Math.cos(2*Math.PI*0.125));
        y = (float) (centerY+drawRadius*Math.sin(2*Math.PI*0.125));
        canvas.drawText("24h",x-offset/2,y+smallSize+10,paint);

        int numberSize = ConvertUtils.dp2px(50);
        int numberUnitSize = ConvertUtils.dp2px(28);
        int topLabelSize = ConvertUtils.dp2px(18);
        int hintSize = ConvertUtils.dp2px(12);
        paint.setTextSize(numberSize);

        // now is read as "H:MM"; without a colon both parts stay "0".
        String[] timeSplit = now.split(":");
        String h = "0";
        if(now.contains(":")){
            h = timeSplit[0];
        }

        // Digit widths are measured at the number size and unit widths at the unit size, so the
        // whole reading can be centred; the pieces run hours, 小時, minutes, 分 from left to right.
        float hoursOffset = paint.measureText(h);
        String m = "0";
        if(now.contains(":")){
            m = timeSplit[1];
        }
        float minsOffset = paint.measureText(m);
        paint.setTextSize(numberUnitSize);
        float hoursUnitOffset = paint.measureText("小時");
        float unitsOffset = hoursUnitOffset+paint.measureText("分");

        float totalOffset = hoursOffset+minsOffset+unitsOffset;
        x = centerX - totalOffset/2;
        y = centerY+numberUnitSize/2f-30;
        paint.setTextSize(numberSize);
        paint.setColor(Color.parseColor("#B085F7"));
        canvas.drawText(h,x,y,paint);
        // x is now at the end of the hour digits, where 小時 is drawn; the minutes start after that
        // unit's width.
        x = hoursOffset+x;
        canvas.drawText(m,x+hoursUnitOffset,y,paint);
        paint.setTextSize(numberUnitSize);
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawText("小時",x,y,paint);
        canvas.drawText("分",x+minsOffset+hoursUnitOffset,y,paint);

        String topHint = "今日睡眠總時長";
        // An empty topText keeps the default heading, which is drawn one number size above the
        // number's baseline.
        if(!topText.equals("")) topHint = topText;
        paint.setTextSize(topLabelSize);
        offset = paint.measureText(topHint);
        x = centerX-offset/2;
        canvas.drawText(topHint,x,y-numberSize,paint);

        String targetH = "0";
        String targetM = "0";
        // The target is parsed the same way, with each part defaulting to "0".
        timeSplit = target.split(":");
        if(target.contains(":")){
            targetH = timeSplit[0];
        }
        if(target.contains(":")){
            targetM = timeSplit[1];
        }
        // The target is reached when no minutes are left. With target 8:00 and now 6:30,
        // hoursLeft = 2 and minsLeft = -30, so one hour is borrowed: "1小時30分".
        int hoursLeft = Integer.parseInt(targetH)-Integer.parseInt(h);
        int minsLeft = Integer.parseInt(targetM)-Integer.parseInt(m);
        String hint = "";
        Log.i("ORM","drawText: sleep "+hoursLeft+" "+h+" "+targetH);
        // Only a positive remaining total shows the gap; an equal or exceeded time shows the
        // reached message.
        if(hoursLeft*60+minsLeft>0){
            // Only the borrowing branch pads minutes to two digits: 8:00 against 6:55 gives
            // 1小時05分, while 8:05 against 7:00 gives 1小時5分 here.
            if(minsLeft>=0){
                hint = "距離目標還差"+hoursLeft+"小時"+minsLeft+"分";
            }else{
                hint = "距離目標還差"+(hoursLeft-1)+"小時"+ String.format(Locale.CHINA,"%02d",(minsLeft+60))+"分";
            }
        }else{
            hint = "已達到目標";
        }
        paint.setTextSize(hintSize);
        offset = paint.measureText(hint);
        x = centerX -offset/2;
        // The hint goes two hint sizes plus 30 px below the number's baseline.
        y+=hintSize*2+30;
        canvas.drawText(hint,x,y,paint);

    }

    /**
     * Target and current sleep time as "H:MM" strings, read by drawText and drawProgressPoint.
     */
    private String target = "00:00";
    private String now = "00:00";
    /**
     * Stores both times and asks for a redraw; postInvalidate may be called from a non-UI thread.
     * An empty target becomes "00:00", while now is stored as given.
     */
    public synchronized void setValue(String value,String now){
        this.target = value.equals("")?"00:00":value;
        this.now = now;
        postInvalidate();
    }

    /**
     * Empty means drawText uses its default heading.
     */
    private String topText = "";
    public synchronized void setTopText(String text){
        this.topText = text;
        postInvalidate();
    }

    // 繪製進度點的方法
    private void drawProgressPoint(Canvas canvas) {
        // A missing colon, "00:00" or "0:00" leaves the dot at the arc start.
        float nowHours = 0;
        if(now.contains(":") && !now.equals("00:00") && !now.equals("0:00")){
            nowHours = toHours(now);
        }
        int wholeHours = 24;

        // The fraction of a 24-hour day is mapped onto the 270° arc: 6:30 gives 6.5/24 × 270 =
        // 73.125°. Anything past 24 hours is held at the arc's end.
        double arcPercentage = (double) nowHours/(double) wholeHours;
        double spaceDegree = 270d;
        double drawDegree = arcPercentage*spaceDegree;
        if(drawDegree>270d) drawDegree=270d;
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.STROKE); // 設置為描邊模式
        // With width 30 and a round cap, drawPoint paints a round dot 30 px across.
        paint.setStrokeWidth(30); // 設置綫條寬度
        paint.setStrokeCap(Paint.Cap.ROUND); // 圓形樣式

        int centerX = width/2;
        int centerY = height/2;
        // Same radius as the thick arc, and the same 135° rotation turns 0° to the arc start, so
        // the dot rides on the arc.
        float drawRadius = width/2-20;
        canvas.save();
        //校正
        canvas.rotate(135f, centerX, centerY);
        // 計算小點的位置
        float x = (float)(centerX+drawRadius*Math.cos(Math.PI/180*drawDegree));
        float y = (float) (centerY+drawRadius*Math.sin(Math.PI/180*drawDegree));
        canvas.drawPoint(x,y,paint);
        canvas.restore();
    }

    private float toHours(String now) {
        String [] splits = now.split(":");
        // Minutes are divided as a float, so "6:30" gives 6 + 0.5 = 6.5 hours.
        float m = (float) Integer.parseInt(splits[1])/60;
        return Integer.parseInt(splits[0])+m;
    }

    private void drawScale(Canvas canvas) {
        paint.setColor(Color.parseColor("#7445C1"));
        paint.setStyle(Paint.Style.STROKE); // 設置為描邊模式
        paint.setStrokeWidth(2); // 設置綫條寬度
        // 24 gaps give 25 ticks, from i = 0 to 24, each 270/24 = 11.25° apart, one per hour.
        int number = 24;
        int centerX = width/2;
        int centerY = height/2;
        // Same radius as the thin inner arc, so the ticks hang inward from it.
        int scaleRadius = width/2-40;
        canvas.save();
        canvas.rotate(135f, centerX, centerY);
        // Hours 0, 6, 12, 18 and 24 (i % 6 == 0) get ticks 40 px long; the rest get 20 px.
        for(int i=0;i<=number;i++){
            float startX = (float) (centerX+scaleRadius*Math.cos(Math.PI / 180 * ((((double)i)/(double)number)*270f)));
            float startY = (float) (centerY+scaleRadius*Math.sin(Math.PI / 180 * ((((double)i)/(double)number)*270f)));
            float stopX;
            float stopY;
            // 計算刻度結束點的座標
            if(i%6==0){
                float firstOffset = scaleRadius-40;
                stopX = (float) (centerX+firstOffset*Math.cos(Math.PI / 180 * ((((double)i)/(double)number)*270f)));
                stopY = (float) (centerY+firstOffset*Math.sin(Math.PI / 180 * ((((double)i)/(double)number)*270f)));
            }else{
                float secondOffset = scaleRadius-20;
                stopX = (float) (centerX+secondOffset*Math.cos(Math.PI / 180 * ((((double)i)/(double)number)*270f)));
                stopY = (float) (centerY+secondOffset*Math.sin(Math.PI / 180 * ((((double)i)/(double)number)*270f)));
            }
            canvas.drawLine(startX, startY, stopX, stopY, paint); // 繪製刻度綫
        }
        canvas.restore();
    }

    // 繪製半圓進度條的方法
    private void drawArc(Canvas canvas) {

        // 定義進度弧的顔色漸變
        int[] mColors = new int[]{
                Color.parseColor("#B3D9FB"), Color.parseColor("#7445C1"),
                Color.parseColor("#B3D9FB")
        };

        // This colour is covered by the gradient on the thick arc, but the thin arc uses it once
        // the shader is cleared.
        paint.setColor(Color.parseColor("#7445C1"));
        paint.setStyle(Paint.Style.STROKE); // 設置為描邊模式
        paint.setStrokeWidth(10); // 設置弧形綫條寬度
        paint.setStrokeCap(Paint.Cap.ROUND); // 圓形樣式
        int centerX = width/2;
        int centerY = height/2;
        float startAngle = 0;
        float sweepAngle = 270;
        canvas.save();
        //校正
        canvas.rotate(135f, centerX, centerY);
        // The gradient is built in the rotated canvas, so its 0 position falls on the arc start.
        // 0.75 of a turn is 270°, the arc's end, so the first colour blends into the second across
        // the arc and the third lies in the gap past its end.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, mColors, new float[]{0.0F, 0.75F, 0.78F});
        paint.setShader(sweepGradient);
        // The radius follows width only, inset 20 px so the 10 px stroke stays within the view's
        // sides.
        float drawRadius = centerX-20;
        RectF oval = new RectF(centerX-drawRadius, centerY-drawRadius, centerX+drawRadius, centerY+drawRadius); // 設置橢圓形區域
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint); // 繪製弧形
        // Cleared so the thin arc and the later steps draw in plain colour; otherwise the shader
        // would stay on the shared paint.
        paint.setShader(null);
        paint.setStrokeWidth(2); // 設置弧形綫條寬度
        float drawRadiusScale = centerX-40;
        oval = new RectF(centerX-drawRadiusScale, centerY-drawRadiusScale, centerX+drawRadiusScale, centerY+drawRadiusScale); // 設置橢圓形區域
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint); // 繪製弧形
        canvas.restore();

    }
}
