/*
 * Hosts a full-screen WebView that opens the URL passed in the launching Intent, with a session
 * cookie and token, under a bar holding a title, a refresh button and a close button. onCreate
 * inflates the layout and runs init, which seeds cookies, wires the views, configures the WebView
 * and attaches WebViewNativeClient and WebViewChromeClient for navigation. Lifecycle methods
 * report foreground and active state to Api and pause or resume WebView timers in pairs. Closing
 * by the button, or by backing out of the history, ends in onDestroy, which tells the Cocos side
 * through AppToCocos2dx that the view closed.
 */
package org.cocos2dx.lib.linecocos.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.air.sdk.Api;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;
import org.cocos2dx.lib.linecocos.http.LineCocosCookie;
import org.cocos2dx.lib.linecocos.utils.LanguageUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class WebViewActivity extends Activity implements View.OnClickListener
{
	/**
	 * Message key sent to the native side from onDestroy.
	 */
	private final String WEBVIEW_CLOSED_MSG = "WebviewClosed";

	private WebView mWebView;
	private ProgressBar mLoading;
	private ImageView mRefreshBtn;
	private ImageView mCloseBtn;
	private TextView mTitle;

	private String mPackageName;
	private Resources mResources;
	private String mWebPageUrl;
	private String mInitTitle;

	/**
	 * Starts true so the first onResume resumes timers, and the flag keeps pauseTimers and
	 * resumeTimers alternating so neither runs twice in a row.
	 */
	private boolean mIsTimerPaused = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mResources = this.getResources();
		mPackageName = getPackageName();

		// The layout and view ids are looked up by name at runtime. If any step throws, such as
		// setContentView failing on a missing layout, the activity closes instead of showing a
		// broken page.
		try {
			setContentView(mResources.getIdentifier("webview", "layout", mPackageName));
			init();
		}
		catch(Exception e) {
			this.finish();
		}
	}

	@Override
	protected void onResume()
	{
		Api.AirActive();

		super.onResume();

		try {

			CookieSyncManager.getInstance().startSync();

			// pauseTimers and resumeTimers act on every WebView in the process, so they are
			// toggled only on a real pause or resume transition.
			if (mIsTimerPaused == true) {
				mWebView.resumeTimers();
				mWebView.onResume();
				mIsTimerPaused = false;
			}

		}
		catch (Exception e) {
			LogObjects.WEBVIEW_LOG.error(e.getMessage(), e);
		}
	}

	@Override
	protected void onPause()
	{
		Api.AirInactive();

		super.onPause();

		try {

			CookieSyncManager.getInstance().stopSync();

			if (mIsTimerPaused == false) {
				mWebView.pauseTimers();
				mWebView.onPause();
				mIsTimerPaused = true;
			}

		}
		catch (Exception e) {
			LogObjects.WEBVIEW_LOG.error(e.getMessage(), e);
		}
	}

	private void init()
	{
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// All cookies are wiped first, so the page starts with only the session cookie set for the
		// cookie URL.
		cookieManager.removeAllCookie();
		cookieManager.setCookie(HostUrl.getCookieUrl(), LineCocosCookie.getInstance().getCookieString());
		CookieSyncManager.getInstance().sync();

		mWebPageUrl = getIntent().getStringExtra("WEBVIEW_URL");
		mInitTitle = getIntent().getStringExtra("WEBVIEW_TITLE");

		// Missing extras are only logged, and setup continues with the values as given.
		if (StringUtils.isEmpty(mWebPageUrl) || StringUtils.isEmpty(mInitTitle)) {
			LogObjects.WEBVIEW_LOG.error("Parameter error");
		}

		mCloseBtn = (ImageView)findViewById(mResources.getIdentifier("navi_closed", "id", mPackageName));
		mCloseBtn.setOnClickListener(this);

		mRefreshBtn = (ImageView)findViewById(mResources.getIdentifier("navi_refresh", "id", mPackageName));
		mRefreshBtn.setOnClickListener(this);

		mLoading = (ProgressBar)findViewById(mResources.getIdentifier("loading_progress", "id", mPackageName));
		mTitle	= (TextView)findViewById(mResources.getIdentifier("navi_title", "id", mPackageName));

		mWebView = (WebView)findViewById(mResources.getIdentifier("webview", "id", mPackageName));

		// A suspected corrupt WebView install triggers a full cache clear that includes disk
		// files; any failure is logged and ignored.
		if (LineCocosApplication.webViewIsProbablyCorrupt(this)) {
			try
			{
				mWebView.clearCache(true);
			}
			catch (Throwable e) {
				LogObjects.CACHE_LOG.warn(e.getMessage(), e);
			}
		}
		setWebviewOptionForLollipop(mWebView);

		mTitle.setText(mInitTitle);

		String url = mWebPageUrl;

		// The token is appended to the starting URL before loading, and the request carries an
		// Accept-Language header.
		url = LineCocosCookie.getInstance().getTokenAddedUrl(url);

		mWebView.loadUrl(url, LanguageUtil.getAcceptLanguageHeader(this));
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);

		checkVersionAndSetWebviewOption();

		WebViewNativeClient client = new WebViewNativeClient(
				this, mRefreshBtn, mLoading);
		// With an empty script, WebViewNativeClient skips script injection in onPageFinished.
		String callScript = "";
		client.setCallScript(callScript);
		mWebView.setWebViewClient(client);
		mWebView.setWebChromeClient(new WebViewChromeClient(
				this, mRefreshBtn, mLoading));

		mWebView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength)
			{
				// Downloads are not handled in the app; the URL is handed to whatever activity
				// views it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
	}

	@SuppressLint("NewApi")
	private void checkVersionAndSetWebviewOption()
	{
		// Render priority is set only below API 18, and software layers are used from API 11
		// upward.
		if(Build.VERSION_CODES.JELLY_BEAN_MR2 > Build.VERSION.SDK_INT) {
			mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@SuppressLint("NewApi")
	private void setWebviewOptionForLollipop(WebView webView)
	{
		// On API 21 and later, HTTPS pages may not load HTTP content, and third-party cookies are
		// accepted for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
		}
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();

		// View ids are resolved by resource name, the same way init found the buttons.
		if (id ==  mResources.getIdentifier("navi_closed", "id", mPackageName)) {
			this.finish();
		} else if (id == mResources.getIdentifier("navi_refresh", "id", mPackageName)) {
			// mWebView is null after onDestroy, so this check avoids reloading a destroyed view.
			if (null != mWebView) {
				mWebView.reload();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		if (null != mWebView) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return;
			}

			// With no history left, the page is blanked before the activity finishes.
			mWebView.loadUrl("about:blank");
		}

		this.finish();
	}

	@Override
	protected void onDestroy()
	{
		// Sent before teardown, so the game side learns of the close however the activity ended.
		AppToCocos2dx.nativeResponse(WEBVIEW_CLOSED_MSG, "Noti from native : Webview has closed!", AppToCocos2dx.LC_APP_TO_COCOS_PUSH);

		if (null != mWebView) {
			// Nulling the field after destroy makes the null checks in onClick and onBackPressed
			// skip the dead view.
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		// Foreground and background state are reported to Api alongside onStart and onStop, just
		// as active state is alongside onResume and onPause.
		Api.AirForeground();
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		Api.AirBackground();
		super.onStop();
	}
}
