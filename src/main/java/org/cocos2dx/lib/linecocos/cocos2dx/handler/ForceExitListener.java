package org.cocos2dx.lib.linecocos.cocos2dx.handler;

/**
 * Ends the game with a message (and an optional page to open), or shows the blocked-user message.
 */
public interface ForceExitListener {

    void onForceExit(String title, String content, String url);

    void onForceExit();
}
