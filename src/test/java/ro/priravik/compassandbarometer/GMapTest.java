/*
 * Robolectric tests of the Google Map screen. They check that the marker, camera and coordinate
 * text follow simulated GPS fixes, and that the marker turns with a heading built from fake
 * accelerometer and magnetometer events. They check that a compass listener exists only between
 * start and stop, and they cover KML files picked through a faked document-picker result. Each
 * test opens the screen through open, which grants the location permissions before building the
 * activity. Fake sensors are added before open so the activity finds them when it registers its
 * compass.
 */
package ro.priravik.compassandbarometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ro.priravik.compassandbarometer.ScreenTests.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GMapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Kept from open so a test can drive pause, stop, start and resume on the same activity
     * instance.
     */
    private ActivityController<GMapActivity> controller;

    /**
     * Grants both location permissions, then creates the activity and runs it through setup. It
     * idles the main looper so posted startup work has finished before the test inspects the map.
     */
    private GMapActivity open() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(GMapActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Compares each coordinate to within 1e-9 degrees, so the expected latitude and longitude must
     * arrive essentially unchanged.
     */
    private static void assertAt(double lat, double lng, LatLng actual) {
        assertEquals(lat, actual.latitude, 1e-9);
        assertEquals(lng, actual.longitude, 1e-9);
    }

    /**
     * Wraps features in a KML root and writes it to the cache directory, then clicks the KML
     * button. It checks that the button asked for ACTION_OPEN_DOCUMENT and answers that request
     * with the file's URI, as if the user had picked it. The final idle lets the result be
     * processed.
     */
    private void pickKml(GMapActivity activity, String features) throws IOException {
        File file = new File(app.getCacheDir(), "picked.kml");
        try (FileWriter out = new FileWriter(file)) {
            out.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\">" + features + "</kml>");
        }
        activity.findViewById(R.id.btnKml).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** The marker, camera and text follow the GPS fix, and the marker turns with the heading. */
    @Test
    public void markerFollowsFixAndHeading() {
        // Both sensors are registered before open so the compass finds them at startup.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        GMapActivity activity = open();
        GoogleMap map = activity.googleMap;
        // Before any fix there is exactly one marker, the device position, and later checks use
        // it.
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);

        // with nothing stored, updates go on (as Settings shows): each fix, 10 s apart, moves them
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Fixes land at 45.25, 45.5 and 45.75 N. i / 4.0 keeps the division in floating point,
        // because i / 4 would give 0 for each of these i.
        for (int i = 1; i <= 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(45 + i / 4.0);
            fix.setLongitude(25.25);
            fix.setAltitude(120);
            fix.setAccuracy(5);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertAt(45 + i / 4.0, 25.25, marker.getPosition());
            assertAt(45 + i / 4.0, 25.25, map.getCameraPosition().target);
            // For i = 1 the expected text is "Lat: 45.2500  Lon: 25.2500  Alt: 120.0000".
            assertEquals(String.format("Lat: %.4f  Lon: 25.2500  Alt: 120.0000", 45 + i / 4.0),
                    ((TextView) activity.findViewById(R.id.gpsData)).getText().toString());
        }

        // Lying flat with the field along the device's x axis, the heading is -90 (west): the
        // marker turns by 90 degrees.
        send(accelerometer, 0f, 0f, 9.81f);
        send(magnetometer, 30f, 0f, -40f);
        idle();
        // Half a degree of tolerance absorbs rounding in the rotation derived from the two sensor
        // vectors.
        assertEquals(90f, marker.getRotation(), 0.5f);

        // each start has one compass listening, and none is left once stopped
        controller.pause().stop();
        // Zero listeners after stop shows the compass registration was undone. One after the
        // restart shows no duplicate was added.
        assertEquals(0, shadowOf(sensors).getListeners().size());
        controller.start().resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    /** A picked KML file shows its first point, cancel removes it, back returns to Main. */
    @Test
    public void kmlFileShowsItsFirstPoint() throws IOException {
        GMapActivity activity = open();
        GoogleMap map = activity.googleMap;
        View btnKml = activity.findViewById(R.id.btnKml);
        View btnKmlCancel = activity.findViewById(R.id.btnKmlCancel);

        pickKml(activity, "<Document><Placemark><Point><coordinates>23.5,44.25,0</coordinates></Point></Placemark>"
                + "<Placemark><Point><coordinates>24.0,45.0,0</coordinates></Point></Placemark></Document>");
        assertEquals(View.INVISIBLE, btnKml.getVisibility());
        assertEquals(View.VISIBLE, btnKmlCancel.getVisibility());
        // One device marker plus one per placemark gives 1 + 2 = 3.
        assertEquals(3, map.getMarkers().size());
        // KML lists longitude before latitude, so "23.5,44.25,0" becomes latitude 44.25 and
        // longitude 23.5. Both the first marker and the camera land there.
        assertAt(44.25, 23.5, map.getMarkers().get(0).getPosition());
        assertAt(44.25, 23.5, map.getCameraPosition().target);

        // Cancel drops the KML markers, leaving only the device marker, and swaps the two buttons'
        // visibility back.
        btnKmlCancel.performClick();
        assertEquals(1, map.getMarkers().size());
        assertEquals(View.VISIBLE, btnKml.getVisibility());
        assertEquals(View.INVISIBLE, btnKmlCancel.getVisibility());

        pickKml(activity, "<Document><Placemark><name>no point</name></Placemark></Document>");
        assertEquals("No KML Location", ShadowToast.getTextOfLatestToast());
        // a placemark outside any Document or Folder says so too
        pickKml(activity, "<Placemark><Point><coordinates>23.5,44.25,0</coordinates></Point></Placemark>");
        // Two toasts in all, one per bad file; the earlier good pick showed none.
        assertEquals(2, ShadowToast.shownToastCount());

        // Back must start Main; started gives the class name of the activity launched next.
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(Main.class.getName(), started(activity));
    }
}
