package ro.priravik.compassandbarometer

import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewbinding.ViewBindings
import astro.SunMoonCalc
import app.database.ComposedCallback
import app.ui.BaseActivity
import binding.SatViewBinding
import java.text.DecimalFormat
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs
import ro.priravik.compassandbarometer.compass.Compass
import ro.priravik.compassandbarometer.compass.GeoIds
import ro.priravik.compassandbarometer.compass.GetGPSData
import ui.BackCallback
import ui.DelegatingObserver
import ui.SatViewClickListener
import ui.SatViewUpdater

/**
 * @class SatView
 * Activity which displays satellite view
 */

class SatView : BaseActivity() {

    lateinit var satViewLayout : SatViewBinding
    lateinit var appPref: SharedPreferences
    lateinit var sensorManager: SensorManager
    var hasAccelerometer = false
    var hasMagnetometer = false
    lateinit var compass: Compass
    var truthNorthEnabled: Boolean = false
    lateinit var getLocation: GetGPSData
    @JvmField
    var location: Location? = null
    @JvmField
    var altitude = 0.0
    @JvmField
    var geoIdEnabled = false
    @JvmField
    var geoIds: GeoIds? = null
    lateinit var inflater: LayoutInflater
    @JvmField
    var showSunMoon = false
    @JvmField
    var sunLongitude = 0.0
    @JvmField
    var sunLatitude = 0.0
    @JvmField
    var moonLongitude = 0.0
    @JvmField
    var moonLatitude = 0.0
    var moonPhase = 0
    @JvmField
    var sunAboveHorizon = true
    @JvmField
    var moonAboveHorizon = true
    @JvmField
    var sunImage: ImageView? = null
    @JvmField
    var moonImage: ImageView? = null
    val backCallback = BackCallback(this, 4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep a fixed font scale and use the physical density
        val r = resources
        val dm = r.displayMetrics
        val config = r.configuration
        config.fontScale = 1f
        // Replaces the density with the measured horizontal dpi, truncated, so an xdpi of 403.4
        // becomes 403.
        if(dm.xdpi != dm.densityDpi.toFloat()) {
            dm.densityDpi = dm.xdpi.toInt()
            config.densityDpi = dm.densityDpi
        }
        r.updateConfiguration(config, dm)

        appPref = getSharedPreferences("compassandbarometerPreference", MODE_PRIVATE)
        // Get state of preferences
        truthNorthEnabled = appPref.getBoolean("PREF_KEY_ENABLE_TRUTH_NORTH", false)
        geoIdEnabled = appPref.getBoolean("PREF_KEY_GEO_ID", true)
        showSunMoon = appPref.getBoolean("PREF_KEY_SHOW_SUN_MOON", true)

        // Inflate the layout and look up its views; a missing view fails with its resource name
        val view = layoutInflater.inflate(R.layout.sat_view, null, false)
        // Throws NullPointerException naming the resource, such as "<package>:id/lens", instead of
        // failing later on a cast.
        fun requiredView(id: Int): View = ViewBindings.findChildViewById<View>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val background = requiredView(R.id.background) as ImageView
        val compassLocation = requiredView(R.id.compassLocation) as TextView
        val forceGetLocation = requiredView(R.id.forceGetLocation) as Button
        val gpsViewDynamic = requiredView(R.id.gpsViewDynamic) as ConstraintLayout
        val lens = requiredView(R.id.lens) as ImageView
        val satCompass = requiredView(R.id.satCompass) as ImageView
        val satGradation = requiredView(R.id.satGradation) as ImageView
        val root = view as ConstraintLayout
        val satelliteView = requiredView(R.id.satelliteView) as ConstraintLayout
        val showSunMoonLocation = requiredView(R.id.show_sun_moon_location) as Button

        // binding.a and binding.i both receive the root layout.
        val binding = SatViewBinding()
        binding.a = root
        binding.b = background
        binding.c = compassLocation
        binding.d = forceGetLocation
        binding.e_3 = gpsViewDynamic
        binding.f = lens
        binding.g = satCompass
        binding.h = satGradation
        binding.i = root
        binding.j = satelliteView
        binding.k = showSunMoonLocation
        satViewLayout = binding
        setContentView(root)

        // Hide the system bars, or else leave room for them below the compass
        if(!BaseActivity.isSplitScreen(this) && !BaseActivity.lacksHardwareKeys()) {
            hideSystemBars()
        } else {
            // Shift the view up by the bar height
            val button1Layout = (satViewLayout.g as ImageView).layoutParams as ConstraintLayout.LayoutParams
            button1Layout.bottomMargin += actionBarHeight
            (satViewLayout.g as ImageView).layoutParams = button1Layout
        }
        
        inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Setup click listener for the show sun/moon button
        (satViewLayout.k as Button).setOnClickListener(SatViewClickListener(this, 0))

        /**
         * Setup sensors and GetGPSData for location update
         */
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager

        // Check the availability of the accelerometer and magnetometer sensors
        if(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            if(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
                // Both flags are set together, and only when both sensors exist. onPause, onResume
                // and onDestroy test them because getLocation and compass are lateinit and stay
                // uninitialized otherwise.
                hasAccelerometer = true
                hasMagnetometer = true
                if(geoIdEnabled) {
                    geoIds = GeoIds(this@SatView)
                }
                getLocation = GetGPSData(this@SatView)
                getLocation.gpsStatus = true
                getLocation.isGPSEnabled = true
                getLocation.requestCurrentLocation()
                // Check GPS status
                if(getLocation.isGPSEnabled) {
                    getLocation.requestCurrentLocation()
                }

                // "##.0000" always prints four decimals and drops a leading zero, so 0.5 appears
                // as ".5000". The separator follows the default locale.
                val df = DecimalFormat("##.0000")

                // Setup click listeners for the satellite view and the force location button
                (satViewLayout.j as ConstraintLayout).setOnClickListener(SatViewClickListener(this, 1))
                (satViewLayout.d as Button).setOnClickListener(SatViewClickListener(this, 2))

                // getLocation is registered as a lifecycle observer of this activity.
                lifecycle.addObserver(getLocation)

                // Start retrieving GPS data
                getLocation.startLocationUpdates()

                // Observe location and satellite status data
                getLocation.locationLiveData.observe(this, DelegatingObserver(3, ComposedCallback(this, 5, df)))
                // These observers are bound to this activity, so LiveData removes them when it is
                // destroyed.
                getLocation.status.observe(this, DelegatingObserver(3, SatViewUpdater(this, 0)))

                getLocation.startLocationUpdates()

                /**
                 * Setup compass
                 */
                compass = Compass(this@SatView, sensorManager)
                lifecycle.addObserver(compass)
                if (!compass.active) {
                    compass.start(this@SatView)
                }

                // Update compass data if GPS location is available
                location?.let { compass.updateDeclination(truthNorthEnabled, it) }

                // Observe compass data
                compass.headingLiveData.observe(this, DelegatingObserver(3, SatViewUpdater(this, 1)))

                // Calculate and show sun and moon positions
                updateSunMoon()
                showSunMoonImages()
            }
        }
        // Registered even when the sensors are missing, so back handling works in both cases.
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onDestroy() {
        if (hasAccelerometer && hasMagnetometer) {
            // Runs before super.onDestroy(), and only when the sensor setup ran.
            getLocation.release(this)
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        if(hasAccelerometer && hasMagnetometer) {
            // Unregisters only when both locationManager and gnssCallback exist. onResume
            // registers the callback again.
            if(getLocation.isGPSEnabled) {
                // Unregister callback
                getLocation.locationManager?.let { locationManager ->
                    getLocation.gnssCallback?.let { gnssCallback ->
                        locationManager.unregisterGnssStatusCallback(gnssCallback)
                    }
                }
            }
        }
    }

    // Re-register callback with locationManager when App is visible again.
    override fun onResume() {
        super.onResume()
        if (hasAccelerometer && hasMagnetometer) {
            getLocation.registerGnssCallback()
        }
    }

    // Update sun, moon data
    fun updateSunMoon() {
        // Initialize lat and lon values for showing sun and moon positions
        if (location != null) {
            val cal =
                Calendar.getInstance(TimeZone.getDefault()) // Gets implicitly current date and time
            // Get current time zone offset, daylight saving included
            val offset = cal[Calendar.ZONE_OFFSET] + cal[Calendar.DST_OFFSET]
            // Adjust by time zone offset for correct in day calculation: sign swap with negation operator
            cal.add(Calendar.MINUTE, -(offset / 1000 / 60)) // Get time zone offset in min
            lateinit var smc: SunMoonCalc
            try {
                smc = SunMoonCalc(
                    cal, Math.toRadians(location!!.longitude),
                    Math.toRadians(location!!.latitude)
                )
                smc.calculate()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Get sun coordinates
            sunLongitude = Math.toDegrees(smc.sun!!.azimuth)
            sunLatitude = Math.toDegrees(smc.sun!!.elevation)

            // Get moon coordinates
            moonLongitude = Math.toDegrees(smc.moon!!.azimuth)
            moonLatitude = Math.toDegrees(smc.moon!!.elevation)
            // Map the moon age (0-1) to one of four phases
            val proc = smc.moonAge
            moonPhase =
                when {
                    // The age wraps around, so values near both 0 and 1 count as new moon.
                    // Examples: 0.9 and 0.1 give 0, 0.125 gives 1, 0.5 gives 2 and 0.7 gives 3.
                    proc > .875 || proc < .125 -> {
                        0 // New moon
                    }
                    proc <= .375 -> {
                        1 // First quarter
                    }
                    proc <= .625 -> {
                        2 // Full moon
                    }
                    proc <= .875 -> {
                        3 // Last quarter
                    }
                    else -> {
                        0 // New moon
                    }
                }
            // The image views are created only when showSunMoon is on. Otherwise sunImage and
            // moonImage stay null, but the angles are still stored.
            if (showSunMoon) {
                // Create the sun and moon images
                sunImage = ImageView(this)
                moonImage = ImageView(this)
                // Set sun and moon views according to elevation
                if (sunLatitude < 0) { // Sun below horizon
                    sunAboveHorizon = false
                    // From here on, sunLatitude holds the depth below the horizon as a positive
                    // angle, and sunAboveHorizon carries the sign.
                    sunLatitude = abs(sunLatitude)
                    sunImage!!.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_sun_h, theme))
                    sunImage!!.alpha = .8f
                } else {
                    sunImage!!.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_sun_1, theme))
                }

                // Pick the moon image by phase and horizon
                val sunView = when (moonPhase) {
                    0 -> {
                        if (moonLatitude < 0) {
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_new_moon_h, theme)!!
                        } else {
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_new_moon, theme)!!
                        }
                    }
                    1 -> {
                        if (moonLatitude < 0) {
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_fq_moon_h, theme)!!
                        } else {
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_fq_moon, theme)!!
                        }
                    }
                    3 -> {
                        if (moonLatitude < 0) {
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_lq_moon_h, theme)!!
                        } else {
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_lq_moon, theme)!!
                        }
                    }
                    else -> {
                        if (moonLatitude < 0) {
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_full_moon_h, theme)!!
                        } else {
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_full_moon, theme)!!
                        }
                    }
                }

                moonImage!!.setImageDrawable(sunView)
                // This must stay after the drawable choice above, which tests moonLatitude < 0
                // before the value is made positive here.
                if (moonLatitude < 0) { // Moon below horizon
                    moonAboveHorizon = false
                    moonLatitude = abs(moonLatitude)
                    // Dim the moon image
                    moonImage!!.alpha = .8f
                }
            }
        } else {
            // Or else show no sun and no moon
            showSunMoon = false
        }
    }

    fun showSunMoonImages() {
        // Recalculate when no positions have been computed yet
        if (sunLatitude == 0.0 && sunLongitude == 0.0 && moonLatitude == 0.0 && moonLongitude == 0.0) {
            updateSunMoon()
        }
        // With no location, or with showSunMoon off, the images are null and these calls do
        // nothing.
        sunImage?.visibility = View.VISIBLE
        moonImage?.visibility = View.VISIBLE
    }

    companion object {
        const val defaultIndex = 0
    }
}
