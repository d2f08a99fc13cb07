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

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.a0_2

import com.google.android.gms.internal.ads.a71
import com.google.android.gms.location.LocationRequest

import gps.GnssStatusCallback
import gps.LocationUpdatesCallback
import gps.RemoveUpdatesCallback

import k4.e_2

import m4.a_2
import m4.c_2

import u4.j_2

import w3.b0_2
import w3.c0_2
import w3.d0_2
import w3.e0_2
import w3.f0_2
import w3.j0_2
import w3.k_2
import w3.m_2
import w3.o_2

import z.i_2

class GetGPSData(
    private val activity: Activity
    ) : DefaultLifecycleObserver {
    private val statusLiveData = a0_2<Boolean>()
    private val lifecycleLiveData = a0_2<Location>()

    private val pendingListeners = mutableListOf<Any>()
    /**
     * The priority is checked by a71.S and reused for both the current-location and the periodic
     * requests.
     */
    private var priority: Int = 100
    private var intervalMillis: Long = 5000L

    private var gnssCallback: GnssStatusCallback? = null
    private var locationManager: LocationManager? = null

    private var running = false
    private var gpsEnabled = false

    private val fusedClient: e_2

    init {
        // Reading this field initializes the location services class before the client is built
        c_2.a
        fusedClient = e_2(activity, activity, e_2.i, v3.b_2.a, v3.e_2.b)
    }

    companion object{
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
    override fun a(owner: LifecycleOwner) {
        if (running){
            requestLocationUpdates()
        }

        if (gpsEnabled){
            registerGnssCallback()
        }
    }

    /**
     * Both flags are cleared here, so a later call to a or d skips requesting and removing
     * updates.
     */
    override fun b(owner: LifecycleOwner) {
        running = false
        gpsEnabled = false

        statusLiveData.h(activity as LifecycleOwner)
        lifecycleLiveData.h(activity as LifecycleOwner)
    }

    override fun d(owner: LifecycleOwner) {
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
        a71.S(currentPriority)
        val currentLocationRequest = a_2(
            60000L, 0, currentPriority, Long.MAX_VALUE, false, 0, null, WorkSource(null), null
        )
        val apiCallBuilder = o_2()
        apiCallBuilder.e = f0_2(currentLocationRequest, 5, null)
        apiCallBuilder.d = 2415
        val locationTask = fusedClient.d(0, apiCallBuilder.a())
        locationTask.b(j_2.a) { location: Location? ->
            if (location != null) {
                pendingListeners.clear()
                // A fix without an accuracy estimate is handed on as null, the same as no fix at
                // all.
                if (location.hasAccuracy()) {
                    lifecycleLiveData.f(location)
                } else {
                    lifecycleLiveData.f(null)
                }
            } else {
                lifecycleLiveData.f(null)
            }
        }

        locationTask.a(j_2.a) { }
    }

    private fun registerGnssCallback(){
        if (running && gpsEnabled){
            locationManager =
                activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            gnssCallback = GnssStatusCallback(this)

            // Without ACCESS_FINE_LOCATION the callback object is still created but not
            // registered, and only a toast is shown.
            if (i_2.a(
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

    private fun requestLocationUpdates(){
        if (running){
            // Builds the location request and registers the callback with the fused location client
            val client = fusedClient
            val currentPriority = priority
            val interval = intervalMillis
            z5.b_2.d("intervalMillis must be greater than or equal to 0", interval >= 0L)
            a71.S(currentPriority)
            // With the default 5000 ms interval: the minimum interval is 5000 (min(5000, 5000)),
            // the max delay is 50000, and max(50000, 5000) keeps 50000.
            var minUpdateInterval = intervalMillis
            z5.b_2.d(
                "minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL",
                minUpdateInterval == -1L || minUpdateInterval >= 0L
            )
            val maxUpdateDelay = intervalMillis * 10
            z5.b_2.d("maxUpdateDelayMillis must be greater than or equal to 0", maxUpdateDelay >= 0L)
            if (minUpdateInterval == -1L) {
                minUpdateInterval = interval
            } else if (currentPriority != 105) {
                minUpdateInterval = Math.min(minUpdateInterval, interval)
            }
            val maxDelay = Math.max(maxUpdateDelay, interval)
            val locationRequest = LocationRequest(
                currentPriority, interval, minUpdateInterval, maxDelay, Long.MAX_VALUE, Long.MAX_VALUE,
                Int.MAX_VALUE, 0.0f, false, interval, 0, 0, null, false, WorkSource(null), null
            )
            val locationCallback = LocationUpdatesCallback(this)
            // Myooper is null on a thread without a Looper, so this must run on a Looper thread
            // such as the main thread, or the check below fails.
            val looper = Looper.myLooper()
            z5.b_2.o(looper, "invalid null looper")
            val listenerType = m4.b_2::class.java.simpleName
            val listenerHolder = k_2(looper, locationCallback, listenerType)
            val registration = k4.d_2(client, listenerHolder)
            val registerCall = f0_2(registration, 4, locationRequest)
            val registrationBuilder = m_2()
            val sharedInstance = d0_2.s
            registrationBuilder.a = registerCall
            registrationBuilder.b = registration
            registrationBuilder.c = listenerHolder
            registrationBuilder.d = 2436
            val listenerKey = listenerHolder.c
            z5.b_2.o(listenerKey, "Key must not be null")
            val holder = registrationBuilder.c
            val methodKey = registrationBuilder.d
            val registerMethod = e0_2()
            registerMethod.w = registrationBuilder
            registerMethod.u = holder
            registerMethod.v = null
            registerMethod.s = true
            registerMethod.t = methodKey
            val unregisterMethod = f0_2(registrationBuilder, listenerKey)
            z5.b_2.o(holder.c, "Listener has already been released.")
            z5.b_2.o(unregisterMethod.t, "Listener has already been released.")
            val apiManager = client.h
            val taskSource = u4.i_2()
            apiManager.f(taskSource, registerMethod.t, client)
            val registrationPair = c0_2(registerMethod, unregisterMethod, sharedInstance)
            val registerTask = j0_2(registrationPair, taskSource)
            val instanceId = apiManager.A.get()
            val message = b0_2(registerTask, instanceId, client)
            val handler: Handler = apiManager.F
            handler.sendMessage(handler.obtainMessage(8, message))
        }
    }

    private fun removeLocationUpdates(){
        // Updates are removed only while running, which matches the condition under which they
        // were requested.
        if (running){
            val locationCallback = RemoveUpdatesCallback()
            val listenerType = m4.b_2::class.java.simpleName
            z5.b_2.l("Listener type must not be empty", listenerType)
            fusedClient.c(w3.i_2(locationCallback, listenerType), 2418).c(k4.b_2.s, k4.a_2.t)
        }
    }
}
