package app.collections;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;

/**
 * Pairs a source with a transform. No element is read at construction, and each iterator() call
 * builds a fresh mapping iterator over the source.
 */
public final class TransformingIterable implements IteratorProvider {

    public final IteratorProvider source;
    public final Function1 transform;

    public TransformingIterable(IteratorProvider source, Function1 transformer) {
        this.source = source;
        this.transform = transformer;
    }

    @Override
    public final Iterator iterator() {
        return SequencesKt.map(SequencesKt.asSequence(this.source.iterator()), this.transform).iterator();
    }
}
