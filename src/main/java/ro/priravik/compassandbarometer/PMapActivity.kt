/*
 * Shows a user-picked image as a local map, reads the map's geographic reference from the image's
 * file name, and draws the user's position on it as a dot or a rotated compass icon. The image is
 * decoded into mapBitmap and copied onto displayBitmap through one shared Canvas, and every redraw
 * clears that canvas, repaints the map and then adds the overlay. loadMapImage must run first: it
 * sets the bitmaps, canvas and map size that parseCoordinatesFromUri, updateUi and both drawing
 * methods read. onCreate wires up GPS, the compass and the buttons, and onDestroy nulls the
 * binding and releases the GPS source.
 */
package ro.priravik.compassandbarometer

import android.Manifest
import android.content.ContentResolver
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.hardware.SensorManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as ForResultContract
import androidx.viewbinding.ViewBindings

import binding.PMapBinding
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng

import render.RulerRenderer

import app.ui.BaseActivity

import ui.BackCallback

import util.Messages as AppToast

import ro.priravik.artools.touch.TouchImageView
import ro.priravik.compassandbarometer.compass.Compass
import ro.priravik.compassandbarometer.compass.GetGPSData

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat

import ui.ClickHandler
import ui.ActivityResultHandler
import ui.DelegatingObserver
import ui.LocationCallback

import util.decodeSampledBitmap
import util.decodeSampledResource

class PMapActivity : BaseActivity() {
    /**
     * Registered with onBackPressedDispatcher at the end of onCreate.
     */
    val backHandler = BackCallback(this, 3)

    /**
     * Result launchers must be registered before the activity reaches STARTED, so they are created
     * as field initializers rather than inside onCreate.
     */
    @JvmField
    val mapPickerLauncher =
        registerForActivityResult(ForResultContract(), ActivityResultHandler(this, 0))

    @JvmField
    val imagePickerLauncher =
        registerForActivityResult(ForResultContract(), ActivityResultHandler(this, 1))

    // Binding fields: c btnBack, d btnManualLoc, e btnReloadMap, f btnShowCompass,
    // g btnUpdateLoc, h gpsData, i loadPicMap, j mapLoadInfo, l picMap
    @JvmField
    var binding: PMapBinding? = null


    lateinit var appPref: SharedPreferences
    /**
     * Usable width and height in pixels, set in onCreate; loadMapImage uses them as the decode
     * target, and reading it before onCreate throws because it is lateinit.
     */
    lateinit var screenDimension: Array<Int>
    lateinit var sensorManager: SensorManager
    @JvmField
    var gpsData: GetGPSData? = null
    /**
     * Passed to Compass.updateDeclination together with lastLocation.
     */
    var truthNorthEnabled = false
    /**
     * Null until a fix arrives; updateUi replaces null with a 0,0,0 Location so later readers can
     * skip the null check.
     */
    @JvmField
    var lastLocation: Location? = null


    @JvmField
    var compass: Compass? = null

    var compassIcon: Bitmap? = null
    var canvas: Canvas? = null
    /**
     * mapBitmap keeps the unmodified decoded image and displayBitmap is what the canvas draws into
     * and the view shows, so overlays can be wiped by repainting mapBitmap.
     */
    var mapBitmap: Bitmap? = null
    var displayBitmap: Bitmap? = null
    /**
     * Decoded bitmap size in pixels; it stays 0 until loadMapImage runs, and
     * parseCoordinatesFromUri divides by it.
     */
    @JvmField
    var mapWidth = DEFAULT_VALUE
    @JvmField
    var mapHeight = DEFAULT_VALUE
    @JvmField
    var mapCenter: LatLng? = null
    /**
     * Degrees per bitmap pixel, derived from the centre and top-left corner in the file name;
     * negative when the top edge lies north of or east of the centre.
     */
    @JvmField
    var latPerPixel = DEFAULT_VALUE.toDouble()
    @JvmField
    var lngPerPixel = DEFAULT_VALUE.toDouble()
    /**
     * Marker position in bitmap pixels; updateUi divides it by mapWidth/mapHeight to get a 0..1
     * zoom focus.
     */
    @JvmField
    var markerX = DEFAULT_VALUE.toFloat()
    @JvmField
    var markerY = DEFAULT_VALUE.toFloat()

    /**
     * Overwritten with the compass icon's real size on each drawCompassOverlay call.
     */
    var iconWidth = 100
    var iconHeight = 100


    @JvmField
    var autoUpdateLocation = false
    @JvmField
    var autoCenterLocation = false
    @JvmField
    var showCompass = false

    /**
     * True only after parseCoordinatesFromUri read four valid numbers; updateUi shows the map
     * controls only when this is set.
     */
    var mapReady = false

    /**
     * Sizes derived from the smaller image side in loadMapImage; dotOffset is half of dotSize so
     * the dot and the compass icon share one centre.
     */
    var compassSize = DEFAULT_VALUE
    var dotSize = DEFAULT_VALUE
    var dotOffset = DEFAULT_VALUE.toFloat()
    /**
     * Rotation in degrees applied to the compass icon around its centre.
     */
    @JvmField
    var heading = DEFAULT_VALUE.toFloat()

    /**
     * Always prints four decimals and drops a leading zero, e.g. 44.42681 gives "44.4268" and 0.5
     * gives ".5000".
     */
    @JvmField
    val fourDigitFormat = DecimalFormat("##.0000")
    /**
     * Same pattern with two decimals, e.g. 3.14159 gives "3.14".
     */
    @JvmField
    val twoDigitFormat = DecimalFormat("##.00")
    /**
     * Redraws the map with a filled blue circle near (x, y); canvas and mapBitmap must already
     * exist, or the !! throws a NullPointerException.
     */
    fun drawMarkerAt(x: Int, y: Int) {
        binding?.run {
            val iconPaint = Paint().apply {
                flags = Paint.FILTER_BITMAP_FLAG
                flags = flags or Paint.ANTI_ALIAS_FLAG
                style = Paint.Style.FILL
                color = Color.rgb(0, 140, 240)
            }
            canvas!!.run {
                // displayBitmap is RGB_565 with no alpha, so colour 0 fills it with black before
                // the map is repainted over it.
                drawColor(0)
                drawBitmap(mapBitmap!!, 0f, 0f, null)
                // The centre is shifted by half the dot size, matching the compass offset; e.g.
                // dotSize 4 and x 100 give centre 98 with radius 4.
                drawCircle(
                    x.toFloat() - (dotSize.toFloat() / 2),
                    y.toFloat() - (dotSize.toFloat() / 2),
                    dotSize.toFloat(),
                    iconPaint
                )
            }
            (l as TouchImageView).setImageBitmap(displayBitmap)
        }
    }

    /**
     * Builds the view tree by hand, sets up GPS and the compass, then hides every map control
     * until an image is loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val displayMetrics = resources.displayMetrics
        val config = resources.configuration
        // Fixing fontScale at 1 keeps text the same size whatever the system font setting is.
        config.fontScale = 1f
        val xdpi = displayMetrics.xdpi
        // When the horizontal physical dpi differs from the reported density bucket, the truncated
        // xdpi replaces it, e.g. 403.4 xdpi becomes 403.
        if (xdpi != displayMetrics.densityDpi.toFloat()) {
            displayMetrics.densityDpi = xdpi.toInt()
            config.densityDpi = displayMetrics.densityDpi
        }
        resources.updateConfiguration(config, displayMetrics)
        appPref = getSharedPreferences("compassandbarometerPreference", MODE_PRIVATE)

        truthNorthEnabled = appPref.getBoolean("PREF_KEY_ENABLE_TRUTH_NORTH", false)
        autoUpdateLocation = appPref.getBoolean(
            "PREF_KEY_AUTO_UPDATE_LOC",
            true
        )
        autoCenterLocation = appPref.getBoolean(
            "PREF_KEY_AUTO_CENTER_LOC",
            true
        )
        showCompass = appPref.getBoolean(
            "PREF_KEY_SHOW_COMPASS",
            true
        )

        // Each lookup throws with the missing view's resource name instead of failing later on a
        // null.
        val view = layoutInflater.inflate(R.layout.act_p_map, null, false)
        val background = ViewBindings.findChildViewById<ImageView>(view, R.id.background)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.background)
            )
        val btnBack = ViewBindings.findChildViewById<Button>(view, R.id.btnBack)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.btnBack)
            )
        val btnManualLoc = ViewBindings.findChildViewById<Button>(view, R.id.btnManualLoc)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.btnManualLoc)
            )
        val btnReloadMap = ViewBindings.findChildViewById<Button>(view, R.id.btnReloadMap)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.btnReloadMap)
            )
        val btnShowCompass = ViewBindings.findChildViewById<Button>(view, R.id.btnShowCompass)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.btnShowCompass)
            )
        val btnUpdateLoc = ViewBindings.findChildViewById<Button>(view, R.id.btnUpdateLoc)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.btnUpdateLoc)
            )
        val gpsDataView = ViewBindings.findChildViewById<TextView>(view, R.id.gpsData)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.gpsData)
            )
        val loadPicMap = ViewBindings.findChildViewById<Button>(view, R.id.loadPicMap)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.loadPicMap)
            )
        val mapLoadInfo = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.mapLoadInfo)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.mapLoadInfo)
            )
        val mapPicInfo = ViewBindings.findChildViewById<ImageView>(view, R.id.map_pic_info)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.map_pic_info)
            )
        val picMap = ViewBindings.findChildViewById<TouchImageView>(view, R.id.picMap)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.picMap)
            )
        val rootLayout = view as ConstraintLayout
        val tLoadImgMap = ViewBindings.findChildViewById<TextView>(view, R.id.tLoadImgMap)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.tLoadImgMap)
            )
        val textInfo = ViewBindings.findChildViewById<TextView>(view, R.id.textInfo)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.textInfo)
            )
        // rootLayout is passed twice because it fills both the root slot and the layout's own
        // child slot.
        binding = PMapBinding(
            rootLayout, background, btnBack, btnManualLoc, btnReloadMap,
            btnShowCompass, btnUpdateLoc, gpsDataView, loadPicMap, mapLoadInfo, mapPicInfo,
            picMap, rootLayout, tLoadImgMap, textInfo
        )
        setContentView(rootLayout)


        // When system bars stay visible, the two bottom views get an action-bar-sized margin so
        // the bars do not cover them.
        if (!isSplitScreen(this) && !lacksHardwareKeys()) {
            hideSystemBars()
        } else {
            val params = mapLoadInfo.layoutParams as ConstraintLayout.LayoutParams
            val params2 = picMap.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = actionBarHeight
            params2.bottomMargin = actionBarHeight
            // Reassigning layoutParams makes the view pick up the changed margins.
            mapLoadInfo.layoutParams = params
            picMap.layoutParams = params2
        }
        // From API 30, system bar insets are subtracted even when hidden, because
        // getInsetsIgnoringVisibility is used; older devices use the full display metrics.
        screenDimension =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val metric = windowManager.currentWindowMetrics
                val insets =
                    metric.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                arrayOf(
                    metric.bounds.width() - insets.left - insets.right,
                    metric.bounds.height() - insets.top - insets.bottom
                )
            } else {
                val display = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(display)
                arrayOf(
                    display.widthPixels,
                    display.heightPixels
                )
            }

        sensorManager =
            getSystemService(SENSOR_SERVICE) as SensorManager

        val intervalSeconds = appPref.getInt(
            "PREF_KEY_GPS_UPDATE_INTERVAL",
            10
        )
        val useHighAccuracy = appPref.getBoolean(
            "PREF_KEY_GPS_ACCURACY",
            true
        )
        val data = GetGPSData(this).apply {
            // The preference is in seconds; multiplying by 1000L makes the result a Long, e.g. 10
            // becomes 10000 ms.
            intervalMillis = intervalSeconds * 1000L
            priority =
                if (useHighAccuracy) Priority.PRIORITY_HIGH_ACCURACY else Priority.PRIORITY_BALANCED_POWER_ACCURACY
        }
        gpsData = data

        // Called before the permission check, while the observer and update requests below run
        // only when fine location is granted.
        GetGPSData.startUpdates(data)
        val flag = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        if (flag == PackageManager.PERMISSION_GRANTED) {
            gpsData?.run {
                requestLocationUpdates()
                prepare()
                // Updates are requested first and removed again in manual mode, while
                // requestCurrentLocation still fetches one fix.
                if (!autoUpdateLocation) {
                    removeLocationUpdates()
                }
                requestCurrentLocation()
                locationLiveData.observe(
                    this@PMapActivity,
                    DelegatingObserver(2, LocationCallback(this@PMapActivity, 1))
                )
            }
        }
        // The compass joins the lifecycle so it can follow the activity's state, and start is
        // skipped if it is already active.
        if (compass == null) {
            gpsData?.requestCurrentLocation()
            val newCompass = Compass(this, sensorManager)
            compass = newCompass
            lifecycle.addObserver(newCompass)
            if (!newCompass.active) {
                newCompass.start(this)
            }
            val location = lastLocation
            // Declination can be set now only if a fix already exists.
            if (location != null) {
                newCompass.updateDeclination(truthNorthEnabled, location)
            }
            newCompass.headingLiveData.observe(
                this,
                DelegatingObserver(2, LocationCallback(this, 0))
            )
        }

        gpsDataView.visibility = View.GONE
        picMap.visibility = View.GONE
        // The four map buttons start hidden; updateUi and hideMapButtons later switch them
        // according to mapReady.
        binding?.run {
            (g as Button).visibility = View.GONE
            (f as Button).visibility = View.GONE
            (d as Button).visibility = View.GONE
            (e as Button).visibility = View.GONE
            (c as Button).setOnClickListener(ClickHandler(this@PMapActivity, 0))
            (i as Button).setOnClickListener(ClickHandler(this@PMapActivity, 1))
            (f as Button).setOnClickListener(ClickHandler(this@PMapActivity, 2))
            (d as Button).setOnClickListener(ClickHandler(this@PMapActivity, 3))
            (g as Button).setOnClickListener(ClickHandler(this@PMapActivity, 4))
            this@PMapActivity.gpsData?.requestCurrentLocation()
            (e as Button).setOnClickListener(ClickHandler(this@PMapActivity, 5))
        }
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback = backHandler)
    }

    override fun onDestroy() {
        // Clearing binding first makes later binding?.run callbacks do nothing. The GPS source is
        // then released.
        binding = null
        // Copied into a local so the null check smart-casts.
        val data = gpsData
        if (data != null) {
            data.release(this)
        }

        super.onDestroy()
    }

    /**
     * Sets mapCenter and the per-pixel scales from the image's file name, or resets the map and
     * shows the load prompt when the name does not parse.
     */
    fun parseCoordinatesFromUri(uri: Uri) {

        var fileName: String? = null

        // Get display name from content URI
        if (uri.scheme != null && uri.scheme == ContentResolver.SCHEME_CONTENT) {
            try {
                // A failed query, or a missing DISPLAY_NAME column, throws inside this block and
                // is caught below, leaving fileName null.
                contentResolver.query(uri, null, null, null, null).use { cursor ->
                    fileName = if (cursor != null && cursor.moveToFirst()) {
                        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    } else null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Fallback to path last segment if fileName not found
        if (fileName == null && uri.path != null) {
            // Keeps only the text after the last separator, e.g. "/a/b/map.jpg" becomes "map.jpg".
            var path = uri.path!!
            val lastSeparator = path.lastIndexOf(File.separator)
            if (lastSeparator != -1) path = path.substring(lastSeparator + 1)
            fileName = path
        }

        // Expected name: <prefix>_<lat1>_<lng1>_<lat2>_<lng2>, with "P" as the decimal point
        val name = fileName!!.split(".")[0].split("_")
        var lat1: Double? = null
        var lng1: Double? = null
        var lat2: Double? = null
        var lng2: Double? = null

        // Exactly five parts are required, and the first part is ignored; e.g.
        // "m_44P4268_26P1025_44P4300_26P0950" gives lat1 44.4268 and lng2 26.0950.
        if (name.isNotEmpty() && name.size == 5) {
            lat1 = name[1].replace(oldValue = "P", newValue = ".").toDoubleOrNull()
            lng1 = name[2].replace(oldValue = "P", newValue = ".").toDoubleOrNull()
            lat2 = name[3].replace(oldValue = "P", newValue = ".").toDoubleOrNull()
            lng2 = name[4].replace(oldValue = "P", newValue = ".").toDoubleOrNull()
        }
        if (lat1 != null && lng1 != null && lat2 != null && lng2 != null) {
            mapCenter = LatLng(
                lat1,
                lng1
            )
            val topLeftLatLng = LatLng(
                lat2,
                lng2
            )
            // Divides by the full height, e.g. (44.4268 − 44.4300) / 1000 = −0.0000032 per pixel;
            // a zero size yields Infinity or NaN rather than an exception.
            latPerPixel = (mapCenter!!.latitude - topLeftLatLng.latitude) / mapHeight
            lngPerPixel = (mapCenter!!.longitude - topLeftLatLng.longitude) / mapWidth
            mapReady = true
        } else {
            // Failure stops location updates, shows the load button and info panel, and clears the
            // drawn map.
            mapReady = false
            gpsData?.removeLocationUpdates()
            mapCenter = LatLng(
                0.0,
                0.0
            )

            (binding?.i as Button?)?.visibility = View.VISIBLE
            (binding?.j as ConstraintLayout?)?.visibility = View.VISIBLE
            // CLEAR mode wipes every pixel of the canvas's bitmap.
            canvas?.run {
                val clearRectPaint = Paint()
                clearRectPaint.xfermode =
                    PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                drawRect(
                    0f,
                    0f,
                    this.width.toFloat(),
                    this.height.toFloat(),
                    clearRectPaint
                )
            }

            hideMapButtons()
            AppToast.show(
                this,
                getString(R.string.map_image_name_incorrect)
            )
        }
    }


    /**
     * Shows or hides the map controls from mapReady and the preferences; it runs after
     * parseCoordinatesFromUri, whose mapReady value it reads.
     */
    fun updateUi() {
        binding?.run {
            (e as Button).visibility = View.VISIBLE
            if (mapReady && mapBitmap != null) {
                // A 0,0,0 placeholder location is used until a real fix arrives.
                if (lastLocation == null) {
                    lastLocation = Location("").apply {
                        latitude = 0.0
                        longitude = 0.0
                        altitude = 0.0
                    }
                }
                // The overlay is drawn here only when no Compass object exists and showCompass is
                // set; after that the zoom focus becomes markerX/mapWidth, e.g. 250/1000 = 0.25.
                if (compass == null && showCompass) {
                    drawCompassOverlay(
                        markerX.toInt(),
                        markerY.toInt(),
                        heading
                    )
                }
                (h as TextView).visibility = View.VISIBLE
                (l as TouchImageView).setZoom(
                    1f,
                    markerX / mapWidth,
                    markerY / mapHeight,
                    ImageView.ScaleType.CENTER_CROP
                )


                // The button backgrounds reflect the current showCompass and autoUpdateLocation
                // values.
                binding?.run {
                    val btnShowCompass = f as Button
                    val btnManualLoc = d as Button
                    btnShowCompass.visibility = View.VISIBLE
                    btnManualLoc.visibility = View.VISIBLE
                    if (showCompass)
                        btnShowCompass.setBackgroundResource(R.drawable.btn_show_compass)
                    else
                        btnShowCompass.setBackgroundResource(R.drawable.btn_hide_comapss)
                    // Auto mode keeps GPS updates running; manual mode stops them and shows the
                    // button that asks for a single update.
                    if (autoUpdateLocation) {
                        btnManualLoc.setBackgroundResource(R.drawable.btn_auto_location)
                        gpsData?.requestLocationUpdates()
                    } else {
                        (g as Button).visibility = View.VISIBLE
                        btnManualLoc.setBackgroundResource(R.drawable.btn_manual_location)
                        gpsData?.removeLocationUpdates()
                    }
                }
            } else {
                // Without a usable map, GPS updates and the compass are stopped and the view is
                // zoomed on its centre.
                hideMapButtons()
                compass?.stop(this@PMapActivity)
                (h as TextView).visibility = View.GONE
                (l as TouchImageView).setZoom(
                    1f, 0.5f,
                    0.5f, ImageView.ScaleType.CENTER_CROP
                )
            }
        }
    }

    /**
     * Decodes the picked image, sizes the overlay from it, then parses coordinates and refreshes
     * the UI, in that order because each step reads the previous one's fields.
     */
    @Throws(IOException::class)
    fun loadMapImage(uri: Uri) {
        val inputStream: InputStream? = contentResolver.openInputStream(uri)
        // A null stream makes the call do nothing.
        if (inputStream != null) {
            try {
                // The canvas is reused across loads and only created on the first one.
                if (canvas != null)
                    canvas?.drawColor(0)
                else
                    canvas = Canvas()
                // The previous map bitmap is recycled to free its pixels before decoding a new
                // one.
                if (mapBitmap != null) {
                    mapBitmap!!.recycle()
                    mapBitmap = null
                }
                // The image is downsampled toward the usable screen size.
                mapBitmap = decodeSampledBitmap(inputStream, screenDimension[0], screenDimension[1])
                inputStream.close()
                // Holds the smaller side, e.g. 1080×1920 gives 1080.
                val maxImgDimension = if (mapBitmap!!.height < mapBitmap!!.width)
                    mapBitmap!!.height
                else
                    mapBitmap!!.width
                // 1080 / 30 gives 36; then 36 / 15 gives 2 in integer division, which dpToPx
                // converts, and dotOffset is half of that result.
                compassSize = maxImgDimension / 30
                dotSize = RulerRenderer.dpToPx(
                    this,
                    compassSize / 15
                )
                dotOffset = dotSize.toFloat() / 2f
                // Same size as the map; eraseColor(0) leaves it black because RGB_565 has no
                // alpha.
                displayBitmap = Bitmap.createBitmap(
                    mapBitmap!!.width,
                    mapBitmap!!.height,
                    Bitmap.Config.RGB_565
                )
                displayBitmap?.eraseColor(0)
                // From here on every canvas call draws into displayBitmap.
                canvas!!.setBitmap(displayBitmap)
                canvas!!.drawBitmap(
                    mapBitmap!!,
                    0f,
                    0f,
                    null
                )
                (binding?.l as TouchImageView?)?.setImageBitmap(displayBitmap)
                (binding?.l as TouchImageView?)?.visibility = View.VISIBLE
                // The size is stored before parseCoordinatesFromUri, which divides by it.
                mapWidth = mapBitmap!!.width
                mapHeight = mapBitmap!!.height
                // The compass icon is decoded at compassSize dp on both sides.
                compassIcon = decodeSampledResource(
                    this.resources,
                    RulerRenderer.dpToPx(this, compassSize),
                    RulerRenderer.dpToPx(this, compassSize)
                )
                parseCoordinatesFromUri(uri)

                updateUi()
            } catch (e: NullPointerException) {
                // Any NullPointerException in the steps above, including one thrown by
                // parseCoordinatesFromUri, ends here with a toast (duration 1 is LENGTH_LONG) and
                // a return to Main.
                startActivity(Intent(this, Main::class.java))

                Toast.makeText(this, getString(R.string.map_image_corrupt), 1).show()
                navigateToActivity(Main::class.java)
            }
        }
    }


    /**
     * Hides the compass, manual-location and update buttons and stops GPS updates; both the parse
     * failure and updateUi's no-map branch use it.
     */
    fun hideMapButtons() {

        binding?.run {
            (f as Button).visibility = View.GONE
            (d as Button).visibility = View.GONE
            (g as Button).visibility = View.GONE
            gpsData?.removeLocationUpdates()
        }
    }

    /**
     * Repaints the map and puts the compass icon, rotated by heading, at the marker point; it does
     * nothing until both the icon and the map exist.
     */
    fun drawCompassOverlay(x: Int, y: Int, heading: Float) {

        if (compassIcon != null && mapBitmap != null) {

            iconWidth = compassIcon!!.width
            iconHeight = compassIcon!!.height

            val iconPaint = Paint().apply {
                flags = Paint.FILTER_BITMAP_FLAG
                flags = flags or Paint.ANTI_ALIAS_FLAG
            }
            val cx = iconWidth / 2f
            val cy = iconHeight / 2f
            // The icon is rotated about its own centre, then moved so that centre lands at (x −
            // dotOffset, y − dotOffset); e.g. a 72 px icon, x 500 and offset 2 give a translation
            // of 462 and a centre of 498.
            val matrix = Matrix().apply {
                preRotate(heading, cx, cy)
                postTranslate(
                    x - cx - dotOffset,
                    y - cy - dotOffset
                )
            }
            // The canvas is cleared before each draw so earlier icon positions do not stay
            // visible.
            canvas!!.drawColor(0)
            canvas!!.drawBitmap(mapBitmap!!, 0f, 0f, iconPaint)
            canvas!!.drawBitmap(compassIcon!!, matrix, iconPaint)
            (binding?.l as TouchImageView?)?.setImageBitmap(displayBitmap)
        }
    }

    companion object {
        /**
         * Starting value for the sizes, scales and marker coordinates, so they read 0 until an
         * image is loaded.
         */
        const val DEFAULT_VALUE = 0
    }
}
