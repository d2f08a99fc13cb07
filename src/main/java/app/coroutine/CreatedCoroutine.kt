@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Simple coroutine that stores a block and runs it on first resume.
// - Guards that the block is only invoked once (label 0 -> not started, 1 -> block suspended, 2 -> completed)
// - Delegates to the provided suspending-compatible block via Function2.invoke
internal class CreatedCoroutine(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: suspend (Any?) -> Any?,
    private val receiver: Any?,
) : ContinuationImpl(completion, context) {
    /**
     * Same label scheme as RestrictedCoroutine, but the caller-supplied context is kept.
     */
    private var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                // A failed first resume throws here, before the block is invoked.
                result.getOrThrow()
                // Call the suspend-compatible lambda as Function2
                (block as Function2<Any?, Continuation<Any?>?, Any?>).invoke(receiver, this)
            }

            1 -> {
                // Completed state
                label = 2
                // Hands the block's eventual result, or rethrows its failure, to the completion.
                result.getOrThrow()
            }

            else -> error("This coroutine had already completed")
        }
    }
}
