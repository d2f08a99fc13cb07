package ro.priravik.compassandbarometer.compass

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.WorkSource
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

import compass.SatelliteInfo

import gps.GnssStatusCallback
import gps.LocationUpdatesCallback

class GetGPSData(
    private val activity: Activity
    ) : DefaultLifecycleObserver {
    val status = MutableLiveData<List<SatelliteInfo>>()
    val locationLiveData = MutableLiveData<Location?>()

    private val pendingListeners = mutableListOf<Any>()
    /**
     * The priority is reused for both the current-location and the periodic
     * requests.
     */
    @JvmField var priority: Int = 100
    @JvmField var intervalMillis: Long = 5000L

    var gnssCallback: GnssStatusCallback? = null
    var locationManager: LocationManager? = null

    private var running = false
    private var gpsEnabled = false

    var gpsStatus: Boolean
        get() = running
        set(value) { running = value }
    var isGPSEnabled: Boolean
        get() = gpsEnabled
        set(value) { gpsEnabled = value }

    private val fusedClient: FusedLocationProviderClient
    // The one callback that is registered for updates and removed again
    private val locationCallback = LocationUpdatesCallback(this)

    init {
        fusedClient = LocationServices.getFusedLocationProviderClient(activity)
    }

    companion object{
        fun setup(getGPSData: GetGPSData) = startUpdates(getGPSData)

        /**
         * running must be set first, because requestLocationUpdates does nothing otherwise. The
         * second request runs only if gpsEnabled became true during the first call.
         */
        fun startUpdates(getGPSData: GetGPSData){
            getGPSData.running = true
            getGPSData.gpsEnabled = false

            getGPSData.requestLocationUpdates()

            if (getGPSData.gpsEnabled){
                getGPSData.requestLocationUpdates()
            }
        }
    }

    /**
     * Updates are requested again only after startUpdates has set running, and the GNSS callback
     * only when gpsEnabled is also set.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (running){
            requestLocationUpdates()
        }

        if (gpsEnabled){
            registerGnssCallback()
        }
    }

    /**
     * Both flags are cleared here, so a later onResume or onPause skips requesting and removing
     * updates.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        running = false
        gpsEnabled = false

        status.removeObservers(activity as LifecycleOwner)
        locationLiveData.removeObservers(activity as LifecycleOwner)
    }

    override fun onPause(owner: LifecycleOwner) {
        if (running){
            removeLocationUpdates()
        }

        // The GNSS callback is unregistered only when it was created and a LocationManager was
        // obtained.
        if (running && gpsEnabled){
            if (locationManager !=null && gnssCallback != null){
                locationManager?.unregisterGnssStatusCallback(gnssCallback!!)
            }
        }
    }


    fun requestCurrentLocation() {
        val currentPriority = priority
        val currentLocationRequest = CurrentLocationRequest.Builder()
            .setPriority(currentPriority).setMaxUpdateAgeMillis(60000L).build()
        val locationTask = fusedClient.getCurrentLocation(currentLocationRequest, null)
        locationTask.addOnSuccessListener { location: Location? ->
            if (location != null) {
                pendingListeners.clear()
                // A fix without an accuracy estimate is handed on as null, the same as no fix at
                // all.
                if (location.hasAccuracy()) {
                    locationLiveData.postValue(location)
                } else {
                    locationLiveData.postValue(null)
                }
            } else {
                locationLiveData.postValue(null)
            }
        }

        locationTask.addOnFailureListener { }
    }

    /** One-shot current location. */
    fun forceUpdate() = requestCurrentLocation()

    /** Turns on the GNSS status and registers its callback. */
    fun prepare() {
        gpsEnabled = true
        registerGnssCallback()
    }

    /** Stops updates and GNSS status for good and drops owner's observers. */
    fun release(owner: LifecycleOwner) {
        onPause(owner)
        running = false
        gpsEnabled = false
        status.removeObservers(owner)
        locationLiveData.removeObservers(owner)
    }

    fun registerGnssCallback(){
        if (running && gpsEnabled){
            locationManager =
                activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            gnssCallback = gnssCallback ?: GnssStatusCallback(this)

            // Without ACCESS_FINE_LOCATION the callback object is still created but not
            // registered, and only a toast is shown.
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ){
                locationManager?.registerGnssStatusCallback(gnssCallback as GnssStatus.Callback, null)
            }else{
                Toast.makeText(activity, "GPS ACCESS_FINE_LOCATION Error", Toast.LENGTH_LONG).show()
            }
        }
    }

    fun startLocationUpdates() = requestLocationUpdates()

    fun requestLocationUpdates(){
        if (running){
            // Builds the location request and registers the callback with the fused location client
            val client = fusedClient
            val currentPriority = priority
            val interval = intervalMillis
            // With the default 5000 ms interval: the minimum interval is 5000 (min(5000, 5000)),
            // the max delay is 50000, and max(50000, 5000) keeps 50000.
            var minUpdateInterval = intervalMillis
            val maxUpdateDelay = intervalMillis * 10
            if (minUpdateInterval == -1L) {
                minUpdateInterval = interval
            } else if (currentPriority != 105) {
                minUpdateInterval = Math.min(minUpdateInterval, interval)
            }
            val maxDelay = Math.max(maxUpdateDelay, interval)
            val locationRequest = LocationRequest.Builder(currentPriority, interval)
                .setMinUpdateIntervalMillis(minUpdateInterval).setMaxUpdateDelayMillis(maxDelay).build()
            // Myooper is null on a thread without a Looper, so this must run on a Looper thread
            // such as the main thread, or the check below fails.
            val looper = Looper.myLooper()
            client.requestLocationUpdates(locationRequest, locationCallback, looper!!)
        }
    }

    fun removeLocationUpdates(){
        // Updates are removed only while running, which matches the condition under which they
        // were requested.
        if (running){
            fusedClient.removeLocationUpdates(locationCallback)
        }
    }
}
