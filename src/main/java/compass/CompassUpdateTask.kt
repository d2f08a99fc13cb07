package compass

import com.google.android.gms.maps.model.Marker
import kotlinx.coroutines.CoroutineScope

/** Turns the map marker to [CompassState.lastRotation]; launched by ui.LocationLambda. */
class CompassUpdateTask(private val marker: Marker) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CompassState.updating = true
        marker.rotation = CompassState.lastRotation
        CompassState.updating = false
    }
}
