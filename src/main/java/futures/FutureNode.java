package futures;

import androidx.concurrent.futures.ResolvableFuture;

public final class FutureNode {
    public final ResolvableFuture delegate = ResolvableFuture.create();
}
