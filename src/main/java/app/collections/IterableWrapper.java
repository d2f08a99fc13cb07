package app.collections;

import java.util.Iterator;

import sources.SequenceSource;

/**
 * Adapts a sequence source for for-each use. Each iterator() call asks the source anew.
 */
public final class IterableWrapper implements Iterable {

    public final IteratorProvider source;

    public IterableWrapper(SequenceSource source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return this.source.iterator();
    }
}
