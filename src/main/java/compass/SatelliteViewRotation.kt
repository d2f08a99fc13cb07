package compass

import android.view.View
import kotlinx.coroutines.CoroutineScope

/** Turns SatView's sky plot to [CompassState.rotation]; launched by ui.SatViewUpdater. */
class SatelliteViewRotation(private val view: View) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CompassState.busy = true
        view.rotation = CompassState.rotation
        CompassState.busy = false
    }
}
