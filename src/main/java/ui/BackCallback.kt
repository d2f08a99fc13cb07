package ui

import androidx.activity.OnBackPressedCallback
import app.ui.BaseActivity
import ro.priravik.compassandbarometer.Main

/**
 * Back on each screen: 1 GMap, 3 PMap and 4 SatView return to Main, 5 SensorsList closes and 2
 * (Main) closes the app.
 */
class BackCallback(private val activity: BaseActivity, private val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when (kind) {
            2 -> activity.finishAffinity()
            5 -> activity.finish()
            else -> activity.navigateToActivity(Main::class.java)
        }
    }
}
