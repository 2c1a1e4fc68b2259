package org.cocos2dx.lib.linecocos.cocos2dx.handler;

/**
 * Plays a video file over the game, full screen or at a position and size.
 */
public interface PlayVideoHandler {

    void onPlayVideo(String filePath);

    void onPlayVideo(String filePath, int x, int y, int w, int h);
}
