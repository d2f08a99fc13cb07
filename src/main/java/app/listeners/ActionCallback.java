/*
 * Declares a callback that receives a single untyped request object.
 */
package app.listeners;

public interface ActionCallback {
    public void onAction(Object request);
}
