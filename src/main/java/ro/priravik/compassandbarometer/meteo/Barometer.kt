/*
 * Listens to the pressure sensor and publishes each reading through pressureLiveData, driven by
 * lifecycle callbacks. onResume registers the listener only when a pressure sensor exists and then
 * sets registered. onPause unregisters the listener and clears registered. onDestroy unregisters
 * the listener and removes observers owned by the activity. start lets a caller trigger the same
 * registration directly.
 */
package ro.priravik.compassandbarometer.meteo

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

class Barometer(val activity: Activity, val sensorManager: SensorManager) : SensorEventListener,
    DefaultLifecycleObserver {
    /**
     * True only if some listed sensor reports the pressure type; a null list yields false.
     */
    val hasSensor = sensorManager.getSensorList(Sensor.TYPE_ALL)
        ?.any { it.type == Sensor.TYPE_PRESSURE } == true
    /**
     * Posted in place of a reading when an event comes from a sensor that is not the pressure
     * type.
     */
    private val defaultPressure = -9999F

    val pressureLiveData = MutableLiveData<Float>()
    private var pressureSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)
    var registered = false
    val isStarted get() = registered

    fun start(owner: LifecycleOwner) = onResume(owner)

    override fun onAccuracyChanged(sensor: Sensor, p1: Int) {

    }

    override fun onDestroy(owner: LifecycleOwner) {
        sensorManager.unregisterListener(this)
        pressureLiveData.removeObservers(activity as LifecycleOwner)
    }

    override fun onPause(owner: LifecycleOwner) {
        sensorManager.unregisterListener(this)
        registered = false
    }

    override fun onResume(owner: LifecycleOwner) {
        if (hasSensor) {
            sensorManager.registerListener(
                this,
                pressureSensor,
                SensorManager.SENSOR_DELAY_NORMAL,
                SensorManager.SENSOR_DELAY_NORMAL
            )
            registered = true
        }
    }

    init {
        if (hasSensor) pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)
    }

    override fun onSensorChanged(event: SensorEvent) {
        synchronized(this) {
            // postValue allows the sensor callback thread to publish; observers receive the value
            // later on the main thread.
            pressureLiveData.postValue(
                if (event.sensor.type == Sensor.TYPE_PRESSURE) event.values[0]
                else defaultPressure
            )
        }
    }
}
