package binding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import ro.priravik.artools.widget.ArDropDownSpinner

/** The Setting screen's views. */
class SettingBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val changeLanguage: ArDropDownSpinner,
    @JvmField val checkForUpdate: TextView,
    @JvmField val endAdsSettingLabel: View,
    @JvmField val endAutoUpdateLoc: View,
    @JvmField val endDisplaySetting: View,
    @JvmField val endGeneral: View,
    @JvmField val endGpsSetting: View,
    @JvmField val gpsUpdateTimeVal: EditText,
    @JvmField val privacyPolicy: TextView,
    @JvmField val rateUs: TextView,
    @JvmField val resetAdsSettingLabel: TextView,
    @JvmField val rootLayout: ConstraintLayout,
    @JvmField val sensorList: Button,
    @JvmField val setSave: Button,
    @JvmField val support: TextView,
    @JvmField val switchAutoCenterLoc: SwitchCompat,
    @JvmField val switchAutoUpdateLoc: SwitchCompat,
    @JvmField val switchCompassNeedle: SwitchCompat,
    @JvmField val switchGpsAccuracy: SwitchCompat,
    @JvmField val switchShowBarometer: SwitchCompat,
    @JvmField val switchShowClock: SwitchCompat,
    @JvmField val switchShowCompassLoc: SwitchCompat,
    @JvmField val switchTruthNorth: SwitchCompat,
    @JvmField val switchUseGeoid: SwitchCompat,
    @JvmField val termsAndConditions: TextView,
    @JvmField val versionName: TextView,
)
