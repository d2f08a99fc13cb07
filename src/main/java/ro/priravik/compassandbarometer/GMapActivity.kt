/*
 * Shows the device's position on a Google map with a single marker, a latitude, longitude and
 * altitude readout, and a compass whose heading feeds an observer. onCreate reads preferences,
 * builds the view holder, starts GPS updates and requests the map asynchronously; onMapReady then
 * creates the marker and replays lastLocation. updateLocation moves the marker, readout and
 * camera, and showKmlLocation routes a KML point through it. Every lifecycle callback is forwarded
 * to the MapView, and onStart builds a fresh Compass and rewires the buttons each time the
 * activity becomes visible.
 */
package ro.priravik.compassandbarometer

import android.content.SharedPreferences
import android.hardware.SensorManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewbinding.ViewBindings

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.data.kml.KmlLayer
import com.google.maps.android.data.kml.KmlPoint

import java.text.DecimalFormat

import ro.priravik.compassandbarometer.compass.Compass
import ro.priravik.compassandbarometer.compass.GetGPSData

import app.ui.BaseActivity

import holders.ControlsBinding

import ui.BackCallback
import ui.DelegatingObserver
import ui.GMapClickListener
import ui.KmlPickResultCallback
import ui.LocationLambda

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate hands the map back to onMapReady.
 */
class GMapActivity : BaseActivity(), OnMapReadyCallback {
    companion object {
        const val DEFAULT_MODE = 0
    }

    private lateinit var prefs: SharedPreferences
    /**
     * Nulled in onDestroy, so every later use goes through a safe call and does nothing once the
     * activity is gone.
     */
    @JvmField var binding: ControlsBinding? = null

    private lateinit var sensorManager: SensorManager
    @JvmField var googleMap: GoogleMap? = null
    @JvmField var kmlLayer: KmlLayer? = null
    private var gpsData: GetGPSData? = null
    private var compass: Compass? = null
    /**
     * Created only in onMapReady; until then updateLocation returns early, so positions arriving
     * before the map is ready are dropped except lastLocation, which onMapReady replays.
     */
    @JvmField var mapDelegate: Marker? = null
    private var truthNorthEnabled = false
    private var autoUpdateLocation = false
    /**
     * Set to a 0,0 location near the end of onCreate if nothing has set it by then, so onMapReady
     * always has a location to show.
     */
    @JvmField var lastLocation: Location? = null
    /**
     * Held in seconds and converted to milliseconds in onCreate, so the default of 10 becomes
     * 10000.
     */
    private var gpsUpdateInterval = 0
    /**
     * The pattern always prints four fraction digits and needs no integer digit, so 44.42681 gives
     * "44.4268", 0.5 gives ".5000" and -26.1 gives "-26.1000".
     */
    private val decimalFormat = DecimalFormat("##.0000")

    /**
     * Registered with onBackPressedDispatcher as the last step of onCreate.
     */
    private val backCallback = BackCallback(this, 1)

    // Picks a KML file and shows its first point on the map
    @JvmField val kmlPickerLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            KmlPickResultCallback(this)
        )

    /**
     * The display adjustment comes first so that the layout inflated below is measured with the
     * adjusted density and font scale.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val metrics = resources.displayMetrics
        val config = resources.configuration
        // Forcing the font scale to 1.0 stops the system font-size setting from resizing the
        // layout.
        config.fontScale = 1.0f
        // When the physical x dpi differs from the bucketed density, the truncated xdpi is used
        // instead, e.g. an xdpi of 403.7 with a densityDpi of 420 becomes 403.
        if (metrics.xdpi != metrics.densityDpi.toFloat()) {
            metrics.densityDpi = metrics.xdpi.toInt()
            config.densityDpi = metrics.densityDpi
        }
        resources.updateConfiguration(config, metrics)

        prefs = getSharedPreferences("compassandbarometerPreference", MODE_PRIVATE)
        truthNorthEnabled = prefs.getBoolean("PREF_KEY_ENABLE_TRUTH_NORTH", false)
        autoUpdateLocation = prefs.getBoolean("PREF_KEY_AUTO_UPDATE_LOC", true)
        // Defaults apply when a key is absent: true north off, automatic location updates on, and
        // a 10-second interval.
        gpsUpdateInterval = prefs.getInt("PREF_KEY_GPS_UPDATE_INTERVAL", 10)

        val view = layoutInflater.inflate(R.layout.act_g_map, null, false)
        // Declared as returning Nothing so each elvis below yields a non-null view or throws an
        // exception naming the missing resource.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val background = ViewBindings.findChildViewById<ImageView>(view, R.id.background)
            ?: missingView(R.id.background)
        val btnBack = ViewBindings.findChildViewById<Button>(view, R.id.btnBack)
            ?: missingView(R.id.btnBack)
        val btnKml = ViewBindings.findChildViewById<Button>(view, R.id.btnKml)
            ?: missingView(R.id.btnKml)
        val btnKmlCancel = ViewBindings.findChildViewById<Button>(view, R.id.btnKmlCancel)
            ?: missingView(R.id.btnKmlCancel)
        val googleMapView = ViewBindings.findChildViewById<MapView>(view, R.id.googleMap)
            ?: missingView(R.id.googleMap)
        val gpsDataView = ViewBindings.findChildViewById<TextView>(view, R.id.gpsData)
            ?: missingView(R.id.gpsData)
        // The cast requires a ConstraintLayout root, and the map's ConstraintLayout.LayoutParams
        // cast below depends on the same layout.
        val layout = view as ConstraintLayout
        val binding = ControlsBinding()
        binding.root = layout
        binding.background = background
        binding.btnBack = btnBack
        binding.btnKml = btnKml
        binding.btnKmlCancel = btnKmlCancel
        binding.googleMap = googleMapView
        binding.gpsData = gpsDataView
        this.binding = binding
        setContentView(layout)
        // System bars are hidden only outside split screen on devices with hardware keys;
        // otherwise the map's bottom margin is raised by actionBarHeight so nothing overlaps it.
        if (!BaseActivity.isSplitScreen(this) && !BaseActivity.lacksHardwareKeys()) {
            hideSystemBars()
        } else {
            val params = googleMapView.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = actionBarHeight
            googleMapView.layoutParams = params
        }

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        val interval = gpsUpdateInterval
        val data = GetGPSData(this)
        // The interval must be set before startUpdates so that the first request uses it.
        data.intervalMillis = interval * 1000L
        gpsData = data
        GetGPSData.startUpdates(data)

        // Runtime permission check for location access
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            gpsData?.let {
                it.prepare()
                // With automatic updates off, continuous updates are removed, but one current
                // location is still requested below.
                if (!autoUpdateLocation) {
                    it.removeLocationUpdates()
                }
                it.requestCurrentLocation()
                it.locationLiveData.observe(this, DelegatingObserver(2, LocationLambda(this, 0)))
                it.locationLiveData.observe(
                    this,
                    Observer
                        {
                                info ->
                            Log.e("$info Code: $info.code", "")
                        },
                )
            }
        }

        if (lastLocation == null) {
            lastLocation = Location("").apply {
                latitude = 0.0
                longitude = 0.0
                altitude = 0.0
            }
        }

        // Uses the same key that onSaveInstanceState writes, so the MapView gets back its own
        // saved state after recreation.
        val mapViewBundle = if (savedInstanceState != null) {
            savedInstanceState.getBundle("MapViewBundleKey")
        } else {
            Bundle()
        }

        // Any exception is printed and swallowed; the map is then never ready, mapDelegate stays
        // null, and updateLocation does nothing.
        try {
            googleMapView.onCreate(mapViewBundle)
            googleMapView.getMapAsync(this)
        } catch (e: Exception) {
            println(e)
        }

        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // The marker starts at 0,0 and is moved straight to lastLocation by the next call.
        mapDelegate = map.addMarker(MarkerOptions().position(LatLng(0.0, 0.0)))
        updateLocation(lastLocation)
    }

    override fun onDestroy() {
        binding?.let {
            (it.googleMap as MapView?)?.onDestroy()
        }
        // The MapView is destroyed before GPS data is released and the holder is cleared.
        gpsData?.release(this)
        if (binding != null) binding = null
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        (binding?.googleMap as MapView?)?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        (binding?.googleMap as MapView?)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        (binding?.googleMap as MapView?)?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reuses or creates a nested bundle under the key onCreate reads, which keeps the
        // MapView's state apart from the activity's.
        var mapViewBundle = outState.getBundle("MapViewBundleKey")
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle("MapViewBundleKey", mapViewBundle)
        }

        binding?.let {
            val mapView = it.googleMap as MapView?
            mapView?.onSaveInstanceState(mapViewBundle)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a new Compass is built each time and the click listeners replace
        // those from the previous start.
        binding?.let { holder ->
            gpsData?.requestCurrentLocation()
            val compass = Compass(this, sensorManager).apply {
                // Starts sensor listening only when this compass is not already active.
                if (!active) start(this@GMapActivity)
                // Declination is computed from the saved true-north preference and the last known
                // location, which is the 0,0 fallback if no fix has arrived yet.
                lastLocation?.let { loc ->
                    updateDeclination(truthNorthEnabled, loc)
                }
                headingLiveData.observe(this@GMapActivity, DelegatingObserver(2, LocationLambda(this@GMapActivity, 1)))
            }
            this.compass = compass
            lifecycle.addObserver(compass)

            (holder.googleMap as MapView).onStart()
            // Launch KML picker using ActivityResultLauncher
            (holder.btnKml as Button).setOnClickListener {
                // Each button passes its own index to GMapClickListener: 0 here, 1 for the cancel
                // button and 2 for back.
                GMapClickListener(this, 0).onClick(it)
            }
            (holder.btnKmlCancel as Button).setOnClickListener(GMapClickListener(this, 1))
            // Looks up the same view ID that is held in holder.btnBack, this time through the
            // activity's content view.
            val button: Button = findViewById<View>(R.id.btnBack) as Button
            button.setOnClickListener {
                GMapClickListener(this, 2).onClick(it)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        (binding?.googleMap as MapView?)?.onStop()
        // the next start makes a new compass: this one is let go
        compass?.let { lifecycle.removeObserver(it) }
    }

    fun showKmlLocation(kmlLayer: KmlLayer) {
        // Only the first placemark of the first container is shown. No container, an empty
        // placemark list or a non-point geometry ends in the catch below and shows a toast.
        try {
            val container = kmlLayer.containers.iterator().next()
            val latLng = (container.placemarks.iterator().next().geometry as KmlPoint).geometryObject
            // Only latitude and longitude are copied, so the readout shows the default altitude of
            // 0.0 as ".0000".
            val location = Location("")
            location.latitude = latLng.latitude
            location.longitude = latLng.longitude
            updateLocation(location)
        } catch (e: RuntimeException) {
            Toast.makeText(this, "No KML Location", Toast.LENGTH_SHORT).show()
        }
    }

    fun updateLocation(location: Location?) {
        // Both a location and the marker are required, so calls made before onMapReady have no
        // effect.
        if (location == null || mapDelegate == null) return
        val latLng = LatLng(location.latitude, location.longitude)
        (binding?.gpsData as TextView?)?.let {
            it.text = String.format(
                "Lat: %s  Lon: %s  Alt: %s",
                decimalFormat.format(location.latitude),
                decimalFormat.format(location.longitude),
                decimalFormat.format(location.altitude),
            )
        }
        mapDelegate?.let {
            // The marker is moved before the camera, so it is already repositioned even if the
            // camera move below fails.
            it.position = latLng
        }
        try {
            googleMap?.let {
                val cameraUpdate = CameraUpdateFactory.newLatLng(latLng)
                it.moveCamera(cameraUpdate)
            }
        } catch (e: NullPointerException) {
            // On a NullPointerException from the camera move, a no-GPS-data toast is shown and the
            // camera is recentred on 0,0.
            googleMap?.let {
                Toast.makeText(
                    this,
                    R.string.no_GPS_data,
                    Toast.LENGTH_LONG,
                ).show()
                it.moveCamera(CameraUpdateFactory.newLatLng(LatLng(0.0, 0.0)))
            }
        }
    }
}
