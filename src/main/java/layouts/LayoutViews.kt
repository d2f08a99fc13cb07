package layouts

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The sensors screen's views. */
class LayoutViews(
    root: ConstraintLayout,
    background: ImageView,
    senTitle: TextView,
    @JvmField val listView: ListView,
    rootLayout: ConstraintLayout,
    @JvmField val container: LinearLayout,
)
