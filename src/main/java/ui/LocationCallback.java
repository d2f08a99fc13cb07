/*
 * Kotlin one-argument callback that feeds compass and GPS updates into `PMapActivity`. Mode 0
 * stores the negated heading and redraws the compass overlay while it is shown. Other modes take a
 * Location, store it, and convert its offset from `mapCenter` into marker pixels using the
 * degrees-per-pixel scales. They then update the coordinate text, optionally recentre the zoomed
 * map on the marker, and draw either the compass overlay or a plain marker there.
 */
package ui;

import android.location.Location;
import android.widget.TextView;
import android.widget.Toast;

import binding.PMapBinding;
import com.google.android.gms.maps.model.LatLng;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import ro.priravik.artools.touch.TouchImageView;
import ro.priravik.compassandbarometer.PMapActivity;
import ro.priravik.compassandbarometer.R;

public final class LocationCallback extends Lambda implements Function1 {

    /**
     * 0 means the argument is a Float heading; any other value means it is a Location.
     */
    public final int mode;
    public final PMapActivity activity;

    public LocationCallback(PMapActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            // Compass heading changed
            case 0:
                Float value = (Float) obj;
                // Example: a heading of 30 is stored as -30. The stored value is also used when
                // the compass is turned on later.
                activity.heading = -value;
                if (activity.showCompass) {
                    activity.drawCompassOverlay(
                            (int) activity.markerX,
                            (int) activity.markerY,
                            activity.heading
                    );
                }
                return Unit.INSTANCE;

            default:
                Location location = (Location) obj;
                if (location != null) {

                    // Stored before the binding check, so the last location is kept even when
                    // there is no view to update.
                    activity.lastLocation = location;
                    PMapBinding binding = activity.binding;
                    if (binding == null) {
                        return Unit.INSTANCE;
                    }

                    // Check for invalid GPS data
                    if (location.getLatitude() == -99.0) {
                        // The toast does not stop processing; the location is still converted and
                        // drawn below.
                        Toast.makeText(
                                activity,
                                R.string.no_GPS_data,
                                Toast.LENGTH_LONG
                        ).show();
                    }

                    // Calculate marker position based on location
                    LatLng mc = activity.mapCenter;
                    if (mc != null) {
                        // Pixel position is the degree offset divided by degrees per pixel.
                        // Example: centre longitude 25.00, location 24.99, `lngPerPixel` 0.0001
                        // gives markerX 100.
                        activity.markerX = (float) ((mc.longitude - location.getLongitude()) / activity.lngPerPixel);
                        activity.markerY = (float) ((mc.latitude - location.getLatitude()) / activity.latPerPixel);

                        // Update coordinates text
                        TextView coordinates = (TextView) binding.h;
                        // Latitude and longitude use the four-digit format and altitude the
                        // two-digit one.
                        String lat = activity.fourDigitFormat.format(location.getLatitude());
                        String lon = activity.fourDigitFormat.format(location.getLongitude());
                        String alt = activity.twoDigitFormat.format(location.getAltitude());
                        coordinates.setText(String.format("Lat: %s  Lon: %s  Alt: %s", lat, lon, alt));
                        // Auto-center on marker
                        if (activity.autoCenterLocation) {
                            TouchImageView mapView = (TouchImageView) binding.l;
                            // Example: markerX 500 on a map 2000 wide gives 0.25. `setZoom` keeps
                            // the current zoom and scale type and only moves the centre.
                            float relativeX = activity.markerX / activity.mapWidth;
                            float relativeY = activity.markerY / activity.mapHeight;
                            mapView.setZoom(
                                    mapView.getCurrentZoom(),
                                    relativeX,
                                    relativeY,
                                    mapView.getScaleType()
                            );
                        }
                        // Exactly one of the two is drawn, matching the compass toggle.
                        if (activity.showCompass) {
                            activity.drawCompassOverlay((int) activity.markerX, (int) activity.markerY, activity.heading);
                        } else {
                            activity.drawMarkerAt((int) activity.markerX, (int) activity.markerY);
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
