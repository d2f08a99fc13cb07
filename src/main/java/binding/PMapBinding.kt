package binding

import android.view.View

/**
 * Views of act_p_map: a root, b background, c btnBack, d btnManualLoc, e btnReloadMap,
 * f btnShowCompass, g btnUpdateLoc, h gpsData, i loadPicMap, j mapLoadInfo, k map_pic_info,
 * l picMap, m root, n tLoadImgMap, o textInfo.
 */
class PMapBinding(
    @JvmField val a: View,
    @JvmField val b: View,
    @JvmField val c: View,
    @JvmField val d: View,
    @JvmField val e: View,
    @JvmField val f: View,
    @JvmField val g: View,
    @JvmField val h: View,
    @JvmField val i: View,
    @JvmField val j: View,
    @JvmField val k: View,
    @JvmField val l: View,
    @JvmField val m: View,
    @JvmField val n: View,
    @JvmField val o: View,
)
