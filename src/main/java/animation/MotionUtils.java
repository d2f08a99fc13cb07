/*
 * Shared interpolator instances and linear interpolation helpers for animation code. MotionSpec
 * uses the three androidx curves in place of the platform accelerate, decelerate and
 * accelerate-decelerate interpolators.
 */
package animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class MotionUtils {

    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final FastOutSlowInInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new FastOutSlowInInterpolator();
    public static final FastOutLinearInInterpolator ACCELERATE_INTERPOLATOR = new FastOutLinearInInterpolator();
    public static final LinearOutSlowInInterpolator DECELERATE_INTERPOLATOR = new LinearOutSlowInInterpolator();

    static {
        new DecelerateInterpolator();
    }

    /**
     * Example: lerp(10, 20, 0.25) = 10 + 0.25 * 10 = 12.5. The fraction is not clamped, so 1.5
     * gives 25.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        return startValue + (fraction * (endValue - startValue));
    }

    /**
     * Math.round rounds halves up, so lerpInt(0, 3, 0.5) rounds 1.5 to 2.
     */
    public static int lerpInt(int startValue, int endValue, float fraction) {
        return Math.round(fraction * (endValue - startValue)) + startValue;
    }

    public static float lerpInRange(
            float startValue, float endValue, float startFraction, float endFraction, float progress) {
        // Equal start and end fractions never reach the division, because progress is then at most
        // or at least both. Example: range 0.2 to 0.6 with progress 0.4 gives fraction 0.5,
        // mapping 0..100 to 50.
        if (progress <= startFraction) {
            return startValue;
        } else if (progress >= endFraction) {
            return endValue;
        } else {
            float fraction = (progress - startFraction) / (endFraction - startFraction);
            return lerp(startValue, endValue, fraction);
        }
    }

}
