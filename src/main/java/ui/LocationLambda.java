package ui;

import android.location.Location;

import compass.CompassState;
import compass.CompassUpdateTask;
import h8.h0_2;
import m6.i0_2;
import m6.n1_2;

import ro.priravik.compassandbarometer.GMapActivity;

/**
 * Mode 0 receives a Location; any other mode receives a Float heading.
 */
public final class LocationLambda extends z7.i_2 implements y7.l_2 {
    public final int mode;
    public final GMapActivity activity;

    public LocationLambda(GMapActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object k(Object obj) {
        q7.h_2 unit = q7.h_2.a;
        int mode = this.mode;
        GMapActivity gMapActivity = this.activity;
        switch (mode) {
            case 0:
                Location location = (Location) obj;
                // Null locations are dropped, so lastLocation keeps the previous fix.
                if (location != null) {
                    gMapActivity.lastLocation = location;
                    gMapActivity.updateLocation(location);
                }
                return unit;
            default:
                float floatValue = -((Float) obj).floatValue();
                p4.j_2 mapMarkerController = gMapActivity.mapDelegate;
                // Skipped while an update is running or when the change is 0.1 or less: 10.05
                // after 10.0 is ignored. lastRotation is set before launching, so a repeat value
                // starts no second task.
                if (mapMarkerController != null && !CompassState.updating && Math.abs(CompassState.lastRotation - floatValue) > 0.1f) {
                    CompassState.lastRotation = floatValue;
                    n8.d_2 coroutineDispatcher = h0_2.a;
                    n1_2.p(i0_2.a(m8.p_2.a), null, new CompassUpdateTask(mapMarkerController, null), 3);
                }
                return unit;
        }
    }
}
