package app.action

import android.net.Uri
import android.view.InputEvent

// Plain versions of ads-adservices' MeasurementManagerFutures and MeasurementManager (not in the build).
class ActionHandler(val service: MeasurementService)

interface MeasurementService {
    suspend fun fetch(): Int
    suspend fun sendUriWithEvent(uri: Uri, event: InputEvent)
    suspend fun sendUri(uri: Uri)
}
