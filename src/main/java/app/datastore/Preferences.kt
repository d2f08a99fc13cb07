package app.datastore

import java.util.concurrent.atomic.AtomicBoolean

// Plain versions of datastore's Preferences and MutablePreferences (datastore is not in the build).
abstract class Preferences

class MutablePreferences(val map: MutableMap<Any?, Any?>, startFrozen: Boolean) : Preferences() {
    val committed = AtomicBoolean(startFrozen)
}
