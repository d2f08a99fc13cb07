package app.collections;

import androidx.datastore.preferences.protobuf.w1_2;

import java.util.Iterator;

import app.flow.Transformer;

import sources.SequenceSource;

import functions.UnaryFunction;

/**
 * Pairs a source with a transform. No element is read at construction, and each iterator() call
 * builds a fresh w1_2 over this object.
 */
public final class TransformingIterable implements IteratorProvider {

    public final IteratorProvider source;
    public final UnaryFunction transform;

    public TransformingIterable(SequenceSource source, Transformer transformer) {
        this.source = source;
        this.transform = transformer;
    }

    @Override
    public final Iterator iterator() {
        return new w1_2(this);
    }
}
