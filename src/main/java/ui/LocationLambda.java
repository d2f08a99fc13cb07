/*
 * Kotlin one-argument callback used by GMapActivity in two modes. Mode 0 takes a Location update,
 * stores it on the activity and passes it to updateLocation. Any other mode takes a Float heading,
 * negates it into a marker rotation and, when the change is large enough, launches a
 * CompassUpdateTask coroutine on the main dispatcher for the activity's marker. Both modes share
 * the rotation state held in CompassState's static fields.
 */
package ui;

import android.location.Location;

import compass.CompassState;
import compass.CompassUpdateTask;
import com.google.android.gms.maps.model.Marker;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import ro.priravik.compassandbarometer.GMapActivity;

public final class LocationLambda extends Lambda implements Function1 {
    public final int mode;
    public final GMapActivity activity;

    public LocationLambda(GMapActivity activity, int mode) {
        // Arity 1, matching Function1.
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        int mode = this.mode;
        GMapActivity gMapActivity = this.activity;
        switch (mode) {
            case 0:
                Location location = (Location) obj;
                // A null location is skipped, keeping the previous lastLocation.
                if (location != null) {
                    gMapActivity.lastLocation = location;
                    gMapActivity.updateLocation(location);
                }
                return unit;
            default:
                // The heading is negated, so a reading of 30 becomes a rotation of -30.
                float floatValue = -((Float) obj).floatValue();
                Marker mapMarkerController = gMapActivity.mapDelegate;
                // Updates are dropped while no marker exists, while CompassState.updating is set,
                // or when the change is 0.1 or less. With lastRotation -10.0, a reading of 10.05
                // gives a difference of 0.05 and is skipped, while 10.2 gives 0.2 and proceeds.
                if (mapMarkerController != null && !CompassState.updating && Math.abs(CompassState.lastRotation - floatValue) > 0.1f) {
                    // lastRotation is stored before the task runs, so the next reading is compared
                    // against this value even if the task has not started.
                    CompassState.lastRotation = floatValue;
                    CoroutineDispatcher coroutineDispatcher = Dispatchers.getDefault();
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CompassUpdateTask(mapMarkerController));
                }
                // Both modes return Unit to satisfy the Function1 contract.
                return unit;
        }
    }
}
