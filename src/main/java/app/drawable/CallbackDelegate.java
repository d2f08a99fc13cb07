package app.drawable;

import android.graphics.drawable.Drawable;

/**
 * Dispatches on kind. Kind 0 forwards to a Drawable.Callback target that may be null; any other
 * kind calls the owner Drawable's own invalidate and schedule methods.
 */
public final class CallbackDelegate implements Drawable.Callback {

    public final int kind;
    public final Object target;

    public CallbackDelegate(Drawable owner) {
        // This constructor always sets kind 1, so its target is always a Drawable.
        this.kind = 1;
        this.target = owner;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        switch (kind) {
            // Kind 0 ignores invalidation but still forwards scheduling.
            case 0:
                break;
            default:
                ((Drawable) target).invalidateSelf();
                break;
        }
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        switch (kind) {
            case 0:
                Drawable.Callback callback = (Drawable.Callback) target;
                if (callback != null) {
                    callback.scheduleDrawable(who, what, when);
                }
                break;
            default:
                ((Drawable) target).scheduleSelf(what, when);
                break;
        }
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        switch (kind) {
            case 0:
                Drawable.Callback callback = (Drawable.Callback) target;
                if (callback != null) {
                    callback.unscheduleDrawable(who, what);
                }
                break;
            default:
                ((Drawable) target).unscheduleSelf(what);
                break;
        }
    }
}
