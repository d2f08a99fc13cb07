package util

import android.app.Activity
import app.ui.BaseActivity

/**
 * Hides the system bars again once the keyboard is gone, as Main does on start.
 */
fun updateSystemUi(activity: Activity) {
    if (activity is BaseActivity && !(BaseActivity.isSplitScreen(activity) || BaseActivity.lacksHardwareKeys())) {
        activity.hideSystemBars()
    }
}
