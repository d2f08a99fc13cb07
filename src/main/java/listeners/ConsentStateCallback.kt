/*
 * A false state returns at once and leaves the ad container as it was. On a true state, Mobile Ads
 * is initialised and a BANNER-sized AdView is built. Its AdManager is stored in
 * Main.sensorSession, and the ad is requested only after the banner and the close button are both
 * placed.
 */
package listeners

import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import ads.AdManager
import binding.ControlPanel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import consent.ConsentManager
import ro.priravik.compassandbarometer.Main
import ui.RulerClickListener

/**
 * Once ads may be shown, puts a banner and its close control into mainGoogleAds.
 */
class ConsentStateCallback(
    private val main: Main,
    private val panel: ControlPanel,
    model: ConsentManager,
    kind: Int
) : (Boolean) -> Unit {
    override fun invoke(canRequestAds: Boolean) {
        if (!canRequestAds) return
        MobileAds.initialize(main)
        val adView = AdView(main)
        adView.setAdSize(AdSize.BANNER)
        val manager = AdManager(adView)
        main.sensorSession = manager
        val close = Button(main)
        close.text = "X"
        close.setOnClickListener(RulerClickListener(manager, adView, 2))
        // Clearing the container first keeps a repeated true state from stacking a second banner.
        panel.mainGoogleAds.removeAllViews()
        panel.mainGoogleAds.addView(adView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val closeParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Pins the close button to the container's end edge.
        closeParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        panel.mainGoogleAds.addView(close, closeParams)
        adView.loadAd(AdRequest.Builder().build())
    }
}
