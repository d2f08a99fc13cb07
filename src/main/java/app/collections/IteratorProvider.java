/*
 * Contract for an object that hands out a raw, untyped Iterator.
 */
package app.collections;

import java.util.Iterator;

public interface IteratorProvider {
    Iterator iterator();
}
