/*
 * Handles the result of a document pick that `PMapActivity` started, loading the chosen image as
 * the map. When the result code is -1 and the returned Intent carries a Uri, the Uri goes to
 * `loadMapImage`. After a load that leaves the map ready, the upload button (binding.i) and the
 * welcome card (binding.j) are hidden. An `IOException` from the load shows a long toast and makes
 * both views visible again so another image can be picked. Kind 0 and every other kind run the
 * same steps; kind only chooses the switch branch.
 */
package ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.constraintlayout.widget.ConstraintLayout;

import binding.PMapBinding;

import ro.priravik.compassandbarometer.PMapActivity;
import ro.priravik.compassandbarometer.R;

/**
 * Registered as an `ActivityResultCallback`, so the activity result API calls it once per finished
 * launch with the result code and the returned Intent.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {

    /**
     * Picks the switch branch: 0 runs the first case and any other value runs `default`, which
     * does the same work.
     */
    public final int kind;
    /**
     * Screen that loads the image and owns the binding whose views are shown or hidden.
     */
    public final PMapActivity activity;

    public ActivityResultHandler(PMapActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        int localKind = kind;
        switch (localKind) {
            case 0:
                ActivityResult activityResult = (ActivityResult) result;
                int defaultValue = PMapActivity.DEFAULT_VALUE;
                // -1 is `Activity.RESULT_OK`; a cancelled picker returns another code and the
                // method ends without touching the screen.
                if (activityResult.getResultCode() == -1) {
                    // Either a null Intent or a null Uri ends the handling silently, leaving the
                    // load controls as they were.
                    Intent data = activityResult.getData();
                    if (data != null) {
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            try {
                                // Can throw `IOException`, which skips the hiding steps below and
                                // jumps to the catch block.
                                activity.loadMapImage(imageUri);
                                // A rejected file name has already put the load controls back.
                                if (!activity.getMapReady()) return;
                                // Hide upload button after successful load
                                PMapBinding binding = activity.binding;
                                // The binding is read again and null-checked before each view, so
                                // a missing binding skips that view instead of throwing.
                                View uploadBtn = binding != null ? (Button) binding.i : null;
                                if (uploadBtn != null) {
                                    uploadBtn.setVisibility(View.GONE);
                                }
                                // Hide welcome card
                                PMapBinding binding2 = activity.binding;
                                // Hiding the welcome card leaves the loaded map as the visible
                                // content.
                                View welcomeCard = binding2 != null ? (ConstraintLayout) binding2.j : null;
                                if (welcomeCard != null) {
                                    welcomeCard.setVisibility(View.GONE);
                                }
                            } catch (java.io.IOException e) {
                                // The stack trace goes to the log, while the toast with the
                                // `map_image_corrupt` text is what the user sees.
                                e.printStackTrace();
                                Toast.makeText(
                                        activity,
                                        activity.getString(R.string.map_image_corrupt),
                                        Toast.LENGTH_LONG
                                ).show();
                                    // Show upload button on error
                                    PMapBinding binding = activity.binding;
                                    // Restoring the upload button lets the user retry with another
                                    // file straight away.
                                    View uploadBtn2 = binding != null ? (Button) binding.i : null;
                                    if (uploadBtn2 != null) {
                                        uploadBtn2.setVisibility(View.VISIBLE);
                                    }
                                    // Show welcome card
                                    PMapBinding binding2 = activity.binding;
                                    // Bring the welcome card back so the screen returns to its
                                    // state before the pick.
                                    View welcomeCard2 = binding2 != null ? (ConstraintLayout) binding2.j : null;
                                    if (welcomeCard2 != null) {
                                        welcomeCard2.setVisibility(View.VISIBLE);
                                    }
                            }
                        }
                    }
                }
                // Ends the method so the shared `default` branch below does not run a second load.
                return;

            // Same flow as kind 0: result code check, Uri extraction, load, then hide or restore
            // the two views.
            default:
                ActivityResult activityResult2 = (ActivityResult) result;
                defaultValue = PMapActivity.DEFAULT_VALUE;
                if (activityResult2.getResultCode() == -1) {
                    Intent data2 = activityResult2.getData();
                    if (data2 != null) {
                        Uri imageUri2 = data2.getData();
                        if (imageUri2 != null) {
                            try {
                                activity.loadMapImage(imageUri2);
                                // A load that completes without error but leaves the map not ready
                                // stops here, keeping the load controls as they are.
                                if (!activity.getMapReady()) return;
                                // Hide upload button after successful load
                                PMapBinding binding = activity.binding;
                                View uploadBtn = binding != null ? (Button) binding.i : null;
                                if (uploadBtn != null) {
                                    uploadBtn.setVisibility(View.GONE);
                                }
                                // Hide welcome card
                                PMapBinding binding2 = activity.binding;
                                View welcomeCard = binding2 != null ? (ConstraintLayout) binding2.j : null;
                                if (welcomeCard != null) {
                                    welcomeCard.setVisibility(View.GONE);
                                }
                            } catch (java.io.IOException e) {
                                e.printStackTrace();
                                Toast.makeText(
                                        activity,
                                        activity.getString(R.string.map_image_corrupt),
                                        Toast.LENGTH_LONG
                                ).show();
                                    // Show upload button on error
                                    PMapBinding binding = activity.binding;
                                    // On a failed load the upload button is made visible again, as
                                    // in the first branch.
                                    View uploadBtn2 = binding != null ? (Button) binding.i : null;
                                    if (uploadBtn2 != null) {
                                        uploadBtn2.setVisibility(View.VISIBLE);
                                    }
                                    // Show welcome card
                                    PMapBinding binding2 = activity.binding;
                                    View welcomeCard2 = binding2 != null ? (ConstraintLayout) binding2.j : null;
                                    if (welcomeCard2 != null) {
                                        welcomeCard2.setVisibility(View.VISIBLE);
                                    }
                            }
                        }
                    }
                }
                return;
        }
    }
}
