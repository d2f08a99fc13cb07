package app.listeners;

import j4.i_2;

/**
 * This has a single abstract method, so a lambda can implement it.
 */
public interface ActionCallback {
    public void onAction(i_2 request);
}
