package layouts

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The sensors screen's views. */
class LayoutViews(
    @JvmField val root: ConstraintLayout,
    @JvmField val background: ImageView,
    @JvmField val senTitle: TextView,
    @JvmField val listView: ListView,
    @JvmField val rootLayout: ConstraintLayout,
    @JvmField val container: LinearLayout,
)
