/*
 * Runnable with two jobs chosen by kind. Kind 0 is a clock loop on `Main`: it turns the current
 * hour and minute into two needle angles, passes them to `rotateNeedles`, and reposts itself every
 * ten minutes on `clockHandler`. Any other kind runs a `PendingTask` once.
 */
package ui;

import android.os.Handler;

import java.util.Calendar;

import kml.PendingTask;

import ro.priravik.compassandbarometer.Main;

public final class PeriodicRunnable implements Runnable {
    public final Object target;
    /**
     * 0 means target is `Main`; any other value means target is a `PendingTask`, and a wrong type
     * throws `ClassCastException`.
     */
    public final int kind;

    public PeriodicRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int localKind = kind;
        switch (localKind) {
            case 0:
                Main main = (Main) target;
                try {
                        // Get current time
                        main.currentTime = Calendar.getInstance();
                        Calendar calendar = main.currentTime;
                        int hours = calendar.get(Calendar.HOUR_OF_DAY);
                        Calendar calendar_= main.currentTime;
                        int minutes = calendar_.get(Calendar.MINUTE);
                        // Minutes since midnight. Example: 12:00 gives 720, so 174·720/1440 = 87
                        // and 720·360/1440 = 180, and the needle angles become -180 and 0.
                        float _60min = hours * 60 + minutes;
                        float _174min = 174f * _60min / 1440f;
                        float _360min = _60min * 360f / 1440f;
                        float _93min = -_174min - 93f;
                        float _90min = -_360min + 180f;
                        Main.rotateNeedles(main, _93min, _90min);

                        // `clockPause` is cleared without removing callbacks. Otherwise queued
                        // copies of this runnable are removed first, so only the repost below
                        // stays pending.
                        if (main.clockPause) {
                            main.clockPause = false;
                        } else {
                            Handler clockHandler1 = main.clockHandler;
                            if (clockHandler1 != null) {
                                clockHandler1.removeCallbacks(this);
                            }
                        }
                        Handler clockHandler_ = main.clockHandler;
                        if (clockHandler_ != null) {
                            clockHandler_.postDelayed(this, 600000L); // 10 min
                        }
                } catch (Exception e) {
                    // Any failure removes pending posts, which stops the clock loop until
                    // something posts this runnable again.
                    e.printStackTrace();
                    // Stop the handler on error
                    Handler clockHandler = main.clockHandler;
                    if (clockHandler != null) {
                        clockHandler.removeCallbacks(this);
                    }
                }
                break;

            default:
                PendingTask task = (PendingTask) target;
                task.execute();
                break;
        }
    }
}
