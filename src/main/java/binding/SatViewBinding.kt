package binding

import android.view.View

/**
 * Views of sat_view: a root, b background, c compassLocation, d forceGetLocation, e_3 gpsViewDynamic,
 * f lens, g satCompass, h satGradation, i root, j satelliteView, k show_sun_moon_location.
 */
class SatViewBinding {
    @JvmField var a: View? = null
    @JvmField var b: View? = null
    @JvmField var c: View? = null
    @JvmField var d: View? = null
    @JvmField var e_3: View? = null
    @JvmField var f: View? = null
    @JvmField var g: View? = null
    @JvmField var h: View? = null
    @JvmField var i: View? = null
    @JvmField var j: View? = null
    @JvmField var k: View? = null
}
