/*
 * Chrome client that ignores its constructor arguments and passes progress updates straight to the
 * default WebChromeClient handling, adding no behavior of its own.
 */
package org.cocos2dx.lib.linecocos.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewChromeClient extends WebChromeClient
{
	public WebViewChromeClient(Context context, View refreshButton, View loadingProgress) {}
    
    @Override
	public void onProgressChanged(WebView webView, int progress)
	{
		super.onProgressChanged(webView, progress);
	}
}
