package compass

/** One satellite of a GnssStatus; constellationType is a GnssStatus.CONSTELLATION_* code. */
class SatelliteInfo(
    @JvmField val svid: Int,
    @JvmField val constellationType: Int,
    @JvmField val azimuth: Float,
    @JvmField val elevation: Float,
    @JvmField val cn0: Float
)
