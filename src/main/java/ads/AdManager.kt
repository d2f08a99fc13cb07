package ads

import android.view.ViewGroup
import com.google.android.gms.ads.AdView

/**
 * Holds Main's banner.
 */
class AdManager(var adView: AdView?) {
    companion object {
        /**
         * Removes the banner and its close control from their place and destroys it.
         */
        @JvmStatic
        fun dismissBanner(manager: AdManager, ad: AdView) {
            (ad.parent as? ViewGroup)?.removeAllViews()
            ad.destroy()
            manager.adView = null
        }
    }
}
