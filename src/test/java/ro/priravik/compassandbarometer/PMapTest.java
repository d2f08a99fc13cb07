package ro.priravik.compassandbarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import ro.priravik.artools.touch.TouchImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PMapTest {
    static {
        System.setProperty("robolectric.createActivityContexts", "true"); // Activity.getDisplay(), as on a device
    }

    // Top-left corner 45.1 N 25.0 E, bottom-right corner 45.0 N 25.1 E: 45.05 N 25.05 E is the middle pixel.
    private static final String MAP = "map_45P1_25P0_45P0_25P1.png";
    private Application app;
    private LocationManager locationManager;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
    }

    private PMapActivity open(boolean showCompass) {
        app.getSharedPreferences("compassandbarometerPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("PREF_KEY_AUTO_UPDATE_LOC", true).putBoolean("PREF_KEY_SHOW_COMPASS", showCompass).commit();
        PMapActivity activity = Robolectric.buildActivity(PMapActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri file(String name, boolean picture) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (picture) {
                Bitmap bitmap = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(200, 200, 200));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not a picture".getBytes());
            }
        }
        return Uri.fromFile(file);
    }

    private static void pick(PMapActivity activity, int button, Uri uri) {
        activity.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private void feed(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(88);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    private void heading(float x, float y) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 0f, 9.81f}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[] {x, y, -40f}).build());
        idle();
    }

    /** The 80 x 80 pixels of the shown map around the position (450, 450). */
    private static int[] aroundPosition(PMapActivity activity) {
        TouchImageView map = activity.findViewById(R.id.picMap);
        int[] pixels = new int[80 * 80];
        ((BitmapDrawable) map.getDrawable()).getBitmap().getPixels(pixels, 0, 80, 410, 410, 80, 80);
        return pixels;
    }

    private static boolean isDot(int pixel) {
        return Color.red(pixel) < 40 && Color.green(pixel) > 120 && Color.blue(pixel) > 200;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Job 29: the picked map shows the GPS position as a dot, centred in the view. */
    @Test
    public void mapPictureShowsPositionDot() throws IOException {
        PMapActivity activity = open(false);
        pick(activity, R.id.loadPicMap, file(MAP, true));
        TouchImageView map = activity.findViewById(R.id.picMap);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadPicMap).getVisibility());

        feed(45.05, 25.05);
        assertEquals("Lat: 45.0500  Lon: 25.0500  Alt: 88.00", text(activity, R.id.gpsData));
        // The dot (radius 2 dp) is drawn half its size up and left of the position.
        assertTrue(isDot(aroundPosition(activity)[38 * 80 + 38]));
        float[] middle = {450f, 450f};
        map.getImageMatrix().mapPoints(middle);
        assertEquals(map.getWidth() / 2f, middle[0], 1f);
        assertEquals(map.getHeight() / 2f, middle[1], 1f);
    }

    /** Job 30: compass overlay on and off, manual and automatic location, force update, reload, back. */
    @Test
    public void compassOverlayAndLocationModes() throws IOException {
        PMapActivity activity = open(true);
        pick(activity, R.id.loadPicMap, file(MAP, true));
        feed(45.05, 25.05);
        int[] north = aroundPosition(activity);
        assertFalse(isDot(north[38 * 80 + 38]));
        assertTrue(Arrays.stream(north).anyMatch(p -> Color.red(p) > 200 && Color.green(p) < 100));
        heading(30f, 0f);
        assertFalse(Arrays.equals(north, aroundPosition(activity)));

        View showCompass = activity.findViewById(R.id.btnShowCompass);
        showCompass.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(isDot(aroundPosition(activity)[38 * 80 + 38]));
        showCompass.performClick();
        assertFalse(isDot(aroundPosition(activity)[38 * 80 + 38]));

        View manual = activity.findViewById(R.id.btnManualLoc);
        View update = activity.findViewById(R.id.btnUpdateLoc);
        manual.performClick();
        assertEquals(View.VISIBLE, update.getVisibility());
        feed(45.02, 25.02);
        assertEquals("Lat: 45.0500  Lon: 25.0500  Alt: 88.00", text(activity, R.id.gpsData));
        update.performClick();
        idle();
        assertEquals("Lat: 45.0200  Lon: 25.0200  Alt: 88.00", text(activity, R.id.gpsData));
        manual.performClick();
        assertEquals(View.GONE, update.getVisibility());
        feed(45.03, 25.03);
        assertEquals("Lat: 45.0300  Lon: 25.0300  Alt: 88.00", text(activity, R.id.gpsData));

        pick(activity, R.id.btnReloadMap, file("map_44P1_26P0_44P0_26P1.png", true));
        feed(44.05, 26.05);
        assertEquals("Lat: 44.0500  Lon: 26.0500  Alt: 88.00", text(activity, R.id.gpsData));

        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(Main.class.getName(), next(activity));
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Main.class.getName(), next(activity));
    }

    /** A file name without the corners and a picture that cannot be decoded give their messages. */
    @Test
    public void wrongNameAndCorruptPicture() throws IOException {
        PMapActivity activity = open(false);
        pick(activity, R.id.loadPicMap, file("holiday.png", true));
        assertEquals(activity.getString(R.string.map_image_name_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadPicMap).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnShowCompass).getVisibility());

        pick(activity, R.id.loadPicMap, file(MAP, false));
        assertEquals(activity.getString(R.string.map_image_corrupt), ShadowToast.getTextOfLatestToast());
        assertEquals(Main.class.getName(), next(activity));
    }
}
