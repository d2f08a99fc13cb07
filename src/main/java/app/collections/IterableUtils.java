/*
 * Drains an IteratorProvider's iterator into a List, choosing the kind of list by how many
 * elements it yields.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class IterableUtils extends CollectionHelper {

    public static List toList(IteratorProvider sequence) {
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return CollectionsKt.emptyList();
        }
        Object first = iterator.next();
        // After exactly one element, a Kotlin single-element list is returned; two or more go into
        // an ArrayList.
        if (!iterator.hasNext()) {
            return CollectionsKt.listOf(first);
        }
        ArrayList list = new ArrayList();
        list.add(first);
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
}
