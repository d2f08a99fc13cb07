package ro.priravik.compassandbarometer.compass

import android.content.Context
import android.graphics.Canvas
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

/**
 * An image that turns about its centre toward [angle] (degrees), [speed] degrees a 16 ms frame,
 * or [speedRealTime] during the first [realTimeAnimationStop] ms after that is set.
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
    private var currentAngle = 0f
    private var startTime = SystemClock.uptimeMillis()
    private var drawTime = startTime

    override fun onDraw(canvas: Canvas) {
        val now = SystemClock.uptimeMillis()
        // the step is per 16 ms frame, so a late frame catches up; a turn from rest starts with one
        val frames = if (drawTime < 0) 1f else ((now - drawTime) / 16f).coerceAtLeast(1f)
        drawTime = now
        val step = frames * if (now - startTime < realTimeAnimationStop) speedRealTime else speed
        // the shortest way round, so 170 to -170 turns 20 degrees, not 340
        val diff = ((angle - currentAngle) % 360f + 540f) % 360f - 180f
        currentAngle = if (abs(diff) <= step) angle else currentAngle + if (diff > 0) step else -step
        canvas.save()
        canvas.rotate(currentAngle, width / 2f, height / 2f)
        super.onDraw(canvas)
        canvas.restore()
        if (currentAngle != angle) invalidate() else drawTime = -1
    }
}
