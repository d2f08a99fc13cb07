/*
 * Holds one existing Iterator as an IteratorProvider; every iterator() call returns that same
 * object, so it can be traversed once.
 */
package app.collections;

import java.util.Iterator;

public final class IteratorWrapper implements IteratorProvider {

    public final Iterator iterator;

    public IteratorWrapper(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public final Iterator iterator() {
        return this.iterator;
    }
}
