// Stand-in for SimpleCropView's CropImageView (not served): an ImageView with a fixed-ratio crop frame that can be dragged.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * This stub has no NOT_SHOW value, unlike SimpleCropView, whose ShowMode can also hide the
     * handles or guides completely.
     */
    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private Bitmap mBitmap;
    private int mRatioX = 1;
    private int mRatioY = 1;
    // 裁剪框，view 坐标
    private final RectF mFrame = new RectF();
    private float mTouchPadding;
    private ShowMode mHandleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode mGuideShowMode = ShowMode.SHOW_ALWAYS;
    private boolean mTouching;
    private float mLastX;
    private float mLastY;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setTouchPaddingInDp(int paddingDp) {
        mTouchPadding = paddingDp * mDensity;
    }

    public void setHandleShowMode(ShowMode mode) {
        mHandleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        mGuideShowMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
        initFrame();
    }

    /**
     * 固定比例的裁剪框，尽量大，居中于图片
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        mRatioX = ratioX;
        mRatioY = ratioY;
        initFrame();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            initFrame();
        }
    }

    private void initFrame() {
        if (mBitmap == null || getWidth() == 0) {
            mFrame.setEmpty();
        } else {
            mFrame.set(fitRatio(imageRect()));
        }
        invalidate();
    }

    /**
     * 位图坐标 -> view 坐标
     */
    private Matrix bitmapToView() {
        Matrix matrix = new Matrix(getImageMatrix());
        Drawable drawable = getDrawable();
        matrix.preScale((float) drawable.getIntrinsicWidth() / mBitmap.getWidth(),
                (float) drawable.getIntrinsicHeight() / mBitmap.getHeight());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    private RectF imageRect() {
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        bitmapToView().mapRect(rect);
        return rect;
    }

    private RectF fitRatio(RectF area) {
        float w = area.width();
        float h = w * mRatioY / mRatioX;
        if (h > area.height()) {
            h = area.height();
            w = h * mRatioX / mRatioY;
        }
        return new RectF(area.centerX() - w / 2, area.centerY() - h / 2, area.centerX() + w / 2, area.centerY() + h / 2);
    }

    private boolean shown(ShowMode mode) {
        return mode == ShowMode.SHOW_ALWAYS || (mode == ShowMode.SHOW_ON_TOUCH && mTouching);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrame.isEmpty()) {
            return;
        }
        // 框外变暗
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        if (shown(mHandleShowMode)) {
            float radius = 7 * mDensity;
            canvas.drawCircle(mFrame.left, mFrame.top, radius, mPaint);
            canvas.drawCircle(mFrame.right, mFrame.top, radius, mPaint);
            canvas.drawCircle(mFrame.left, mFrame.bottom, radius, mPaint);
            canvas.drawCircle(mFrame.right, mFrame.bottom, radius, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        canvas.drawRect(mFrame, mPaint);
        if (shown(mGuideShowMode)) {
            // 三等分辅助线
            for (int i = 1; i < 3; i++) {
                float x = mFrame.left + mFrame.width() * i / 3;
                float y = mFrame.top + mFrame.height() * i / 3;
                canvas.drawLine(x, mFrame.top, x, mFrame.bottom, mPaint);
                canvas.drawLine(mFrame.left, y, mFrame.right, y, mPaint);
            }
        }
    }

    /**
     * 按住框（含触摸边距）拖动，框不出图片
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFrame.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF area = new RectF(mFrame);
                area.inset(-mTouchPadding, -mTouchPadding);
                if (!area.contains(event.getX(), event.getY())) {
                    return false;
                }
                mTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                RectF image = imageRect();
                float dx = Math.max(image.left - mFrame.left, Math.min(image.right - mFrame.right, event.getX() - mLastX));
                float dy = Math.max(image.top - mFrame.top, Math.min(image.bottom - mFrame.bottom, event.getY() - mLastY));
                mFrame.offset(dx, dy);
                break;
            default:
                mTouching = false;
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        invalidate();
        return true;
    }

    /**
     * 框下的那部分原图，新建的 bitmap；还没布局时取图中居中的最大比例区域
     */
    public Bitmap getCroppedBitmap() {
        if (mBitmap == null) {
            return null;
        }
        RectF crop;
        if (getWidth() == 0) {
            crop = fitRatio(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));
        } else {
            Matrix inverse = new Matrix();
            bitmapToView().invert(inverse);
            crop = new RectF(mFrame);
            inverse.mapRect(crop);
        }
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int right = Math.min(mBitmap.getWidth(), Math.round(crop.right));
        int bottom = Math.min(mBitmap.getHeight(), Math.round(crop.bottom));
        Bitmap cropped = Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
        // 整张图时 createBitmap 返回原图本身，调用方会回收结果，所以复制一份
        return cropped == mBitmap ? mBitmap.copy(mBitmap.getConfig(), false) : cropped;
    }
}
