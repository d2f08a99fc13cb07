/*
 * Returns a Collection's size, or 10 for any other Iterable whose size is unknown.
 */
package app.collections;

import java.util.Collection;

public abstract class CollectionHelper {

    public static int sizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
