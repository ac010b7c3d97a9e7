/*
 * Button subclass that keeps only the XML-inflation constructor, so it can be used from layouts.
 */
package com.bellador.authentication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 对话框按钮
 */
public class MButton extends Button {

    public MButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
