package ui;

import kotlin.jvm.internal.Intrinsics;

import ro.priravik.compassandbarometer.Main;

/**
 * Action 0 marks pressure ready and calls updatePressureHistory; other values clear actionPending.
 */
public final class MainRunnable implements Runnable {
    public final int action;
    public final Main activity;

    public MainRunnable(Main activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        Main activity = this.activity;
        switch (action) {
            case 0:
                int initialState = Main.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The flag is set first, so it is already true while updatePressureHistory runs.
                activity.pressureReady = true;
                activity.updatePressureHistory();
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.actionPending = false;
                return;
        }
    }
}
