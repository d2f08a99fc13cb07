/*
 * Two public, untyped, mutable fields that hold store objects; there is no behaviour.
 */
package uploads;

public final class DatabaseHolder {
    public Object eventStore;
    public Object metricsStore;
}
