package ro.priravik.compassandbarometer.compass

import android.content.Context
import ro.priravik.compassandbarometer.R
import java.io.DataInputStream
import kotlin.math.floor

/**
 * EGM96 geoid undulation from res/raw/egm96_grid: 91 rows (latitude -90..90) of 180 columns
 * (longitude -180..178), 2 degrees apart, big-endian shorts in decimetres.
 */
class GeoIds(context: Context) {
    private val grid = ShortArray(ROWS * COLS)

    init {
        DataInputStream(context.resources.openRawResource(R.raw.egm96_grid).buffered()).use { input ->
            for (i in grid.indices) grid[i] = input.readShort()
        }
    }

    /** Height of the geoid above the WGS84 ellipsoid in metres, interpolated bilinearly. */
    fun undulation(latitude: Double, longitude: Double): Double {
        val y = ((latitude.coerceIn(-90.0, 90.0) + 90.0) / STEP).coerceAtMost(ROWS - 1.0001)
        val x = ((longitude + 180.0) / STEP).mod(COLS.toDouble())
        val row = floor(y).toInt()
        val col = floor(x).toInt()
        val fy = y - row
        val fx = x - col
        val col2 = (col + 1) % COLS
        val south = value(row, col) * (1 - fx) + value(row, col2) * fx
        val north = value(row + 1, col) * (1 - fx) + value(row + 1, col2) * fx
        return (south * (1 - fy) + north * fy) / 10.0
    }

    private fun value(row: Int, col: Int): Double = grid[row * COLS + col].toDouble()

    private companion object {
        const val ROWS = 91
        const val COLS = 180
        const val STEP = 2.0
    }
}
