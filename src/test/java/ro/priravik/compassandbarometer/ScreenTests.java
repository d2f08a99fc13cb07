/*
 * Helpers shared by the screen tests run the main looper, send sensor events to the shared
 * SensorManager, wait for the update check's stored date and name the next started activity.
 * awaitNextCheck reads the same preference file and key that SettingTest writes.
 */
package ro.priravik.compassandbarometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;

/** Steps that the screens' tests share. */
final class ScreenTests {

    private ScreenTests() {
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void send(Sensor sensor, float... values) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The event carries only the sensor and its values, with no timestamp or accuracy set.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    /** Waits for the update check thread to store the next check, then runs what it posted. */
    static long awaitNextCheck(long before) throws InterruptedException {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("compassandbarometerPreference", 0);
        long end = System.currentTimeMillis() + 20000;
        // Passing before as the default makes a missing key count as unchanged. The loop polls
        // every 20 ms.
        while (prefs.getLong("PREF_KEY_NEXT_UPDATE_CHECK", before) == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        idle();
        // After 20 s this returns the value unchanged instead of failing, and leaves the caller's
        // assert to report the missing check.
        return prefs.getLong("PREF_KEY_NEXT_UPDATE_CHECK", before);
    }

    static String started(Activity activity) {
        // This throws if no activity was started, since getNextStartedActivity then yields null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
