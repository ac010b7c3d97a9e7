/*
 * Draws a camera finder overlay: an upright frame in the center, the area around it dimmed, and a
 * thick border that is green while the static bFocused flag is set and gray otherwise. onMeasure
 * derives all geometry from the view's size and stores it in the rect fields. onDraw only paints
 * those rects, and getScanImageRect maps the frame into preview image coordinates. onMeasure must
 * therefore run before drawing or mapping. bFocused is shared by every instance and shows on the
 * next redraw.
 */
package com.bellador.mcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FinderView extends View {

    private static final long ANIMATION_DELAY = 30L;
    public static boolean bFocused = false;
    private int measureedWidth;
    private int measureedHeight;
    private int middleHeight;
    private int topHeight;
    private int leftWidth;
    private Rect topRect = new Rect();
    private Rect bottomRect = new Rect();
    private Rect rightRect = new Rect();
    private Rect leftRect = new Rect();
    private Rect middleRect = new Rect();

    private Paint linerPaint;
    private Paint finderMaskPaint;
    private Paint idcardPaint;
    private Paint framePaint;

    public FinderView(Context context) {
        super(context);
        init(context);
    }

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw the exterior (i.e. outside the framing rect) darkened
        canvas.drawRect(leftRect, finderMaskPaint);
        canvas.drawRect(topRect, finderMaskPaint);
        canvas.drawRect(rightRect, finderMaskPaint);
        canvas.drawRect(bottomRect, finderMaskPaint);

        // Thin white outline on the frame edge, over the undimmed center.
        canvas.drawRect(middleRect, framePaint);

        if (bFocused) {
            linerPaint.setColor(Color.GREEN);
        } else {
            linerPaint.setColor(Color.GRAY);
        }
        // The 8 px border lines are centered on the frame edges, so half of each stroke lies over
        // the dimmed area.
        canvas.drawLine(leftWidth, topHeight, leftWidth, topHeight + middleHeight, linerPaint);     // 左-线
        canvas.drawLine(leftWidth, topHeight + middleHeight, measureedWidth - leftWidth, topHeight + middleHeight, linerPaint);      // 下-线
        canvas.drawLine(leftWidth, topHeight, measureedWidth - leftWidth, topHeight, linerPaint);
        canvas.drawLine(measureedWidth - leftWidth, topHeight, measureedWidth - leftWidth, topHeight + middleHeight, linerPaint);
    }

    /**
     * 取景器的定义
     */
    private void init(Context context) {
        int finderMask = context.getResources().getColor(R.color.cover_color);
        finderMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finderMaskPaint.setColor(finderMask);
        finderMaskPaint.setARGB(0x80, 0x1e, 0x1e, 0x1e);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setDither(true);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(0.8f);
        framePaint.setStyle(Style.STROKE);

        linerPaint = new Paint();
        linerPaint.setAntiAlias(true);
        linerPaint.setDither(true);
        linerPaint.setColor(Color.GREEN);
        linerPaint.setStrokeWidth(8.0f);
        linerPaint.setStyle(Style.FILL);


        idcardPaint = new Paint();
        idcardPaint.setAntiAlias(true);
        idcardPaint.setDither(true);
        idcardPaint.setColor(Color.GREEN);
        idcardPaint.setStrokeWidth(0.8f);
        idcardPaint.setStyle(Style.STROKE);
    }




    /*
     * 获取扫描到的照片的坐标
     */
    public Rect getScanImageRect(int width, int height) {
        Rect rect = new Rect();
        // Ratios of preview size to view size. Axes are swapped, so the frame's horizontal extent
        // lands on the image's vertical axis and values are truncated. With a 1080x1920 view and a
        // 1920x1080 preview, frame (220,480,860,1440) maps to left 270, top 391, right 810, bottom
        // 1528.
        double rate_h = (double) height / measureedHeight;     //预览图像转取景框的比例
        double rate_w = (double) width / measureedWidth;     //预览图像转取景框的比例

        // 预览图像与取景框的横竖坐标互换
        rect.top = (int) (middleRect.left * rate_w);
        rect.bottom = (int) (middleRect.right * rate_w);
        rect.left= (int) (middleRect.top * rate_h);
        rect.right=(int) (middleRect.bottom * rate_h);
        return rect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come straight from the specs, so under an AT_MOST spec they are the parent's
        // limit, not a measured content size.
        measureedWidth = MeasureSpec.getSize(widthMeasureSpec);
        measureedHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Frame height is half the view height and its width two thirds of that, both centered.
        // For 1080x1920: middleHeight 960, topHeight 480, leftWidth (1080-640)/2 = 220, giving
        // middleRect (220,480,860,1440).
        middleHeight = measureedHeight / 2;
        topHeight = (measureedHeight - middleHeight) / 2;
        // middleHeight * 2 is evaluated before dividing by 3, so a height of 5 gives width 3
        // rather than 2.
        leftWidth = (measureedWidth - middleHeight * 2 / 3) / 2;
        middleRect.set(leftWidth, topHeight, measureedWidth - leftWidth, topHeight + middleHeight);


        // The four mask rects tile everything outside the frame: top and bottom span the full
        // width, while left and right cover only the frame's height band.
        topRect.set(0, 0, measureedWidth, topHeight);
        leftRect.set(0, topHeight, leftWidth, topHeight + middleHeight);
        rightRect.set(measureedWidth - leftWidth, topHeight, measureedWidth, topHeight + middleHeight);
        bottomRect.set(0, topHeight + middleHeight, measureedWidth, measureedHeight);
    }
}
