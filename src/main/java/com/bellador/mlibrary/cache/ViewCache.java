/*
 * Keeps views in a HashMap keyed by string id. put replaces any earlier view under the same id,
 * and get returns null for an unknown id.
 */
package com.bellador.mlibrary.cache;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * View缓存，按id存取
 */
public class ViewCache {
    private Map<String, View> views = new HashMap<String, View>();

    public void put(String id, View view) {
        views.put(id, view);
    }

    public void remove(String id) {
        views.remove(id);
    }

    /**
     * @return 缓存的View，没有时返回null
     */
    public View get(String id) {
        return views.get(id);
    }

    public void removeAll() {
        views.clear();
    }
}
