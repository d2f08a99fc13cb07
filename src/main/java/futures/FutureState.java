/*
 * Mutable record holding a future, a tag and a setting-attempt flag.
 */
package futures;

public final class FutureState {
    public boolean attemptedSetting;
    public Object tag;
    public FutureNode future;
    public Object cancellationFuture;
}
