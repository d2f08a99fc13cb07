/*
 * Plain holder for an animation's delay, duration, interpolator and repeat settings.
 */
package animation;

import android.animation.TimeInterpolator;

public final class MotionTiming {
    public long delay;
    public long duration;
    public TimeInterpolator interpolator;
    public int repeatCount;
    public int repeatMode;
}
