/*
 * Runs the app's main screen. onCreate reads the stored preferences, checks and collects the
 * layout's views into a ControlPanel, asks for permissions and pins a launcher shortcut once. Each
 * onStart rebuilds the main-thread handlers and the compass, barometer, clock, map ruler,
 * temperature and consent wiring on lifecycle-bound LiveData. onStop clears the handlers and
 * detaches the sensor helpers as lifecycle observers, so any code that posts to uiHandler or
 * clockHandler must allow for null. The pressure history lives as a three-slot string in
 * preferences; updatePressureHistory re-parses it on each run and then posts a MainRunnable onto
 * uiHandler one hour later.
 */
package ro.priravik.compassandbarometer

import ads.AdManager
import ads.ConsentErrorHandler
import android.Manifest
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.DisplayCutout
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.graphics.drawable.IconCompat
import ui.BackCallback
import androidx.lifecycle.MutableLiveData
import androidx.viewbinding.ViewBindings
import app.ui.BaseActivity
import binding.ControlPanel
import app.database.ComposedCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import consent.ConsentManager
import lambdas.FlagHolder
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ConsentStateCallback
import locale.LocaleHelper
import ro.priravik.compassandbarometer.compass.AnimateImageViewRotate
import ro.priravik.compassandbarometer.compass.Compass
import ro.priravik.compassandbarometer.compass.GeoIds
import ro.priravik.compassandbarometer.compass.GetGPSData
import ro.priravik.compassandbarometer.meteo.Barometer
import ro.priravik.compassandbarometer.meteo.Temperature
import splash.SplashCondition
import ui.AngleCallback
import ui.CompassLocationWait
import ui.DelegatingObserver
import ui.MainAnimationListener
import ui.MainClickListener
import ui.MainRunnable
import ui.PeriodicRunnable
import ui.RulerLayoutRunnable
import ui.ScaleInputClickListener
import ui.RulerClickListener
import ui.ScaleInputKeyListener
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale

class Main : BaseActivity() {
    /**
     * Opened in onCreate and read there for the display toggles, language, ad-free deadline and
     * saved pressure history. It is lateinit, so any access before onCreate throws.
     */
    lateinit var appPref: SharedPreferences

    /**
     * Built in onCreate and set to null in onDestroy. Most callers reach it through ?. so that
     * late callbacks after destroy do nothing instead of throwing.
     */
    @JvmField
    var views: ControlPanel? = null

    lateinit var sensorManager: SensorManager

    /**
     * The three sensor flags are set in onStart from getDefaultSensor. The clock and compass
     * wiring exists only when both the accelerometer and the magnetometer are present, and onPause
     * and onResume repeat that same test.
     */
    var hasAccelerometer: Boolean = false
    var hasBarometerSensor = false
    var hasMagnetometer: Boolean = false

    @JvmField
    var altitude: Double = 0.0

    // compass things
    var showCompassNeedle: Boolean = false
    /**
     * When true, onStart launches CompassLocationWait in a main-thread coroutine after the compass
     * is started.
     */
    var showTruthNorth: Boolean = false
    lateinit var compass: Compass
    @JvmField
    var needleView: AnimateImageViewRotate? = null
    var rotated = false

    // barometer things..

    // show or hide barometer
    var showBarometer: Boolean = false
    /**
     * Assigned only when a pressure sensor exists and the barometer is enabled, so onStop checks
     * isInitialized before touching it.
     */
    lateinit var barometer: Barometer
    @JvmField
    var currentPressure = 0f
    @JvmField
    var pressureAngle = 0f

    /**
     * Created in onStart and set to null in onStop. The hourly repost at the end of
     * updatePressureHistory goes through it, so a run while the activity is stopped schedules
     * nothing more.
     */
    var uiHandler: Handler? = null

    // GPS things
    @JvmField
    var location: Location? = null
    lateinit var getLocation: GetGPSData
    @JvmField
    var geoIds: GeoIds? = null
    @JvmField
    var showGeoId: Boolean = false
    @JvmField
    var gpsUpdateInterval = 10
    @JvmField
    var lastAltitude: Double = 0.0

    // clock, ceas
    var showClock: Boolean = false
    @JvmField
    var clockPause: Boolean = false
    /**
     * Recreated on each start. ceasRunnable is queued on it, and onPause and onResume add or
     * remove that runnable.
     */
    @JvmField
    var clockHandler: Handler? = null

    /**
     * Captured once per onStart. It is used for the clock's date text and compared against
     * freeAdsInterval, so it does not advance while the activity stays started.
     */
    lateinit var currentTime: Calendar

    var lastAzimuth: Float = 0f
    @JvmField var lastHeading: Float = 0f

    var azimuthAngle: Float = 0f
    var temperatureAngle: Float = 0f
    @JvmField var tempAngle: Float = 0f
    @JvmField var actionPending: Boolean = false

    var _order: Float = 0f
    /**
     * X coordinate of the last ACTION_DOWN, compared with the ACTION_UP position in onTouchEvent.
     */
    var touchStartX = 0f

    /**
     * Epoch milliseconds read from preferences. The consent flow in onStart runs only when this
     * value is earlier than currentTime, so the default of 0 always lets it run.
     */
    var freeAdsInterval: Long = 0
    var sensorSession: AdManager? = null

    lateinit var thermometer: Temperature

    /**
     * Nine entries, with N both first and last, so index 8 also maps to N.
     */
    @JvmField
    val compassDirections: Array<String> =
        arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW", "N")
    @JvmField
    var statusText: String = ""
    /**
     * Three "time!pressure" pairs joined by '-', newest first. updatePressureHistory reads it back
     * into the two arrays below, so this string, not the arrays, carries the history from one run
     * to the next.
     */
    var lastPressHistory: String? = "0!0.0-0!0.0-0!0.0"
    /**
     * Index 0 holds the newest stored pressure and index 2 the oldest. A value of 0 marks an empty
     * slot in the trend calculation.
     */
    val pressHistoryL = floatArrayOf(0f, 0f, 0f)
    val pressHistoryTimes = longArrayOf(0, 0, 0)
    /**
     * Set to true when the barometer observer is registered and set to false as soon as
     * updatePressureHistory starts.
     */
    @JvmField
    var pressureReady = true

    /**
     * Always prints four fraction digits, and the integer digits are optional: 1.5 becomes
     * "1.5000" and 0.25 becomes ".2500".
     */
    @JvmField
    val decimalFormat = DecimalFormat("##.0000")

    /**
     * Starts at (0, 0). onTouchEvent slides the ruler to -x on a left swipe, so while x stays 0
     * the ruler does not move off screen.
     */
    @JvmField
    val screenSize = Point(0, 0)

    /**
     * A single instance, so that removeCallbacks and hasCallbacks in onPause and onResume can find
     * it on clockHandler by identity.
     */
    val ceasRunnable = PeriodicRunnable(0, this)
    val dispatcherCallback = BackCallback(this, 2)

    companion object {
        @JvmField
        val INITIAL_STATE: Int = 0

        // rotates the clock needle and the day/night dial to the given angles
        @JvmStatic
        fun rotateNeedles(main: Main, needleAngle: Float, dayNightAngle: Float) {
            // Animates from the last stored angle to the new one. Both are negated, so a positive
            // angle turns the view counterclockwise. Pivot type 1 with 0.5 centres the rotation on
            // the view itself. Example: azimuthAngle 10 and needleAngle 30 animate from -10 to
            // -30.
            val needleAnimate =
                RotateAnimation(-main.azimuthAngle, -needleAngle, 1, 0.5f, 1, 0.5f)

            // Stored before the animation starts, so the next call begins from this angle instead
            // of jumping.
            main.azimuthAngle = needleAngle

            needleAnimate.duration = 100
            needleAnimate.repeatCount = 0
            // fillAfter keeps the view at the end rotation; without it the view would snap back to
            // its layout angle when the 100 ms run ends.
            needleAnimate.fillAfter = true

            main.views?.clockNeedle?.startAnimation(needleAnimate)

            val rotateAnimate =
                RotateAnimation(-main.temperatureAngle, -dayNightAngle, 1, 0.5f, 1, 0.5f)

            main.temperatureAngle = dayNightAngle
            rotateAnimate.duration = 500
            rotateAnimate.repeatCount = 0
            rotateAnimate.fillAfter = true

            main.views?.clockDayNight?.startAnimation(rotateAnimate)
        }
    }

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val splashScreen: SplashScreen

        if (Build.VERSION.SDK_INT >= 31) {
            splashScreen = installSplashScreen()
        } else {
            splashScreen = installSplashScreen()
        }

        // installSplashScreen runs before super.onCreate, as the splash-screen library requires.
        super.onCreate(savedInstanceState)

        // The splash stays on screen for as long as the given condition reports true.
        splashScreen.setKeepOnScreenCondition(SplashCondition())

        appPref =
            getSharedPreferences("compassandbarometerPreference", Context.MODE_PRIVATE)

        //Read user preferences
        showCompassNeedle = appPref.getBoolean("PREF_KEY_ENABLE_COMPASS_NEEDLE", true)
        showTruthNorth = appPref.getBoolean("PREF_KEY_ENABLE_TRUTH_NORTH", false)
        showBarometer = appPref.getBoolean("PREF_KEY_SHOW_BAROMETER", true)
        showClock = appPref.getBoolean("PREF_KEY_SHOW_CLOCK", true)

        showGeoId = appPref.getBoolean("PREF_KEY_GEO_ID", true)
        lastPressHistory = appPref.getString("PREF_KEY_LAST_PRESS", "0!0.0-0!0.0-0!0.0")
        freeAdsInterval = appPref.getLong("KEY_FREE_ADS_INTERVAL", 0)
        appPref.getBoolean("PREF_KEY_GPS_ACCURACY", true)
        gpsUpdateInterval = appPref.getInt("PREF_KEY_GPS_UPDATE_INTERVAL", 10)
        // The language is applied before the layout is inflated below.
        val langCode = appPref.getString("PREF_KEY_LANGUAGE", "en")!!
        LocaleHelper.setLocale(this, langCode)

        // Inflated without a parent. The root is later cast to ConstraintLayout and set as the
        // content view.
        val view = layoutInflater.inflate(R.layout.main, null, false)

        // Returning Nothing lets each elvis below yield a non-null view. A missing ID stops
        // onCreate with the resource name in the message.
        fun missingView(id: Int): Nothing {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        // every view of the layout is required, also those not kept in the binding
        ViewBindings.findChildViewById<ImageView>(view, R.id.background)
            ?: missingView(R.id.background)
        val barometerLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.barometer)
            ?: missingView(R.id.barometer)
        ViewBindings.findChildViewById<ImageView>(view, R.id.barometerGradation)
            ?: missingView(R.id.barometerGradation)
        val barometerNeedle = ViewBindings.findChildViewById<ImageView>(view, R.id.barometerNeedle)
            ?: missingView(R.id.barometerNeedle)
        val barometerVal = ViewBindings.findChildViewById<TextView>(view, R.id.barometerVal)
            ?: missingView(R.id.barometerVal)
        val btnGMap = ViewBindings.findChildViewById<Button>(view, R.id.btnGMap)
            ?: missingView(R.id.btnGMap)
        val btnPicMap = ViewBindings.findChildViewById<Button>(view, R.id.btnPicMap)
            ?: missingView(R.id.btnPicMap)
        val btnRulerCm = ViewBindings.findChildViewById<ImageView>(view, R.id.btnRulerCm)
            ?: missingView(R.id.btnRulerCm)
        val btnRulerIn = ViewBindings.findChildViewById<ImageView>(view, R.id.btnRulerIn)
            ?: missingView(R.id.btnRulerIn)
        ViewBindings.findChildViewById<ImageView>(view, R.id.ceas_24_ore)
            ?: missingView(R.id.ceas_24_ore)
        val ceasData = ViewBindings.findChildViewById<TextView>(view, R.id.ceas_data)
            ?: missingView(R.id.ceas_data)
        val clock = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.clock)
            ?: missingView(R.id.clock)
        val clockDayNight = ViewBindings.findChildViewById<ImageView>(view, R.id.clockDayNight)
            ?: missingView(R.id.clockDayNight)
        ViewBindings.findChildViewById<ImageView>(view, R.id.clockDial)
            ?: missingView(R.id.clockDial)
        val clockNeedle = ViewBindings.findChildViewById<ImageView>(view, R.id.clockNeedle)
            ?: missingView(R.id.clockNeedle)
        val compassGradation =
            ViewBindings.findChildViewById<AnimateImageViewRotate>(view, R.id.compassGradation)
                ?: missingView(R.id.compassGradation)
        val compassNeedle =
            ViewBindings.findChildViewById<AnimateImageViewRotate>(view, R.id.compassNeedle)
                ?: missingView(R.id.compassNeedle)
        val compassVal = ViewBindings.findChildViewById<TextView>(view, R.id.compassVal)
            ?: missingView(R.id.compassVal)
        val infoCompassCalibrate =
            ViewBindings.findChildViewById<ImageView>(view, R.id.infoCompassCalibrate)
                ?: missingView(R.id.infoCompassCalibrate)
        val locationText = ViewBindings.findChildViewById<TextView>(view, R.id.location)
            ?: missingView(R.id.location)
        ViewBindings.findChildViewById<ImageView>(view, R.id.mainCompass)
            ?: missingView(R.id.mainCompass)
        val mainGoogleAds = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.mainGoogleAds)
            ?: missingView(R.id.mainGoogleAds)
        val mapRuler = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.mapRuler)
            ?: missingView(R.id.mapRuler)
        val meteoIconC = ViewBindings.findChildViewById<ImageView>(view, R.id.meteoIconC)
            ?: missingView(R.id.meteoIconC)
        val noCompassSensor = ViewBindings.findChildViewById<TextView>(view, R.id.noCompassSensor)
            ?: missingView(R.id.noCompassSensor)
        val pressHistory = ViewBindings.findChildViewById<TextView>(view, R.id.pressHistory)
            ?: missingView(R.id.pressHistory)
        // Throws ClassCastException if the layout root is not a ConstraintLayout.
        val rootLayout = view as ConstraintLayout
        val satView = ViewBindings.findChildViewById<Button>(view, R.id.satView)
            ?: missingView(R.id.satView)
        ViewBindings.findChildViewById<EditText>(view, R.id.scaleMapRuler)
            ?: missingView(R.id.scaleMapRuler)
        val setting = ViewBindings.findChildViewById<Button>(view, R.id.setting)
            ?: missingView(R.id.setting)
        val temperature = ViewBindings.findChildViewById<ImageView>(view, R.id.temperature)
            ?: missingView(R.id.temperature)
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.topButtons)
            ?: missingView(R.id.topButtons)

        // Arguments are positional, so their order must match the ControlPanel constructor
        // exactly.
        views = ControlPanel(
            rootLayout,
            barometerLayout,
            barometerNeedle,
            barometerVal,
            btnGMap,
            btnPicMap,
            btnRulerCm,
            btnRulerIn,
            ceasData,
            clock,
            clockDayNight,
            clockNeedle,
            compassGradation,
            compassNeedle,
            compassVal,
            infoCompassCalibrate,
            locationText,
            mainGoogleAds,
            mapRuler,
            meteoIconC,
            noCompassSensor,
            pressHistory,
            satView,
            setting,
            temperature
        )

        setContentView(rootLayout)

        // Notch view.
        if (Build.VERSION.SDK_INT >= 29) {
            var cutout: DisplayCutout? = null
            if (Build.VERSION.SDK_INT >= 30) {
                val d = getDisplay()
                if (d != null) {
                    cutout = d.getCutout()
                }
            } else {
                cutout =
                    getWindowManager().getDefaultDisplay().getCutout()
            }

            if (cutout != null) {
                if (cutout.getBoundingRects().size > 0) {
                    cutout.safeInsetTop
                }
            }
        }

        // In split screen, or without hardware keys, the ad container's bottom margin is raised by
        // the action bar height. Otherwise the system bars are hidden and no margin is added.
        if (BaseActivity.isSplitScreen(this) || BaseActivity.lacksHardwareKeys()) {
            val adsLayoutParams =
                views!!.mainGoogleAds.getLayoutParams() as ConstraintLayout.LayoutParams
            adsLayoutParams.bottomMargin = getActionBarHeight()
            views!!.mainGoogleAds.setLayoutParams(adsLayoutParams)
        } else {
            hideSystemBars()
        }

        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
        )

        // The first permission that is not granted triggers one request for the whole array, with
        // request code 1. The break keeps it to a single request.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // permissions are forbidden..
                ActivityCompat.requestPermissions(this, permissions, 1)
                break
            }
        }

        // The flag is written to true after any attempt, even when pinning throws or the user
        // declines, so the shortcut is offered only on the first run.
        val shortCutCreated: Boolean = appPref
            .getBoolean("PREF_KEY_SHORTCUT_ADDED", false)

        //ADDING SHORTCUT TO DESKTOP ---------------------------------------------------------------
        if (!shortCutCreated) {
            val shortcutName = getString(R.string.app_name)
            val shortcutIntent = Intent(
                getApplicationContext(),
                Main::class.java
            )
            // On API 26 and later the shortcut is pinned through ShortcutManagerCompat with the
            // fixed id "shortcut". Older versions send the legacy launcher INSTALL_SHORTCUT
            // broadcast.
            if (Build.VERSION.SDK_INT > 25) {
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                shortcutIntent.setAction(Intent.ACTION_MAIN)

                val info: ShortcutInfoCompat =
                    ShortcutInfoCompat.Builder(this, "shortcut")
                        .setShortLabel(shortcutName)
                        .setIcon(
                            IconCompat.createWithResource(
                                getApplicationContext(),
                                R.mipmap.ic_launcher
                            )
                        )
                        .setIntent(shortcutIntent)
                        .build()
                try {
                    ShortcutManagerCompat.requestPinShortcut(
                        getApplicationContext(),
                        info, null
                    )
                } catch (e: IllegalStateException) {
                    // An IllegalStateException from the pin request is shown as a short toast and
                    // does not stop onCreate.
                    Toast.makeText(this, "" + e, Toast.LENGTH_SHORT).show()
                }
            } else {
                shortcutIntent.setAction(Intent.ACTION_MAIN)
                shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                val addIntent = Intent()
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName)
                addIntent.putExtra(
                    Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(),
                        R.mipmap.ic_launcher
                    )
                )
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT")
                addIntent.putExtra("duplicate", false)
                getApplicationContext().sendBroadcast(addIntent)
            }
            appPref.edit().putBoolean("PREF_KEY_SHORTCUT_ADDED", true).apply()
        } //-----------------------------------------------------------------------------------------

        // Created once per activity instance. onStart calls prepare on it and adds it as a
        // lifecycle observer on each start.
        this.getLocation = GetGPSData(this)
        GetGPSData.setup(getLocation)
    }

    override fun onDestroy() {
        needleView = null
        // The ad view belongs to sensorSession; it is destroyed here while the activity is still
        // valid.
        sensorSession?.adView?.destroy()

        // onStop has usually set both handlers to null already, in which case these two calls do
        // nothing.
        uiHandler?.removeCallbacksAndMessages(null)

        clockHandler?.removeCallbacksAndMessages(null)

        // the thermometer only exists when the compass sensors are present
        if (::thermometer.isInitialized) {
            // The thermometer is assigned only in onStart's compass branch, hence the guard.
            lifecycle.removeObserver(thermometer)
        }

        if (this.views != null) {
            this.views = null
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        sensorSession?.adView?.pause()

        // Matches the onStart branch that sets up the clock. On other devices ceasRunnable was
        // never posted, so there is nothing to remove.
        if (hasAccelerometer && hasMagnetometer && showClock) {
            // remove the runnable from the callback stack
            clockPause = true
            // Removing the queued runnable stops the periodic clock updates until onResume posts
            // it again.
            clockHandler?.removeCallbacks(ceasRunnable)
        }
    }

    override fun onResume() {
        super.onResume()

        sensorSession?.adView?.resume()

        if (hasAccelerometer && hasMagnetometer && showClock) {
            clockPause = true
            clockHandler?.sendEmptyMessage(1)
            // Posting only when the runnable is not already queued keeps a single clock loop.
            // onStart has already executed ceasRunnable once through the main executor.
            if (!clockHandler?.hasCallbacks(ceasRunnable)!!) {
                // if the clock runnable is not queued yet, add it
                clockHandler?.post(ceasRunnable)
            }
            clockHandler?.removeMessages(1)
        }
    }

    override fun onStart() {
        super.onStart()

        currentTime = Calendar.getInstance()
        // Both handlers are new on each start because onStop sets them to null.
        this.clockHandler = Handler(Looper.getMainLooper())
        this.uiHandler = Handler(Looper.getMainLooper())

        sensorManager = this.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // GeoIds is created only when the preference is on, so geoIds stays null otherwise.
        if (showGeoId) {
            this.geoIds = GeoIds(this)
        }

        // Local snapshot of views for this start. The fallback branch and the later blocks still
        // reach the field through views?.let.
        val binding = this.views
        if (binding != null) {
            hasAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
            hasMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
            hasBarometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null

            binding.location.text = ""

            // Both the accelerometer and the magnetometer are needed. Without either, the else
            // branch hides the compass, barometer, clock and buttons and shows the noCompassSensor
            // message.
            if (hasAccelerometer && hasMagnetometer) {
                // A fresh flag set to true on each start is handed to the location callback, so
                // every start begins with it set again.
                val firstRunModel = FlagHolder()
                firstRunModel.value = true
                getLocation.prepare()

                lifecycle.addObserver(getLocation)
                // the observer of the last start goes, with its flag
                getLocation.locationLiveData.removeObservers(this)
                getLocation.locationLiveData.observe(
                    this,
                    DelegatingObserver(
                        1,
                        ComposedCallback(this, 3, firstRunModel)
                    )
                )

                // needleView becomes the needle when it is enabled, and otherwise the gradation
                // dial. The speed settings below apply to whichever view was chosen.
                views?.let { current ->
                    if (showCompassNeedle) {
                        current.compassNeedle.visibility = View.VISIBLE
                        needleView = current.compassNeedle
                    } else {
                        current.compassNeedle.visibility = View.INVISIBLE

                        needleView = current.compassGradation
                    }

                    getLocation.prepare()

                    // A new Compass on each start. onStop removes the previous one from the
                    // lifecycle, and start is called only if the new one is not already active.
                    val newCompass = Compass(this, sensorManager)
                    this.compass = newCompass
                    lifecycle.addObserver(newCompass)
                    if (!newCompass.active) {
                        newCompass.start(this)
                    }

                    if (showTruthNorth) {
                        CoroutineScope(Dispatchers.Main).launch { CompassLocationWait(this@Main, this) }
                    }

                    val advanceCompass = this.compass
                    needleView?.let { needle ->
                        needle.speed = 2f
                        needle.speedRealTime = 20f
                        needle.realTimeAnimationStop = 1500f
                    }

                    // Heading and accuracy go to AngleCallback with modes 0 and 1; the temperature
                    // below uses mode 2.
                    advanceCompass.headingLiveData.observe(
                        this,
                        DelegatingObserver(
                            1,
                            AngleCallback(this, 0)
                        )
                    )
                    advanceCompass.accuracyLiveData.observe(
                        this,
                        DelegatingObserver(
                            1,
                            AngleCallback(this, 1)
                        )
                    )
                }

                //======================== BAROMETER ============================//

                if (hasBarometerSensor && showBarometer) {
                    binding.barometer.visibility = View.VISIBLE
                    val newBarometer = Barometer(this, sensorManager)
                    this.barometer = newBarometer
                    lifecycle.addObserver(newBarometer)

                    // The observer is registered only when the Barometer reports a sensor;
                    // pressureReady is then reset to true.
                    if (newBarometer.hasSensor) {
                        if (!newBarometer.isStarted) {
                            newBarometer.start(this)
                        }

                        // register a barometer listener to get data and send to ui
                        this.barometer.pressureLiveData.observe(
                            this,
                            DelegatingObserver(
                                1,
                                ComposedCallback(this, 4, "%.2f hPa")
                            )
                        )

                        pressureReady = true
                    }
                } else {
                    binding.barometer.visibility = View.GONE
                    binding.pressHistory.visibility = View.GONE
                }

                //==== CLOCK ===============================================================//

                if (showClock) {
                    binding.clock.visibility = View.VISIBLE

                    val l: Locale? = if (Build.VERSION.SDK_INT >= 25) {
                        getResources().getConfiguration().getLocales().get(0)
                    } else {
                        getResources().getConfiguration().locale
                    }

                    // Calendar.MONTH counts from 0, hence the +1: January gives 1. The text is
                    // day, month and year separated by spaces.
                    val time: String = String.format(
                        l ?: Locale("en_US"),
                        "%d %d %d",
                        this.currentTime.get(Calendar.DAY_OF_MONTH),
                        this.currentTime.get(Calendar.MONTH) + 1,
                        this.currentTime.get(Calendar.YEAR)
                    )
                    binding.ceasData.text = time

                    // Runs the clock runnable once at once on the main thread. onResume then makes
                    // sure it is queued on clockHandler.
                    ContextCompat.getMainExecutor(this).execute(ceasRunnable)
                } else {
                    binding.clock.visibility = View.GONE
                }

                //==== ADDING RULER ON MAIN =====
                val ids = IntArray(2)

                // The ruler needle is built in code with a generated ID and added to the ruler
                // layout. It is shared by the scale input listener and both unit buttons.
                val needle = ImageView(this)
                needle.id = View.generateViewId()

                views?.let { current ->
                    val rulerLayout = current.mapRuler

                    rulerLayout.addView(needle)

                    // Posting to the ruler queues the setup on the main thread, after the needle
                    // has been added.
                    rulerLayout.post(RulerLayoutRunnable(this, current, needle))
                }

                //grab the text
                val inputText = findViewById<EditText>(R.id.scaleMapRuler)

                inputText.setOnClickListener(
                    ScaleInputClickListener(inputText)
                )

                inputText.setOnKeyListener(
                    ScaleInputKeyListener(
                        this,
                        inputText,
                        ids,
                        needle
                    )
                )

                // Both unit buttons move the same needle; 0 and 1 select the mode for the cm and
                // inch buttons.
                views?.let { current ->
                    current.btnRulerCm.setOnClickListener(RulerClickListener(this, needle, 0))
                    current.btnRulerIn.setOnClickListener(RulerClickListener(this, needle, 1))
                }

                // Any state other than 3 shows the calibration hint at 0.8 alpha.
                updateCalibrateInfo(0)

                // =============== TEMPERATURE =================================================
                thermometer = Temperature(
                    this,
                    sensorManager
                )

                lifecycle.addObserver(thermometer)

                thermometer.liveData.observe(
                    this,
                    DelegatingObserver(
                        1,
                        AngleCallback(this, 2)
                    )
                )
            } else {
                views?.let { current ->
                    current.compassGradation.visibility = View.GONE
                    current.compassNeedle.visibility = View.GONE
                    current.temperature.visibility = View.GONE
                    current.compassVal.visibility = View.GONE
                    current.location.visibility = View.GONE

                    current.barometer.visibility = View.GONE
                    current.pressHistory.visibility = View.GONE

                    current.clock.visibility = View.GONE

                    current.btnGMap.visibility = View.GONE
                    current.btnPicMap.visibility = View.GONE
                    current.satView.visibility = View.GONE
                    current.setting.visibility = View.GONE

                    current.noCompassSensor.visibility = View.VISIBLE
                }
            }

            // The four click listeners are set in both branches, even though the fallback has
            // hidden these buttons.
            binding.setting.setOnClickListener(MainClickListener(this, 0))
            binding.satView.setOnClickListener(MainClickListener(this, 1))
            binding.btnGMap.setOnClickListener(MainClickListener(this, 2))
            binding.btnPicMap.setOnClickListener(MainClickListener(this, 3))

            views?.let { current ->
                if (this.freeAdsInterval < this.currentTime.getTimeInMillis()) {
                    val consentModel = ConsentManager()
                    consentModel.activity = this
                    consentModel.appId = "ca-app-pub-0000000000000000~0000000000"
                    consentModel.tag = "ConsentRequest"
                    // The state starts at false. ConsentStateCallback observes it for the rest of
                    // this lifecycle.
                    val consentState = MutableLiveData<Boolean>()
                    consentModel.state = consentState
                    consentState.setValue(false)

                    val consentRequestParameters = ConsentRequestParameters.Builder().build()
                    val consentInformation: ConsentInformation =
                        UserMessagingPlatform.getConsentInformation(consentModel.activity)
                    consentModel.consentInformation = consentInformation

                    // ConsentErrorHandler instances serve as both the success listener and the
                    // failure listener of the User Messaging Platform update request.
                    consentInformation.requestConsentInfoUpdate(
                        consentModel.activity,
                        consentRequestParameters,
                        ConsentErrorHandler(consentModel),
                        ConsentErrorHandler(consentModel)
                    )

                    consentModel.state.observe(
                        this,
                        DelegatingObserver(
                            1,
                            ConsentStateCallback(
                                this,
                                current,
                                consentModel,
                                3
                            )
                        )
                    )
                }
            }
        }
        // Tied to this lifecycle owner, so the dispatcher drops the callback when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, this.dispatcherCallback)
    }

    override fun onStop() {
        super.onStop()

        // - remove the handler from the Thread;
        // - preventing memory leak in the case there is something in queue
        this.uiHandler?.removeCallbacksAndMessages(null)
        this.uiHandler = null

        this.clockHandler?.removeCallbacksAndMessages(null)
        this.clockHandler = null

        // free the compass needle from Main memory
        this.needleView = null

        // the next start makes new sensor listeners: these ones are let go
        if (::compass.isInitialized) lifecycle.removeObserver(compass)
        if (::barometer.isInitialized) lifecycle.removeObserver(barometer)
        if (::thermometer.isInitialized) lifecycle.removeObserver(thermometer)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (this.views != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Save the starting x-coordinate of the touch
                    this.touchStartX = event.x
                }

                // Example: down at x 900 and up at x 500 gives a distance of 400, which is above
                // 300 and a leftward move, so the ruler slides to -screenSize.x. A rightward swipe
                // of the same size animates it back to 0.
                MotionEvent.ACTION_UP -> {
                    val touchEndX = event.x

                    // Check if the swipe distance is significant
                    if (Math.abs(touchEndX - this.touchStartX) > 300.0f) {
                        // Create an ObjectAnimator to animate the layout
                        val objectAnimator =
                            if (touchEndX < this.touchStartX) ObjectAnimator.ofFloat(
                                this.views!!.mapRuler,
                                "translationX",
                                -this.screenSize.x.toFloat()
                            ) else ObjectAnimator.ofFloat(
                                this.views!!.mapRuler,
                                "translationX",
                                0f
                            )
                        objectAnimator.setDuration(500) // Set the duration of the animation (in milliseconds)
                        objectAnimator.start() // Start the animation
                    }
                }
            }
        }
        // The event is always passed to the superclass, and its result is returned whether or not
        // a swipe was animated.
        return super.onTouchEvent(event)
    }

    // state 3 fades out the compass calibration info, any other state shows it
    fun updateCalibrateInfo(state: Int) {
        if (state == 3) {
            val animation = AlphaAnimation(
                0.8f,
                0.0f
            )
            // The fade speeds up toward its end and lasts one second.
            animation.interpolator = AccelerateInterpolator()
            animation.duration = 1000

            animation.repeatCount = 0

            // The AlphaAnimation has no fillAfter, so the view returns to its own alpha after the
            // fade unless the listener changes it.
            views?.infoCompassCalibrate?.startAnimation(animation)

            animation.setAnimationListener(MainAnimationListener(this))
        } else {
            // The 0.8 alpha matches the fade's starting value, so a later state 3 fades out
            // without a jump.
            views?.infoCompassCalibrate?.visibility = View.VISIBLE
            views?.infoCompassCalibrate?.alpha = 0.8f
        }
    }

    // updates the pressure history and the forecast icon, then runs again in one hour
    fun updatePressureHistory() {
        // Cleared at the start of each run.
        pressureReady = false
        val timeNow: Long = Calendar.getInstance().getTimeInMillis()

        val history = this.lastPressHistory
        if (history != null) {
            // Commas become dots because the stored string is built with String.format using the
            // default locale, which may write decimal commas that toFloat cannot parse.
            val pressHistoryArray: Array<String> =
                history.replace(",", ".").split("-").toTypedArray()
            for (b in pressHistoryArray.indices) {
                val pressHistoryPair: Array<String> =
                    pressHistoryArray[b].split("!").toTypedArray()
                // A pair that does not parse resets its slot to 0, which the steps below treat as
                // an empty slot.
                try {
                    this.pressHistoryTimes[b] = pressHistoryPair[0].toLong()
                    this.pressHistoryL[b] = pressHistoryPair[1].toFloat()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    this.pressHistoryTimes[b] = 0
                    this.pressHistoryL[b] = 0f
                }
            }

            // Example: on the first run, time 0 and pressure 0 pass both tests. The history
            // updates only when the newest entry is over an hour old or its pressure is below 700.
            if ((timeNow > (this.pressHistoryTimes[0] + 60 * 60 * 1000)) || this.pressHistoryL[0] < 700) {

                // 60 * 180 * 1000 is 10,800,000 ms, three hours. Past that, slots 1 and 2 are
                // cleared and all three stored times are set to now. The arrays keep their parsed
                // times, and the next run re-reads them from the string.
                if (timeNow > (this.pressHistoryTimes[0] + (60 * 180 * 1000))) {
                    // more than 3 hours since the last update: restart the history
                    this.pressHistoryL[0] = currentPressure
                    this.pressHistoryL[2] = 0f
                    this.pressHistoryL[1] = 0f

                    this.lastPressHistory =
                        String.format(
                            "%d!%.3f-%d!%.3f-%d!%.3f",
                            timeNow,
                            this.pressHistoryL[0],
                            timeNow,
                            this.pressHistoryL[1],
                            timeNow,
                            this.pressHistoryL[2]
                        )
                } else {
                    // shift the older values
                    this.pressHistoryL[2] = this.pressHistoryL[1]
                    this.pressHistoryTimes[2] = this.pressHistoryTimes[1]

                    this.pressHistoryL[1] = this.pressHistoryL[0]
                    this.pressHistoryTimes[1] = this.pressHistoryTimes[0]

                    // basic update against current time and pressure
                    this.pressHistoryTimes[0] = timeNow
                    this.pressHistoryL[0] = this.currentPressure

                    // The string is written newest first, matching the parse order above.
                    this.lastPressHistory =
                        String.format(
                            "%d!%.3f-%d!%.3f-%d!%.3f",
                            timeNow,
                            currentPressure,
                            pressHistoryTimes[1],
                            pressHistoryL[1],
                            pressHistoryTimes[2],
                            pressHistoryL[2]
                        )
                }

                // store values in the preferences
                appPref.edit().putString("PREF_KEY_LAST_PRESS", this.lastPressHistory).apply()
            }

            // Shows the stored values, not the live reading. Empty slots show as 0.
            this.views?.pressHistory?.let { pressHistoryView ->
                // place the last pressure history on main view
                val locale1: Locale? = if (Build.VERSION.SDK_INT >= 25) {
                    getResources().getConfiguration().getLocales().get(0)
                } else {
                    getResources().getConfiguration().locale
                }

                pressHistoryView.text = String.format(
                    locale1 ?: Locale("en_US"),
                    "P-1h: %.3f\n P-2h: %.3f\n P-3h: %.3f",
                    this.pressHistoryL[0],
                    this.pressHistoryL[1],
                    this.pressHistoryL[2]
                )
            }

            // With every slot filled, the terms cancel to currentPressure minus the oldest entry.
            // Example: current 1012 with history 1010, 1009 and 1008 gives 2 + 1 + 1 = 4. A zero
            // in slot 1 or slot 2 drops the matching term.
            val pressDelta3H = (this.currentPressure - this.pressHistoryL[0]) +
                    (if (this.pressHistoryL[1] == 0f) 0f else (this.pressHistoryL[0] - this.pressHistoryL[1])) +
                    (if (this.pressHistoryL[2] != 0f) (this.pressHistoryL[1] - this.pressHistoryL[2]) else 0f)

            // The icon changes only when slot 1 is above 770, so after a three-hour reset, with
            // slot 1 at 0, the icon stays as it was.
            if (this.pressHistoryL[1] > 770) {
                // Within ±1.5 the direction falls back to comparing the two newest entries. Equal
                // values give -1, the cloud icon.
                var pressureChangeDirection =
                    if (this.pressHistoryL[0] > this.pressHistoryL[1]) 1 else -1

                // With a delta of 4 from the example above, this branch picks 2 and the sunny
                // icon.
                if (pressDelta3H > 3.5) {
                    pressureChangeDirection = 2 // pressure is rising 3.5 hPa/3 hour
                } else if (pressDelta3H > 1.5) {
                    pressureChangeDirection = 1 // pressure is rising 1.5 hPa/3 hour
                } else if (pressDelta3H < -3.5) {
                    pressureChangeDirection = -2 // pressure is dropping 3.5 hPa/3 hour
                } else if (pressDelta3H < -1.5) {
                    pressureChangeDirection = -1 // pressure is dropping 1.5 hPa/3 hour
                }

                when (pressureChangeDirection) {
                    -2 -> {
                        this.views?.meteoIconC?.setImageDrawable(
                            ContextCompat.getDrawable(this, R.drawable.meteo_rain)
                        )
                    }

                    -1 -> {
                        this.views?.meteoIconC?.setImageDrawable(
                            ContextCompat.getDrawable(this, R.drawable.meteo_cloud)
                        )
                    }

                    1 -> {
                        this.views?.meteoIconC?.setImageDrawable(
                            ContextCompat.getDrawable(this, R.drawable.meteo_most_sunny)
                        )
                    }

                    2 -> {
                        this.views?.meteoIconC?.setImageDrawable(
                            ContextCompat.getDrawable(this, R.drawable.meteo_sunny)
                        )
                    }
                }
            }
        }
        // Posted whether or not a history string existed. Because uiHandler is null after onStop,
        // a run while stopped posts nothing further.
        this.uiHandler?.postDelayed(
            MainRunnable(this, 0),
            3600000L
        ) // one hour
    }
}
