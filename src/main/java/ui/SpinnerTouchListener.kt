package ui

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import ro.priravik.compassandbarometer.Setting

/** Arms the language listener once the user touches the spinner. */
class SpinnerTouchListener(private val setting: Setting) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        setting.spinnerTouched = true
        return false
    }
}
