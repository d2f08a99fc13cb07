/*
 * Polls a temperature every 30 seconds while the shared Temperature object's listening flag is
 * set, and posts each value to its liveData. Each pass first reads the battery temperature. If
 * that equals defaultTemperature, it scans a list of sysfs files instead and uses the lowest
 * reading minus 9. If no file can be read, it clears listening, cancels the scope and stores 999.
 * When listening turns false, the loop exits and the scope is cancelled.
 */
package app.temperature

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import ro.priravik.compassandbarometer.meteo.Temperature

class TemperatureMonitor(private val temperature: Temperature) {

    suspend fun monitor(scope: CoroutineScope) {
        while (temperature.listening) {
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // A null receiver returns the last sticky battery broadcast without registering
            // anything, or null if there is none.
            val intent: Intent? = temperature.activity.registerReceiver(null, filter)
            // EXTRA_TEMPERATURE is in tenths of a degree, so 312 becomes 31.2. A missing extra
            // gives 0.
            if (intent != null) temperature.temperature =
                intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f
            else temperature.temperature = -999f
            // The sysfs fallback runs only when the battery value matches defaultTemperature
            // exactly.
            if (temperature.temperature == temperature.defaultTemperature) {
                // Each entry is "<path>___<divisor>"; the divisor applies to readings above 1000
                val locations = arrayOf(
                    "/sys/devices/virtual/thermal/thermal_zone0/temp___1000",
                    "/sys/devices/virtual/thermal/thermal_zone1/temp___1000",
                    "/sys/devices/virtual/thermal/thermal_zone2/temp___1000",
                    "/sys/devices/virtual/thermal/thermal_zone5/temp___1000",
                    "/sys/devices/virtual/sensors/barometer_sensor/temperature___1",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp___1000",
                    "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp___1000",
                    "/sys/class/thermal/thermal_zone1/temp___1000",
                    "/sys/class/i2c-adapter/i2c-4/4-004c/temperature___1000",
                    "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature___1000",
                    "/sys/devices/platform/omap/omap_temp_sensor.0/temperature___1000",
                    "/sys/devices/platform/tegra_tmon/temp1_input___1000",
                    "/sys/kernel/debug/tegra_thermal/temp_tj___1000",
                    "/sys/devices/platform/s5p-tmu/temperature___1000",
                    "/sys/class/thermal/thermal_zone0/temp___1000",
                    "/sys/devices/virtual/thermal/thermal_zone0/temp___1000",
                    "/sys/class/hwmon/hwmon0/device/temp1_input___1000",
                    "/sys/devices/virtual/thermal/thermal_zone1/temp___1000",
                    "/sys/devices/platform/s5p-tmu/curr_temp___1000"
                )
                // -360 marks that no sensor file has been read yet
                var minTemperature = -360f
                for (i in locations.indices) {
                    // Index 0 is the file path and index 1 is its divisor text.
                    val location = locations[i].split("___").toTypedArray()
                    val file = File(location[0])
                    if (file.exists() && file.canRead() && !file.isDirectory) {
                        val br = BufferedReader(InputStreamReader(FileInputStream(location[0])))
                        // An empty file reads as an empty line
                        val currentTemperatureStr = br.use { it.readLine() } ?: ""
                        Log.e("Temperature", currentTemperatureStr)
                        // Text that does not parse counts as 0 and still takes part in the
                        // minimum.
                        var currentTemperature: Float = currentTemperatureStr.toFloatOrNull() ?: 0f
                        // Only values above 1000 are scaled. For example, 45000 with divisor 1000
                        // becomes 45.0, while 45 stays 45. An unparseable divisor falls back to 1.
                        if (currentTemperature > 1000) {
                            val modifier = location[1].toFloatOrNull()
                            currentTemperature /= modifier ?: 1f
                        }
                        // The first readable file always sets the value. Each later file replaces
                        // it only if lower.
                        if (minTemperature == -360f || minTemperature > currentTemperature) minTemperature =
                            currentTemperature
                    } else {
                        Log.e("Temperature", "File " + location[0] + " not exist")
                    }
                }
                // Still -360 means none of the files could be read.
                if (minTemperature == -360f) {
                    Log.e("Temperature", "No temperature sensor was found. Exist.")
                    // Clearing listening ends the while loop after this pass, and 999 is still
                    // posted below.
                    temperature.listening = false
                    scope.cancel()
                    temperature.temperature = 999f
                } else {
                    // For example, a lowest reading of 45 gives 36.
                    temperature.temperature =
                        minTemperature - 9f
                }
            }
            Log.d("Temperature", "Temperature is " + temperature.temperature + ". Wait 30 sec")
            // postValue hands the value to the main thread, so it can be called from any
            // coroutine.
            temperature.liveData.postValue(temperature.temperature)
            // The wait is 30000 ms, and listening is checked again only after it.
            delay(30000)
        }
        // This is reached once listening has become false.
        scope.cancel()
    }
}
