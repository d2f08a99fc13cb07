/*
 * Applies a suspending transform to a shared value while holding updateLock, and rejects every
 * call once the shared initialization flag is set. When the result differs from the stored value,
 * transformAndWrite1 receives it before the ref is updated. The value held in the ref is then
 * returned.
 */
package app.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

class DataUpdater(
    private  val updateLock: Mutex,
    private val initializationComplete: Ref.BooleanRef,
    private val transformAndWrite: Ref.ObjectRef<Any?>,
    private val transformAndWrite1: (Any?) -> Any?
) {
    suspend fun update(transform: suspend (Any?) -> Any?): Any? {
        updateLock.lock()
        try {
            if (initializationComplete.element)
                throw IllegalStateException(
                    "InitializerApi.updateData should not be " +
                            "called after initialization is complete."
                )
            val currentState = transformAndWrite.element
            val newState = transform(currentState)
            // If the transform returns an equal value, the callback and the write are both
            // skipped, and the old value is returned.
            if (newState != currentState) {
                transformAndWrite1.invoke(newState)
                transformAndWrite.element = newState
            }
            return transformAndWrite.element
        } finally {
            updateLock.unlock()
        }
    }
}
