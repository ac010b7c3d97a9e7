/*
 * LinearLayoutManager fixed to vertical orientation, not reversed, built from a context alone.
 */
package com.bellador.authentication.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 竖直方向的列表布局
 */
public class RecyclerViewLayoutManager extends LinearLayoutManager {

    public RecyclerViewLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
