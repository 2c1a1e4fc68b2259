package org.cocos2dx.lib.linecocos.cocos2dx;

import org.cocos2dx.lib.linecocos.cocos2dx.handler.ForceExitListener;

/**
 * Bridge target of the LAN caller type. It keeps the force-exit listener of the game activity.
 */
public class LANCocos2dxToApp {

    private static ForceExitListener mForceExitListener;

    public static void init(ForceExitListener forceExitListener) {
        mForceExitListener = forceExitListener;
    }
}
