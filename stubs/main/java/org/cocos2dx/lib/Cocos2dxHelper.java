/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: the engine's run state and process end.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    private static boolean sGameFileLoaded = false;
    private static boolean sPaused = true;

    static void init() {
        sGameFileLoaded = true;
        sPaused = true;
    }

    public static boolean getGameFileLoaded() {
        return sGameFileLoaded;
    }

    public static void onResume() {
        sPaused = false;
    }

    public static void onPause() {
        sPaused = true;
    }

    public static boolean isPaused() {
        return sPaused;
    }

    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
