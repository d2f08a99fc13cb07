/*
 * A single Kotlin one-argument function whose behavior is chosen by kind, with owner and extra
 * cast to what each kind needs. Kinds 0 to 2 treat the argument as a Throwable and complete a
 * future, remove a posted Runnable from a handler, or release a lock. Kind 4 animates a pressure
 * needle and updates its label. Kind 3 and every other kind feed a Location into either the main
 * screen or the satellite view. Each path returns Unit, and a mismatch between kind and the real
 * types of owner or extra throws ClassCastException.
 */
package app.database;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import binding.SatViewBinding;

import async.PendingValue;

import dispatch.Handler2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

import kotlin.jvm.internal.Intrinsics;

import futures.FutureState;
import futures.FutureNode;

import locks.OwnerLock;

import ro.priravik.compassandbarometer.Main;
import ro.priravik.compassandbarometer.SatView;
import ro.priravik.compassandbarometer.compass.Compass;
import ro.priravik.compassandbarometer.compass.GeoIds;
import ro.priravik.compassandbarometer.compass.GetGPSData;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import lambdas.FlagHolder;

import binding.ControlPanel;

import kotlin.Unit;

public final class ComposedCallback extends Lambda implements Function1 {

    /**
     * Fixed at construction; it selects the branch in invoke, onError and onLocationChanged alike.
     */
    public final int kind;

    /**
     * By kind, owner is a FutureState, Handler2, OwnerLock, Main or SatView, and extra is a
     * PendingValue, Runnable, lock key, FlagHolder, format String or DecimalFormat.
     */
    public final Object owner;
    public final Object extra;

    public ComposedCallback(Object owner, int kind, Object extra) {
        // Arity 1 tells the Kotlin Lambda base that this is a one-argument function.
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object argument) {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
            case 1:
            case 2:
                onError((Throwable) argument);
                return unit;
            case 3:
                onLocationChanged((Location) argument);
                return unit;
            case 4:
                Float pressure = (Float) argument;
                double reading = pressure.floatValue();
                // Readings from 780 to 1150 inclusive move the needle. Any other reading skips the
                // animation and history but still updates the label below, because that part sits
                // outside this check.
                if (780.0 <= reading && reading <= 1150.0d) {
                    Main main = (Main) owner;
                    main.currentPressure = pressure;
                    // Maps pressure to a dial angle: 800 gives 100, and each 1.5 above lowers it
                    // by 1. So 950 gives 0 and 1013.25 gives about -42.17.
                    float angle = 100 - (main.currentPressure - 800.0F) / 1.5F;
                    // Rotates about the view's center (type 1 is RELATIVE_TO_SELF, 0.5 is its
                    // middle). It starts from the angle stored in pressureAngle, so each
                    // animation continues from the last one.
                    Animation rotation = new RotateAnimation(
                            -main.pressureAngle,
                            -angle,
                            1,
                            0.5F,
                            1,
                            0.5F
                    );

                    // Saved after the animation is built, so the next animation starts where this
                    // one ends.
                    main.pressureAngle = angle;
                    rotation.setDuration(500L);
                    rotation.setRepeatCount(0);
                    // Fill-after keeps the needle at the end angle once the 500 ms run finishes,
                    // instead of snapping back.
                    rotation.setFillAfter(true);
                    ControlPanel views = main.views;
                    // A null panel or needle skips the animation, but the stored angle has already
                    // advanced.
                    if (views != null) {
                        View needle = views.pressureNeedle;
                        if (needle != null) {
                            needle.startAnimation(rotation);
                        }
                    }

                    // History is updated only after onLocationChanged has seen an altitude change
                    // and set pressureReady, and only from 800 up. Readings between 780 and 800
                    // therefore move the needle without being recorded.
                    if (main.pressureReady && main.currentPressure >= 800.0F) {
                        main.updatePressureHistory();
                    }
                }

                ControlPanel panel = ((Main) owner).views;
                TextView pressureText;
                if (panel != null) {
                    pressureText = panel.pressureText;
                } else {
                    pressureText = null;
                }

                if (pressureText != null) {
                    Object[] args = new Object[]{
                            pressure
                    };

                    // extra is the format String for this kind and is filled with the raw Float,
                    // so its pattern must accept one floating value.
                    String text = String.format((String) extra, Arrays.copyOf(args, 1));
                    // String.format never returns null, so this Kotlin null check always passes.
                    Intrinsics.checkNotNullExpressionValue(text, "format(this, *args)");
                    pressureText.setText(text);
                }

                return unit;
            default:
                onLocationChanged((Location) argument);
                return unit;
        }
    }

    /**
     * Reached from invoke for kinds 0 to 2. Kind 0 completes a future from the outcome, kind 1
     * removes a posted Runnable from its handler, and any other kind releases the lock held for
     * extra.
     */
    public final void onError(Throwable error) {
        switch (kind) {
            case 0:
                // A null error means success, and the value comes from the PendingValue in extra.
                // A CancellationException cancels the delegate with true. Any other error is set
                // as the delegate's exception.
                if (error != null) {
                    if (error instanceof CancellationException) {
                        FutureState futureState = (FutureState) owner;
                        // attemptedSetting is set before the attempt, whatever the result.
                        futureState.attemptedSetting = true;
                        FutureNode futureNode = futureState.future;
                        // The fields are cleared only when the delegate accepts the change; if it
                        // refuses, for example because it is already done, they stay as they were.
                        if (futureNode != null && futureNode.delegate.cancel(true)) {
                            // Clearing tag, future and cancellationFuture drops the state's
                            // references, so a later call finds future null and only sets
                            // attemptedSetting.
                            futureState.tag = null;
                            futureState.future = null;
                            futureState.cancellationFuture = null;
                        }
                    } else {
                        FutureState futureState = (FutureState) owner;
                        futureState.attemptedSetting = true;
                        FutureNode futureNode = futureState.future;

                        if (futureNode != null && futureNode.delegate.setException(error)) {
                            futureState.tag = null;
                            futureState.future = null;
                            futureState.cancellationFuture = null;
                        }
                    }
                } else {
                    FutureState futureState = (FutureState) owner;
                    PendingValue deferred = (PendingValue) extra;
                    Object value = deferred.completedValue();
                    futureState.attemptedSetting = true;
                    FutureNode futureNode = futureState.future;
                    if (futureNode != null && futureNode.delegate.set(value)) {
                        futureState.tag = null;
                        futureState.future = null;
                        futureState.cancellationFuture = null;
                    }
                }
                break;
            case 1:
                ((Handler2) owner).handler.removeCallbacks((Runnable) extra);
                break;
            default:
                ((OwnerLock) owner).release(extra);
        }

    }

    /**
     * Kind 3 updates the main screen, and its first accurate fix also retunes GPS updates. Any
     * other kind updates the satellite view. A null location is ignored in both cases.
     */
    public final void onLocationChanged(Location location) {
        switch (kind) {
            case 3:
                if (location != null) {
                    Main main = (Main) owner;
                    main.location = location;
                    double reading;
                    // Without an altitude in the fix, main.altitude keeps its previous value, so
                    // the change check below sees no change.
                    if (location.hasAltitude()) {
                        reading = location.getAltitude();
                        // The shown altitude is in meters. It is
                        // reduced by the geoid undulation when showGeoId is on and an undulation
                        // exists.
                        main.altitude = reading;
                        if (main.showGeoId) {
                            Double undulation = null;
                            GeoIds geoIds = main.geoIds;
                            if (geoIds != null) {
                                // reading is reused here to hold the latitude.
                                reading = location.getLatitude();
                                undulation = geoIds.undulation(reading, location.getLongitude());
                            }

                            if (undulation != null) {
                                // Example: a GPS altitude of 120 m with an undulation of 35 m
                                // leaves 85 m.
                                main.altitude -= undulation;
                            }
                        }
                    }

                    reading = main.lastAltitude;
                    double altitude = main.altitude;
                    GetGPSData gpsData;
                    int gpsUpdateInterval;
                    // A changed altitude is kept in lastAltitude and enables weather updates in
                    // the pressure branch.
                    if (reading != altitude) {
                        // The exact double comparison above treats any difference, however small,
                        // as a change.
                        main.lastAltitude = altitude;
                        main.pressureReady = true;
                    }

                    // Accuracy is in meters; only fixes better than 20 m can switch the update
                    // interval.
                    if (location.getAccuracy() < (float) 20) {
                        FlagHolder firstFix = (FlagHolder) extra;
                        // The shared FlagHolder is cleared below once updates are rescheduled, so
                        // only the first accurate fix does this.
                        if (firstFix.value) {

                            gpsData = main.getLocation;
                            if (gpsData != null) {
                                gpsUpdateInterval = main.gpsUpdateInterval;

                                // Updates are removed before the interval changes and requested
                                // again after, so the new interval takes effect. Example:
                                // gpsUpdateInterval 5 gives 5000 ms.
                                gpsData.removeLocationUpdates();
                                gpsData.intervalMillis = gpsUpdateInterval * 1000L;
                                gpsData.requestLocationUpdates();
                                firstFix.value = false;
                            } else {
                                // This is Kotlin's lateinit check: reading getLocation before it
                                // was set throws here, and throw null is never reached.
                                Intrinsics.throwUninitializedPropertyAccessException("getLocation");
                                throw null;
                            }
                        }
                    }

                    // main.location was set at the top of this branch, so this is the current fix.
                    Location lastLocation = main.location;

                    if (lastLocation != null) {
                        Compass compass = main.compass;

                        if (compass != null) {
                            // Declination is recomputed only when the compass reports hasLocation.
                            // It uses the fix's raw altitude, not the geoid-corrected one, and the
                            // current time.
                            if (compass.hasLocation) {
                                float latitude = (float) lastLocation.getLatitude();
                                float longitude = (float) lastLocation.getLongitude();
                                float height = (float) lastLocation.getAltitude();

                                GeomagneticField field = new GeomagneticField(latitude, longitude, height, System.currentTimeMillis());
                                compass.declination = field.getDeclination();
                            }
                        } else {
                            // compass is lateinit as well, so a null compass throws here instead
                            // of being skipped.
                            Intrinsics.throwUninitializedPropertyAccessException("compass");
                            throw null;
                        }
                    }

                    ControlPanel views = main.views;
                    TextView locationText;

                    // A null panel or text view skips only the label update; all state above is
                    // already stored.
                    if (views != null) {
                        locationText = views.locationText;
                    } else {
                        locationText = null;
                    }

                    if (locationText != null) {
                        NumberFormat format = main.decimalFormat;
                        Object[] args = new Object[3];
                        Location current = main.location;
                        Intrinsics.checkNotNull(current);
                        String text = format.format(current.getLatitude());
                        args[0] = text;
                        current = main.location;
                        Intrinsics.checkNotNull(current);
                        text = format.format(current.getLongitude());
                        args[1] = text;
                        double shownAltitude = main.altitude;
                        // An altitude of exactly 0.0, whether never set or truly zero, is shown as
                        // --.
                        if (shownAltitude == 0.0) {
                            text = "--";
                        } else {
                            text = format.format(shownAltitude);
                        }

                        args[2] = text;

                        // The three %s slots take the latitude, longitude and altitude strings
                        // already formatted by decimalFormat.
                        text = String.format("Lat: %s N\n Lon: %s E\n Alt: %s m", Arrays.copyOf(args, 3));
                        Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                        locationText.setText(text);
                    }
                }

                break;
            default:
                if (location != null) {
                    SatView satView = (SatView) owner;
                    // Unlike kind 3, altitude is always taken from the fix, so a fix without
                    // altitude gives 0.0 and shows --.
                    satView.location = location;
                    satView.altitude = location.getAltitude();
                    Compass compass = satView.compass;
                    // A null compass only skips declination here, where kind 3 would throw.
                    if (compass != null && compass.hasLocation) {
                        float latitude = (float) location.getLatitude();
                        float longitude = (float) location.getLongitude();
                        float height = (float) location.getAltitude();
                        GeomagneticField field = new GeomagneticField(latitude, longitude, height, System.currentTimeMillis());
                        compass.declination = field.getDeclination();
                    }

                    // With geoIdEnabled set and no GeoIds, 0.0 is subtracted, which leaves the
                    // altitude unchanged.
                    if (satView.geoIdEnabled) {
                        double altitude = satView.altitude;
                        GeoIds geoIds = satView.geoIds;
                        satView.altitude = altitude - (geoIds != null ? geoIds.undulation(location.getLatitude(), location.getLongitude()) : 0.0);
                    }

                    SatViewBinding layout = satView.satViewLayout;
                    if (layout != null) {
                        TextView textview = (TextView) layout.c;
                        Object[] args = new Object[3];
                        // extra holds the DecimalFormat for this kind, used for all three numbers.
                        NumberFormat format = (DecimalFormat) extra;
                        String latitudeText = format.format(location.getLatitude());
                        args[0] = latitudeText;
                        String valueText = format.format(location.getLongitude());
                        args[1] = valueText;
                        double shownAltitude = satView.altitude;
                        if (shownAltitude == 0.0) {
                            valueText = "--";
                        } else {
                            valueText = format.format(shownAltitude);
                        }

                        args[2] = valueText;
                        String text = String.format("Lat: %s N\n Lon: %s E\n Alt: %s m", Arrays.copyOf(args, 3));
                        Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                        textview.setText(text);
                    } else {
                        // satViewLayout is lateinit; when it is null this throws, and the label is
                        // not updated.
                        Intrinsics.throwUninitializedPropertyAccessException("satViewLayout");
                        throw null;
                    }
                }
        }

    }
}
