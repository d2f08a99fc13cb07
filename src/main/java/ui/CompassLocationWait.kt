/*
 * Waits for the activity's location, then applies it to the compass declination with the
 * true-north setting and cancels the scope.
 */
package ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import ro.priravik.compassandbarometer.Main

// Polls once a second for a location; cancels the scope after 30 attempts
suspend fun CompassLocationWait(
    activity: Main, scope: CoroutineScope
) {
    var flagLocation = activity.location
    var count = 0
    while (flagLocation == null) {
        count++
        if (count == 30) {
            scope.cancel()
        }
        delay(1000)
        flagLocation = activity.location
    }
    activity.compass.updateDeclination(
        activity.showTruthNorth,
        flagLocation
    )
    scope.cancel()
}
