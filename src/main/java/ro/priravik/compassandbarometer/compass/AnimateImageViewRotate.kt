package ro.priravik.compassandbarometer.compass

import android.content.Context
import android.graphics.Canvas
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

/**
 * An image that turns about its centre toward [angle] (degrees), [speed] degrees a frame, or
 * [speedRealTime] during the first [realTimeAnimationStop] ms after that is set.
 */
class AnimateImageViewRotate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    @JvmField
    var angle = 0f
    var speed = 2f
    var speedRealTime = 20f
    var realTimeAnimationStop = 0f
        set(value) {
            field = value
            startTime = SystemClock.uptimeMillis()
        }
    var currentAngle = 0f
        private set
    private var startTime = SystemClock.uptimeMillis()

    override fun onDraw(canvas: Canvas) {
        val step = if (SystemClock.uptimeMillis() - startTime < realTimeAnimationStop) speedRealTime else speed
        // the shortest way round, so 170 to -170 turns 20 degrees, not 340
        val diff = ((angle - currentAngle) % 360f + 540f) % 360f - 180f
        currentAngle = if (abs(diff) <= step) angle else currentAngle + if (diff > 0) step else -step
        canvas.save()
        canvas.rotate(currentAngle, width / 2f, height / 2f)
        super.onDraw(canvas)
        canvas.restore()
        if (currentAngle != angle) invalidate()
    }
}
