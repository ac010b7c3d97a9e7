/*
 * Signature pad that gathers touch points into one Path and redraws it on a white background. Each
 * lifted finger counts as one stroke and is reported to the listener. clearScreen resets both the
 * path and the count, and getBitmap renders the same drawing off-screen for saving.
 */
package com.bellador.authentication.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：手指画线，每画完一笔回调当前笔画数
 */
public class SignView extends View {
    private Paint mPaint;
    private Path mPath = new Path();
    private float mPosX, mPosY;
    /**
     * Counts finished strokes only; it increases on ACTION_UP.
     */
    private int strokesCount;
    private SignChangeListener listener;

    public interface SignChangeListener {
        void onSignChangeListener(int strokesCount);
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(6);
    }

    public void setOnSignChangedListener(SignChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts a new subpath at the touch point, so separate strokes are not joined.
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // 上一点作控制点，使线条平滑
                mPath.quadTo(mPosX, mPosY, (x + mPosX) / 2, (y + mPosY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke with a straight line to the lift point, covering the last
                // half-segment left by the midpoint curve.
                mPath.lineTo(x, y);
                strokesCount++;
                if (listener != null) listener.onSignChangeListener(strokesCount);
                break;
        }
        // Updated after every event, so the next ACTION_MOVE curves from this point.
        mPosX = x;
        mPosY = y;
        invalidate();
        // Returning true keeps the following MOVE and UP events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * 清除签名，笔画数归0
     */
    public void clearScreen() {
        mPath.reset();
        strokesCount = 0;
        invalidate();
        // Reports 0 so listeners see the cleared state.
        if (listener != null) listener.onSignChangeListener(0);
    }

    /**
     * 白底加笔迹的签名图片
     */
    public Bitmap getBitmap() {
        // Uses the current view size; before layout the width and height are 0, and createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Reuses onDraw, so the image gets the same white background and strokes as the screen.
        onDraw(new Canvas(bitmap));
        return bitmap;
    }
}
