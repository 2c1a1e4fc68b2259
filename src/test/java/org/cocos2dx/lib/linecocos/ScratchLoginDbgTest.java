package org.cocos2dx.lib.linecocos;

import android.content.Intent;
import org.cocos2dx.lib.linecocos.webview.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchLoginDbgTest {
    @Test
    public void t() throws Exception {
        try { android.webkit.CookieSyncManager.getInstance(); } catch (Throwable e) { e.printStackTrace(); }
        android.webkit.CookieManager cm = android.webkit.CookieManager.getInstance();
        try { cm.removeAllCookie(); } catch (Throwable e) { e.printStackTrace(); }
        cm.setCookie("localhost", "LF_AC=abc");
        System.out.println("COOKIE " + cm.getCookie("http://localhost:18080/event"));
    }
}
