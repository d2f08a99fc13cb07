package ui;

import ro.priravik.compassandbarometer.Setting;

import util.Messages;

/** Tells the user that the installed version is the newest; posted to the UI thread. */
public final class UpToDateNotice implements Runnable {
    public final Setting setting;

    public UpToDateNotice(Setting setting) {
        this.setting = setting;
    }

    @Override
    public final void run() {
        Messages.show(setting, "The application is up to date.");
    }
}
