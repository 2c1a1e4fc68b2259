/*
 * Stand-in for the LINE promotion SDK's PromotionWebView: a plain activity that shows the
 * promotion page from the promotion domain, with a "don't show again today" box and a close
 * button. It reports shown and dismissed to the trigger's callback and, on dismissal, stores the
 * time and the box's state in the promotion's row.
 */
package com.linecorp.pion.promotion.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.callback.PromotionCallback;
import com.linecorp.pion.promotion.callback.PromotionCallbackError;
import com.linecorp.pion.promotion.callback.TriggerCallbackManager;
import com.linecorp.pion.promotion.database.DBManager;
import com.linecorp.pion.promotion.exception.DBException;
import com.linecorp.pion.promotion.network.model.WebViewReq;
import com.linecorp.pion.promotion.util.LayoutConfigurationManager;
import com.linecorp.pion.promotion.util.PionPRWebUIEventHandlerManager;
import com.linecorp.pion.promotion.util.PromotionCache;

import java.util.Map;

public class PromotionWebView extends Activity {

    private static final int STATUS_SHOWN = 2;
    private static final int STATUS_DISMISSED = 3;

    private String mTrigger;
    private String mPromotionId;
    private int mCallbackKey;
    private CheckBox mHideToday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mTrigger = intent.getStringExtra("trigger");
        mPromotionId = intent.getStringExtra("promotionId");
        mCallbackKey = intent.getIntExtra("callback_key", 0);

        PromotionCache cache = PromotionCache.getInstance();
        if (cache.getOrientation() != null) {
            setRequestedOrientation(cache.getOrientation() == Promotion.Orientation.PORTRAIT
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        LayoutConfigurationManager layout = LayoutConfigurationManager.sharedInstance();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebUIEventHandler handler = PionPRWebUIEventHandlerManager.getHandler();
                return handler != null && handler.onUrlLoading(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                report(PromotionCallback.Event.ON_WEBVIEW_ERROR, PromotionCallbackError.STATUS_ERROR_START_WEBVIEW_FAILED.CODE,
                        PromotionCallbackError.STATUS_ERROR_START_WEBVIEW_FAILED.MESSAGE + " (" + description + ")");
                finish();
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        mHideToday = new CheckBox(this);
        mHideToday.setText(layout.getText("hideTodayText", "Don't show again today"));
        root.addView(mHideToday);
        Button close = new Button(this);
        close.setText(layout.getText("closeButtonText", "Close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close);
        setContentView(root);

        webView.loadUrl(pageUrl(intent, cache));
        report(PromotionCallback.Event.ON_WEBVIEW_SHOWN, STATUS_SHOWN, "webview shown : " + mPromotionId);
    }

    /** The page under the promotion domain, asked for with the request's fields and the template's. */
    private String pageUrl(Intent intent, PromotionCache cache) {
        Uri.Builder url = Uri.parse(cache.getPromotionDomain(this, cache.getPhase()) + "/page").buildUpon();
        Bundle bundle = intent.getBundleExtra("webviewRequestBundle");
        bundle.setClassLoader(WebViewReq.class.getClassLoader());
        JsonObject request = new Gson().toJsonTree(bundle.getParcelable("webviewRequest")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            url.appendQueryParameter(field.getKey(), field.getValue().getAsString());
        }
        for (String extra : new String[]{"templateType", "frameType", "frameJson", "defaultLanguage"}) {
            if (intent.getStringExtra(extra) != null) {
                url.appendQueryParameter(extra, intent.getStringExtra(extra));
            }
        }
        return url.build().toString();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            try {
                DBManager.createInstance(this).updateWebViewTimestampHide(mTrigger, mPromotionId,
                        String.valueOf(System.currentTimeMillis()), mHideToday.isChecked() ? 1 : 0);
            } catch (DBException e) {
                Log.e("PION_WebView", e.getMessage());
            }
            report(PromotionCallback.Event.ON_WEBVIEW_DISMISSED, STATUS_DISMISSED, "webview dismissed : " + mPromotionId);
        }
        super.onDestroy();
    }

    private void report(PromotionCallback.Event event, int code, String message) {
        PromotionManager.sharedInstance().doCallback(event, TriggerCallbackManager.getInstance().get(mCallbackKey), code, message);
    }
}
