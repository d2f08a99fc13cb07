/*
 * Returns the result of applying userTransform to current.
 */
package app.flow

suspend fun blockLambda(userTransform: suspend (Any?) -> Any?, current: Any?): Any? { return userTransform(current); }
