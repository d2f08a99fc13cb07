package ui

import android.widget.ImageView
import binding.ControlPanel
import render.RulerRenderer
import ro.priravik.compassandbarometer.Main

/**
 * Posted on the ruler layout: once it has its size, that size becomes Main's screenSize and the
 * centimetre ruler is drawn.
 */
class RulerLayoutRunnable(
    private val main: Main,
    private val panel: ControlPanel,
    private val ruler: ImageView
) : Runnable {
    override fun run() {
        main.screenSize.set(panel.mapRuler.width, panel.mapRuler.height)
        RulerRenderer.drawRuler(main, ruler, main.screenSize)
    }
}
