package ro.priravik.compassandbarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GMapTest {
    static {
        System.setProperty("robolectric.createActivityContexts", "true"); // Activity.getDisplay(), as on a device
    }

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private GMapActivity open() {
        GMapActivity activity = Robolectric.buildActivity(GMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void feed(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(120);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    private Uri kml(String name, String placemark) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                    + placemark + "</Document></kml>");
        }
        return Uri.fromFile(file);
    }

    private static void pick(GMapActivity activity, Uri uri) {
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 27: the marker, camera and text follow each fix, and the marker turns with the heading. */
    @Test
    public void markerFollowsFixAndHeading() {
        app.getSharedPreferences("compassandbarometerPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("PREF_KEY_AUTO_UPDATE_LOC", true).commit();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
        GMapActivity activity = open();
        System.out.println("DBG lm same " + (activity.getSystemService(Context.LOCATION_SERVICE) == locationManager) + " sm same " + (activity.getSystemService(Context.SENSOR_SERVICE) == sensorManager) + " listeners " + shadowOf(locationManager).getLocationUpdateListeners());
        GoogleMap map = activity.googleMap;
        assertNotNull(map);
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        TextView text = activity.findViewById(R.id.gpsData);

        feed(45.5, 25.25);
        assertAt(new LatLng(45.5, 25.25), marker.getPosition());
        assertAt(new LatLng(45.5, 25.25), map.getCameraPosition().target);
        assertEquals("Lat: 45.5000  Lon: 25.2500  Alt: 120.0000", text.getText().toString());
        feed(46.125, 26.0);
        assertAt(new LatLng(46.125, 26.0), marker.getPosition());
        assertAt(new LatLng(46.125, 26.0), map.getCameraPosition().target);

        // Lying flat with the field along the device's x axis: the heading is -90 (west), so the
        // marker is turned by 90 degrees.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 0f, 9.81f}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[] {30f, 0f, -40f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90f, marker.getRotation(), 0.5f);
    }

    /** Job 28: a picked KML file shows its first point, cancel removes it, back returns to Main. */
    @Test
    public void kmlFileShowsItsFirstPoint() throws IOException {
        GMapActivity activity = open();
        GoogleMap map = activity.googleMap;
        View btnKml = activity.findViewById(R.id.btnKml);
        View btnKmlCancel = activity.findViewById(R.id.btnKmlCancel);

        btnKml.performClick();
        pick(activity, kml("route.kml", "<Placemark><name>A</name><Point><coordinates>23.5,44.25,0</coordinates></Point></Placemark>"
                + "<Placemark><name>B</name><Point><coordinates>24.0,45.0,0</coordinates></Point></Placemark>"));
        assertEquals(View.INVISIBLE, btnKml.getVisibility());
        assertEquals(View.VISIBLE, btnKmlCancel.getVisibility());
        assertEquals(3, map.getMarkers().size());
        assertAt(new LatLng(44.25, 23.5), map.getMarkers().get(0).getPosition());
        assertAt(new LatLng(44.25, 23.5), map.getCameraPosition().target);

        btnKmlCancel.performClick();
        assertEquals(1, map.getMarkers().size());
        assertEquals(View.VISIBLE, btnKml.getVisibility());
        assertEquals(View.INVISIBLE, btnKmlCancel.getVisibility());

        btnKml.performClick();
        pick(activity, kml("empty.kml", "<Placemark><name>no point</name></Placemark>"));
        assertEquals("No KML Location", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
