package ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import j.f4_2;
import m6.i0_2;

import java.io.IOException;
import java.io.InputStream;

import ro.priravik.compassandbarometer.GMapActivity;

public final class KmlPickResultCallback implements androidx.activity.result.c_2 {
    public final GMapActivity activity;

    public KmlPickResultCallback(GMapActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.activity.result.c_2
    public final void a(Object obj) {
        androidx.activity.result.b_2 result = (androidx.activity.result.b_2) obj;
        int defaultMode = GMapActivity.DEFAULT_MODE;
        GMapActivity activity = this.activity;
        i0_2.m(activity, "this$0");
        // Only a result code of -1, Activity.RESULT_OK, goes on; a cancelled pick ends here.
        if (result.s != -1) {
            return;
        }
        Intent intent = result.t;
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // The buttons are swapped before the stream opens, so they stay swapped even if
                // opening or loading then fails.
                Button button = null;
                f4_2 binding = activity.binding;
                Button hiddenButton = binding != null ? (Button) binding.w : null;
                if (hiddenButton != null) {
                    hiddenButton.setVisibility(4);
                }
                f4_2 binding2 = activity.binding;
                if (binding2 != null) {
                    button = (Button) binding2.x;
                }
                if (button != null) {
                    button.setVisibility(0);
                }
                InputStream openInputStream;
                try {
                    openInputStream = activity.getContentResolver().openInputStream(data);
                    // A null stream ends quietly, the same as an IOException.
                    if (openInputStream == null) {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    i.h_2 loader = new i.h_2(activity.googleMap, openInputStream, activity.getApplicationContext());
                    // Stored before q() runs, so kmlTask stays set even if q() throws. In that
                    // case the map call and showKmlLocation are skipped.
                    activity.kmlTask = loader;
                    loader.q();
                    f2.h_2 controller = activity.googleMap;
                    if (controller != null) {
                        controller.t(null);
                    }
                    i.h_2 loader2 = activity.kmlTask;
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
