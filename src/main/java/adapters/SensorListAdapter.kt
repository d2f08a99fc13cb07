/*
 * Fills each list row from three parallel arrays read at the same position; the base adapter
 * counts only the names array, so vendors and icons need at least as many entries.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import ro.priravik.compassandbarometer.R

/** One row per sensor: icon, name and vendor. */
class SensorListAdapter(
    context: Context,
    private val names: Array<String>,
    private val vendors: Array<String>,
    private val icons: IntArray,
) : ArrayAdapter<String>(context, R.layout.sensor_row, names) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is, and all three of its views are rewritten below, so
        // none keeps an earlier sensor's data.
        val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.sensor_row, parent, false)
        row.findViewById<ImageView>(R.id.sensor_icon).setImageResource(icons[position])
        row.findViewById<TextView>(R.id.sensor_name).text = names[position]
        row.findViewById<TextView>(R.id.sensor_vendor).text = vendors[position]
        return row
    }
}
