package ro.priravik.compassandbarometer;

import static android.hardware.Sensor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import binding.ControlPanel;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.UserMessagingPlatform;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import ro.priravik.compassandbarometer.compass.GeoIds;

/** The Main screen, driven through Robolectric's sensor and location shadows. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    static {
        System.setProperty("robolectric.createActivityContexts", "true"); // Activity.getDisplay(), as on a device
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final SharedPreferences prefs = app.getSharedPreferences("compassandbarometerPreference", 0);
    private ActivityController<Main> controller;

    private Main start(int... types) {
        for (int type : types) {
            if (sensors.getDefaultSensor(type) == null) shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        controller = Robolectric.buildActivity(Main.class).setup();
        idle(500);
        return controller.get();
    }

    private Main startCompass(int... more) {
        int[] types = Arrays.copyOf(new int[] {TYPE_ACCELEROMETER, TYPE_MAGNETIC_FIELD}, 2 + more.length);
        System.arraycopy(more, 0, types, 2, more.length);
        return start(types);
    }

    private void send(int type, float... values) {
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
        idle(100);
    }

    // flat on the table, the top of the phone at the given heading from magnetic north
    private void heading(double degrees) {
        send(TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        double r = Math.toRadians(degrees);
        send(TYPE_MAGNETIC_FIELD, (float) (-20 * Math.sin(r)), (float) (20 * Math.cos(r)), -40f);
    }

    private void locate(double lat, double lon, double alt) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(alt);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        idle(2500);
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    private static ImageView ruler(ControlPanel views) {
        return (ImageView) views.mapRuler.getChildAt(views.mapRuler.getChildCount() - 1);
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void debug() {
        grantLocation();
        Main main = startCompass();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        System.out.println("DBG providers " + lm.getAllProviders() + " listeners " + shadowOf(lm).getLocationUpdateListeners() + " enabled " + lm.isProviderEnabled("gps") + " same " + (lm == locations) + " sensors same " + (main.getSystemService(Context.SENSOR_SERVICE) == sensors));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.6); fix.setLongitude(25.5); fix.setAltitude(612); fix.setAccuracy(5f);
        shadowOf(lm).simulateLocation(fix);
        idle(2500);
        System.out.println("DBG live " + main.getLocation.getLocationLiveData().getValue() + " main.location " + main.location + " text " + text(main.views.location));
    }

    @Test
    public void startsWithCompassBarometerClockAndRuler() {
        Main main = startCompass();
        ControlPanel views = main.views;
        assertEquals(View.VISIBLE, views.compassNeedle.getVisibility());
        assertEquals(View.VISIBLE, views.clock.getVisibility());
        assertNotNull(views.barometer);
        assertNotNull(bitmap(ruler(views)));
        assertEquals(View.GONE, views.noCompassSensor.getVisibility());
    }

    @Test
    public void compassTurnsNeedleOrDialAndWritesHeading() {
        Main main = startCompass();
        heading(45);
        assertEquals("NE\n45.0° E", text(main.views.compassVal));
        assertEquals(-45f, main.views.compassNeedle.angle, 0.1f);
        heading(-90);
        assertEquals("W\n90.0° W", text(main.views.compassVal));

        prefs.edit().putBoolean("PREF_KEY_ENABLE_COMPASS_NEEDLE", false).commit();
        Main dial = startCompass();
        heading(135);
        assertEquals(View.INVISIBLE, dial.views.compassNeedle.getVisibility());
        assertEquals(-135f, dial.views.compassGradation.angle, 0.1f);
        assertEquals("SE\n135.0° E", text(dial.views.compassVal));
    }

    @Test
    public void calibrationHintShowsUntilHighAccuracy() {
        Main main = startCompass();
        ImageView hint = main.views.infoCompassCalibrate;
        for (int accuracy : new int[] {SensorManager.SENSOR_STATUS_ACCURACY_LOW, SensorManager.SENSOR_STATUS_ACCURACY_HIGH}) {
            for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
                listener.onAccuracyChanged(sensors.getDefaultSensor(TYPE_MAGNETIC_FIELD), accuracy);
            }
            idle(100);
            if (accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                assertEquals(View.VISIBLE, hint.getVisibility());
                assertEquals(0.8f, hint.getAlpha(), 0.001f);
            }
        }
        assertNotNull(hint.getAnimation());
        idle(1500);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void trueNorthAddsTheDeclinationOfTheFirstFix() {
        grantLocation();
        prefs.edit().putBoolean("PREF_KEY_ENABLE_TRUTH_NORTH", true).commit();
        Main main = startCompass();
        heading(45);
        assertEquals(-45f, main.views.compassNeedle.angle, 0.1f);
        locate(45.6427, 25.5887, 612);
        float declination = new GeomagneticField(45.6427f, 25.5887f, 612f, System.currentTimeMillis()).getDeclination();
        assertEquals(declination, main.compass.declination, 0.01f);
        heading(45);
        assertEquals(-(45 + declination), main.views.compassNeedle.angle, 0.1f);
        assertEquals(String.format("NE\n%.1f° E", 45 + declination), text(main.views.compassVal));
    }

    @Test
    public void locationTextShowsAltitudeLessTheGeoid() {
        grantLocation();
        prefs.edit().putInt("PREF_KEY_GPS_UPDATE_INTERVAL", 5).commit();
        Main main = startCompass();
        locate(45.6427, 25.5887, 612);
        double undulation = new GeoIds(main).undulation(45.6427, 25.5887);
        assertTrue("EGM96 near Brasov is about 40 m: " + undulation, undulation > 30 && undulation < 50);
        assertEquals("Lat: 45.6427 N\n Lon: 25.5887 E\n Alt: " + main.decimalFormat.format(612 - undulation) + " m",
                text(main.views.location));
        assertEquals(5000L, main.getLocation.intervalMillis);

        prefs.edit().putBoolean("PREF_KEY_GEO_ID", false).commit();
        Main plain = startCompass();
        locate(45.6427, 25.5887, 612);
        assertEquals("Lat: 45.6427 N\n Lon: 25.5887 E\n Alt: 612.0000 m", text(plain.views.location));
    }

    @Test
    public void barometerShowsPressureUnlessOffOrMissing() {
        Main main = startCompass(TYPE_PRESSURE);
        send(TYPE_PRESSURE, 1013.25f);
        assertEquals("1013.25 hPa", text(main.views.barometerVal));
        assertEquals(100 - 213.25f / 1.5f, main.lastTemperature, 0.01f);
        assertNotNull(main.views.barometerNeedle.getAnimation());
        assertEquals(View.VISIBLE, main.views.barometer.getVisibility());

        prefs.edit().putBoolean("PREF_KEY_SHOW_BAROMETER", false).commit();
        assertEquals(View.GONE, startCompass().views.barometer.getVisibility());
        prefs.edit().putBoolean("PREF_KEY_SHOW_BAROMETER", true).commit();
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(TYPE_PRESSURE));
        assertEquals(View.GONE, startCompass().views.barometer.getVisibility());
    }

    private Main history(float p1, float p2, float p3, float now) {
        long t = System.currentTimeMillis() - 61 * 60 * 1000L;
        prefs.edit().putString("PREF_KEY_LAST_PRESS", String.format(Locale.US, "%d!%.1f-%d!%.1f-%d!%.1f",
                t, p1, t - 3600000, p2, t - 7200000, p3)).commit();
        Main main = startCompass(TYPE_PRESSURE);
        send(TYPE_PRESSURE, now);
        return main;
    }

    @Test
    public void pressureHistoryKeepsHourlySamplesAndPicksTheForecast() {
        Main rising = history(1010, 1009, 1008, 1015);
        assertEquals("P-1h: 1015.000\n P-2h: 1010.000\n P-3h: 1009.000", text(rising.views.pressHistory));
        assertTrue(prefs.getString("PREF_KEY_LAST_PRESS", "").contains("!1015.000-"));
        assertEquals(R.drawable.meteo_sunny, shadowOf(rising.views.meteoIconC.getDrawable()).getCreatedFromResId());

        Main falling = history(1020, 1021, 1022, 1015);
        assertEquals(R.drawable.meteo_rain, shadowOf(falling.views.meteoIconC.getDrawable()).getCreatedFromResId());
        Main steady = history(1015.5f, 1015.5f, 1015, 1016);
        assertEquals(R.drawable.meteo_most_sunny, shadowOf(steady.views.meteoIconC.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thermometerFromAmbientSensorOrBattery() throws Exception {
        Main main = startCompass(TYPE_AMBIENT_TEMPERATURE);
        send(TYPE_AMBIENT_TEMPERATURE, 21.5f);
        assertEquals(21.5f, main.tempAngle, 0.001f);
        assertNotNull(main.views.temperature.getAnimation());
        send(TYPE_AMBIENT_TEMPERATURE, 120f);
        assertEquals(View.INVISIBLE, main.views.temperature.getVisibility());

        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(TYPE_AMBIENT_TEMPERATURE));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 305));
        Main battery = startCompass();
        for (int i = 0; i < 100 && battery.tempAngle != 30.5f; i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(30.5f, battery.tempAngle, 0.001f);
    }

    @Test
    public void clockTurnsItsNeedlesAndShowsTheDate() {
        Calendar now = Calendar.getInstance();
        Main main = startCompass();
        assertEquals(View.VISIBLE, main.views.clock.getVisibility());
        assertEquals(String.format("%d %d %d", now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.YEAR)), text(main.views.ceasData));
        Calendar shown = main.currentTime;
        int minutes = shown.get(Calendar.HOUR_OF_DAY) * 60 + shown.get(Calendar.MINUTE);
        assertEquals(-174f * minutes / 1440f - 93f, main.getAzimuthAngle(), 0.001f);
        assertNotNull(main.views.clockNeedle.getAnimation());

        controller.pause();
        assertFalse(main.clockHandler.hasCallbacks(main.getCeasRunnable()));
        controller.resume();
        idle(100);
        assertTrue(main.clockHandler.hasCallbacks(main.getCeasRunnable()));
        idle(10 * 60 * 1000);
        assertNotSame(shown, main.currentTime);

        prefs.edit().putBoolean("PREF_KEY_SHOW_CLOCK", false).commit();
        assertEquals(View.GONE, startCompass().views.clock.getVisibility());
    }

    @Test
    public void rulersDrawAndSlide() {
        Main main = startCompass();
        ControlPanel views = main.views;
        assertEquals(views.mapRuler.getWidth(), main.screenSize.x);
        assertTrue(main.screenSize.y > 0);
        ImageView ruler = ruler(views);
        Bitmap cm = bitmap(ruler);
        assertEquals(main.screenSize.x, cm.getWidth());
        views.btnRulerIn.performClick();
        Bitmap in = bitmap(ruler);
        assertNotSame(cm, in);
        views.btnRulerCm.performClick();
        assertNotSame(in, bitmap(ruler));

        EditText scale = main.findViewById(R.id.scaleMapRuler);
        Bitmap before = bitmap(ruler);
        scale.setText("1:25000");
        scale.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNotSame(before, bitmap(ruler));
        assertFalse(scale.isFocusable());
        scale.performClick();
        assertTrue(scale.isFocusable());
        for (String wrong : new String[] {"25000", "1:x"}) {
            scale.setText(wrong);
            scale.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals("Invalid map scale format!", ShadowToast.getTextOfLatestToast());
            assertEquals(main.getString(R.string.ruler_scale_map_format), scale.getText().toString());
        }

        swipe(main, 600, 100);
        assertEquals(-main.screenSize.x, views.mapRuler.getTranslationX(), 0.5f);
        swipe(main, 100, 600);
        assertEquals(0f, views.mapRuler.getTranslationX(), 0.5f);
    }

    private static void swipe(Main main, float from, float to) {
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 300, 0));
        main.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 300, 0));
        idle(700);
    }

    private static Class<?> opened(Main main, View button) {
        button.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) return null;
        assertEquals(main.getPackageName() + "." + intent.getComponent().getShortClassName().substring(1).toLowerCase(Locale.ROOT),
                intent.getAction());
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void buttonsOpenTheScreensMapsOnlyWithLocation() {
        Main main = startCompass();
        assertEquals(Setting.class, opened(main, main.views.setting));
        assertEquals(SatView.class, opened(main, main.views.satView));
        assertNull(opened(main, main.views.btnGMap));
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertNull(opened(main, main.views.btnPicMap));
        grantLocation();
        assertEquals(GMapActivity.class, opened(main, main.views.btnGMap));
        assertEquals(PMapActivity.class, opened(main, main.views.btnPicMap));
    }

    @Test
    public void withoutCompassSensorsOnlyTheNoticeShows() {
        ControlPanel views = start(TYPE_PRESSURE).views;
        assertEquals(View.VISIBLE, views.noCompassSensor.getVisibility());
        for (View view : new View[] {views.compassNeedle, views.compassGradation, views.compassVal, views.location,
                views.barometer, views.clock, views.setting, views.satView, views.btnGMap, views.btnPicMap}) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }

    @Test
    public void firstStartAsksPermissionsAndPinsTheShortcutOnce() {
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        Main first = startCompass();
        assertTrue(Arrays.asList(shadowOf(first).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals("shortcut", shortcuts.getPinnedShortcuts().get(0).getId());
        assertTrue(prefs.getBoolean("PREF_KEY_SHORTCUT_ADDED", false));

        shortcuts.disableShortcuts(Collections.singletonList("shortcut"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        Main second = startCompass();
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertFalse(shortcuts.getPinnedShortcuts().get(0).isEnabled());
    }

    @Test
    public void bannerShowsWhenAdsAllowedAndCanBeDismissed() {
        Main main = startCompass();
        AdView ad = (AdView) main.views.mainGoogleAds.getChildAt(0);
        assertSame(ad, main.getSensorSession().getAdView());
        assertEquals("Ad", ad.getText().toString());
        main.views.mainGoogleAds.getChildAt(1).performClick();
        assertEquals(0, main.views.mainGoogleAds.getChildCount());
        assertNull(main.getSensorSession().getAdView());

        UserMessagingPlatform.getConsentInformation(app).setConsentStatus(2);
        assertEquals(0, startCompass().views.mainGoogleAds.getChildCount());
    }

    @Test
    public void backDoesWhatEachScreenSays() {
        grantLocation();
        Main main = startCompass();
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
        SensorsList list = Robolectric.buildActivity(SensorsList.class).setup().get();
        list.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(list.isFinishing());
        for (Class<? extends Activity> screen : Arrays.asList(SatView.class, GMapActivity.class, PMapActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ((androidx.activity.ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
            assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
