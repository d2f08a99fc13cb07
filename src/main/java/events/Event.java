/*
 * Empty marker type for the events that EventListener receives.
 */
package events;

public interface Event {
}
