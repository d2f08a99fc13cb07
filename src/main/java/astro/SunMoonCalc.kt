package astro

import org.shredzone.commons.suncalc.MoonIllumination
import org.shredzone.commons.suncalc.MoonPosition
import org.shredzone.commons.suncalc.SunPosition
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Calendar

/**
 * Sun and moon positions for a time and place, handed on to commons-suncalc. The Calendar's fields
 * are read as UT. Azimuth (from north, clockwise) and elevation are in radians; moonAge is the phase
 * 0..1 (0 and 1 new moon, 0.5 full moon).
 */
class SunMoonCalc(cal: Calendar, private val longitude: Double, private val latitude: Double) {
    class Position(val azimuth: Double, val elevation: Double)

    private val time = ZonedDateTime.of(
        cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH],
        cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE], cal[Calendar.SECOND], 0, ZoneOffset.UTC
    )

    var sun: Position? = null
    var moon: Position? = null
    var moonAge = 0.0

    fun calculate() {
        val lat = Math.toDegrees(latitude)
        val lon = Math.toDegrees(longitude)
        val s = SunPosition.compute().on(time).at(lat, lon).execute()
        sun = Position(Math.toRadians(s.azimuth), Math.toRadians(s.altitude))
        val m = MoonPosition.compute().on(time).at(lat, lon).execute()
        moon = Position(Math.toRadians(m.azimuth), Math.toRadians(m.altitude))
        moonAge = (MoonIllumination.compute().on(time).execute().phase + 180.0) / 360.0
    }
}
