package render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.util.TypedValue
import android.widget.ImageView
import ro.priravik.compassandbarometer.Main
import kotlin.math.roundToInt

object RulerRenderer {
    /**
     * Draws the centimetre ruler, size.x by size.y, into the view: a tick every millimetre (10 px),
     * every 5 mm (30 px) and every centimetre (50 px, with its "N cm" label).
     */
    @JvmStatic
    fun drawRuler(main: Main, view: ImageView, size: Point) {
        view.setImageDrawable(null)
        val millimetre = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, main.resources.displayMetrics)
        // as the inch ruler: a size that gives no bitmap falls back to 100 px by the window height
        val bitmap = try {
            Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888)
        } catch (e: IllegalArgumentException) {
            Bitmap.createBitmap(100, main.windowManager.currentWindowMetrics.bounds.height(), Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = Color.BLACK
        paint.textSize = 20f
        paint.isAntiAlias = true
        paint.strokeWidth = 2f
        val locale = main.resources.configuration.locales.get(0)
        var idx = 0
        var y = 0f
        while (y <= size.y) {
            if (idx % 10 == 0) {
                canvas.drawLine(0f, y, 50f, y, paint)
                canvas.drawText(String.format(locale, "%d cm", idx / 10), 55f, y + 5, paint)
            } else if (idx % 5 == 0) {
                canvas.drawLine(0f, y, 30f, y, paint)
            } else {
                canvas.drawLine(0f, y, 10f, y, paint)
            }
            y += millimetre
            idx++
        }
        view.layoutParams.width = bitmap.width
        view.layoutParams.height = size.y
        view.setImageBitmap(bitmap)
    }

    @JvmStatic
    fun dpToPx(ctx: Context, dp: Int): Int = (dp * ctx.resources.displayMetrics.density).roundToInt()
}
