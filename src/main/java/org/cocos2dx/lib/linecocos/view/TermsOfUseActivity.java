/*
 * Shows the terms of use in a WebView and returns RESULT_OK when the user taps allow, and
 * RESULT_CANCELED on cancel, back or a caught crash. onCreate installs a temporary default crash
 * handler, inflates the layout by resource name and labels the buttons in the saved or device
 * language. It then creates the WebView 100 ms later, and initWebView loads the terms URL and
 * restores the previous handler. The four lifecycle callbacks report the screen state to Api
 * before calling the superclass.
 */
package org.cocos2dx.lib.linecocos.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.linecorp.LGRGS.R;
import com.linecorp.air.sdk.Api;

import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.utils.LanguageUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class TermsOfUseActivity extends Activity implements View.OnClickListener {
    private WebView mTermsOfUseWebView;
    private Button mTermsOfUseCancel;
    private Button mTermsOfUseAllow;
    private Resources mResources;
    private String mPackageName;
    /**
     * The default handler that was in place before this screen installed its own. It is restored
     * once the WebView is set up, when the screen closes early, or when a crash is caught.
     */
    private Thread.UncaughtExceptionHandler mPrevExceptionHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resources and package name are kept so that views, layouts and strings can be looked
        // up by name through getIdentifier.
        mResources = getResources();
        mPackageName = getPackageName();
        try {
            mPrevExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // An uncaught exception on any thread during WebView setup ends up here. The work is
            // posted to the UI thread because the toast and finish must run there, and the old
            // handler is put back first so that a crash inside this recovery goes to it.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Thread.setDefaultUncaughtExceptionHandler(mPrevExceptionHandler);
                            Toast.makeText(
                                    getApplicationContext(),
                                    getApplicationContext().getString(
                                            mResources.getIdentifier("cannot_open_webview", "string", mPackageName)),
                                    Toast.LENGTH_LONG).show();
                            // The result carries a copy of the launching intent, so the caller
                            // gets its extras back; every exit path does the same.
                            setResult(Activity.RESULT_CANCELED, new Intent(getIntent()));
                            finish();
                        }
                    });
                }
            });
            setContentView(mResources.getIdentifier("terms_of_use", "layout", mPackageName));
            init();
            final RelativeLayout bg = (RelativeLayout) findViewById(mResources.getIdentifier("webview_bg", "id", mPackageName));
            // Building the WebView waits 100 ms on the main looper, after onCreate has returned;
            // until then the layout shows without it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A screen closed within the delay gets no WebView; only the handler goes back.
                    if (isFinishing()) {
                        Thread.setDefaultUncaughtExceptionHandler(mPrevExceptionHandler);
                        return;
                    }
                    mTermsOfUseWebView = new WebView(TermsOfUseActivity.this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    // The WebView sits between the title bar and the bottom button bar, found by
                    // their resource ids.
                    params.addRule(RelativeLayout.BELOW, mResources.getIdentifier("termsOfUse_layout", "id", mPackageName));
                    params.addRule(RelativeLayout.ABOVE, mResources.getIdentifier("termsOfUse_bottom_layout", "id", mPackageName));
                    mTermsOfUseWebView.setLayoutParams(params);
                    bg.addView(mTermsOfUseWebView);
                    initWebView();
                }
            }, 100);
        } catch (Exception e) {
            // A failure while inflating or wiring the layout closes the screen without setting a
            // result, so the caller sees RESULT_CANCELED.
            finish();
        }
    }
    
    private void init() {
        mTermsOfUseCancel = (Button) findViewById(mResources.getIdentifier("termsOfUse_cancel", "id", mPackageName));
        mTermsOfUseCancel.setOnClickListener(this);
        mTermsOfUseAllow = (Button) findViewById(mResources.getIdentifier("termsOfUse_allow", "id", mPackageName));
        mTermsOfUseAllow.setOnClickListener(this);
        if (mTermsOfUseAllow != null && mTermsOfUseCancel != null) {
            // The allow text is set from a resource id directly and the cancel text through
            // getString; both pick their ids by the same language rules.
            mTermsOfUseAllow.setText(getTermsAllowId());
            mTermsOfUseCancel.setText(getString(getTermsCancelId()));
            TextView titleTextView = (TextView) findViewById(R.id.termsOfUse_title);
            if (titleTextView != null) {
                titleTextView.setText(getTermsTitleId());
            }
        }
    }
    
    private void initWebView() {
        // If WebView data looks corrupt, the cache is cleared first. Any error there is only
        // logged, so loading still goes ahead.
        if (LineCocosApplication.webViewIsProbablyCorrupt(this)) {
            try {
                mTermsOfUseWebView.clearCache(true);
            } catch (Throwable t) {
                LogObjects.CACHE_LOG.warn(t.getMessage(), t);
            }
        }
        mTermsOfUseWebView.setHorizontalScrollBarEnabled(false);
        mTermsOfUseWebView.setVerticalScrollBarEnabled(false);
        // No cache is used, so each opening fetches the terms page again.
        mTermsOfUseWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mTermsOfUseWebView.getSettings().setDomStorageEnabled(true);
        mTermsOfUseWebView.getSettings().setJavaScriptEnabled(true);
        mTermsOfUseWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every followed link loads in this WebView, and returning true tells WebView that
                // the load was handled here.
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with a certificate error fails to load instead of being
                // shown.
                handler.cancel();
            }
        });
        String termsUrl = HostUrl.getTermsUrl();
        mTermsOfUseWebView.loadUrl(termsUrl);
        
        // Setup is finished, so crashes from here on go to the previous handler again.
        Thread.setDefaultUncaughtExceptionHandler(mPrevExceptionHandler);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is only created after a delay, so it may not exist yet
        if (mTermsOfUseWebView != null) {
            mTermsOfUseWebView.destroy();
        }
        mTermsOfUseWebView = null;
    }
    
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent(getIntent()));
        finish();
        // Passing zeros removes the closing animation.
        overridePendingTransition(0, 0);
    }
    
    @Override
    public void onClick(View v) {
        // The ids are resolved by name on each click and compared with the clicked view; any other
        // view does nothing.
        int cancelId = mResources.getIdentifier("termsOfUse_cancel", "id", mPackageName);
        int allowId = mResources.getIdentifier("termsOfUse_allow", "id", mPackageName);
        if (v.getId() == cancelId) {
            setResult(Activity.RESULT_CANCELED, new Intent(getIntent()));
            finish();
            overridePendingTransition(0, 0);
        } else if (v.getId() == allowId) {
            setResult(Activity.RESULT_OK, new Intent(getIntent()));
            finish();
            overridePendingTransition(0, 0);
        }
    }
    
    private int getTermsAllowId() {
        // The three label lookups map the same six language tags, for example "zh-Hant" to the _tw
        // string. Any other tag, such as "zh-Hans" or "pt-BR", gets the default string. Unlike
        // getTermsLanguage, "th" has its own strings here.
        String lang = LanguageUtil.getLanguageUseSavedLang(this);
        if (lang.equals("en")) {
            return R.string.terms_ok_en;
        } else if (lang.equals("ja")) {
            return R.string.terms_ok_ja;
        } else if (lang.equals("ko")) {
            return R.string.terms_ok_ko;
        } else if (lang.equals("th")) {
            return R.string.terms_ok_th;
        } else if (lang.equals("de")) {
            return R.string.terms_ok_de;
        } else if (lang.equals("zh-Hant")) {
            return R.string.terms_ok_tw;
        }
        return R.string.terms_ok;
    }
    
    private int getTermsCancelId() {
        String lang = LanguageUtil.getLanguageUseSavedLang(this);
        if (lang.equals("en")) {
            return R.string.terms_cancel_en;
        } else if (lang.equals("ja")) {
            return R.string.terms_cancel_ja;
        } else if (lang.equals("ko")) {
            return R.string.terms_cancel_ko;
        } else if (lang.equals("th")) {
            return R.string.terms_cancel_th;
        } else if (lang.equals("de")) {
            return R.string.terms_cancel_de;
        } else if (lang.equals("zh-Hant")) {
            return R.string.terms_cancel_tw;
        }
        return R.string.terms_cancel;
    }
    
    private int getTermsTitleId() {
        String lang = LanguageUtil.getLanguageUseSavedLang(this);
        if (lang.equals("en")) {
            return R.string.terms_title_en;
        } else if (lang.equals("ja")) {
            return R.string.terms_title_ja;
        } else if (lang.equals("ko")) {
            return R.string.terms_title_ko;
        } else if (lang.equals("th")) {
            return R.string.terms_title_th;
        } else if (lang.equals("de")) {
            return R.string.terms_title_de;
        } else if (lang.equals("zh-Hant")) {
            return R.string.terms_title_tw;
        }
        return R.string.terms_title;
    }
    
    @Override
    protected void onPause() {
        // Api is told that the screen is inactive before the superclass pauses; onResume, onStart
        // and onStop report their matching states the same way.
        Api.AirInactive();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        Api.AirActive();
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        Api.AirForeground();
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        Api.AirBackground();
        super.onStop();
    }
    
}
