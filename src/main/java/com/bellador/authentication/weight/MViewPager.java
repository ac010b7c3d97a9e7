/*
 * A ViewPager that never draws over-scroll edge effects, can size its height to its tallest child,
 * and disables chosen ancestor views while the user drags it. setNestedParent replaces the list of
 * ancestors and addNestedParent extends it. Touch handling turns their enabled state off for as
 * long as a move is in progress and back on when the gesture ends. Wrap-content sizing stays off
 * until setIsWrapContent(true) and then applies on every measure pass.
 */
package com.bellador.authentication.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MViewPager extends ViewPager {
    /**
     * Ancestors toggled by onTouchEvent; while empty, touches reach ViewPager unchanged.
     */
    private List<ViewGroup> parentList = new ArrayList<>();
    private boolean isWrapContent = false;

    public MViewPager(Context context) {
        super(context);
        setOverScrollMode(View.OVER_SCROLL_NEVER);//消除翻到尽头的阴影效果
    }

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setNestedParent(ViewGroup parent) {
        parentList.clear();
        parentList.add(parent);
    }

    public void addNestedParent(ViewGroup parent) {
        parentList.add(parent);
    }

    public void clearParents() {
        parentList.clear();
    }

    public void setIsWrapContent(boolean isWrapContent) {
        this.isWrapContent = isWrapContent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //遍历所有子View,根据measure()方法的测量值设定控件本身的大小
        if (isWrapContent) {
            int maxHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each attached child is measured with unbounded height so it reports its natural
                // height; pages the pager has not created yet are not counted. Children of 120 and
                // 300 px give a pager exactly 300 px tall.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > maxHeight) {
                    maxHeight = h;
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!parentList.isEmpty()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    for (ViewGroup parent : parentList) {
                        // A released or cancelled gesture re-enables the ancestors.
                        parent.setEnabled(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Disabled on every move event that reaches this view, so ancestors that check
                    // isEnabled leave the drag to the pager.
                    for (ViewGroup parent : parentList) {
                        parent.setEnabled(false);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
