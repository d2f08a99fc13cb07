/*
 * Calls the handler's service fetch and returns whatever that suspending call yields.
 */
package app.action

internal class PlainInvoker(
    private val handler: ActionHandler
) {
    suspend fun run() = handler.service.fetch()
}
