package com.prinono.netcam.activity.device.addDevice;

/**
 * Reports a bind timeout (state 4) to the activity.
 */
class BindTimeoutRunnable implements Runnable {
    final ManuallyCidAddActivity activity;

    BindTimeoutRunnable(ManuallyCidAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The account is empty because the timeout branch ignores it.
        activity.setState(4, "");
    }
}
