/*
 * Each slot starts as null and stays null until it is assigned, so readers must check for null
 * before use.
 */
package holders

import android.view.View

/** Views of act_g_map, filled in by GMapActivity. */
class ControlsBinding {
    @JvmField var root: View? = null
    @JvmField var background: View? = null
    @JvmField var btnBack: View? = null
    @JvmField var btnKml: View? = null
    @JvmField var btnKmlCancel: View? = null
    @JvmField var googleMap: View? = null
    @JvmField var gpsData: View? = null
}
