// Stand-in for the TCF library's set of vendor ids: equal when the ids are.
package com.zalbenix.utils;

import java.util.SortedSet;
import java.util.TreeSet;

public final class d_2 {

    private final SortedSet<Integer> ids = new TreeSet<>();

    public d_2(int... ids) {
        for (int id : ids) {
            this.ids.add(id);
        }
    }

    /**
     * The ids in ascending order.
     */
    public e_2 c() {
        return new e_2(ids.iterator());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d_2 && ids.equals(((d_2) o).ids);
    }

    @Override
    public int hashCode() {
        return ids.hashCode();
    }
}
