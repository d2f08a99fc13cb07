/*
 * Robolectric tests of the picture-map screen on a fixed xhdpi screen with native graphics, so
 * drawn pixels can be read back. A 900 x 900 grey PNG whose file name encodes its corner
 * coordinates is picked through a faked document-picker result, and GPS fixes are simulated. The
 * drawn bitmap is sampled around the fix's pixel to tell the blue position dot from the reddish
 * compass overlay. The tests also cover sensor listeners, manual and automatic location, map
 * reload, back, and the messages for a wrong name or an undecodable file.
 */
package ro.priravik.compassandbarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.priravik.compassandbarometer.ScreenTests.*;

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
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.Priority;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import ro.priravik.artools.touch.TouchImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PMapTest {
    // Corners 45.1 N 25.0 E (top left) and 45.0 N 25.1 E (bottom right): 45.05 N 25.05 E is pixel (450, 450).
    private static final String MAP = "map_45P1_25P0_45P0_25P1.png";
    /**
     * The application context shared by the fields below and by the file helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Both are set by open; feed, pick and the pixel checks all read activity.
     */
    private PMapActivity activity;
    private ActivityController<PMapActivity> controller;

    /**
     * Grants location first and stores the compass preference before setup, so the screen starts
     * in the requested mode.
     */
    private void open(boolean showCompass) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSharedPreferences("compassandbarometerPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("PREF_KEY_SHOW_COMPASS", showCompass).commit();
        controller = Robolectric.buildActivity(PMapActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Writes either a valid 900 x 900 grey PNG or three bytes that are no picture under the given
     * name, then clicks button. It answers the resulting ACTION_OPEN_DOCUMENT request with that
     * file.
     */
    private void pick(int button, String name, boolean picture) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            if (picture) bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); else out.write(new byte[] {1, 2, 3});
        }
        activity.findViewById(button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /**
     * Enables the GPS provider on the activity's own LocationManager before simulating the fix;
     * the altitude is always 88.
     */
    private void feed(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAltitude(88);
        fix.setAccuracy(5);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        idle();
    }

    private String coordinates() {
        return ((TextView) activity.findViewById(R.id.gpsData)).getText().toString();
    }

    /** The shown pixels around the position (450, 450). */
    private int[] aroundPosition() {
        // Copies the 80 x 80 block starting at (410, 410), so index 0 is pixel (410, 410) and the
        // position (450, 450) sits at (40, 40).
        TouchImageView map = activity.findViewById(R.id.picMap);
        int[] pixels = new int[80 * 80];
        ((BitmapDrawable) map.getDrawable()).getBitmap().getPixels(pixels, 0, 80, 410, 410, 80, 80);
        return pixels;
    }

    // The dot (radius 2 dp, blue) is centred half its size up and left of the position: (448, 448).
    private boolean dotShown() {
        // Index 38 * 80 + 38 is pixel (448, 448); low red and high blue there mean the dot is
        // drawn.
        int pixel = aroundPosition()[38 * 80 + 38];
        return Color.red(pixel) < 40 && Color.blue(pixel) > 200;
    }

    /** The picked map shows the GPS position as a dot, in the middle of the view. */
    @Test
    public void mapPictureShowsPositionDot() throws IOException {
        open(false);
        // The corners span 0.1 degree over 900 px in each direction, so 45.05 N 25.05 E falls at
        // (450, 450).
        pick(R.id.loadPicMap, MAP, true);
        feed(45.05, 25.05);
        assertEquals("Lat: 45.0500  Lon: 25.0500  Alt: 88.00", coordinates());
        assertTrue(dotShown());
        TouchImageView map = activity.findViewById(R.id.picMap);
        // Maps image pixel (450, 450) through the view's matrix to check that the picture is
        // centred on the position within 1 px.
        float[] position = {450f, 450f};
        map.getImageMatrix().mapPoints(position);
        assertEquals(map.getWidth() / 2f, position[0], 1f);
        assertEquals(map.getHeight() / 2f, position[1], 1f);
    }

    /** Compass overlay on and off, manual and automatic location, force update, reload, back. */
    @Test
    public void compassOverlayAndLocationModes() throws IOException {
        // Sensors are registered before open so the overlay's compass finds them.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        open(true);
        pick(R.id.loadPicMap, MAP, true);
        feed(45.05, 25.05);
        // With the overlay on, the dot is not drawn and reddish pixels appear near the position.
        // The copy is kept to detect the turn later.
        int[] overlay = aroundPosition();
        assertFalse(dotShown());
        assertTrue(Arrays.stream(overlay).anyMatch(p -> Color.red(p) > 200 && Color.green(p) < 100));
        // Heading -90: the overlay turns.
        send(accelerometer, 0f, 0f, 9.81f);
        send(magnetometer, 30f, 0f, -40f);
        idle();
        // Heading -90 must change the pixels around the position.
        assertFalse(Arrays.equals(overlay, aroundPosition()));

        View showCompass = activity.findViewById(R.id.btnShowCompass);
        // Turning the overlay off shows the dot and drops the compass listener; the 600 ms idle
        // lets the change run.
        showCompass.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(dotShown());
        assertEquals(0, shadowOf(sensors).getListeners().size());
        showCompass.performClick();
        assertFalse(dotShown());
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Stop must leave no listener, and the restart must bring back exactly one.
        controller.pause().stop();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        controller.start().resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // with nothing stored, location is automatic and accurate, as Settings shows
        assertEquals(Priority.PRIORITY_HIGH_ACCURACY, activity.gpsData.priority);
        View manual = activity.findViewById(R.id.btnManualLoc);
        View update = activity.findViewById(R.id.btnUpdateLoc);
        // Manual mode shows the update button and ignores new fixes: the text stays at 45.05 until
        // update is clicked.
        manual.performClick();
        assertEquals(View.VISIBLE, update.getVisibility());
        feed(45.02, 25.02);
        assertEquals("Lat: 45.0500  Lon: 25.0500  Alt: 88.00", coordinates());
        update.performClick();
        idle();
        assertEquals("Lat: 45.0200  Lon: 25.0200  Alt: 88.00", coordinates());
        manual.performClick();
        assertEquals(View.GONE, update.getVisibility());

        // Reloading a map with corners 44.1/26.0 and 44.0/26.1 lets fixes in that area show.
        pick(R.id.btnReloadMap, "map_44P1_26P0_44P0_26P1.png", true);
        feed(44.05, 26.05);
        assertEquals("Lat: 44.0500  Lon: 26.0500  Alt: 88.00", coordinates());

        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(Main.class.getName(), started(activity));
    }

    /** A file name without the corners, then a picture that cannot be decoded, give their messages. */
    @Test
    public void wrongNameAndCorruptPicture() throws IOException {
        open(false);
        // A name without corners keeps the load button visible and the compass button hidden.
        pick(R.id.loadPicMap, "holiday.png", true);
        assertEquals(activity.getString(R.string.map_image_name_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadPicMap).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnShowCompass).getVisibility());

        // A valid name with undecodable content shows the corrupt message and returns to Main.
        pick(R.id.loadPicMap, MAP, false);
        assertEquals(activity.getString(R.string.map_image_corrupt), ShadowToast.getTextOfLatestToast());
        assertEquals(Main.class.getName(), started(activity));
    }
}
