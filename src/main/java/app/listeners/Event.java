/*
 * Empty marker interface that declares no methods of its own.
 */
package app.listeners;

public interface Event {
}
