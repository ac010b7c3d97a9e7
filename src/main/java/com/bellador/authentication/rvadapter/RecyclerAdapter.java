/*
 * Adapter that routes each row to an ItemViewDelegate. getItemViewType picks the delegate's index,
 * onCreateViewHolder inflates that delegate's layout, and onBindViewHolder lets the same delegate
 * fill the row. Delegates are added once before use, and their order decides which one wins.
 */
package com.bellador.authentication.rvadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-type adapter: each row takes the first delegate whose isForViewType accepts it; the view
 * type is that delegate's index.
 */
public class RecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private Context mContext;
    private List<T> mDatas;
    private List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public RecyclerAdapter(Context context) {
        this.mContext = context;
    }

    public RecyclerAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public void setData(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates are tried in the order they were added, so with A and B both accepting an item
        // it gets type 0; a catch-all delegate belongs last.
        T item = mDatas.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // An item no delegate accepts throws instead of getting a default layout.
        throw new IllegalArgumentException("No ItemViewDelegate for position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a delegate index, so the layout lookup is direct.
        int layoutId = delegates.get(viewType).getItemViewLayoutId();
        return new ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reuses the type stored on the holder rather than testing the delegates again.
        delegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Before setData the count is 0, so getItemViewType never reads a null list.
        return mDatas == null ? 0 : mDatas.size();
    }
}
