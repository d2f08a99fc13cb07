package splash

import androidx.core.splashscreen.SplashScreen

/**
 * Nothing to wait for: the splash screen goes as soon as Main draws.
 */
class SplashCondition : SplashScreen.KeepOnScreenCondition {
    override fun shouldKeepOnScreen(): Boolean = false
}
