// Stand-in for NoHttp's MultiValueMap (not served): request params, several values per key, in insertion order.
package com.yanzhenjie.nohttp.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiValueMap<K, V> {

    private final Map<K, List<V>> map = new LinkedHashMap<>();

    public void add(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }
        values.add(value);
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    public List<V> getValues(K key) {
        return map.get(key);
    }
}
