// Stand-in for the host platform's conf container of a component: one conf object per class.
package com.torneria.dsxp.warehouse.component.conf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentConfContainer {
    private final Map<Class<?>, Object> confs = new ConcurrentHashMap<>();

    public void put(Object conf) {
        confs.put(conf.getClass(), conf);
    }

    public void remove(Class<?> type) {
        confs.remove(type);
    }

    /** The conf of that class, or null. */
    public <T> T get(Class<T> type) {
        return type.cast(confs.get(type));
    }
}
