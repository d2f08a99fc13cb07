/*
 * Single-method task that is run through execute with no arguments.
 */
package kml;

public interface PendingTask {
    void execute();
}
