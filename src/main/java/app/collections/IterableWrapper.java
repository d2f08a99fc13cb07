/*
 * Adapts an IteratorProvider to java.lang.Iterable for for-each loops; each iterator() call asks
 * the source again.
 */
package app.collections;

import java.util.Iterator;

public final class IterableWrapper implements Iterable {

    public final IteratorProvider source;

    public IterableWrapper(IteratorProvider source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return this.source.iterator();
    }
}
