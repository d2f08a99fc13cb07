/*
 * Holds the main layout's views, passed in once through the constructor and exposed as Java fields
 * for Main and its helpers. The six fields at the end add no views of their own. Each one is a
 * second name for one of the constructor's views, so setting a property through either name
 * changes the same on-screen view.
 */
package binding

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ro.priravik.compassandbarometer.compass.AnimateImageViewRotate

/**
 * Views of R.layout.main that Main and its ui helpers use.
 */
class ControlPanel(
    @JvmField val root: ConstraintLayout,
    @JvmField val barometer: ConstraintLayout,
    @JvmField val barometerNeedle: ImageView,
    @JvmField val barometerVal: TextView,
    @JvmField val btnGMap: Button,
    @JvmField val btnPicMap: Button,
    @JvmField val btnRulerCm: ImageView,
    @JvmField val btnRulerIn: ImageView,
    @JvmField val ceasData: TextView,
    @JvmField val clock: ConstraintLayout,
    @JvmField val clockDayNight: ImageView,
    @JvmField val clockNeedle: ImageView,
    @JvmField val compassGradation: AnimateImageViewRotate,
    @JvmField val compassNeedle: AnimateImageViewRotate,
    @JvmField val compassVal: TextView,
    @JvmField val infoCompassCalibrate: ImageView,
    @JvmField val location: TextView,
    @JvmField val mainGoogleAds: ConstraintLayout,
    @JvmField val mapRuler: ConstraintLayout,
    @JvmField val meteoIconC: ImageView,
    @JvmField val noCompassSensor: TextView,
    @JvmField val pressHistory: TextView,
    @JvmField val satView: Button,
    @JvmField val setting: Button,
    @JvmField val temperature: ImageView
) {
    @JvmField val headingText: TextView = compassVal
    /**
     * This is the same ImageView as temperature, so an image set here shows on that view.
     */
    @JvmField val moonAngleImage: ImageView = temperature
    /**
     * This refers to the same view as infoCompassCalibrate, not a separate one.
     */
    @JvmField val animatedImage: ImageView = infoCompassCalibrate
    @JvmField val pressureNeedle: ImageView = barometerNeedle
    @JvmField val pressureText: TextView = barometerVal
    @JvmField val locationText: TextView = location
}
