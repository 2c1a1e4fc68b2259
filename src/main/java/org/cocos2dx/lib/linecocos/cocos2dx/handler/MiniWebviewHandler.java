package org.cocos2dx.lib.linecocos.cocos2dx.handler;

/**
 * The game activity's overlay web view, driven by the NATIVE mini web view requests.
 */
public interface MiniWebviewHandler {

    void onAddWebview(String url, int x, int y, int width, int height, boolean transparent, boolean isDraggableEnabled);

    void onRemoveWebview();

    void onShowWebview();

    void onShowWebview(String baseUrl, int x, int y, int width, int height, boolean transparent);

    void onHideWebview();
}
