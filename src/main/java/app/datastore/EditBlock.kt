package app.datastore

// Applies the transform and flags the returned preferences as committed
suspend inline fun EditBlock(
    result: Preferences,
    block: suspend (Preferences) -> Preferences
): Preferences {
    // Throws ClassCastException if the block returns anything but MutablePreferences.
    return block(result).apply { (this as MutablePreferences).committed.set(true) }
}
