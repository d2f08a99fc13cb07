package popup

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The update popup's views. */
class PopupBinding(
    @JvmField val root: ConstraintLayout,
    frameLayout: FrameLayout,
    popupContainer: ConstraintLayout,
    popupHeader: ImageView,
    rootView: ConstraintLayout,
    @JvmField val cancelButton: TextView,
    @JvmField val upgradeButton: TextView,
    popUpText: TextView,
    popUpTitle: TextView,
)
