package com.brivetor.stream.player;

import android.os.Process;

/**
 * Ends the app's process.
 */
public class ExitHelper {

    public static void exit() {
        Process.killProcess(Process.myPid());
    }
}
