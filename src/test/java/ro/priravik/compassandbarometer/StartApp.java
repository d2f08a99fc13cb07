/*
 * Drives the whole app under Robolectric, with readings loaded from a properties file, and saves a
 * picture of Main and each screen it opens. start() registers four shadow sensors in a fixed order
 * and keeps them in sensors; feed() pairs them by index with its key names, so the two orders must
 * stay the same. Every screen except the sensor list is fed the same readings, then drawn.
 * Settings first waits for its update check to store a date, and the sensor list is opened from
 * Settings rather than from Main. A local UpdateServer answers that check and is stopped in
 * finally.
 */
package ro.priravik.compassandbarometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowView;

import updateserver.UpdateServer;

/**
 * The start command of the README (not part of the test run): launches Main under Robolectric,
 * feeds it the readings of samples.properties, opens each screen through its button and saves a
 * picture of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    private final Properties samples = new Properties();
    private final List<Sensor> sensors = new ArrayList<>();
    /**
     * This is a relative path, so the pictures land under the working directory of the test run.
     */
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        // The system property samples can name a different file. samples.properties is the
        // default.
        try (FileInputStream in = new FileInputStream(System.getProperty("samples", "samples.properties"))) {
            samples.load(in);
        }
        screens.mkdirs();
        // Real view animations let save() catch the needles after they have moved.
        ShadowView.setUseRealViewAnimations(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
                Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE}) {
            Sensor sensor = ShadowSensor.newInstance(type);
            // Worked example: the pressure sensor looks up sensor.6, since TYPE_PRESSURE is 6, and
            // is named Sensor 6 when that key is absent.
            shadowOf(sensor).setName(samples.getProperty("sensor." + type, "Sensor " + type));
            shadowOf(sensorManager).addSensor(sensor);
            sensors.add(sensor);
        }
        // the update server stand-in answers the update check of the Settings screen
        UpdateServer server = new UpdateServer();
        server.start();
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            feed(sensorManager, main);
            save(main, "main");
            // Each button is looked up on Main, so every screen here is opened from Main.
            String[] buttons = {"satView", "btnGMap", "btnPicMap", "setting"};
            for (String button : buttons) {
                Activity screen = open(main, button);
                if (button.equals("setting")) {
                    // Opening Settings starts an update check. No next-check date is stored
                    // beforehand, so 0 stands for unchanged.
                    ScreenTests.awaitNextCheck(0L);
                }
                feed(sensorManager, screen);
                save(screen, button);
                if (button.equals("setting")) {
                    save(open(screen, "sensorList"), "sensorList");
                }
            }
        } finally {
            server.stop();
        }
    }

    private Activity open(Activity from, String buttonId) {
        // The id is resolved by name at run time, so each string must match an id in the screen's
        // layout.
        View button = from.findViewById(from.getResources().getIdentifier(buttonId, "id", from.getPackageName()));
        button.performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The activity is built from the class the intent named. Passing the intent gives it
            // the same extras.
            Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(target, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sensor readings, then a GPS fix and the satellites through the screen's own LocationManager. */
    private void feed(SensorManager sensorManager, Activity screen) {
        LocationManager locationManager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String[] keys = {"accelerometer", "magnetometer", "pressure", "temperature"};
        // Twenty rounds, each followed by 100 ms of looper time, give the screen about two
        // simulated seconds of steady readings.
        for (int round = 0; round < 20; round++) {
            for (int i = 0; i < keys.length; i++) {
                shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.get(i)).setValues(floats(keys[i])).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
                        .setTimestamp(System.nanoTime()).build(), sensors.get(i));
            }
            // Advancing the clock as well as running tasks lets time-based work in the screen
            // proceed between rounds.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        float[] fix = floats("location");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(fix[0]);
        location.setLongitude(fix[1]);
        location.setAltitude(fix[2]);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (String satellite : samples.getProperty("satellites").split(";")) {
            String[] v = satellite.split(":");
            // Each entry reads svid:constellation:cn0:elevation:azimuth, separated by ';'. For
            // example, 5:1:40:45:90 becomes svid 5, constellation 1, 40 dB-Hz, 45° elevation and
            // 90° azimuth.
            status.addSatellite(Integer.parseInt(v[1]), Integer.parseInt(v[0]), Float.parseFloat(v[2]),
                    Float.parseFloat(v[3]), Float.parseFloat(v[4]), true, true, true, false, 0f, false, 0f);
        }
        shadowOf(locationManager).simulateGnssStatus(status.build());
        // Three seconds let the screen handle both the fix and the status before it is drawn.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private float[] floats(String key) {
        // Values are separated by commas and trimmed. A missing key throws here, because
        // getProperty returns null.
        String[] parts = samples.getProperty(key).split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }

    private void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size. Under the configured xhdpi scale of 2, 411 dp
        // wide is 822 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // the first drawing starts the needles' animations, the second shows where they went
        root.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + new File(screens, name + ".png"));
    }
}
