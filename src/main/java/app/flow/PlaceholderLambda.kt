/*
 * Suspending function that always throws NullPointerException when called.
 */
package app.flow

suspend fun placeholderLambda(): Unit { throw NullPointerException() }
