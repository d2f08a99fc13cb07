/*
 * Click listener for `PMapActivity`; kind selects the action. The actions are returning to `Main`,
 * launching a JPEG/PNG document picker through one of two launchers, and toggling between compass
 * overlay and plain map. The last two are switching between automatic and manual location and
 * forcing a location update. The toggles keep their state in activity flags (`showCompass`,
 * `autoUpdateLocation`) that each click reads and then flips, so the button image always follows
 * the flag.
 */
package ui;

import android.view.View;
import android.widget.Button;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import binding.PMapBinding;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import ro.priravik.compassandbarometer.Main;
import ro.priravik.compassandbarometer.PMapActivity;
import ro.priravik.compassandbarometer.R;

public final class ClickHandler implements android.view.View.OnClickListener {

    /**
     * Kinds 0 to 4 have their own case; any other value opens the second image picker.
     */
    public final int kind;
    public final PMapActivity activity;

    public ClickHandler(PMapActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        int localKind = kind;
        switch (localKind) {
            // Back to the main screen
            case 0:
                int defaultValue = PMapActivity.DEFAULT_VALUE;
                activity.navigateToActivity(Main.class);
                return;

            // Pick a map image
            case 1:
                defaultValue = PMapActivity.DEFAULT_VALUE;
                android.content.Intent intent = new android.content.Intent();
                intent.setType("*/*");
                intent.setAction("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                java.lang.String[] mimetypes = {"image/jpeg", "image/jpg", "image/png"};
                intent.putExtra("android.intent.extra.MIME_TYPES", mimetypes);
                try {
                    // The result arrives in `mapPickerLauncher`'s callback. If no app can open
                    // documents, the exception is logged and the click does nothing.
                    activity.mapPickerLauncher.launch(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return;

            // Show or hide the compass
            case 2:
                defaultValue = PMapActivity.DEFAULT_VALUE;
                PMapBinding binding = activity.binding;
                if (binding == null) {
                    return;
                }

                // A true `showCompass` means the overlay is on, so this branch turns it off and
                // stops compass sensor updates.
                if (activity.showCompass) {
                    // Toggle to map mode
                    if (activity.compass != null) {
                        activity.compass.stop(activity);
                    }
                    ((Button) binding.f).setBackgroundResource(R.drawable.btn_hide_comapss);

                    // Update map
                    LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(activity);
                    // Running in the lifecycle scope means the redraw is cancelled with the
                    // activity instead of outliving it.
                    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (redrawScope, continuation) -> MapRedrawCoroutineKt.MapRedrawCoroutine(activity, redrawScope, continuation));

                    // Flipping the flag after the work sends the next click to the other branch.
                    activity.showCompass = false;
                } else {
                    // Toggle to compass mode
                    if (activity.compass != null) {
                        activity.compass.start(activity);
                    }
                    ((Button) binding.f).setBackgroundResource(R.drawable.btn_show_compass);
                    // Draw at the current marker and last stored heading at once, rather than
                    // waiting for the next sensor update.
                    activity.drawCompassOverlay(
                            (int) activity.markerX,
                            (int) activity.markerY,
                            activity.heading
                    );
                    activity.showCompass = true;
                }
                return;

            // Switch between automatic and manual location
            case 3:
                defaultValue = PMapActivity.DEFAULT_VALUE;
                PMapBinding binding2 = activity.binding;
                if (binding2 == null) {
                    return;
                }

                // Manual mode shows the binding.g button and stops GPS updates; auto mode hides
                // that button and restarts updates.
                if (activity.autoUpdateLocation) {
                    activity.autoUpdateLocation = false;
                    ((Button) binding2.d).setBackgroundResource(R.drawable.btn_manual_location);
                    ((Button) binding2.g).setVisibility(View.VISIBLE);
                    if (activity.gpsData != null) {
                        activity.gpsData.removeLocationUpdates();
                    }
                } else {
                    activity.autoUpdateLocation = true;
                    ((Button) binding2.g).setVisibility(View.GONE);
                    ((Button) binding2.d).setBackgroundResource(R.drawable.btn_auto_location);
                    if (activity.gpsData != null) {
                        activity.gpsData.requestLocationUpdates();
                    }
                }
                return;

            // Force a location update
            case 4:
                defaultValue = PMapActivity.DEFAULT_VALUE;
                if (activity.gpsData != null) {
                    // Does nothing when `gpsData` is null.
                    activity.gpsData.forceUpdate();
                }
                return;

            // Pick another map image
            default:
                defaultValue = PMapActivity.DEFAULT_VALUE;
                android.content.Intent intent2 = new android.content.Intent();
                intent2.setType("*/*");
                intent2.setAction("android.intent.action.OPEN_DOCUMENT");
                intent2.addCategory("android.intent.category.OPENABLE");
                java.lang.String[] mimetypes2 = {"image/jpeg", "image/jpg", "image/png"};
                intent2.putExtra("android.intent.extra.MIME_TYPES", mimetypes2);
                // The result goes to `imagePickerLauncher`'s callback, not to the map picker's.
                activity.imagePickerLauncher.launch(intent2);
                return;
        }
    }
}
