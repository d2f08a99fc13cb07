/*
 * Builds per-property animation timing data from an animator XML resource or a list of animators.
 * fromResource inflates the resource, takes the direct children of a top-level AnimatorSet or
 * wraps a single animator in a list, and passes the list to fromAnimators. fromAnimators reads
 * each ObjectAnimator into two maps keyed by property name: one holds its PropertyValuesHolder
 * array, the other a MotionTiming built from its delay, duration, interpolator and repeat
 * settings. Equality, hashing and the text form use only the timings map.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;

public final class MotionSpec {
    /**
     * Maps property name to MotionTiming; a later animator for the same property replaces the
     * earlier entry.
     */
    public final SimpleArrayMap timings = new SimpleArrayMap();
    /**
     * Maps property name to that animator's PropertyValuesHolder array, filled in the same loop as
     * timings.
     */
    public final SimpleArrayMap propertyValues = new SimpleArrayMap();

    /**
     * Returns null when the resource inflates to null or when loading throws. A failure inside
     * fromAnimators is caught here as well, so a set with a non-ObjectAnimator child gives a
     * logged warning and null rather than an exception.
     */
    public static MotionSpec fromResource(Context context, int id) {
        try {
            Animator animator = AnimatorInflater.loadAnimator(context, id);
            // Only the set's direct children are used; a nested AnimatorSet among them is not an
            // ObjectAnimator, so fromAnimators rejects it.
            if (animator instanceof AnimatorSet) {
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            }
            if (animator != null) {
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(animator);
                return fromAnimators(animators);
            }
            return null;
        } catch (Exception e) {
            Log.w("MotionSpec", "Can't load animation resource ID #0x" + Integer.toHexString(id), e);
            return null;
        }
    }

    /**
     * Throws IllegalArgumentException at the first animator that is not an ObjectAnimator; entries
     * already read are lost with the discarded spec.
     */
    public static MotionSpec fromAnimators(ArrayList<Animator> animators) {
        MotionSpec spec = new MotionSpec();
        TimeInterpolator interpolator;
        for (int i = 0, size = animators.size(); i < size; i++) {
            Animator animator = animators.get(i);
            if (!(animator instanceof ObjectAnimator)) {
                throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
            }
            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            String propertyName = ((ObjectAnimator) animator).getPropertyName();
            PropertyValuesHolder[] values = objectAnimator.getValues();
            spec.propertyValues.put(propertyName, values);
            String propertyName2 = objectAnimator.getPropertyName();
            long delay = objectAnimator.getStartDelay();
            long duration = objectAnimator.getDuration();
            TimeInterpolator interpolator2 = objectAnimator.getInterpolator();
            // Platform interpolators are swapped for the androidx curves in MotionUtils, so a
            // DecelerateInterpolator becomes LinearOutSlowInInterpolator. A missing interpolator
            // is treated like AccelerateDecelerate, and any other type is kept as is.
            if ((interpolator2 instanceof AccelerateDecelerateInterpolator)
                    || interpolator2 == null) {
                interpolator = MotionUtils.ACCELERATE_DECELERATE_INTERPOLATOR;
            } else if (interpolator2 instanceof AccelerateInterpolator) {
                interpolator = MotionUtils.ACCELERATE_INTERPOLATOR;
            } else if (interpolator2 instanceof DecelerateInterpolator) {
                interpolator = MotionUtils.DECELERATE_INTERPOLATOR;
            } else {
                interpolator = interpolator2;
            }
            MotionTiming timing = new MotionTiming();
            timing.repeatCount = 0;
            timing.repeatMode = 1;
            timing.delay = delay;
            timing.duration = duration;
            timing.interpolator = interpolator;
            timing.repeatCount = objectAnimator.getRepeatCount();
            timing.repeatMode = objectAnimator.getRepeatMode();
            spec.timings.put(propertyName2, timing);
        }
        return spec;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MotionSpec)) {
            return false;
        }
        // propertyValues takes no part, so two specs with equal timings are equal even if their
        // value holders differ.
        return this.timings.equals(((MotionSpec) obj).timings);
    }

    @Override
    public int hashCode() {
        return this.timings.hashCode();
    }

    @Override
    public String toString() {
        // The identity hash in hex tells instances apart in logs.
        return "\n" + MotionSpec.class.getName() + '{'
                + Integer.toHexString(System.identityHashCode(this))
                + " timings: " + this.timings
                + "}\n";
    }
}
