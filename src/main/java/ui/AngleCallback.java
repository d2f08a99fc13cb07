/*
 * Kotlin one-argument function that turns sensor callbacks into screen updates on `Main`. In mode
 * 0 it wraps the heading into 0..360 and turns the needle view the opposite way. It then folds the
 * heading into a 0..180 value with an E/W suffix and writes the nearest 45° direction label plus
 * that value into the heading text. Mode 1 hands an Integer to `updateCalibrateInfo`. Other modes
 * animate or hide the moon-angle image.
 */
package ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import binding.ControlPanel;

import ro.priravik.compassandbarometer.Main;

/**
 * Mode 0 takes a Float compass heading; mode 1 passes an Integer to updateCalibrateInfo. Any other
 * mode takes a Float and rotates the moon-angle image.
 */
public final class AngleCallback extends Lambda implements Function1 {
    public final int mode;
    public final Main main;
    public AngleCallback(Main main, int mode) {
        super(1);
        this.mode = mode;
        this.main = main;
    }

    /**
     * Shared by mode 0 and the default mode; `mode` decides whether the value is a compass heading
     * or a moon angle.
     */
    public final void onAngleChanged(Float Fvalue) {
        switch (mode) {
            case 0:
                // Compass posts -180..180 (plus the declination): the text below needs 0..360
                Fvalue = (Fvalue % 360f + 360f) % 360f;
                // The needle turns against the heading. A change of 0.1° or less skips the redraw,
                // avoiding an invalidate on every small sensor jitter.
                if(main.needleView!=null){//check needleView
                    float degrees=-Fvalue;
                    if (Math.abs(main.needleView.angle - degrees) > 0.1f) {
                        main.needleView.angle = degrees;
                        main.needleView.invalidate();
                    }
                }
                // Example: 200 gives `lastHeading` 160 with "W"; 90 stays 90 with "E".
                if (Fvalue<180f){
                    main.lastHeading=Fvalue;
                    main.statusText = "E";
                }
                else {
                    main.lastHeading=360f-Fvalue;
                    main.statusText = "W";
                }

                ControlPanel views= main.views;
                TextView angle=null;
                if (views!=null){
                    angle=views.headingText;
                }
                if (angle!=null){
                    // Nearest 45° compass sector
                    double sector = Math.abs(Fvalue) / 45d;
                    // The `abs` of a NaN heading is still NaN, and that would otherwise round to a
                    // meaningless index, so it throws instead.
                    if (Double.isNaN(sector)) {
                        throw new IllegalArgumentException("Cannot round NaN value.");
                    }
                    // With the heading in 0..360 the index is 0..8; headings from 337.5 round up
                    // to 8, so `compassDirections` is read at positions 0 through 8.
                    int index = sector > Integer.MAX_VALUE ? Integer.MAX_VALUE
                            : sector < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(sector);
                    // Example: 200° gives sector 4.44, index 4, and the text
                    // `compassDirections[4]` + "\n160.0° W".
                    angle.setText(String.format(main.compassDirections[index] + "\n%.1f° %s", main.lastHeading, main.statusText));
                }

                break;
            default:

                int Kformat = Main.INITIAL_STATE;
                Float Kvalue1 = Fvalue;
                // Values under 100 rotate the image; 100 or more clear any running animation and
                // hide it.
                if (Kvalue1 < 100f) {
                    // Type 1 with 0.5 pivots around the image's own centre. Starting from
                    // `tempAngle` makes each rotation continue from where the last one ended.
                    Animation animation = new RotateAnimation(main.tempAngle, Kvalue1, 1, 0.5f, 1, 0.5f);
                    main.tempAngle = Kvalue1;
                    animation.setDuration(500);
                    animation.setRepeatCount(0);
                    // Fill-after keeps the image at the final angle once the 500 ms animation
                    // finishes.
                    animation.setFillAfter(true);
                    ControlPanel views1= main.views;
                    ImageView MoonAngle=null;
                    if (views1!=null){
                        MoonAngle=views1.moonAngleImage;
                    }
                    if(MoonAngle!=null){
                        MoonAngle.startAnimation(animation);
                    }
                } else {
                    ControlPanel views1 = main.views;
                    if (views1!=null){
                        ImageView MoonAngle=views1.moonAngleImage;
                        MoonAngle.clearAnimation();
                        MoonAngle.setVisibility(View.INVISIBLE);
                    }
                }


        }
    }

    @Override
    public final Object invoke(Object obj) {
        // A value of the wrong boxed type for the mode throws `ClassCastException`. `Unit` is
        // returned because Kotlin callers expect a `Unit`-returning function.
        switch (mode) {
            case 0:
                onAngleChanged((Float) obj);
                break;
            case 1:
                Integer Kvalue = (Integer) obj;
                int MoonIcon=Main.INITIAL_STATE;

                main.updateCalibrateInfo( Kvalue);
                break;
            default:
                onAngleChanged((Float) obj);
        }

        return Unit.INSTANCE;
    }
}
