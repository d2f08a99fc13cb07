/*
 * Provides one shared static object that code can synchronize on.
 */
package compat;

public final class ConstantsHolder {
    public static final Object lock = new Object();
}
