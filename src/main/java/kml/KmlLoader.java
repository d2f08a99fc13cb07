/*
 * Holds one untyped completion callback in a public field.
 */
package kml;

public final class KmlLoader {
    public Object completionCallback;
}
