/*
 * Forwards every broadcast it receives to whichever Restartable last called setListener, and does
 * nothing until one has.
 */
package me.halloween.sticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears that a package was added and restarts the category screen that registered last.
 */
public class WechatPackageInstallReciever extends BroadcastReceiver {

    /**
     * Static, so the receiver the system builds for each broadcast still reaches the screen that
     * registered. A later setListener replaces the earlier listener.
     */
    private static Restartable listener;

    public static void setListener(Restartable restartable) {
        listener = restartable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.restart();
        }
    }
}
