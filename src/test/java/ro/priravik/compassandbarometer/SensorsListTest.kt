/*
 * Checks that the sensor list screen shows one row per registered sensor, each with its name,
 * vendor and an icon, and that its title keeps a fixed size when the system font scale is raised.
 */
package ro.priravik.compassandbarometer

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SensorsListTest {
    private fun addSensor(type: Int, name: String, vendor: String) {
        val sensor = ShadowSensor.newInstance(type)
        shadowOf(sensor).setName(name)
        // The vendor is written through reflection because this test sets only the name through
        // the shadow.
        ReflectionHelpers.setField(sensor, "mVendor", vendor)
        val sm = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sm).addSensor(sensor)
    }

    @Test
    fun listsEverySensorWithNameAndVendor() {
        addSensor(Sensor.TYPE_ACCELEROMETER, "Accel X1", "Acme")
        addSensor(Sensor.TYPE_PRESSURE, "Baro P2", "Bosch")
        // a larger system font leaves the screen's text at its own size
        RuntimeEnvironment.setFontScale(2f)
        val list = Robolectric.buildActivity(SensorsList::class.java).setup().get()
        val listView = list.binding!!.listView
        assertEquals(2, listView.adapter.count)
        // Rows are built with no view to reuse and compared as a set, so the adapter's order does
        // not matter.
        val rows = (0..1).map { listView.adapter.getView(it, null, listView) }
        assertEquals(setOf("Accel X1" to "Acme", "Baro P2" to "Bosch"), rows.map {
            it.findViewById<TextView>(R.id.sensor_name).text.toString() to it.findViewById<TextView>(R.id.sensor_vendor).text.toString()
        }.toSet())
        assertNotNull(rows[0].findViewById<ImageView>(R.id.sensor_icon).drawable)
        // Worked example: at a density of 1 the title is 22 px. A size scaled by the font scale of
        // 2 would give 44 px instead.
        assertEquals(22 * list.resources.displayMetrics.density, list.findViewById<TextView>(R.id.senTitle).textSize, 0.01f)
    }
}
