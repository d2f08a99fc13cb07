/*
 * Listens to a view animation on Main and acts only when it ends, looking the image up through
 * Main's views field at that moment instead of holding a reference to it.
 */
package ui;

import android.view.animation.Animation;
import android.widget.ImageView;

import binding.ControlPanel;
import kotlin.jvm.internal.Intrinsics;

import ro.priravik.compassandbarometer.Main;

/**
 * Hides the animated image once its animation ends; start and repeat do nothing beyond the
 * argument check.
 */
public final class MainAnimationListener implements Animation.AnimationListener {
    public final Main activity;

    public MainAnimationListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The check throws NullPointerException if a null animation is passed in.
        Intrinsics.checkNotNullParameter(animation, "animation");
        ControlPanel controlPanel = this.activity.views;
        // views may be null, and then nothing is hidden.
        ImageView imageView = controlPanel != null ? controlPanel.animatedImage : null;
        if (imageView != null) {
            // 8 is View.GONE, so the image also stops taking up layout space, unlike INVISIBLE.
            imageView.setVisibility(8);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }
}
