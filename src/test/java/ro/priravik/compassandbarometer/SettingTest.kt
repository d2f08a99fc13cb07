/*
 * Tests the settings screen through its stored preferences: values loaded on start and saved on
 * Save, the interval cap, the language spinner, links, consent reset, rating and the update check.
 * open() writes the next-check time before building the activity, so a test chooses whether the
 * check runs on start. The update test runs a local UpdateServer whose versions table, keyed by
 * package name, sets each reply. It waits through ScreenTests.awaitNextCheck for the check's
 * background work to store the next date.
 */
package ro.priravik.compassandbarometer

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import review.ReviewFlowListener
import updateserver.UpdateServer

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * This is the same preference file the screen and ScreenTests use. day is 86,400,000 ms.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("compassandbarometerPreference", 0)
    private val day = 86400000L

    /**
     * This resets the default locale so that a locale set during one test does not carry into the
     * next.
     */
    @After
    fun restoreLocale() = Locale.setDefault(Locale.US)

    /** Opens Settings; the update check is not due unless [nextCheck] says so. */
    private fun open(nextCheck: Long = Long.MAX_VALUE): ActivityController<Setting> {
        // commit() writes the value before the activity reads it. Long.MAX_VALUE keeps the check
        // from ever being due.
        prefs.edit().putLong("PREF_KEY_NEXT_UPDATE_CHECK", nextCheck).commit()
        return Robolectric.buildActivity(Setting::class.java).setup()
    }

    private fun nextStarted(s: Setting): Intent = shadowOf(s).nextStartedActivity

    @Test
    fun controlsLoadOnStartSaveCapsIntervalAndBackDropsEdits() {
        prefs.edit().putBoolean("PREF_KEY_SHOW_CLOCK", false).putInt("PREF_KEY_GPS_UPDATE_INTERVAL", 50000).commit()
        val c = open()
        val b = c.get().binding!!
        assertEquals("2.1.20240120", b.versionName.text.toString())
        assertFalse(b.switchShowClock.isChecked)
        assertTrue(b.switchCompassNeedle.isChecked)
        // The stored 50000 is shown as 36000, so the cap already applies when the value is loaded.
        assertEquals("36000", b.gpsUpdateTimeVal.text.toString())
        // an unsaved edit is replaced by the stored value on the next start; back saves nothing
        b.switchShowClock.isChecked = true
        // The round trip through restart reloads the controls from the preferences and discards
        // the unsaved switch change.
        c.pause().stop().restart().start().resume()
        assertFalse(b.switchShowClock.isChecked)
        b.switchShowClock.isChecked = true
        c.get().onBackPressedDispatcher.onBackPressed()
        assertFalse(prefs.getBoolean("PREF_KEY_SHOW_CLOCK", true))
        assertEquals(Main::class.java.name, nextStarted(c.get()).component!!.className)

        val s = open().get()
        s.binding!!.switchShowClock.isChecked = true
        s.binding!!.gpsUpdateTimeVal.setText("abc")
        s.binding!!.setSave.performClick()
        assertTrue(prefs.getBoolean("PREF_KEY_SHOW_CLOCK", false))
        // Text that is not a number is saved as 5.
        assertEquals(5, prefs.getInt("PREF_KEY_GPS_UPDATE_INTERVAL", 0))
        assertEquals(Main::class.java.name, nextStarted(s).component!!.className)
        s.binding!!.gpsUpdateTimeVal.setText("99999")
        s.binding!!.setSave.performClick()
        // 99999 is capped to 36000 on save, the same limit as on load.
        assertEquals(36000, prefs.getInt("PREF_KEY_GPS_UPDATE_INTERVAL", 0))
    }

    @Test
    fun languageIsStoredOnlyAfterATouchAndRecreatesTheScreen() {
        val c = open()
        val spinner = c.get().binding!!.changeLanguage
        val codes = c.get().resources.getStringArray(R.array.language_locale).toList()
        assertEquals(codes.size, spinner.adapter.count)
        val de = codes.indexOf("de")
        val row = spinner.adapter.getView(de, null, spinner)
        assertEquals("German", row.findViewById<TextView>(R.id.item_text).text.toString())
        assertNotNull(row.findViewById<android.widget.ImageView>(R.id.item_icon).drawable)

        // the initial and any programmatic selection are ignored until the user touches the spinner
        spinner.setSelection(de)
        // Spinner selection callbacks are posted, so the looper must run before the preference is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(prefs.getString("PREF_KEY_LANGUAGE", null))
        val now = SystemClock.uptimeMillis()
        // Only after this touch does a selection count as the user's choice.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val ro = codes.indexOf("ro")
        spinner.setSelection(ro)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ro", prefs.getString("PREF_KEY_LANGUAGE", null))
        assertEquals("Language Romanian selected.", ShadowToast.getTextOfLatestToast())
        // a new screen in the chosen language, its spinner on the stored choice
        assertNotSame(spinner, c.get().binding!!.changeLanguage)
        assertEquals(ro, c.get().binding!!.changeLanguage.selectedItemPosition)
        assertEquals("ro", c.get().resources.configuration.locales[0].language)
    }

    @Test
    fun sensorsButtonOpensTheSensorsScreen() {
        val s = open().get()
        s.binding!!.sensorList.performClick()
        assertEquals(SensorsList::class.java.name, nextStarted(s).component!!.className)
    }

    @Test
    fun resetAdsConsentClearsTheConsentState() {
        val s = open().get()
        // The stored status of 3 is written after the screen opens, so the click has to clear a
        // value it did not load.
        prefs.edit().putLong("userConsentStatus", 3L).commit()
        val consent = UserMessagingPlatform.getConsentInformation(s)
        consent.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED)
        s.binding!!.resetAdsSettingLabel.performClick()
        assertEquals(s.getString(R.string.addResetRespond), ShadowToast.getTextOfLatestToast())
        assertEquals(ConsentInformation.ConsentStatus.UNKNOWN, consent.consentStatus)
        assertEquals(0L, prefs.getLong("userConsentStatus", -1L))
    }

    @Test
    fun rateOpensTheStorePageWithoutPlayServices() {
        val s = open().get()
        val pkg = s.packageName
        s.binding!!.rateUs.performClick()
        assertEquals("market://details?id=$pkg", nextStarted(s).dataString)

        // no store app: its web page; a failed review flow ends on the store page too
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=$pkg"))
        shadowOf(s.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        s.binding!!.rateUs.performClick()
        assertEquals(web.dataString, nextStarted(s).dataString)
        val manager = ReviewManagerFactory.create(s)
        // Without the service behind it, the review flow completes unsuccessfully, and the
        // listener also ends on the store web page.
        manager.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(manager, s, pkg))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(web.dataString, nextStarted(s).dataString)
    }

    @Test
    fun termsPrivacyAndSupportOpenTheirPages() {
        val s = open().get()
        val b = s.binding!!
        // Each view is clicked in turn, and the next started intent must be a VIEW on its page.
        for ((view, page) in listOf(b.termsAndConditions to "terms.php#terms",
                b.privacyPolicy to "terms.php#privacy_policy", b.support to "index.php")) {
            view.performClick()
            val intent = nextStarted(s)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://www.app-vendor.example/android/compass_and_barometer/$page", intent.dataString)
        }
    }

    @Test
    fun updateCheckShowsThePopupTheUpToDateMessageOrWaits() {
        val server = UpdateServer()
        server.start()
        try {
            val pkg = RuntimeEnvironment.getApplication().packageName
            // a newer version, checked on start because the check is due: the popup
            server.versions.setProperty(pkg, "2.1.20250101")
            val s = open(0L).get()
            // Worked example: lastCheck + 31 days is lastCheck + 2,678,400,000 ms.
            assertEquals(s.lastCheck + 31 * day, ScreenTests.awaitNextCheck(0L))
            val cancel = s.findViewById<TextView>(R.id.update_btn_cancel)
            assertNotNull(cancel)
            s.findViewById<TextView>(R.id.update_btn_upgrade).performClick()
            assertEquals(Intent.ACTION_VIEW, nextStarted(s).action)
            cancel.performClick()
            assertNull(s.findViewById(R.id.update_btn_cancel))
            // Cancelling closes the popup and moves the next check to 38 days after lastCheck,
            // 3,283,200,000 ms.
            assertEquals(s.lastCheck + 38 * day, prefs.getLong("PREF_KEY_NEXT_UPDATE_CHECK", 0L))

            // the same version, checked by the button: the message, and the next check in 31 days
            server.versions.setProperty(pkg, "2.1.20240120")
            val same = open().get()
            same.binding!!.checkForUpdate.performClick()
            // open() stored Long.MAX_VALUE, so that is the value awaitNextCheck waits to see
            // replaced.
            assertEquals(same.lastCheck + 31 * day, ScreenTests.awaitNextCheck(Long.MAX_VALUE))
            assertEquals("The application is up to date.", ShadowToast.getTextOfLatestToast())
            assertNull(same.findViewById(R.id.update_btn_cancel))

            // an app the server does not know (error 101): no popup, the next check in 7 days
            server.versions.remove(pkg)
            val unknown = open().get()
            unknown.binding!!.checkForUpdate.performClick()
            // Unknown app and broken reply both set the next check 7 days on, 604,800,000 ms.
            assertEquals(unknown.lastCheck + 7 * day, ScreenTests.awaitNextCheck(Long.MAX_VALUE))
            assertNull(unknown.findViewById(R.id.update_btn_cancel))

            // a reply that is not JSON (the version breaks its quotes): a failure, 7 days too
            server.versions.setProperty(pkg, "\"")
            val broken = open().get()
            broken.binding!!.checkForUpdate.performClick()
            assertEquals(broken.lastCheck + 7 * day, ScreenTests.awaitNextCheck(Long.MAX_VALUE))
        } finally {
            // Stopping the server in finally frees it even when an assert fails.
            server.stop()
        }
    }
}
