/*
 * Animator listener that acts only when an animation ends, then calls the `KmlLoader`'s completion
 * callback; start, repeat and cancel do nothing.
 */
package ui;

import callback.CompletionCallback;
import kml.KmlLoader;

public final class AnimatorEndListener implements android.animation.Animator.AnimatorListener {

    public final KmlLoader host;

    public AnimatorEndListener(KmlLoader host) {
        this.host = host;
    }

    @Override
    public final void onAnimationCancel(android.animation.Animator animation) {
        // No action needed
    }

    /**
     * Android also calls this after a cancel, so a cancelled animation still triggers completion.
     */
    @Override
    public final void onAnimationEnd(android.animation.Animator animation) {
        ((CompletionCallback) host.completionCallback).onComplete();
    }

    @Override
    public final void onAnimationRepeat(android.animation.Animator animation) {
        // No action needed
    }

    @Override
    public final void onAnimationStart(android.animation.Animator animation) {
        // No action needed
    }
}
