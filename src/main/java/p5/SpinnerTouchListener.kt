package p5

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import ro.priravik.compassandbarometer.Setting

/** Arms the language listener once the user touches the spinner. */
class SpinnerTouchListener(kind: Int, private val setting: Setting) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        setting.unused = true
        return false
    }
}
