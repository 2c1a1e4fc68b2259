package org.cocos2dx.lib.linecocos.cocos2dx.handler;

/**
 * The game activity's overlay web view, driven by the NATIVE mini web view requests.
 */
public interface MiniWebviewHandler {

    void onAddWebview(String html, int x, int y, int width, int height, boolean isHD, boolean scrollDisable);

    void onRemoveWebview();

    void onShowWebview();

    void onShowWebview(String html, int x, int y, int width, int height, boolean isHD);

    void onHideWebview();
}
