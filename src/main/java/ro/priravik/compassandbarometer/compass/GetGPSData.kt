package ro.priravik.compassandbarometer.compass

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Looper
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

    var gpsStatus = false
    var isGPSEnabled = false

    private val fusedClient: FusedLocationProviderClient
    // The one callback that is registered for updates and removed again
    private val locationCallback = LocationUpdatesCallback(this)

    init {
        fusedClient = LocationServices.getFusedLocationProviderClient(activity)
    }

    companion object{
        /**
         * gpsStatus must be set first, because requestLocationUpdates does nothing otherwise. The
         * second request runs only if isGPSEnabled became true during the first call.
         */
        @JvmStatic
        fun setup(getGPSData: GetGPSData){
            getGPSData.gpsStatus = true
            getGPSData.isGPSEnabled = false

            getGPSData.requestLocationUpdates()

            if (getGPSData.isGPSEnabled){
                getGPSData.requestLocationUpdates()
            }
        }
    }

    /**
     * Updates are requested again only after setup has set gpsStatus, and the GNSS callback
     * only when isGPSEnabled is also set.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (gpsStatus){
            requestLocationUpdates()
        }

        if (isGPSEnabled){
            registerGnssCallback()
        }
    }

    /**
     * Both flags are cleared here, so a later call to onResume or onPause skips requesting and
     * removing updates.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        gpsStatus = false
        isGPSEnabled = false

        status.removeObservers(activity as LifecycleOwner)
        locationLiveData.removeObservers(activity as LifecycleOwner)
    }

    override fun onPause(owner: LifecycleOwner) {
        if (gpsStatus){
            removeLocationUpdates()
        }

        // The GNSS callback is unregistered only when it was created and a LocationManager was
        // obtained.
        if (gpsStatus && isGPSEnabled){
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
        isGPSEnabled = true
        registerGnssCallback()
    }

    /** Stops updates and GNSS status for good and drops owner's observers. */
    fun release(owner: LifecycleOwner) {
        onPause(owner)
        gpsStatus = false
        isGPSEnabled = false
        status.removeObservers(owner)
        locationLiveData.removeObservers(owner)
    }

    fun registerGnssCallback(){
        if (gpsStatus && isGPSEnabled){
            locationManager =
                activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // One callback for the whole life, so unregistering it always finds the registered one.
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

    fun requestLocationUpdates(){
        if (gpsStatus){
            // Registers the one kept callback with the fused location client; the max delay is
            // ten intervals.
            val locationRequest = LocationRequest.Builder(priority, intervalMillis)
                .setMinUpdateIntervalMillis(intervalMillis)
                .setMaxUpdateDelayMillis(intervalMillis * 10)
                .build()
            // myLooper is null on a thread without a Looper, so this must run on a Looper thread
            // such as the main thread.
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper()!!)
        }
    }

    fun removeLocationUpdates(){
        // Updates are removed only while gpsStatus is set, which matches the condition under
        // which they were requested.
        if (gpsStatus){
            fusedClient.removeLocationUpdates(locationCallback)
        }
    }
}
