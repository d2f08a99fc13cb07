/*
 * Builds the list by index from 0 to satelliteCount minus 1. Each entry copies the svid, the
 * constellation code, the azimuth and elevation in degrees, and the C/N0 in dB-Hz.
 */
package gps

import android.location.GnssStatus
import compass.SatelliteInfo
import ro.priravik.compassandbarometer.compass.GetGPSData

/** Posts each GNSS status as a list of [SatelliteInfo] on [GetGPSData.status]. */
class GnssStatusCallback(private val gps: GetGPSData) : GnssStatus.Callback() {
    override fun onSatelliteStatusChanged(status: GnssStatus) {
        // postValue allows this to run off the main thread.
        gps.status.postValue(List(status.satelliteCount) {
            SatelliteInfo(
                status.getSvid(it), status.getConstellationType(it), status.getAzimuthDegrees(it),
                status.getElevationDegrees(it), status.getCn0DbHz(it)
            )
        })
    }
}
