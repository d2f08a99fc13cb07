package popup

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The update popup's views. */
class PopupBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val frameLayout: FrameLayout,
    @JvmField val popupContainer: ConstraintLayout,
    @JvmField val popupHeader: ImageView,
    @JvmField val rootView: ConstraintLayout,
    @JvmField val cancelButton: TextView,
    @JvmField val upgradeButton: TextView,
    @JvmField val popUpText: TextView,
    @JvmField val popUpTitle: TextView,
)
