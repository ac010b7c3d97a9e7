/*
 * Base list adapter that holds a data list and a context and passes each row to a subclass's
 * getView with its item and a lazily fetched LayoutInflater. Subclasses can keep whole row views
 * in a string-keyed ViewCache, which is emptied on every notifyDataSetChanged. The static
 * getWidgetView caches child lookups inside each row's tag, so repeated binds skip findViewById.
 */
package com.bellador.mlibrary.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellador.mlibrary.LBase;
import com.bellador.mlibrary.cache.ViewCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类Adapter
 */
public abstract class LBaseAdapter<T> extends BaseAdapter {
    private Context context; // 上下文
    /**
     * May become null through setData. getCount and getItem treat null as an empty list.
     */
    private List<T> datas; // 数据信息
    private LayoutInflater inflater; // 布局填充
    /**
     * Keyed by caller-chosen strings and cleared by notifyDataSetChanged.
     */
    private ViewCache cache; // 缓存

    public LBaseAdapter() {
        // Depends on LBase.init having run first, or the constructor throws.
        this(LBase.getApplication().getContext());
    }

    public LBaseAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public LBaseAdapter(Context context, List<T> data) {
        this.context = context;
        this.datas = data;
        this.cache = new ViewCache();
    }

    /**
     * 获取上下文
     *
     * @return 上下文
     */
    protected Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        // A position past the end yields null. For example, with 3 items, position 3 returns null.
        return datas != null && datas.size() > position ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // The item passed on may be null, so subclasses should allow for it.
        return getView(position, convertView, item, getInflater());
    }

    public abstract View getView(int position, View convertView, T item, LayoutInflater inflater);

    /**
     * 设置数据信息
     *
     * @param data 数据信息
     */
    public void setData(List<T> data) {
        // Only swaps the reference and does not notify observers; call notifyDataSetChanged
        // afterwards.
        this.datas = data;
    }

    /**
     * 获取数据信息
     *
     * @return 数据信息
     */
    public List<T> getData() {
        return datas;
    }

    /**
     * 设置额外数据
     *
     * @param data 额外数据
     */
    public void addDataForFirst(T data) {
        this.datas.add(0, data);
    }

    /**
     * 设置额外的数据
     *
     * @param data 额外的数据
     */
    public void addDataForFirst(List<T> data) {
        if (data != null && !data.isEmpty()) {
            // Walking backwards while inserting at index 0 keeps the incoming order. For example,
            // with [x] and data [a,b], b gives [b,x] and then a gives [a,b,x].
            int i = data.size() - 1;
            for (; i >= 0; i--) {
                this.datas.add(0, data.get(i));
            }
        }
    }

    /**
     * 设置额外的数据
     *
     * @param temp 额外的数据
     */
    public void addDataForLast(T temp) {
        this.datas.add(temp);
    }

    /**
     * 设置额外的数据
     *
     * @param temp 额外的数据
     */
    public void addDataForLast(List<T> temp) {
        this.datas.addAll(temp);
    }

    /**
     * 获取布局填充
     *
     * @return 填充布局
     */
    public LayoutInflater getInflater() {
        if (inflater == null) {
            // Fetched from the context on first use and kept for later rows.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    /**
     * 添加缓存view
     *
     * @param id   缓存key
     * @param view 缓存view
     */
    protected void addCacheView(String id, View view) {
        cache.put(id, view);
    }

    /**
     * 删除缓存view
     *
     * @param id 缓存key
     */
    protected void delCacheView(String id) {
        cache.remove(id);
    }

    /**
     * 获取缓存view
     *
     * @param id 缓存key
     * @return 缓存view
     */
    protected View getCacheView(String id) {
        return cache.get(id);
    }

    /**
     * 移除缓存view
     */
    protected void destroyCacheView() {
        cache.removeAll();
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is emptied before observers redraw, so rebuilt rows do not pick up views
        // cached for the old data.
        destroyCacheView();
        super.notifyDataSetChanged();
    }

    /**
     * 通知数据发生变化
     *
     * @param id 需要删除的缓存id
     */
    public void notifyDataSetChanged(String id) {
        delCacheView(id);
        notifyDataSetChanged();
    }

    /**
     * 获取指定的view
     *
     * @param parent     所在的父view
     * @param resourceId 指定控件的资源id
     * @return 指定的控件
     */
    protected static <T extends View> T getWidgetView(View parent, int resourceId) {
        // The parent's tag must be unset or already hold this SparseArray; any other tag object
        // makes this cast fail.
        SparseArray<View> viewHolder = (SparseArray<View>) parent.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            parent.setTag(viewHolder);
        }

        View childView = viewHolder.get(resourceId);
        if (childView == null) {
            // A missing child is stored as null, so a later call looks it up again.
            childView = parent.findViewById(resourceId);
            viewHolder.put(resourceId, childView);
        }

        // Unchecked cast: the caller's target type must match the real view class, or a
        // ClassCastException surfaces at the assignment.
        return (T) childView;
    }
}
