/*
 * Holds a Uri and an InputEvent and passes both to the handler's service in one suspending send.
 */
package app.action

import android.net.Uri
import android.view.InputEvent

internal class UriEventInvoker(
    private val handler: ActionHandler,
    private val uri: Uri,
    private val event: InputEvent
) {
    suspend fun run() {
        handler.service.sendUriWithEvent(uri, event)
    }
}
