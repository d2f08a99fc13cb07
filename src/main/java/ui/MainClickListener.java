/*
 * Handles button clicks on Main, navigating to another screen chosen by the action code fixed at
 * construction: 0 opens Setting, 1 opens SatView, 2 opens GMapActivity, and any other value opens
 * PMapActivity. The two map destinations are gated on MapPermission.granted, and every branch
 * first checks that the activity is non-null.
 */
package ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import ro.priravik.compassandbarometer.GMapActivity;
import ro.priravik.compassandbarometer.Main;
import ro.priravik.compassandbarometer.PMapActivity;
import ro.priravik.compassandbarometer.SatView;
import ro.priravik.compassandbarometer.Setting;

public final class MainClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each listener instance always opens the same screen.
     */
    public final int action;
    public final Main activity;

    /**
     * The activity argument comes first and the action second, matching the other listeners in
     * this package.
     */
    public MainClickListener(Main activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Main activity = this.activity;
        switch (action) {
            case 0: {
                int initialState = Main.INITIAL_STATE;
                // Throws NullPointerException naming this$0 if the listener holds a null activity.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // navigateToActivity on Main performs the actual screen change; this listener only
                // picks the target class.
                activity.navigateToActivity(Setting.class);
                return;
            }
            case 1: {
                int initialState = Main.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.navigateToActivity(SatView.class);
                return;
            }
            case 2: {
                int initialState = Main.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Both map screens open only when MapPermission.granted returns true; otherwise the
                // click does nothing.
                if (MapPermission.granted(activity)) {
                    activity.navigateToActivity(GMapActivity.class);
                    return;
                }
                return;
            }
            default: {
                int initialState = Main.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Any action other than 0, 1 or 2 reaches this map branch, with the same
                // permission gate as case 2.
                if (MapPermission.granted(activity)) {
                    activity.navigateToActivity(PMapActivity.class);
                    return;
                }
                return;
            }
        }
    }
}
