/*
 * Robolectric tests of the main screen. They cover the compass needle or dial and heading text
 * driven by simulated accelerometer and magnetometer events, the calibration hint, true north, and
 * GPS text with geoid-corrected altitude. Also covered are the barometer with its hourly history
 * and forecast icon, the thermometer from an ambient sensor or a battery broadcast, the clock, the
 * map-scale rulers, navigation buttons, permissions, the shortcut, the ad banner and back
 * handling. Each test seeds preferences, adds fake sensors and grants permissions, then calls
 * start. Readings go in through send, heading or locate, and each of these idles so UI updates
 * land before the asserts.
 */
package ro.priravik.compassandbarometer;

import static android.hardware.Sensor.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.*;
import android.content.pm.ShortcutManager;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.*;
import android.location.*;
import android.os.BatteryManager;
import android.util.TypedValue;
import android.view.*;
import android.widget.*;
import binding.ControlPanel;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.UserMessagingPlatform;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import ro.priravik.compassandbarometer.compass.GeoIds;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * The same preferences file the app reads, so values committed here are seen by the next
     * start. commit writes synchronously, before the activity is built.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("compassandbarometerPreference", 0);
    /**
     * Always the activity from the latest start, so lifecycle calls apply to that instance.
     */
    private ActivityController<Main> controller;

    /**
     * Adds a fake sensor only when none of that type exists, so repeated starts in one test don't
     * register duplicates.
     */
    private void add(int type) {
        if (sensors.getDefaultSensor(type) == null) shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
    }

    /**
     * Every start has the accelerometer and magnetometer the compass needs, plus any extra types
     * requested. The 500 ms idle lets startup posts run.
     */
    private Main start(int... more) {
        add(TYPE_ACCELEROMETER);
        add(TYPE_MAGNETIC_FIELD);
        for (int type : more) add(type);
        controller = Robolectric.buildActivity(Main.class).setup();
        idle(500);
        return controller.get();
    }

    /**
     * Delivers one reading, with the timestamp fixed at 1, to each listener of the default sensor
     * of that type. It then idles 100 ms so the screen reacts.
     */
    private void send(int type, float... values) {
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
        idle(100);
    }

    // flat on the table, its top at the given heading from magnetic north
    private void heading(double degrees) {
        // Gravity straight down the z axis means the device lies flat.
        send(TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        double r = Math.toRadians(degrees);
        // A horizontal field of length 20 rotated by the heading. For 45 degrees, x = -14.14 and y
        // = 14.14; for -90 degrees, x = 20 and y = 0, which reads as west.
        send(TYPE_MAGNETIC_FIELD, (float) (-20 * Math.sin(r)), (float) (20 * Math.cos(r)), -40f);
    }

    // through the activity's own LocationManager: an activity context has its own services
    private static void locate(Main main) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.6427);
        fix.setLongitude(25.5887);
        fix.setAltitude(612);
        fix.setAccuracy(5f);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idles 2.5 s so the fix reaches the location text and any later requests.
        idle(2500);
    }

    /**
     * The location permissions are always granted; more adds others in a second call.
     */
    private void grant(String... more) {
        shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
        shadowOf(app).grantPermissions(more);
    }

    private void set(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * The ruler image is the last child of the ruler container, and its bitmap is what the screen
     * drew.
     */
    private static Bitmap ruler(ControlPanel views) {
        return ((BitmapDrawable) ((ImageView) views.mapRuler.getChildAt(views.mapRuler.getChildCount() - 1)).getDrawable()).getBitmap();
    }

    @Test
    public void startsWithCompassBarometerClockAndRuler() {
        ControlPanel views = start(TYPE_PRESSURE).views;
        assertEquals(VISIBLE, views.compassNeedle.getVisibility());
        assertEquals(VISIBLE, views.barometer.getVisibility());
        assertEquals(VISIBLE, views.clock.getVisibility());
        assertEquals(views.mapRuler.getWidth(), ruler(views).getWidth());
        // compass and barometer listen only while the screen is started, once each
        controller.pause().stop();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        controller.start().resume();
        assertEquals(2, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void compassTurnsNeedleOrDialAndWritesHeading() {
        Main main = start();
        heading(45);
        assertEquals("NE\n45.0° E", text(main.views.compassVal));
        // The needle turns opposite to the heading, so 45 degrees gives -45.
        assertEquals(-45f, main.views.compassNeedle.angle, 0.1f);
        heading(-90);
        assertEquals("W\n90.0° W", text(main.views.compassVal));

        set("PREF_KEY_ENABLE_COMPASS_NEEDLE", false);
        // With the needle preference off, a fresh start hides the needle and turns the gradation
        // dial instead, again by minus the heading.
        Main dial = start();
        heading(135);
        assertEquals(INVISIBLE, dial.views.compassNeedle.getVisibility());
        assertEquals(-135f, dial.views.compassGradation.angle, 0.1f);
    }

    /**
     * Calls onAccuracyChanged directly on every registered listener, passing the magnetometer,
     * instead of going through the sensor manager. It then idles 1.5 s for the hint to update.
     */
    private void accuracy(int value) {
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            listener.onAccuracyChanged(sensors.getDefaultSensor(TYPE_MAGNETIC_FIELD), value);
        }
        idle(1500);
    }

    @Test
    public void calibrationHintShowsUntilHighAccuracy() {
        ImageView hint = start().views.infoCompassCalibrate;
        accuracy(1); // low
        assertEquals(VISIBLE, hint.getVisibility());
        // Low accuracy shows the hint partly transparent, at alpha 0.8.
        assertEquals(0.8f, hint.getAlpha(), 0.001f);
        accuracy(3); // high
        assertEquals(GONE, hint.getVisibility());
    }

    @Test
    public void trueNorthAddsTheDeclinationOfTheFirstFix() {
        // Location is granted and true north stored before start, so the first fix can supply a
        // declination.
        grant();
        set("PREF_KEY_ENABLE_TRUTH_NORTH", true);
        Main main = start();
        heading(45);
        // The first heading is taken before any fix and the second after it, so only the second
        // includes the correction.
        locate(main);
        // The expected declination comes from the platform's field model at the same position and
        // the current time.
        float declination = new GeomagneticField(45.6427f, 25.5887f, 612f, System.currentTimeMillis()).getDeclination();
        heading(45);
        // The needle angle is minus the true heading: -(45 + declination).
        assertEquals(-(45 + declination), main.views.compassNeedle.angle, 0.1f);
        assertEquals(String.format("NE\n%.1f° E", 45 + declination), text(main.views.compassVal));
    }

    @Test
    public void locationTextShowsAltitudeLessTheGeoid() {
        grant();
        // A 12 s interval is stored here and read back below as 12000 ms in the first location
        // request.
        prefs.edit().putInt("PREF_KEY_GPS_UPDATE_INTERVAL", 12).commit();
        Main main = start();
        locate(main);
        // undulation is the geoid height at the fix. The shown altitude is 612 minus it, so an
        // undulation of 40 would show 572 m before formatting.
        double undulation = new GeoIds(main).undulation(45.6427, 25.5887);
        assertTrue(undulation > 30 && undulation < 50); // EGM96 near Brasov
        assertEquals("Lat: 45.6427 N\n Lon: 25.5887 E\n Alt: " + main.decimalFormat.format(612 - undulation) + " m",
                text(main.views.location));
        // after the first good fix, the device is asked at the interval of Settings
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Index 0 is the first request made after the good fix, and its interval must be 12 s.
        assertEquals(12000L, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        set("PREF_KEY_GEO_ID", false);
        // With the geoid preference off, the raw altitude 612 is shown with four decimals.
        Main plain = start();
        locate(plain);
        assertEquals("Lat: 45.6427 N\n Lon: 25.5887 E\n Alt: 612.0000 m", text(plain.views.location));
    }

    @Test
    public void barometerShowsPressureUnlessOffOrMissing() {
        Main main = start(TYPE_PRESSURE);
        send(TYPE_PRESSURE, 1013.25f);
        assertEquals("1013.25 hPa", text(main.views.barometerVal));
        // For this reading the expected angle is 100 - 213.25 / 1.5, which is about -42.17.
        assertEquals(100 - 213.25f / 1.5f, main.pressureAngle, 0.01f); // the needle's angle
        // the hourly history update waits on uiHandler: a stop drops it, the next start's reading posts it again
        android.os.Handler hourly = main.getUiHandler();
        assertTrue(hourly.hasMessagesOrCallbacks());
        controller.pause().stop();
        assertFalse(hourly.hasMessagesOrCallbacks());
        controller.start().resume();
        send(TYPE_PRESSURE, 1013.25f);
        assertTrue(main.getUiHandler().hasMessagesOrCallbacks());

        set("PREF_KEY_SHOW_BAROMETER", false);
        assertEquals(GONE, start().views.barometer.getVisibility());
        set("PREF_KEY_SHOW_BAROMETER", true);
        // The preference is back on but the pressure sensor is removed, and the barometer still
        // hides, so either cause alone is enough.
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(TYPE_PRESSURE));
        assertEquals(GONE, start().views.barometer.getVisibility());
    }

    // three samples an hour apart, the newest 61 minutes old, then a reading
    private int forecast(float p1, float p2, float p3, float now) {
        // t is 61 minutes ago, just over an hour, so the new reading enters the history as a fresh
        // hourly sample.
        long t = System.currentTimeMillis() - 61 * 60 * 1000L;
        // The history string holds time!pressure entries joined by '-', newest first, each one
        // hour older than the previous.
        prefs.edit().putString("PREF_KEY_LAST_PRESS", t + "!" + p1 + "-" + (t - 3600000) + "!" + p2 + "-" + (t - 7200000) + "!" + p3).commit();
        Main main = start(TYPE_PRESSURE);
        send(TYPE_PRESSURE, now);
        // Floats print as, for example, 1015.0, so appending "00" gives the three decimals the
        // screen shows. For (1010, 1009, 1008, 1015) the text reads P-1h 1015.000, P-2h 1010.000,
        // P-3h 1009.000, and p3 drops off.
        assertEquals("P-1h: " + now + "00\n P-2h: " + p1 + "00\n P-3h: " + p2 + "00", text(main.views.pressHistory));
        // Returns the drawable resource the forecast icon was created from.
        return shadowOf(main.views.meteoIconC.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pressureHistoryKeepsHourlySamplesAndPicksTheForecast() {
        // A 5 hPa rise over the hour gives sunny, and the new reading is stored in the history
        // with three decimals.
        assertEquals(R.drawable.meteo_sunny, forecast(1010, 1009, 1008, 1015));
        assertTrue(prefs.getString("PREF_KEY_LAST_PRESS", "").contains("!1015.000-"));
        // A 5 hPa fall gives rain. Changes of only 0.5 hPa give mostly sunny for a rise and cloud
        // for a fall.
        assertEquals(R.drawable.meteo_rain, forecast(1020, 1021, 1022, 1015));
        assertEquals(R.drawable.meteo_most_sunny, forecast(1015.5f, 1015.5f, 1015, 1016));
        assertEquals(R.drawable.meteo_cloud, forecast(1016.5f, 1016.5f, 1017, 1016));
    }

    @Test
    public void thermometerFromAmbientSensorOrBattery() throws Exception {
        Main main = start(TYPE_AMBIENT_TEMPERATURE);
        send(TYPE_AMBIENT_TEMPERATURE, 21.5f);
        assertEquals(21.5f, main.tempAngle, 0.001f);
        // A reading of 120 hides the thermometer, so values that high are not displayed.
        send(TYPE_AMBIENT_TEMPERATURE, 120f);
        assertEquals(INVISIBLE, main.views.temperature.getVisibility());

        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(TYPE_AMBIENT_TEMPERATURE));
        // Battery temperature comes in tenths of a degree, so 305 is 30.5. The sticky broadcast is
        // there before the next start registers for it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 305));
        Main battery = start();
        // Polls up to 100 times, sleeping 20 ms of real time and idling the looper each round,
        // until the battery value shows up. This keeps the check independent of how quickly the
        // value arrives.
        for (int i = 0; i < 100 && battery.tempAngle != 30.5f; i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(30.5f, battery.tempAngle, 0.001f);
    }

    @Test
    public void clockTurnsItsNeedlesAndShowsTheDate() {
        Main main = start();
        // currentTime is the time the clock was drawn from, so using it avoids mismatches when a
        // minute turns during the test.
        Calendar shown = main.currentTime;
        assertEquals(VISIBLE, main.views.clock.getVisibility());
        // The date shows the day, the month counted from 1 and the year, separated by spaces.
        assertEquals(shown.get(Calendar.DAY_OF_MONTH) + " " + (shown.get(Calendar.MONTH) + 1) + " " + shown.get(Calendar.YEAR),
                text(main.views.ceasData));
        int minutes = shown.get(Calendar.HOUR_OF_DAY) * 60 + shown.get(Calendar.MINUTE);
        // The hour needle's angle spans a whole day. At 12:00, minutes = 720 and the angle is -174
        // * 720 / 1440 - 93 = -180.
        assertEquals(-174f * minutes / 1440f - 93f, main.getAzimuthAngle(), 0.001f);

        controller.pause();
        // Pause removes the clock runnable from its handler, and resume posts it again.
        assertFalse(main.clockHandler.hasCallbacks(main.getCeasRunnable()));
        controller.resume();
        idle(100);
        assertTrue(main.clockHandler.hasCallbacks(main.getCeasRunnable()));
        // Ten minutes of looper time let the runnable tick and replace currentTime with a new
        // Calendar.
        idle(10 * 60 * 1000);
        assertNotSame(shown, main.currentTime);

        set("PREF_KEY_SHOW_CLOCK", false);
        assertEquals(GONE, start().views.clock.getVisibility());
    }

    /**
     * Sets the text, then sends only an ENTER key-down, which is what submits the scale field.
     */
    private static void key(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Touches down at from and lifts at to on the same row, 100 ms apart. The 700 ms idle lets the
     * slide finish.
     */
    private static void swipe(Main main, float from, float to) {
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 300, 0));
        main.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 300, 0));
        idle(700);
    }

    // whether the map-scale ruler's 1 cm mark reads the label, as the code draws it
    private static boolean labelAt1cm(Main main, String label) {
        Bitmap drawn = ruler(main.views);
        float mm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, main.getResources().getDisplayMetrics());
        float y = 0;
        // Sums one millimetre ten times rather than computing 10 * mm, so float rounding matches
        // the ruler's own drawing, as the method comment says.
        for (int i = 0; i < 10; i++) y += mm;
        Bitmap expected = Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        // Draws only the label, at (55, y + 5) and with the same paint settings, onto a blank
        // bitmap.
        new Canvas(expected).drawText(label, 55, y + 5, paint);
        int top = (int) y - 20;
        // Compares just a 100 x 30 strip starting at x 55 and 20 px above the mark, so ticks and
        // other labels outside it don't matter.
        return Bitmap.createBitmap(drawn, 55, top, 100, 30).sameAs(Bitmap.createBitmap(expected, 55, top, 100, 30));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rulersDrawAndSlide() {
        Main main = start();
        ControlPanel views = main.views;
        assertEquals(views.mapRuler.getHeight(), main.screenSize.y);
        EditText scale = main.findViewById(R.id.scaleMapRuler);
        // Inch, centimetre and a typed scale must each redraw the ruler into a new bitmap, checked
        // by identity.
        for (View control : new View[] {views.btnRulerIn, views.btnRulerCm, scale}) {
            Bitmap before = ruler(views);
            if (control == scale) key(scale, "1:25000");
            else control.performClick();
            assertNotSame(before, ruler(views));
        }
        // At 1:25000, 1 cm is 25000 cm, or 250 m. At 1:250000 it is 2500 m, written 2.5 km.
        assertTrue(labelAt1cm(main, "250 m"));
        key(scale, "1:250000");
        assertTrue(labelAt1cm(main, "2.5 km"));
        // After a valid entry the scale field is not focusable, and a click makes it focusable
        // again.
        assertFalse(scale.isFocusable());
        scale.performClick();
        assertTrue(scale.isFocusable());
        // A missing "1:" prefix or a non-number is rejected with a toast, and the field goes back
        // to its format text.
        for (String wrong : new String[] {"25000", "1:x"}) {
            key(scale, wrong);
            assertEquals("Invalid map scale format!", ShadowToast.getTextOfLatestToast());
            assertEquals(main.getString(R.string.ruler_scale_map_format), text(scale));
        }

        // A leftward swipe slides the ruler off by one screen width, and a rightward swipe brings
        // it back to 0.
        swipe(main, 600, 100);
        assertEquals(-main.screenSize.x, views.mapRuler.getTranslationX(), 0.5f);
        swipe(main, 100, 600);
        assertEquals(0f, views.mapRuler.getTranslationX(), 0.5f);
    }

    /**
     * Returns the launched activity's short class name and its action. It returns null when
     * nothing started or the intent had no component, as with the permission request.
     */
    private static String opened(Main main, View button) {
        button.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // none, or the permission request
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName() + " " + intent.getAction();
    }

    @Test
    public void buttonsOpenTheScreensMapsOnlyWithLocation() {
        Main main = start();
        // Clears the activities launched at startup, so each click's activity is the next one
        // seen.
        shadowOf(main).clearNextStartedActivities();
        String pkg = " " + main.getPackageName();
        assertEquals(".Setting" + pkg + ".setting", opened(main, main.views.setting));
        assertEquals(".SatView" + pkg + ".satview", opened(main, main.views.satView));
        // Without location permission the map buttons open nothing and request both location
        // permissions instead.
        assertNull(opened(main, main.views.btnGMap));
        assertEquals(Arrays.asList(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertNull(opened(main, main.views.btnPicMap));
        grant();
        // Once granted, both map screens open; each action is the package name plus the screen's
        // lower-case name.
        assertEquals(".GMapActivity" + pkg + ".gmapactivity", opened(main, main.views.btnGMap));
        assertEquals(".PMapActivity" + pkg + ".pmapactivity", opened(main, main.views.btnPicMap));
    }

    @Test
    public void withoutCompassSensorsOnlyTheNoticeShows() {
        add(TYPE_PRESSURE);
        // Built without start, so there is no accelerometer or magnetometer. Only pressure is
        // added, yet the barometer stays hidden with everything else.
        ControlPanel views = Robolectric.buildActivity(Main.class).setup().get().views;
        assertEquals(VISIBLE, views.noCompassSensor.getVisibility());
        for (View view : new View[] {views.compassNeedle, views.compassGradation, views.compassVal, views.location,
                views.barometer, views.clock, views.setting, views.satView, views.btnGMap, views.btnPicMap}) {
            assertEquals(GONE, view.getVisibility());
        }
    }

    @Test
    public void firstStartAsksPermissionsAndPinsTheShortcutOnce() {
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        Main first = start();
        assertTrue(Arrays.asList(shadowOf(first).getLastRequestedPermission().requestedPermissions)
                .contains(permission.ACCESS_FINE_LOCATION));
        assertEquals("shortcut", shortcuts.getPinnedShortcuts().get(0).getId());

        // Shortcut state is reset and every listed permission granted, so the second start must
        // neither request permissions nor pin a shortcut.
        ShadowShortcutManager.reset();
        grant(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.ACCESS_NETWORK_STATE, permission.INTERNET);
        assertNull(shadowOf(start()).getLastRequestedPermission());
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
    }

    @Test
    public void bannerShowsWhenAdsAllowedAndCanBeDismissed() {
        Main main = start();
        // Child 0 is the banner and child 1 its close control; clicking the control empties the
        // container.
        assertTrue(main.views.mainGoogleAds.getChildAt(0) instanceof AdView);
        main.views.mainGoogleAds.getChildAt(1).performClick();
        assertEquals(0, main.views.mainGoogleAds.getChildCount());

        UserMessagingPlatform.getConsentInformation(app).setConsentStatus(2); // REQUIRED, not obtained
        assertEquals(0, start().views.mainGoogleAds.getChildCount());
    }

    @Test
    public void backDoesWhatEachScreenSays() {
        grant();
        Main main = start();
        // Back finishes Main and the sensor list, while each of the other three screens starts
        // Main instead.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
        SensorsList list = Robolectric.buildActivity(SensorsList.class).setup().get();
        list.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(list.isFinishing());
        for (Class<? extends app.ui.BaseActivity> screen : Arrays.asList(SatView.class, GMapActivity.class, PMapActivity.class)) {
            app.ui.BaseActivity activity = Robolectric.buildActivity(screen).setup().get();
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
