package lambdas

/**
 * A boolean that a callback can change: Main's first-fix flag for the location callback.
 */
class FlagHolder {
    @JvmField
    var value = false
}
