/*
 * Copies the preferences' map into a new uncommitted MutablePreferences, runs the block on that
 * copy, and returns the copy.
 */
package app.datastore

import java.util.Collections

internal suspend inline fun EditPreferencesBlock(
    state: Preferences,
    noinline block: suspend (MutablePreferences) -> Unit
): MutablePreferences {
    return MutablePreferences(
        Collections.unmodifiableMap((state as MutablePreferences).map).toMutableMap(),
        false
    ).also { block(it) }
}
