package ro.priravik.compassandbarometer

import adapters.SensorListAdapter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.BaseActivity
import layouts.LayoutViews
import androidx.viewbinding.ViewBindings
import ui.BackCallback

/**
 * @class SensorsList
 * Activity, which displays all available sensors
 */

class SensorsList : BaseActivity() {

    var binding : LayoutViews? = null
    val backCallback = BackCallback(this, 5)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep a fixed font scale and use the physical density
        val r = resources
        val dm = r.displayMetrics
        val config = r.configuration
        config.fontScale = 1f
        // Replaces the density with the measured horizontal dpi, truncated, so an xdpi of 403.4
        // becomes 403.
        if(dm.xdpi != dm.densityDpi.toFloat()) {
            dm.densityDpi = dm.xdpi.toInt()
            config.densityDpi = dm.densityDpi
        }
        r.updateConfiguration(config, dm)

        // Inflate the layout and look up its views; a missing view fails with its resource name
        val view = layoutInflater.inflate(R.layout.sensors, null, false)
        // Throws NullPointerException naming the resource, such as "<package>:id/senTitle".
        fun requiredView(id: Int): View = ViewBindings.findChildViewById<View>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val background = requiredView(R.id.background) as ImageView
        val senTitle = requiredView(R.id.senTitle) as TextView
        val sensorList = requiredView(R.id.sensorList) as ListView
        val root = view as ConstraintLayout
        val sensorListView = requiredView(R.id.sensorListView) as LinearLayout
        // root is passed twice, in the first and fifth positions.
        val views = LayoutViews(root, background, senTitle, sensorList, root, sensorListView)
        binding = views
        setContentView(root)

        // Hide the system bars, or else leave room for them below the list
        if(!BaseActivity.isSplitScreen(this) && !BaseActivity.lacksHardwareKeys()) {
            hideSystemBars()
        } else {
            // Shift the view up by the bar height
            val listViewLayout = (views.container as LinearLayout).layoutParams as ConstraintLayout.LayoutParams
            listViewLayout.bottomMargin += actionBarHeight
            (views.container as LinearLayout).layoutParams = listViewLayout
        }

        /**
         * Retrieve device hardware sensors
         */
        val sm = getSystemService(SENSOR_SERVICE) as SensorManager
        val sensor = ArrayList<String>()
        val sensorType = ArrayList<String>()
        val mSensorImages = ArrayList<Int>()

        // Get the full sensor list
        val deviceSensors = sm.getSensorList(Sensor.TYPE_ALL)
        // The three lists are filled in one pass, so index i refers to the same sensor in each. An
        // empty sensor list yields an empty list view.
        deviceSensors.forEach { sens -> // Need to walk over sensors to get name and vendor
            sensor.add(sens.name)
            sensorType.add(sens.vendor)
            // Every row uses the same icon.
            mSensorImages.add(R.drawable.btn_sensor)
        }
        // Initialize adapter and call
        val adapter = SensorListAdapter(baseContext, (sensor.toTypedArray()), (sensorType.toTypedArray()), mSensorImages.toIntArray())
        // Connect to layout
        (views.listView as ListView).adapter = adapter
        // Enable go back with back key 'callback'
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onDestroy() {
        if (binding != null) {
            // Drops this activity's reference to its views once it is destroyed.
            binding = null
        }
        super.onDestroy()
    }
}
