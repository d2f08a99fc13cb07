/*
 * Reacts to Enter in a map-scale field written as "1:N": it hides the keyboard, locks the field,
 * parses both numbers into the shared scaleMap array and redraws the ruler image. The ruler is a
 * bitmap the size of the screen with one tick per physical millimetre, labelled every centimetre
 * in metres or kilometres derived from N. Bad input shows a toast and restores the format text in
 * the field; other keys and key releases are left to the framework.
 */
package ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import ro.priravik.compassandbarometer.Main
import ro.priravik.compassandbarometer.R
import util.updateSystemUi
import java.util.Locale

/**
 * scaleMap is written in place, so the caller's array holds the parsed scale after each Enter.
 */
class ScaleInputKeyListener(
    private val activity: Main,
    private val scaleInput: EditText,
    private val scaleMap: IntArray,
    private val ruler: ImageView
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Starts as consumed; only Enter on key-down keeps it true.
        var res = true
        val imm =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {

                    // Hide keyboard
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        updateSystemUi(v.context as Activity)
                    }
                    activity.window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    )
                    // Turning focus off stops the field taking input again until code outside this
                    // listener re-enables it.
                    scaleInput.isFocusableInTouchMode = false
                    scaleInput.isFocusable = false

                    // Parse the map scale input
                    val inputValues =
                        scaleInput.text.toString()
                            .split(":")
                            .toTypedArray()
                    // E.g. "1:25000" splits into two parts; text without a colon gives one part
                    // and goes to the error branch without redrawing, so the old ruler stays
                    // visible.
                    if (inputValues.size >= 2) {
                        try {
                            // Parts after the second, as in "1:2:3", are ignored.
                            scaleMap[0] = inputValues[0].toInt()
                            scaleMap[1] = inputValues[1].toInt()
                        } catch (e: Exception) {
                            // If either part fails to parse, both values become 0 even if the
                            // first parsed, and the ruler below is still drawn with the 1 km
                            // default.
                            scaleMap[0] = 0
                            scaleMap[1] = 0
                            Toast.makeText(
                                activity,
                                "Invalid map scale format!",
                                Toast.LENGTH_LONG
                            )
                                .show()
                            scaleInput.setText(R.string.ruler_scale_map_format)
                        }

                        // Draw the ruling based on the map scale parameters
                        val size = activity.screenSize
                        // Clears the old image before the new bitmap is built.
                        ruler.setImageDrawable(null)

                        // Calculate the size of 1 millimeter based on the display DPI
                        val millimeterDimension = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_MM,
                            1f, activity.resources.displayMetrics
                        )

                        // Calculate the factor for the ruling numbers to display meters only
                        // or kilometers, depending on the map scale
                        var factor = 1f
                        var unit = "km"
                        var format = "%.1f %s"
                        // At 1:N one centimetre is N / 100 m. E.g. 1:25000 gives factor 250 in
                        // metres, so the 20 mm mark reads "500 m"; from 1:100000 on it is N / 100000
                        // km, so 1:250000 reads "5.0 km" there. A scale of 0 or less keeps 1 km.
                        if (scaleMap[1] >= 100000) {
                            factor = scaleMap[1] / 100000f
                        } else if (scaleMap[1] > 0) {
                            factor = scaleMap[1] / 100f
                            unit = "m"
                            format = "%.0f %s"
                        }

                        // Create the ruling bitmap
                        // - a line begins every millimeter on the vertical axis for the full
                        //   height given by the 'size' variable
                        // - the numbers will display next to the longest ruling lines,
                        //   the ones placed every 10 millimeters
                        val output =
                            Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(output)
                        val paint = Paint()
                        paint.color = Color.BLACK
                        paint.textSize = 20f
                        paint.isAntiAlias = true
                        paint.strokeWidth = 2f
                        // idx counts millimetres from the top and y is the same position in
                        // pixels; e.g. at 10 px per millimetre on a 1000 px tall screen, 101 ticks
                        // are drawn with labels every 100 px.
                        var idx = 0
                        var y = 0f
                        while (y <= size.y) {
                            // Every tenth tick is a 50 px centimetre line with a label, every
                            // fifth a 30 px line, the rest 10 px.
                            if (idx % 10 == 0) {
                                canvas.drawLine(0f, y, 50f, y, paint)

                                // Draw the text number
                                var locale: Locale? = null
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                                    locale = activity.resources.configuration.locales.get(0)
                                } else {
                                    @Suppress("DEPRECATION")
                                    locale = activity.resources.configuration.locale
                                }
                                if (locale == null) {
                                    // Fallback for a configuration that reports no locale, so
                                    // String.format always receives one.
                                    locale = Locale("en_US")
                                }
                                // idx / 10 is integer division, so the label is the whole
                                // centimetre count times factor; e.g. factor 250 at idx 30 gives
                                // "750 m".
                                val textMeters =
                                    String.format(
                                        locale, format,
                                        idx / 10 * factor, unit
                                    )
                                // The text starts 5 px right of the 50 px line, with its baseline
                                // 5 px below the tick.
                                canvas.drawText(
                                    textMeters,
                                    55f, y + 5, paint
                                )
                            } else {
                                if (idx % 5 == 0) {
                                    canvas.drawLine(0f, y, 30f, y, paint)
                                } else {
                                    canvas.drawLine(0f, y, 10f, y, paint)
                                }
                            }
                            y += millimeterDimension
                            idx++
                        }
                        // Sizes the view to the bitmap, whose width and height both come from
                        // screenSize.
                        ruler.layoutParams.width = canvas.width
                        ruler.layoutParams.height = size.y
                        ruler.setImageBitmap(output)
                    } else {
                        // Fewer than two parts: warn and restore the format text without touching
                        // scaleMap or the ruler.
                        Toast.makeText(
                            activity,
                            "Invalid map scale format!",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        scaleInput.setText(R.string.ruler_scale_map_format)
                    }
                }
                else -> res = false
            }
        } else {
            // Key-up events, including the release of Enter, are not consumed.
            res = false
        }
        return res
    }
}
