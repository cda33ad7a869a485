// Stand-in for the host platform's ListUtils: only the members this plug-in calls.
package com.torneria.dsxp.util;

import java.util.ArrayList;
import java.util.Collection;

public class ListUtils {

    private ListUtils() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    public static <E> ArrayList<E> newArrayList(Collection<? extends E> items) {
        return new ArrayList<>(items);
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }
}
