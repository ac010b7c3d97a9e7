/*
 * TextView subclass that keeps only the XML-inflation constructor, so it can be used from layouts.
 */
package com.bellador.authentication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 对话框文字
 */
public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
