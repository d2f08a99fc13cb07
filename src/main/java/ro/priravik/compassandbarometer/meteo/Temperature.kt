/*
 * Supplies ambient temperature readings to liveData. Readings come either from the hardware sensor
 * or, when the device has none, from a TemperatureMonitor coroutine launched on the Default
 * dispatcher. onResume cancels any running job and then either relaunches the monitor or registers
 * the sensor listener. onPause and onDestroy unregister the listener, clear listening and cancel
 * the job.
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
import app.temperature.TemperatureMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Temperature(val activity: Activity, val sensorManager: SensorManager) : SensorEventListener,
    DefaultLifecycleObserver {
    private val hasSensor = sensorManager.getSensorList(Sensor.TYPE_ALL)
        ?.any { it.type == Sensor.TYPE_AMBIENT_TEMPERATURE } == true

    val liveData = MutableLiveData<Float>()
    val defaultTemperature = -999F
    var listening = true
    private val temperatureSensor: Sensor? = if (hasSensor) sensorManager.getDefaultSensor(
            Sensor.TYPE_AMBIENT_TEMPERATURE) else null

    /**
     * The latest sensor reading, written under the instance lock before it is posted.
     */
    var temperature = 0F
    /**
     * Starts right away on the Default dispatcher and runs the TemperatureMonitor only when the
     * device has no temperature sensor.
     */
    var job = CoroutineScope(Dispatchers.Default).launch {
        if (!hasSensor) TemperatureMonitor(this@Temperature).monitor(this)
    }

    override fun onAccuracyChanged(sensor: Sensor, p1: Int) {

    }

    override fun onDestroy(owner: LifecycleOwner) {
        sensorManager.unregisterListener(this)
        liveData.removeObservers(activity as LifecycleOwner)
        listening = false
        job.cancel()
    }

    override fun onPause(owner: LifecycleOwner) {
        sensorManager.unregisterListener(this)
        listening = false
        job.cancel()
    }

    override fun onResume(owner: LifecycleOwner) {
        // Cancelling first keeps repeated resumes from stacking monitors. For example, the
        // sequence construct, resume, resume leaves exactly one live job.
        job.cancel()
        if (!hasSensor) {
            listening = true
            job = CoroutineScope(Dispatchers.Default).launch { TemperatureMonitor(this@Temperature).monitor(this) }
        } else sensorManager.registerListener(
            this,
            temperatureSensor,
            SensorManager.SENSOR_DELAY_NORMAL,
            SensorManager.SENSOR_DELAY_NORMAL
        )
        // Set on both branches, so listening is true after any resume, including when the hardware
        // sensor is used.
        listening = true
    }

    override fun onSensorChanged(event: SensorEvent) {
        synchronized(this) {
            // Events from any other sensor type leave temperature and liveData unchanged.
            if (event.sensor.type == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                temperature = event.values[0]
                liveData.postValue(temperature)
            }
        }
    }
}
