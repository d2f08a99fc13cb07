package gps

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import ro.priravik.compassandbarometer.compass.GetGPSData

/** Posts each fix of the fused location updates on [GetGPSData.locationLiveData]. */
class LocationUpdatesCallback(private val gps: GetGPSData) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        gps.locationLiveData.postValue(result.lastLocation)
    }
}
