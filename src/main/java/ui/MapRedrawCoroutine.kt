/*
 * After a half-second pause, redraws the map marker at its stored position truncated to whole
 * pixels, then cancels the scope.
 */
package ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import ro.priravik.compassandbarometer.PMapActivity

suspend fun MapRedrawCoroutine(activity: PMapActivity, scope: CoroutineScope) {
    delay(500)
    activity.drawMarkerAt(
        activity.markerX.toInt(),
        activity.markerY.toInt()
    )
    scope.cancel()
}
