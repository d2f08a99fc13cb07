/*
 * Declares a callback that receives one Event when a result arrives.
 */
package app.listeners;

public interface ResultCallback {

	public void onResult(Event item);
}
