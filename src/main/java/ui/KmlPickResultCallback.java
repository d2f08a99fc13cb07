/*
 * Receives the result of the KML document picker for GMapActivity and loads the picked file onto
 * its map. On a successful result with a document Uri, it first hides btnKml and shows
 * btnKmlCancel, then opens the document through the content resolver, parses it into a KmlLayer on
 * the activity's googleMap, stores that layer on the activity, adds it to the map and asks the
 * activity to show its location. Failures in opening or parsing are printed and stop the load.
 */
package ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import com.google.maps.android.data.kml.KmlLayer;
import holders.ControlsBinding;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;

import ro.priravik.compassandbarometer.GMapActivity;

public final class KmlPickResultCallback implements ActivityResultCallback<ActivityResult> {
    public final GMapActivity activity;

    public KmlPickResultCallback(GMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        int defaultMode = GMapActivity.DEFAULT_MODE;
        GMapActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // -1 is Activity.RESULT_OK; a cancelled or failed pick leaves everything unchanged.
        if (result.getResultCode() != -1) {
            return;
        }
        Intent intent = result.getData();
        // A result without an Intent or without a data Uri is ignored like a cancel.
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                Button button = null;
                // The buttons are swapped before the stream is opened, so the swap stays in place
                // even when opening or parsing below fails.
                ControlsBinding binding = activity.binding;
                Button hiddenButton = binding != null ? (Button) binding.btnKml : null;
                if (hiddenButton != null) {
                    hiddenButton.setVisibility(4);
                }
                ControlsBinding binding2 = activity.binding;
                if (binding2 != null) {
                    button = (Button) binding2.btnKmlCancel;
                }
                if (button != null) {
                    button.setVisibility(0);
                }
                InputStream openInputStream;
                try {
                    // openInputStream throws FileNotFoundException, an IOException, when the Uri
                    // can't be opened, and it may also return null. Both cases end the load.
                    openInputStream = activity.getContentResolver().openInputStream(data);
                    if (openInputStream == null) {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // The constructor reads and parses the whole stream. Parse or read errors land
                    // in the catch below with the earlier kmlLayer value unchanged.
                    KmlLayer loader = new KmlLayer(activity.googleMap, openInputStream, activity.getApplicationContext());
                    // Stored before addLayerToMap() runs, so kmlLayer stays set even if that throws.
                    // In that case showKmlLocation is skipped.
                    activity.kmlLayer = loader;
                    loader.addLayerToMap();
                    // The field is read back instead of using loader, so showKmlLocation gets
                    // whatever kmlLayer holds at this point.
                    KmlLayer loader2 = activity.kmlLayer;
                    if (loader2 != null) {
                        activity.showKmlLocation(loader2);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
