package ro.priravik.compassandbarometer.compass

import android.app.Activity
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import kotlin.math.abs
import kotlin.math.atan2

class Compass(
    private val activity: Activity,
    private val sensorManager: SensorManager
) : SensorEventListener, DefaultLifecycleObserver {
    val headingLiveData = MutableLiveData<Float>()
    val accuracyLiveData = MutableLiveData<Int>()

    private val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)

    /**
     * Fresh sensor arrays are all zeros, so until both sensors have reported, getRotationMatrix
     * returns false and leaves rotationMatrix as it was.
     */
    private var accelerometerValues = FloatArray(3)
    private var magnetometerValues = FloatArray(3)

    private val rotationMatrix = FloatArray(9)
    private val orientationAngles = FloatArray(3)

    private var azimuth = 0f
    private val headingOffset = 0f

    private val threshold = 0.15f // The heading must change by more than this amount before a new value is posted.

    /**
     * A null sensor list counts as no sensor, because "== true" turns null into false.
     */
    private val hasAccelerometer = sensorList?.any { it.type == Sensor.TYPE_ACCELEROMETER } == true
    private val hasMagnetometer = sensorList?.any { it.type == Sensor.TYPE_MAGNETIC_FIELD } == true

    private val accelerometer = if (hasAccelerometer) {
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    } else {
        null
    }

    private val magnetometer = if (hasMagnetometer) {
        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    } else {
        null
    }

    private var lastAzimuth = 0f

    @JvmField var hasLocation = false
    @JvmField var declination = 0f

    var active = false
        private set

    fun start(owner: LifecycleOwner) = onResume(owner)

    fun stop(owner: LifecycleOwner) = onPause(owner)

    override fun onResume(owner: LifecycleOwner) {
        if (hasMagnetometer){
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL)
        }
        if (hasAccelerometer){
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        }
        active = true
    }

    override fun onDestroy(owner: LifecycleOwner) {
        sensorManager.unregisterListener(this)

        headingLiveData.removeObservers(activity as LifecycleOwner)
        accuracyLiveData.removeObservers(activity as LifecycleOwner)

        active = true
    }

    override fun onPause(owner: LifecycleOwner) {
        sensorManager.unregisterListener(this)

        active = false
    }

    /**
     * When hasLocationValue is true, locationValue must not be null or the !! throws. When it is
     * false, the last computed declination is kept, not reset to zero.
     */
    fun updateDeclination(hasLocationValue: Boolean, locationValue: Location?) {
        hasLocation = hasLocationValue
        if (hasLocationValue) {
            val geoField = GeomagneticField(
                locationValue!!.latitude.toFloat(), locationValue.longitude.toFloat(),
                locationValue.altitude.toFloat(), System.currentTimeMillis()
            )
            declination = geoField.declination
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        accuracyLiveData.postValue(accuracy);
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD){
            // The framework may reuse the event and its values array, so a copy is kept rather
            // than the reference.
            magnetometerValues = event.values.clone()
        }else if (event.sensor.type == Sensor.TYPE_ACCELEROMETER){
            accelerometerValues = event.values.clone()
        }

        if (hasAccelerometer){
            SensorManager.getRotationMatrix(rotationMatrix,
                null, accelerometerValues,magnetometerValues)

            SensorManager.getOrientation(rotationMatrix, orientationAngles)
            // The azimuth from getOrientation is in radians in [-π, π], so this gives -180 to 180
            // degrees.
            azimuth = Math.toDegrees(orientationAngles[0].toDouble()).toFloat()
        }else{
            // Without an accelerometer the heading comes from the magnetometer's x and y components alone
            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD){
                // Worked example: x = 0, y = 1 gives π/2, which is 90 degrees, minus 90, so 0. x =
                // 1, y = 0 gives 0 degrees, minus 90, so -90.
                azimuth = atan2(magnetometerValues[1].toDouble(), magnetometerValues[0].toDouble()).toFloat()
                if (azimuth < 0f){
                    // This maps atan2's (-π, π] range onto [0, 2π), so the final value lies in
                    // [-90, 270).
                    azimuth += 2.0f * Math.PI.toFloat()
                }
                azimuth = azimuth * (180.0f / Math.PI.toFloat()) - 90f
            }
        }

        // Declination stays 0 until updateDeclination has a location, so the heading is magnetic
        // until then.
        azimuth = azimuth + headingOffset + declination
        // lastAzimuth only moves when a new value is sent, so slow drift adds up. From 10.0,
        // readings of 10.1 then 10.2 send only 10.2.
        if (abs(lastAzimuth - azimuth) > threshold){
            lastAzimuth = azimuth
            headingLiveData.postValue(lastAzimuth)
        }
    }
}
