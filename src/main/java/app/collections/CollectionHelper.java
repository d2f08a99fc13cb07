package app.collections;

import java.util.Collection;

import runtime.RuntimeHelpers;

public abstract class CollectionHelper extends RuntimeHelpers {

    /**
     * Gives a capacity hint: the exact size for collections, otherwise a fixed 10.
     */
    public static int sizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
