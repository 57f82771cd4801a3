// Stand-in for the TCF library's vendor id iterator.
package com.zalbenix.utils;

import java.util.Iterator;

public final class e_2 {

    private final Iterator<Integer> ids;

    e_2(Iterator<Integer> ids) {
        this.ids = ids;
    }

    public boolean hasNext() {
        return ids.hasNext();
    }

    public Integer next() {
        return ids.next();
    }
}
