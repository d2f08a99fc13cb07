/*
 * An abstract holder whose subclasses say whether a value exists and return it as an untyped
 * Object.
 */
package util;

public abstract class Optional {
    public abstract Object get();

    public abstract boolean isPresent();
}
