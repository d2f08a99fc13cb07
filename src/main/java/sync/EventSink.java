/*
 * Contract for an action run by execute that returns an Object.
 */
package sync;

public interface EventSink {
    Object execute();
}
