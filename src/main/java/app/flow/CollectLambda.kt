/*
 * Returns userTransform unchanged when transformsToApply is empty, because the loop body then
 * never runs.
 */
package app.flow

suspend fun collectLambda(transformsToApply: List<Any?>, userTransformWithContext: MutableList<suspend () -> Unit>, userTransform: Any?): Any? {
    for (element in transformsToApply) {
        // Any element ends the loop with a NullPointerException
        val shouldApply: Boolean = throw NullPointerException()
        if (shouldApply) { userTransformWithContext.add { placeholderLambda() }; throw NullPointerException() }
    }; return userTransform;
}
