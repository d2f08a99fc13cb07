package ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import binding.SatViewBinding;

import ro.priravik.compassandbarometer.SatView;

/**
 * Kind 0 toggles the sun and moon markers, kind 1 requests a new location, and other kinds also
 * redraw the sun and moon.
 */
public final class SatViewClickListener implements View.OnClickListener {

    public final int kind;
    public final SatView satView;

    public SatViewClickListener(SatView sunmoonElements, int kind) {
        this.kind = kind;
        this.satView = sunmoonElements;
    }

    @Override
    public final void onClick(View view) {
        int localKind = kind;
        switch (localKind) {
            // Toggle the sun and moon markers
            case 0:
                int defaultIndex = SatView.defaultIndex;
                // When showSunMoon is true, this click hides both images, dims the button to 0.3
                // and then sets the flag false. The next click restores 0.8 and redraws.
                if (satView.showSunMoon) {
                    SatViewBinding binding = satView.satViewLayout;
                    ((Button) binding.k).setAlpha(0.3f);

                    // Hide sun and moon
                    ImageView sunImage = satView.sunImage;
                    if (sunImage != null) {
                        sunImage.setVisibility(View.GONE);
                    }
                    ImageView moonImage = satView.moonImage;
                    if (moonImage != null) {
                        moonImage.setVisibility(View.GONE);
                    }

                    satView.showSunMoon = false;
                } else {
                    SatViewBinding binding = satView.satViewLayout;
                    ((Button) binding.k).setAlpha(0.8f);

                    // Set first: updateSunMoon makes the images only while the flag is on
                    satView.showSunMoon = true;
                    // Force update
                    satView.updateSunMoon();
                }
                return;

            // Force a location update
            case 1:
                defaultIndex = SatView.defaultIndex;
                Toast.makeText(
                        satView,
                        "Force Update Location",
                        Toast.LENGTH_SHORT
                ).show();
                satView.getLocation.forceUpdate();
                return;

            // Force a location update and redraw sun and moon
            default:
                defaultIndex = SatView.defaultIndex;
                    Toast.makeText(
                            satView,
                            "Force Update Location",
                            Toast.LENGTH_SHORT
                    ).show();
                    satView.getLocation.forceUpdate();
                    // Redraws right after requesting the update.
                    satView.updateSunMoon();
                    return;
        }
    }
}
