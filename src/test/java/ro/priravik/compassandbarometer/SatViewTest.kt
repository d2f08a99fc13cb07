/*
 * Tests the satellite screen under Robolectric: the location text, which satellites the sky plot
 * shows and whether it keeps updating across pause and resume, the plot's turn against the compass
 * heading, the sun and moon overlay, and the force-location button. The last two tests check the
 * sun and moon calculator and the geoid grid directly. Each test calls open() first, because it
 * stores the activity's own LocationManager, which fix(), sky() and the location asserts then use.
 * After each simulated fix, satellite status or sensor event, the test idles the main looper
 * before it asserts, so the screen has handled the callback.
 */
package ro.priravik.compassandbarometer

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import astro.SunMoonCalc
import java.text.DecimalFormat
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import ro.priravik.compassandbarometer.compass.GeoIds

@RunWith(RobolectricTestRunner::class)
class SatViewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * The same two sensor objects are added in setUp and reused to build events in the heading
     * test, so the events reach the listeners the screen registered for them.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)

    @Before
    fun setUp() {
        // This runs before any activity is built, so the screen starts with location allowed and
        // finds both sensors.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(sensorManager).addSensor(accelerometer)
        shadowOf(sensorManager).addSensor(magnetometer)
    }

    // With activity contexts, each activity has its own LocationManager.
    private lateinit var locationManager: LocationManager

    /**
     * Simulated locations, satellite statuses and sensor events reach the screen through posted
     * main-looper tasks. Until this runs, the views still show their old state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume. Enabling the GPS provider
     * afterwards and idling lets the screen take it up before a test sends a fix.
     */
    private fun open(): ActivityController<SatView> = Robolectric.buildActivity(SatView::class.java).setup().also {
        locationManager = it.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        idle()
    }

    /**
     * Time and elapsed realtime come from the current clocks, so the fix reads as fresh. The
     * accuracy is 5 m.
     */
    private fun fix(lat: Double, lon: Double, alt: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; altitude = alt; accuracy = 5f
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /**
     * Angles are in degrees and cn0 is in dB-Hz. sky() reorders them into addSatellite's order of
     * cn0, elevation, azimuth.
     */
    private class Sat(val constellation: Int, val svid: Int, val elevation: Float, val azimuth: Float, val cn0: Float)

    // Robolectric's GnssStatusBuilder has no constructor for SDK 35's GnssStatus: use the platform builder.
    private fun sky(vararg sats: Sat) {
        val status = GnssStatus.Builder()
        /**
         * The three trues mark ephemeris, almanac and use in the fix. No carrier frequency or
         * baseband cn0 is given.
         */
        sats.forEach { status.addSatellite(it.constellation, it.svid, it.cn0, it.elevation, it.azimuth, true, true, true, false, 0f, false, 0f) }
        shadowOf(locationManager).simulateGnssStatus(status.build())
        idle()
    }

    private fun plot(view: SatView) = view.satViewLayout.e_3 as ConstraintLayout

    /**
     * Ids come back in child order. Children without a sat_id text, such as the sun and moon
     * images, are dropped by mapNotNull.
     */
    private fun plottedIds(view: SatView) = (0 until plot(view).childCount).mapNotNull {
        plot(view).getChildAt(it).findViewById<TextView>(R.id.sat_id)?.text?.toString()
    }

    @Test
    fun locationTextShowsFixWithGeoidCorrectedAltitude() {
        val view = open().get()
        shadowOf(locationManager).simulateLocation(fix(45.0, 25.0, 300.0))
        idle()
        val df = DecimalFormat("##.0000")
        // The altitude is the GPS height minus the geoid undulation. With the roughly 38.9 m that
        // the geoid test expects at 45N 25E, the text shows about 261.1 m.
        val alt = 300.0 - GeoIds(view).undulation(45.0, 25.0)
        assertEquals("Lat: 45.0000 N\n Lon: 25.0000 E\n Alt: ${df.format(alt)} m", (view.satViewLayout.c as TextView).text.toString())
    }

    @Test
    fun skyPlotShowsSatellitesAboveFifteenDegreesAndFollowsPauseResume() {
        val controller = open()
        val view = controller.get()
        sky(
            Sat(GnssStatus.CONSTELLATION_GPS, 5, 45f, 90f, 40f),
            Sat(GnssStatus.CONSTELLATION_GALILEO, 11, 10f, 180f, 30f),
            Sat(GnssStatus.CONSTELLATION_GLONASS, 7, 60f, 270f, 10f)
        )
        // Galileo 11 at 10° elevation falls below the 15° limit. The other two keep their input
        // order.
        assertEquals(listOf("5", "7"), plottedIds(view))
        // cn0 40 of 50: red 255 - 204, green 204
        assertEquals(PorterDuffColorFilter(Color.rgb(51, 204, 0), PorterDuff.Mode.MULTIPLY),
            plot(view).getChildAt(0).findViewById<ImageView>(R.id.sat_icon).colorFilter)

        // While stopped, a new status leaves the old plot in place, and no sensor listener stays
        // registered.
        controller.pause().stop()
        sky(Sat(GnssStatus.CONSTELLATION_BEIDOU, 21, 30f, 0f, 25f))
        assertEquals(listOf("5", "7"), plottedIds(view))
        assertEquals(0, shadowOf(sensorManager).listeners.size)

        controller.start().resume()
        idle()
        assertEquals(1, shadowOf(sensorManager).listeners.size)
        // The same status is sent again because the one sent while stopped was never applied. Once
        // resumed, it replaces the whole plot.
        sky(Sat(GnssStatus.CONSTELLATION_BEIDOU, 21, 30f, 0f, 25f))
        assertEquals(listOf("21"), plottedIds(view))
    }

    @Test
    fun skyPlotTurnsAgainstTheCompassHeading() {
        // Gravity along +z means the device lies flat. A heading of 90° should turn the plot by
        // -90°, within half a degree.
        val view = open().get()
        // Lying flat, facing east: the horizontal field points to the device's left (-x).
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 9.81f)).setTimestamp(1).build()
        )
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(magnetometer, floatArrayOf(-20f, 0f, -40f)).setTimestamp(2).build()
        )
        idle()
        idle()
        assertEquals(-90f, view.satViewLayout.j!!.rotation, 0.5f)
    }

    @Test
    fun sunAndMoonShowAfterToggleAndForceLocationRefreshes() {
        val view = open().get()
        shadowOf(locationManager).simulateLocation(fix(45.0, 25.0, 300.0))
        idle()
        // The toggle only takes effect on the next plot, so a satellite status follows before the
        // images are looked up.
        view.satViewLayout.k!!.performClick()
        sky(Sat(GnssStatus.CONSTELLATION_GPS, 5, 45f, 90f, 40f))
        val sun = view.sunImage!!
        val moon = view.moonImage!!
        assertTrue(sun.parent === plot(view) && moon.parent === plot(view))
        assertEquals(0.8f, view.satViewLayout.k!!.alpha)

        // The same time and place in universal time.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The arguments are longitude, then latitude, in radians. This matches fix(45.0, 25.0,
        // ...), which gives latitude first.
        val smc = SunMoonCalc(cal, Math.toRadians(25.0), Math.toRadians(45.0)).apply { calculate() }
        val sunElevation = Math.toDegrees(smc.sun!!.elevation)
        // Azimuth is in radians from north. sunLatitude holds the absolute elevation, so a sun
        // below the horizon is placed as far from the centre as one above it, and only the icon
        // changes.
        assertEquals(Math.toDegrees(smc.sun!!.azimuth), view.sunLongitude, 0.5)
        assertEquals(Math.abs(sunElevation), view.sunLatitude, 0.5)
        assertEquals(if (sunElevation >= 0) R.drawable.ic_sun_1 else R.drawable.ic_sun_h, shadowOf(sun.drawable).createdFromResId)
        val age = smc.moonAge
        // Worked example: age 0.5 gives index 2, the full moon; age 0.9 wraps to index 0, the new
        // moon. The elevation's sign chooses the set whose names end in _h.
        val phase = when { age > .875 || age < .125 -> 0; age <= .375 -> 1; age <= .625 -> 2; else -> 3 }
        val moons = if (smc.moon!!.elevation >= 0) listOf(R.drawable.ic_new_moon, R.drawable.ic_fq_moon, R.drawable.ic_full_moon, R.drawable.ic_lq_moon)
            else listOf(R.drawable.ic_new_moon_h, R.drawable.ic_fq_moon_h, R.drawable.ic_full_moon_h, R.drawable.ic_lq_moon_h)
        assertEquals(moons[phase], shadowOf(moon.drawable).createdFromResId)
        // Daylight saving (Sydney in its summer) and half-hour zones give the same positions.
        val zone = TimeZone.getDefault()
        // The default zone is restored in finally, so a failing assert cannot leave later tests
        // running in another zone.
        try {
            for (id in listOf("Australia/Sydney", "Asia/Kolkata")) {
                TimeZone.setDefault(TimeZone.getTimeZone(id))
                // The half-degree tolerance absorbs the time that passes between computing smc and
                // this recalculation.
                view.updateSunMoon()
                assertEquals(Math.toDegrees(smc.sun!!.azimuth), view.sunLongitude, 0.5)
                assertEquals(Math.toDegrees(smc.moon!!.azimuth), view.moonLongitude, 0.5)
            }
        } finally {
            TimeZone.setDefault(zone)
        }

        // Toggled off: hidden at once, the button dimmed, and the next plot leaves them out.
        view.satViewLayout.k!!.performClick()
        // The toggle button is dimmed from 0.8 to 0.3 alpha.
        assertEquals(View.GONE, view.sunImage!!.visibility)
        assertEquals(0.3f, view.satViewLayout.k!!.alpha)
        sky(Sat(GnssStatus.CONSTELLATION_GPS, 5, 45f, 90f, 40f))
        // Both the earlier image and whatever sunImage holds now are checked, so a recreated image
        // cannot slip into the plot unnoticed.
        assertFalse(sun.parent === plot(view) || view.sunImage!!.parent === plot(view))

        // The force-location button takes the newest fix and says so.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(46.0, 24.0, 300.0))
        view.satViewLayout.d!!.performClick()
        // Idling runs the location update that the click posted before the toast and text are
        // read.
        idle()
        assertEquals("Force Update Location", ShadowToast.getTextOfLatestToast())
        assertTrue((view.satViewLayout.c as TextView).text.startsWith("Lat: 46.0000 N\n Lon: 24.0000 E"))
    }

    @Test
    fun sunMoonCalcGivesRadiansFromNorthAndMoonAge() {
        // Calendar months are zero-based, hence m - 1. clear() zeroes the seconds and
        // milliseconds.
        fun utc(y: Int, m: Int, d: Int, h: Int, min: Int) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear(); set(y, m - 1, d, h, min)
        }
        // Bucharest-like place at solar noon near the June solstice: sun high in the south.
        val noon = SunMoonCalc(utc(2024, 6, 21, 10, 20), Math.toRadians(25.0), Math.toRadians(45.0)).apply { calculate() }
        assertEquals(Math.PI, noon.sun!!.azimuth, Math.toRadians(5.0))
        // Worked example: at latitude 45° near the solstice, noon elevation is about 90 - 45 +
        // 23.4 = 68.4°.
        assertEquals(Math.toRadians(68.5), noon.sun!!.elevation, Math.toRadians(1.0))
        // Full moon of 25 January 2024 17:54 UT, new moon of 11 January 2024 11:57 UT.
        val full = SunMoonCalc(utc(2024, 1, 25, 17, 54), 0.0, 0.0).apply { calculate() }
        // (the phase angle at syzygy is a few degrees off 0/180 by the moon's ecliptic latitude)
        assertEquals(0.5, full.moonAge, 0.02)
        val new = SunMoonCalc(utc(2024, 1, 11, 11, 57), 0.0, 0.0).apply { calculate() }
        // Moon age wraps at the new moon, so the value may sit just above 0 or just below 1.
        assertTrue(new.moonAge < 0.02 || new.moonAge > 0.98)
    }

    @Test
    fun geoIdsInterpolatesTheEgm96Grid() {
        val geoIds = GeoIds(app)
        // Grid nodes keep the EGM96 value (0,0: 17.16 m; north pole: 13.61 m).
        assertEquals(17.2, geoIds.undulation(0.0, 0.0), 0.05)
        assertEquals(13.6, geoIds.undulation(90.0, 120.0), 0.05)
        // Between nodes: the mean of the four around (the 15' grid says 36.5 m at 45N 25E).
        assertEquals((40.0 + 36.9 + 41.3 + 37.3) / 4, geoIds.undulation(45.0, 25.0), 0.05)
        assertEquals(36.5, geoIds.undulation(45.0, 25.0), 3.0)
        // Longitude wraps: 180 E is 180 W.
        assertEquals(geoIds.undulation(-30.0, -180.0), geoIds.undulation(-30.0, 180.0), 1e-9)
    }
}
