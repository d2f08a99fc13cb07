package version

/** A version "major.minor.patch"; the app compares builds by [code], the patch part. */
class Version(major: Int, minor: Int, patch: Int, flags: Int) {
    @JvmField val code: Int = patch
}
