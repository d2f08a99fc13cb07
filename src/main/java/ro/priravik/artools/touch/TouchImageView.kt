/*
 * Draws through its own matrix, whose scale is the drawable's fit to the view times currentZoom.
 * setZoom and size changes rebuild that matrix from scratch, placing the chosen image point at the
 * view's centre. Pinches scale the matrix in place around the gesture focus, and one-finger drags
 * shift it. After every change, fixTranslation clamps the position and then pushes the matrix to
 * the view.
 */
package ro.priravik.artools.touch

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/** An ImageView that is zoomed by pinching and moved by dragging, or placed by [setZoom]. */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /** Zoom relative to the fit that [getScaleType] gives: 1 is that fit. */
    var currentZoom = 1f
        private set
    private var zoomScaleType: ScaleType? = null
    private var focusX = 0.5f
    private var focusY = 0.5f
    private var lastX = 0f
    private var lastY = 0f
    private val zoomMatrix = Matrix()
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            currentZoom *= detector.scaleFactor
            zoomMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            fixTranslation()
            return true
        }
    })

    init {
        // The base class must stay in MATRIX mode for imageMatrix to take effect; the getScaleType
        // override only reports which fit the zoom uses.
        super.setScaleType(ScaleType.MATRIX)
    }

    override fun getScaleType(): ScaleType = zoomScaleType ?: ScaleType.FIT_CENTER

    /** Zooms to [scale] times the fit of [scaleType], with the point at [focusX], [focusY] (0..1 of the image) in the middle. */
    fun setZoom(scale: Float, focusX: Float, focusY: Float, scaleType: ScaleType) {
        currentZoom = scale
        this.focusX = focusX
        this.focusY = focusY
        zoomScaleType = scaleType
        applyZoom()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyZoom()
    }

    private fun applyZoom() {
        val d = drawable ?: return
        // Without a measured view or a drawable with a size, there is no fit to compute, so the
        // matrix is left unchanged.
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        val sx = width.toFloat() / d.intrinsicWidth
        val sy = height.toFloat() / d.intrinsicHeight
        // For example, a 1000x500 image in a 500x500 view gives sx 0.5 and sy 1. FIT_CENTER takes
        // 0.5 and CENTER_CROP takes 1, each multiplied by currentZoom.
        val scale = (if (scaleType == ScaleType.CENTER_CROP) maxOf(sx, sy) else minOf(sx, sy)) * currentZoom
        zoomMatrix.setScale(scale, scale)
        zoomMatrix.postTranslate(width / 2f - focusX * d.intrinsicWidth * scale, height / 2f - focusY * d.intrinsicHeight * scale)
        fixTranslation()
    }

    /** Keeps the image over the whole view, or centred where it is smaller than the view. */
    private fun fixTranslation() {
        val d = drawable ?: return
        val values = FloatArray(9)
        zoomMatrix.getValues(values)
        val imageWidth = d.intrinsicWidth * values[Matrix.MSCALE_X]
        val imageHeight = d.intrinsicHeight * values[Matrix.MSCALE_Y]
        val x = values[Matrix.MTRANS_X]
        val y = values[Matrix.MTRANS_Y]
        // For example, a 1200 px wide image in a 1000 px view may only sit with x between -200 and
        // 0, so no gap shows at either edge.
        val newX = if (imageWidth <= width) (width - imageWidth) / 2 else x.coerceIn(width - imageWidth, 0f)
        val newY = if (imageHeight <= height) (height - imageHeight) / 2 else y.coerceIn(height - imageHeight, 0f)
        zoomMatrix.postTranslate(newX - x, newY - y)
        imageMatrix = zoomMatrix
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Drags are ignored while a pinch is in progress, so the two gestures do not both move the
        // image.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress) {
            zoomMatrix.postTranslate(event.x - lastX, event.y - lastY)
            fixTranslation()
        }
        // The last position is updated on every event, so a drag starts from where the finger
        // landed instead of jumping.
        lastX = event.x
        lastY = event.y
        return true
    }
}
