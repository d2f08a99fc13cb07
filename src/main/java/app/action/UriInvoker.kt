/*
 * Holds a Uri and passes it to the handler's service through a suspending send.
 */
package app.action

import android.net.Uri

internal class UriInvoker(
    private val handler: ActionHandler,
    private val uri: Uri
) {
    suspend fun run() {
        handler.service.sendUri(uri)
    }
}
