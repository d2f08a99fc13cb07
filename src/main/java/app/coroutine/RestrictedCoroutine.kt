@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

// Restricted coroutine that runs its block once:
// - Requires that the completion's context is EmptyCoroutineContext
// - Guards single invocation of the block
internal class RestrictedCoroutine(
    private val receiver: Any?,
    completion: Continuation<Any?>,
    private val block: suspend (Any?) -> Any?,
) : RestrictedContinuationImpl(completion) {
    /**
     * 0 = block not started, 1 = block running or suspended, 2 = finished.
     */
    private var label: Int = 0

    init {
        // Restricted flow: only allowed to start from EmptyCoroutineContext
        if (completion.context !== EmptyCoroutineContext) {
            throw IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext")
        }
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    /**
     * The label moves to 1 before the block runs, so the resume carrying the block's result lands
     * in branch 1.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                // A failure passed in as the first resume is rethrown instead of starting the
                // block.
                result.getOrThrow()
                (block as Function2<Any?, Continuation<Any?>?, Any?>).invoke(receiver, this)
            }
            1 -> {
                // Completed
                label = 2
                result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
    }
}
