/*
 * Wraps an Android Handler in a final, publicly readable field.
 */
package dispatch;

import android.os.Handler;

public final class Handler2 {
    public final Handler handler;

    public Handler2(Handler handler) {
        this.handler = handler;
    }
}
