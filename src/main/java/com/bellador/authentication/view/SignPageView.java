/*
 * Captures a finger-drawn signature as a path and paints it black on white onto a surface from a
 * background thread. Touch events on the main thread extend the shared path under the holder's
 * lock. A touch down starts the draw loop, and a touch up schedules a stop 500 ms later through
 * the handler, which the next touch down cancels. The draw loop repaints the whole path about
 * every 50 ms while mRunning is set. surfaceCreated prepares a new thread, and surfaceDestroyed
 * waits for it to finish.
 */
package com.bellador.authentication.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;


public class SignPageView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    Paint mPaint = null;
    private Path mPath;
    SurfaceHolder mSurfaceHolder = null;
    /**
     * Written on the main thread and read by the draw thread, so volatile makes a stop visible to
     * the loop on its next check.
     */
    volatile boolean mRunning = false;
    private Thread mDrawThread;
    Canvas mCanvas = null;
    private SignCallback signCallback;

    /**
     * Minimum milliseconds per frame, which caps the loop at about 20 repaints per second.
     */
    public static final int TIME_IN_FRAME = 50;
    /**
     * Last touch point, used as the control point of the next move segment.
     */
    private float mPosX, mPosY;

    public void setSignCallback(SignCallback signCallback) {
        this.signCallback = signCallback;
    }

    public interface SignCallback {
        void onSignStart();
    }

    public SignPageView(Context context) {
        this(context, null);
    }

    public SignPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mCanvas = new Canvas();
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(6);
        mPath = new Path();
    }

    /**
     * Swaps in a fresh path and paints once from the caller's thread, so the surface turns white
     * even while the draw loop is stopped.
     */
    public void resetSign() {
        mPath = new Path();
        toDrawing();
    }
    // 0: stop the draw thread; 1: cancel a pending stop
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mRunning = false;
                    // Clearing the thread lets the next touch down create a fresh one, since a
                    // finished Java thread cannot be started again.
                    mDrawThread = null;
                    break;
                case 1:
                    removeMessages(0);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a stop still pending from the previous touch up, so a stroke restarted
                // within 500 ms keeps the same thread running.
                myHandler.sendEmptyMessage(1);
                if(signCallback!=null) signCallback.onSignStart();
                if (!mRunning) {
                    mRunning = true;
                    if (null == mDrawThread) {
                        mDrawThread = new Thread(this);
                    }
                    try {
                        mDrawThread.start();
                    } catch (Exception e) {
                    }
                }
                // The draw thread draws the path under the holder's lock, so it changes under it too.
                synchronized (mSurfaceHolder) {
                    mPath.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                myHandler.sendEmptyMessageDelayed(0, 500);
                break;
            case MotionEvent.ACTION_MOVE:
                synchronized (mSurfaceHolder) {
                    // The path's current point already equals mPosX, mPosY, so control and start
                    // coincide and each move adds a straight segment, e.g. from (10,10) to
                    // (20,30).
                    mPath.quadTo(mPosX, mPosY, x, y);
                }
                break;
        }
        mPosX = x;
        mPosY = y;
        return true;
    }

    private void onDraw() {
        // Repaints from scratch each frame, first filling white and then stroking the whole path.
        mCanvas.drawColor(Color.WHITE);
        mCanvas.drawPath(mPath, mPaint);
    }

    @Override
    public void run() {
        while (mRunning) {
            long start = System.currentTimeMillis();
            toDrawing();
            long end = System.currentTimeMillis();
            // e.g. a 12 ms draw leaves the wait below spinning until more than 50 ms have passed
            // since start.
            int dif_tim = (int) (end - start);
            // busy-wait until a full frame interval has passed
            while (dif_tim <= TIME_IN_FRAME) {
                dif_tim = (int) (System.currentTimeMillis() - start);
                Thread.yield();
            }
        }
    }

    @SuppressLint("WrongCall")
    private void toDrawing() {
        synchronized (mSurfaceHolder) {
            // lockCanvas returns null while no surface is available, and then the frame is
            // skipped. Otherwise the locked canvas replaces mCanvas so that onDraw paints on it.
            mCanvas = mSurfaceHolder.lockCanvas();
            if (mCanvas == null) {
                return;
            }
            onDraw();
            mSurfaceHolder.unlockCanvasAndPost(mCanvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        toDrawing();
        // Only creates the thread; it starts on the first touch down.
        mDrawThread = new Thread(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The run loop exits after its current frame, which is waited for before the surface goes.
        mRunning = false;
        Thread drawThread = mDrawThread;
        if (drawThread != null && drawThread.isAlive()) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
