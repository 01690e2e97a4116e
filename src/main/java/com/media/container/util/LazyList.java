/*
 * A list whose underlying list holds the elements read so far and which pulls more from
 * elementSource only when needed: get reads only up to the index asked for, while size drains the
 * whole source. Because every element lands in underlying, each one is read from the source only
 * once.
 */
package com.media.container.util;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * 边用边读的列表：underlying 里是已读出的元素，不够时从 elementSource 继续取
 */
public class LazyList<E> extends AbstractList<E> {
    private final List<E> underlying;
    private final Iterator<E> elementSource;

    public LazyList(List<E> underlying, Iterator<E> elementSource) {
        this.underlying = underlying;
        this.elementSource = elementSource;
    }

    private void readAll() {
        while (elementSource.hasNext()) {
            underlying.add(elementSource.next());
        }
    }

    @Override
    public E get(int index) {
        // If the source runs out before index is reached, underlying.get throws
        // IndexOutOfBoundsException.
        while (underlying.size() <= index && elementSource.hasNext()) {
            underlying.add(elementSource.next());
        }
        return underlying.get(index);
    }

    @Override
    public int size() {
        readAll();
        return underlying.size();
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int position = 0;

            @Override
            public boolean hasNext() {
                // This checks the source without reading it, and next goes through get, so
                // iterating pulls one element at a time instead of calling size.
                return position < underlying.size() || elementSource.hasNext();
            }

            @Override
            public E next() {
                return get(position++);
            }
        };
    }
}
