/*
 * Base activity that makes the window full-screen and edge-to-edge in onCreate and rebuilds itself
 * on every configuration change. onCreate picks the window-inset API by SDK level: the insets
 * controller from API 30, system UI visibility flags below it. Static helpers test the window size
 * and hardware keys. Instance helpers switch to another activity, read the theme's action bar
 * height and hide the system bars again when a subclass asks.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    public BaseActivity() {
    }

    /**
     * Returns true when the display is null, or when the window's size exceeds the system
     * resources' display metrics in either dimension. For example, a real size of 1080x2400
     * against metrics of 1080x2280 gives a height difference of 120, so the result is true. From
     * API 31 the window bounds come from the current window metrics. Below that they come from the
     * display's real metrics.
     */
    public static boolean isSplitScreen(Activity activity) {
        Display display;
        if (Build.VERSION.SDK_INT >= 30) {
            display = activity.getDisplay();
        } else {
            display = activity.getWindowManager().getDefaultDisplay();
        }
        if (display == null) {
            return true;
        }
        int minSizeX = Resources.getSystem().getDisplayMetrics().widthPixels;
        int minSizeY = Resources.getSystem().getDisplayMetrics().heightPixels;
        int realSizeX;
        int realSizeY;
        if (Build.VERSION.SDK_INT >= 31) {
            realSizeX = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
            realSizeY = activity.getWindowManager().getCurrentWindowMetrics().getBounds().height();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            realSizeX = metrics.widthPixels;
            realSizeY = metrics.heightPixels;
        }
        return realSizeX - minSizeX > 0 || realSizeY - minSizeY > 0;
    }

    /**
     * Returns true when the device reports no key for code 4 or no key for code 3.
     */
    public static boolean lacksHardwareKeys() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(4);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(3);
        return !hasBackKey || !hasHomeKey;
    }

    /**
     * Final, so subclasses cannot opt out: every configuration change delivered to this activity
     * recreates it instead of updating it in place.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        recreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowInsetsController statusController;
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the delegate exists and the day/night mode is applied
        // before any subclass inflates its layout.
        getDelegate().applyDayNight();

        // LAYOUT WITHOUT LIMITS
        if (Build.VERSION.SDK_INT >= 28) {
            
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setFlags(512, 512);
        }

        // HIDE STATUS BAR
        if (Build.VERSION.SDK_INT >= 30) {
            // Without this, the decor view keeps insetting content for the system bars, and hiding
            // the status bar would leave an empty band.
            getWindow().setDecorFitsSystemWindows(false);
            getWindow().getDecorView();

            statusController = getWindow().getInsetsController();
            if (statusController != null) {
                statusController.hide(WindowInsets.Type.statusBars());
            }

            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
                // Hidden bars reappear briefly on a swipe and then hide again.
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(5893);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * finishAffinity runs first, so the activities of this task with the same affinity are closed
     * and the target becomes the only screen. The intent action is the package name plus the
     * lower-cased simple class name. For example, package "com.x" and class MainActivity give
     * "com.x.mainactivity". Locale.ROOT keeps that lowering the same in every device locale.
     */
    public final void navigateToActivity(Class target) {

        finishAffinity();
        Intent intent = new Intent(this, target);
        String action = getPackageName() + "." + target.getSimpleName().toLowerCase(Locale.ROOT);
        startActivity(intent.setAction(action));
    }

    /**
     * Resolves the theme's actionBarSize attribute and converts that dimension to pixels using the
     * current display metrics. Returns 0 when the theme does not define the attribute.
     */
    public final int getActionBarHeight() {

        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * From API 30 this hides both the status and navigation bars through the insets controller.
     * Older devices get visibility flag 2 on the decor view.
     */
    public final void hideSystemBars() {

        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
            WindowInsetsController controllerNav = getWindow().getInsetsController();
            if (controllerNav != null) {
                controllerNav.hide(WindowInsets.Type.navigationBars());
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(2);
        }
    }


}
