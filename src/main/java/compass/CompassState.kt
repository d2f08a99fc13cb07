package compass

/** Rotation state shared by the rotation tasks: busy/rotation for SatView, updating/lastRotation for the GMap marker. */
object CompassState {
    @JvmField var busy = false
    @JvmField var rotation = 0f
    @JvmField var updating = false
    @JvmField var lastRotation = 0f
}
