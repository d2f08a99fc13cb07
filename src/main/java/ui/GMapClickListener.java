/*
 * Handles button clicks on GMapActivity, choosing its work by the action code fixed at
 * construction. One code starts a system document picker limited to KML files, one removes the
 * loaded KML layer and swaps the KML buttons back, and the rest navigate to Main. Each branch
 * first checks that the activity is non-null and then works only through fields and methods of
 * that activity.
 */
package ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.maps.android.data.kml.KmlLayer;
import holders.ControlsBinding;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;

import ro.priravik.compassandbarometer.GMapActivity;
import ro.priravik.compassandbarometer.Main;

/**
 * One listener serves several GMapActivity buttons. Action 0 opens a KML document picker, 1 works
 * on the loaded kmlLayer and swaps buttons, and any other value returns to Main.
 */
public final class GMapClickListener implements View.OnClickListener {
    /**
     * Action code chosen by the caller at construction; it never changes, so one instance always
     * does the same thing.
     */
    public final int action;
    public final GMapActivity activity;

    public GMapClickListener(GMapActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        GMapActivity activity = this.activity;
        switch (action) {
            case 0: {
                int defaultMode = GMapActivity.DEFAULT_MODE;
                // Throws NullPointerException naming this$0 if the listener was built with a null
                // activity.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.setAction("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/vnd.google-earth.kml+xml"});
                try {
                    // The picked document is delivered to whatever callback kmlPickerLauncher was
                    // registered with, not to this listener.
                    activity.kmlPickerLauncher.launch(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // When no app can handle OPEN_DOCUMENT, the stack trace is printed and the
                    // click has no other effect.
                    e.printStackTrace();
                    return;
                }
            }
            case 1: {
                int defaultMode = GMapActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                KmlLayer loader = activity.kmlLayer;
                // With no layer loaded, the click does nothing and the buttons stay as they are.
                if (loader != null) {
                    // kmlLayer is not cleared here, so the field still refers to the removed layer
                    // afterwards.
                    loader.removeLayerFromMap();
                    Button button = null;
                    ControlsBinding binding = activity.binding;
                    // This mirrors KmlPickResultCallback, which swaps the buttons after a load.
                    // Here btnKmlCancel is hidden (4 = View.INVISIBLE), btnKml shown (0 = VISIBLE).
                    Button hiddenButton = binding != null ? (Button) binding.btnKmlCancel : null;
                    if (hiddenButton != null) {
                        hiddenButton.setVisibility(4);
                    }
                    // binding is read again rather than reused. If it is null, btnKml keeps its
                    // current visibility.
                    ControlsBinding binding2 = activity.binding;
                    if (binding2 != null) {
                        button = (Button) binding2.btnKml;
                    }
                    if (button != null) {
                        button.setVisibility(0);
                    }
                }
                return;
            }
            default: {
                int defaultMode = GMapActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Any action other than 0 or 1 lands here.
                activity.navigateToActivity(Main.class);
                return;
            }
        }
    }
}
