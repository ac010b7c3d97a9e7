/*
 * View holder that looks up each child once with findViewById and keeps it in a sparse array keyed
 * by view id.
 */
package com.bellador.authentication.rvadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Caches the row's child views by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        // An id with no matching view stores null, so later calls search again.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // An unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller.
        return (V) view;
    }
}
