/*
 * Runs the settings screen. onCreate fixes the font scale and density, loads the stored language,
 * checks that the layout has every expected view and builds a SettingBinding from them. onStart
 * fills the switches, the GPS interval field and the language dropdown from SharedPreferences,
 * attaches the click listeners, and may start a background update check. saveSettings writes the
 * screen's values back under the same keys through the shared editor and opens Main. The back
 * button opens Main without saving, and once onDestroy clears binding, onStart and saveSettings
 * skip all their view work.
 */
package ro.priravik.compassandbarometer

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import app.ui.BaseActivity
import app.ui.DropdownAdapter
import androidx.viewbinding.ViewBindings
import ui.SpinnerTouchListener
import java.util.Calendar
import java.util.Locale
import kotlin.math.min
import ro.priravik.artools.widget.ArDropDownSpinner
import ui.ImeDoneListener
import ui.LanguageSelectedListener
import ui.SettingsClickListener
import ui.UpdateCheckTask
import locale.LocaleHelper
import kotlin.jvm.internal.Ref
import binding.SettingBinding

class Setting : BaseActivity() {
    companion object {
        /**
         * Lower bound for the dropdown position: if the stored language is not in the locale
         * array, indexOf gives -1 and the first entry is selected instead.
         */
        const val zeroValue = 0
    }
    /**
     * Set in onCreate and set back to null in onDestroy. Code that reads it must handle null, as
     * onStart and saveSettings do with this?.run.
     */
    @JvmField
    var binding: SettingBinding? = null
    lateinit var preferences: SharedPreferences
    /**
     * A single editor is created in onCreate and reused by saveSettings, so onCreate must run
     * before any save.
     */
    lateinit var editor: SharedPreferences.Editor
    @JvmField
    var spinnerTouched = false
    /**
     * Read in onCreate with "en_US" as the default. saveSettings stores this field rather than
     * reading the spinner.
     */
    lateinit var language: String
    lateinit var locale: Locale
    /**
     * Wall-clock time in milliseconds when the activity object was built. onStart compares it with
     * the stored next-check time.
     */
    @JvmField val lastCheck = Calendar.getInstance().timeInMillis

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ignore the system font scale and use the real screen density
        with(resources) {
            val metrics = displayMetrics
            with(configuration) {
                fontScale = 1.0f
                metrics.apply {
                    // The display's measured horizontal dpi replaces the bucketed density when
                    // they differ. For example, an xdpi of 401.0 and a densityDpi of 420 give 401
                    // for both the metrics and the configuration.
                    if (xdpi != densityDpi.toFloat()) {
                        densityDpi = xdpi.toInt()
                        // The label refers to the innermost with, so this sets the configuration's
                        // densityDpi, not the metrics' one.
                        this@with.densityDpi = densityDpi
                    }
                }
                updateConfiguration(this, metrics)
            }
        }
        preferences = getSharedPreferences(
            "compassandbarometerPreference",
            0
        )
        editor = preferences.edit()
        // The let is an identity step. If the stored value were null, toString would give the text
        // "null", which later matches no locale code.
        language = preferences.getString("PREF_KEY_LANGUAGE", "en_US")?.let { lan ->
            lan
        }.toString()
        // The returned Locale is kept and used in onStart to show the language names.
        locale = LocaleHelper.setLocale(this, language)
        // Inflated without a parent. It becomes the content view only after every view check below
        // passes.
        val root = layoutInflater.inflate(R.layout.setting, null, false)

        // Every view of the layout is required; the first missing one is reported by its resource name
        fun <T : View> bindView(id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(root.resources.getResourceName(id))
                )

        // Views whose results are discarded are bound only to prove they exist. A missing one
        // stops onCreate with an exception.
        bindView<LinearLayout>(R.id.adsSetting)
        bindView<TextView>(R.id.adsSettingLabel)
        bindView<RelativeLayout>(R.id.autoCenterLoc)
        bindView<TextView>(R.id.autoCenterLocLabel)
        bindView<RelativeLayout>(R.id.autoUpdateLoc)
        bindView<TextView>(R.id.autoUpdateLocLabel)
        bindView<ImageView>(R.id.background)
        bindView<LinearLayout>(R.id.barometerSetting)
        bindView<ImageView>(R.id.bkgOverlay)
        val changeLanguage = bindView<ArDropDownSpinner>(R.id.changeLanguage)
        val checkForUpdate = bindView<TextView>(R.id.checkForUpdate)
        bindView<RelativeLayout>(R.id.compassNeedle)
        bindView<TextView>(R.id.displaySettings)
        val endAdsSettingLabel = bindView<View>(R.id.endAdsSettingLabel)
        val endAutoUpdateLoc = bindView<View>(R.id.endAutoUpdateLoc)
        val endDisplaySetting = bindView<View>(R.id.endDisplaySetting)
        val endGeneral = bindView<View>(R.id.endGeneral)
        val endGpsSetting = bindView<View>(R.id.endGpsSetting)
        bindView<LinearLayout>(R.id.generalSetting)
        bindView<RelativeLayout>(R.id.geoid)
        bindView<RelativeLayout>(R.id.gpsAccuracy)
        bindView<TextView>(R.id.gpsAccuracyLabel)
        bindView<LinearLayout>(R.id.gpsGpsSetting)
        bindView<TextView>(R.id.gpsSettings)
        bindView<RelativeLayout>(R.id.gpsUpdateTime)
        bindView<TextView>(R.id.gpsUpdateTime_label)
        val gpsUpdateTimeVal = bindView<EditText>(R.id.gpsUpdateTimeVal)
        bindView<RelativeLayout>(R.id.language)
        bindView<LinearLayout>(R.id.mapSetting)
        bindView<TextView>(R.id.mapSettings)
        val privacyPolicy = bindView<TextView>(R.id.privacyPolicy)
        val rateUs = bindView<TextView>(R.id.rateUs)
        val resetAdsSettingLabel = bindView<TextView>(R.id.resetAdsSettingLabel)
        val layout = root as ConstraintLayout
        bindView<ConstraintLayout>(R.id.scrollLayout)
        bindView<ScrollView>(R.id.scrollSettings)
        val sensorList = bindView<Button>(R.id.sensorList)
        val setSave = bindView<Button>(R.id.setSave)
        bindView<TextView>(R.id.settingTitle)
        bindView<TextView>(R.id.showBarometer)
        bindView<RelativeLayout>(R.id.showBarometerLayout)
        bindView<TextView>(R.id.showClock)
        bindView<RelativeLayout>(R.id.showClockLayout)
        bindView<RelativeLayout>(R.id.showCompassLoc)
        bindView<TextView>(R.id.showCompassLocLabel)
        bindView<TextView>(R.id.showCompassNeedle)
        bindView<TextView>(R.id.showTruthNorth)
        val support = bindView<TextView>(R.id.support)
        val switchAutoCenterLoc = bindView<SwitchCompat>(R.id.switchAutoCenterLoc)
        val switchAutoUpdateLoc = bindView<SwitchCompat>(R.id.switchAutoUpdateLoc)
        val switchCompassNeedle = bindView<SwitchCompat>(R.id.switchCompassNeedle)
        val switchGpsAccuracy = bindView<SwitchCompat>(R.id.switchGpsAccuracy)
        val switchShowBarometer = bindView<SwitchCompat>(R.id.switchShowBarometer)
        val switchShowClock = bindView<SwitchCompat>(R.id.switchShowClock)
        val switchShowCompassLoc = bindView<SwitchCompat>(R.id.switchShowCompassLoc)
        val switchTruthNorth = bindView<SwitchCompat>(R.id.switchTruthNorth)
        val switchUseGeoid = bindView<SwitchCompat>(R.id.switchUseGeoid)
        val termsAndConditions = bindView<TextView>(R.id.termsAndConditions)
        bindView<RelativeLayout>(R.id.truthNorth)
        bindView<TextView>(R.id.useGeoId)
        bindView<LinearLayout>(R.id.utilLinks)
        val versionName = bindView<TextView>(R.id.versionName)

        // Arguments are positional and must follow SettingBinding's constructor order. The root
        // layout is passed twice, as the first and the thirteenth argument.
        val settingBinding = SettingBinding(
            layout, changeLanguage, checkForUpdate, endAdsSettingLabel,
            endAutoUpdateLoc, endDisplaySetting, endGeneral, endGpsSetting, gpsUpdateTimeVal, privacyPolicy,
            rateUs, resetAdsSettingLabel, layout, sensorList,
            setSave, support, switchAutoCenterLoc,
            switchAutoUpdateLoc, switchCompassNeedle, switchGpsAccuracy, switchShowBarometer,
            switchShowClock, switchShowCompassLoc, switchTruthNorth, switchUseGeoid,
            termsAndConditions, versionName
        )
        binding = settingBinding
        setContentView(layout)
        // The system bars are hidden only outside split screen on a device with hardware keys.
        // Otherwise the bars stay, and the Save button is raised by actionBarHeight instead.
        if (!isSplitScreen(this) && !lacksHardwareKeys()) {
            hideSystemBars()
        } else {
            settingBinding.setSave
                .also {
                    it.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        bottomMargin += actionBarHeight
                    }
                }
        }
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * Back goes straight to Main without calling saveSettings, so changed switches are never
     * written to preferences.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            navigateToActivity(Main::class.java)
        }
    }

    override fun onDestroy() {
        if (binding != null) binding = null
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        with(binding) {
            this?.run {
                versionName.text = "2.1.20240120"
                preferences.apply {
                    switchCompassNeedle.isChecked = getBoolean("PREF_KEY_ENABLE_COMPASS_NEEDLE", true)
                    switchTruthNorth.isChecked = getBoolean("PREF_KEY_ENABLE_TRUTH_NORTH", false)
                    switchShowBarometer.isChecked = getBoolean("PREF_KEY_SHOW_BAROMETER", true)
                    switchShowClock.isChecked = getBoolean("PREF_KEY_SHOW_CLOCK", true)
                    switchAutoUpdateLoc.isChecked = getBoolean("PREF_KEY_AUTO_UPDATE_LOC", true)
                    switchAutoCenterLoc.isChecked = getBoolean("PREF_KEY_AUTO_CENTER_LOC", true)
                    switchShowCompassLoc.isChecked = getBoolean("PREF_KEY_SHOW_COMPASS", true)
                    switchUseGeoid.isChecked = getBoolean("PREF_KEY_GEO_ID", true)
                    switchGpsAccuracy.isChecked = getBoolean("PREF_KEY_GPS_ACCURACY", true)
                    // Stored intervals are capped at 36000 for display. A stored 50000 shows
                    // "36000", and a missing key shows "10". Values below zero are not raised.
                    var tv = min(getInt("PREF_KEY_GPS_UPDATE_INTERVAL", 10), 36000).toString()
                    gpsUpdateTimeVal.apply {
                        setText(tv)
                        setOnEditorActionListener(ImeDoneListener())
                    }
                    val languageName = mutableListOf<String>()
                    // Codes from the locale array. Their order sets both the dropdown entries and
                    // the icon names.
                    val languageCode = listOf(*resources
                        .getStringArray(R.array.language_locale))
                    languageCode.forEach { code ->
                        var languageCode = Locale(code.split("_")[0])
                            .getDisplayName(locale)
                        if (languageCode.isNotEmpty()) {
                            // The first character is upper-cased in the root locale, so a name
                            // such as "français" becomes "Français". Empty names are left as they
                            // are.
                            languageCode =
                                languageCode[0].uppercase(Locale.ROOT) +
                                        languageCode.substring(1)
                        }
                        languageName.add(languageCode)
                    }
                    var adapter = DropdownAdapter(
                        this@Setting,
                        languageName
                    )
                    // Icon names and display names line up by index with the same code list.
                    adapter.iconNames = languageCode
                    changeLanguage.apply {
                        this.adapter = adapter
                        isSelected = false
                        // The selection is set without animation before the selection listener is
                        // attached.
                        setSelection(languageCode.indexOf(language).coerceAtLeast(zeroValue), false)
                        setOnTouchListener(SpinnerTouchListener(this@Setting))
                        onItemSelectedListener = LanguageSelectedListener(this@Setting, languageCode, languageName)
                    }
                }
                // Each listener gets a fixed integer that tells SettingsClickListener which row
                // was tapped. The Save button uses 7.
                sensorList.setOnClickListener(SettingsClickListener(this@Setting, 0))
                resetAdsSettingLabel.setOnClickListener(SettingsClickListener(this@Setting, 1))
                rateUs.setOnClickListener(SettingsClickListener(this@Setting, 2))
                termsAndConditions.setOnClickListener(SettingsClickListener(this@Setting, 3))
                privacyPolicy.setOnClickListener(SettingsClickListener(this@Setting, 4))
                support.setOnClickListener(SettingsClickListener(this@Setting, 5))
                checkForUpdate.setOnClickListener(SettingsClickListener(this@Setting, 6))
                setSave.setOnClickListener(SettingsClickListener(this@Setting, 7))
            }
        }
        // A missing next-check key reads as 0, so the first start always passes the comparison
        // below.
        var check: Long = 0
        with(preferences) { check = getLong("PREF_KEY_NEXT_UPDATE_CHECK", 0L) }
        // The check runs on every onStart where the construction time is later than the stored
        // next-check time. The task runs on its own thread and gets this activity, the interval
        // holder and 0.
        if (lastCheck > check) {
            (Ref.LongRef()).apply {
                // 31 days in milliseconds
                element = 2678400000L
                Thread(UpdateCheckTask(this@Setting, this, 0)).start()
            }
        }
    }

    /**
     * Called from outside this class. If binding is null, nothing is saved and no navigation
     * happens.
     */
    fun saveSettings() {
        with(binding) {
            this?.run {
                editor.apply {
                    // Each key matches the one onStart reads, so a saved screen reopens with the
                    // same values.
                    putString("PREF_KEY_LANGUAGE", this@Setting.language)
                    putBoolean("PREF_KEY_ENABLE_COMPASS_NEEDLE", switchCompassNeedle.isChecked)
                    putBoolean("PREF_KEY_ENABLE_TRUTH_NORTH", switchTruthNorth.isChecked)
                    putBoolean("PREF_KEY_SHOW_BAROMETER", switchShowBarometer.isChecked)
                    putBoolean("PREF_KEY_SHOW_CLOCK", switchShowClock.isChecked)
                    putBoolean("PREF_KEY_AUTO_UPDATE_LOC", switchAutoUpdateLoc.isChecked)
                    putBoolean("PREF_KEY_AUTO_CENTER_LOC", switchAutoCenterLoc.isChecked)
                    putBoolean("PREF_KEY_SHOW_COMPASS", switchShowCompassLoc.isChecked)
                    putBoolean("PREF_KEY_GEO_ID", switchUseGeoid.isChecked)
                    putBoolean("PREF_KEY_GPS_ACCURACY", switchGpsAccuracy.isChecked)
                    // Empty or non-numeric text, or a number too large for Int, makes toInt throw.
                    // In each case 5 is stored, which differs from the default of 10 used when
                    // reading. For example, "99999" stores 36000 and "abc" stores 5.
                    try {
                        putInt(
                            "PREF_KEY_GPS_UPDATE_INTERVAL",
                            min(gpsUpdateTimeVal.text.toString().toInt(), 36000)
                        )
                    } catch (ex: Exception) {
                        putInt("PREF_KEY_GPS_UPDATE_INTERVAL", 5)
                    }
                    // apply writes the edits in the background, and the activity switch below does
                    // not wait for it to finish.
                    apply()
                }
                navigateToActivity(Main::class.java)
            }
        }
    }
}
