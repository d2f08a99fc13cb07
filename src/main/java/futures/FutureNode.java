/*
 * Wraps a CompletableFuture with set and setException, which complete it normally or with an
 * error.
 */
package futures;

import java.util.concurrent.CompletableFuture;

public final class FutureNode {
    public final Delegate delegate = new Delegate();

    public static final class Delegate extends CompletableFuture<Object> {
        /**
         * This returns true only for the call that completes the future; later calls return false.
         */
        public boolean set(Object value) {
            return complete(value);
        }

        public boolean setException(Throwable error) {
            return completeExceptionally(error);
        }
    }
}
