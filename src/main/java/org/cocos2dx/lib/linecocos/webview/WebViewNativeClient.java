package org.cocos2dx.lib.linecocos.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;
import org.cocos2dx.lib.linecocos.http.LineCocosCookie;
import org.cocos2dx.lib.linecocos.utils.AppInstalledChecker;
import org.cocos2dx.lib.linecocos.utils.LanguageUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class WebViewNativeClient extends WebViewClient
{
	/**
	 * The prefix ends in "?", so everything after it is taken as a complete page URL.
	 */
	private final String LC_SCHEME = "lc://userinfo?";
	private Context mContext = null;
	private String mScript;

	private final String WEB_CONNECT = "NOTI_WEB_CONNECT_TO_APP";

	/**
	 * True between onPageFinished and the next onPageStarted or onReceivedError, and read through
	 * isPageFinished.
	 */
	public boolean mIsFinished = false;

	public WebViewNativeClient(Context context, View refreshButton, View loadingProgress)
	{
		mContext = context;
	}

	public void setCallScript(String script)
	{
		mScript = script;
	}

	private boolean isCookieHost(String host)
	{
		String cookieHost = HostUrl.getCookieUrl();
		if (host == null || StringUtils.isEmpty(cookieHost)) {
			return false;
		}
		if (cookieHost.startsWith(".")) {
			cookieHost = cookieHost.substring(1);
		}
		host = host.toLowerCase(Locale.US);
		cookieHost = cookieHost.toLowerCase(Locale.US);
		return host.equals(cookieHost) || host.endsWith("." + cookieHost);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning true means the WebView does not load the URL itself; each branch below loads
		// or dispatches it explicitly, and a blank URL is simply swallowed.
		if (StringUtils.isNotBlank(url)) {
			String host;
			String scheme;
			try {
				final URI uri = new URI(url);
				host = uri.getHost();
				scheme = uri.getScheme();
			} catch (URISyntaxException uriSyntaxException) {
				LogObjects.WEBVIEW_LOG.debug("Domain parsing has failed. url = " + url);
				return false;
			} catch (Exception e) {
				LogObjects.WEBVIEW_LOG.debug(e.toString());
				return false;
			}

			if(scheme.equals("http") || scheme.equals("https")) {
				final CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);

				// Hosts outside the cookie domain get a placeholder LF_AC entry instead of the
				// session cookie string, and no token.
				if (isCookieHost(host)) {
					cookieManager.setCookie(HostUrl.getCookieUrl(), LineCocosCookie.getInstance().getCookieString());
					url = LineCocosCookie.getInstance().getTokenAddedUrl(url);
				} else {
					cookieManager.setCookie(HostUrl.getCookieUrl(), "LF_AC=''");
				}

				CookieSyncManager.getInstance().sync();
				// Reloading through loadUrl here lets the request carry the language and app
				// version headers.
				view.loadUrl(url, LanguageUtil.getAcceptLanguageAndAppVersionHeader(mContext));

			} else if ((url.startsWith("line://") || url.startsWith("lineb://"))) { // deeplink
				// If the checker reports the app missing, a short toast is shown instead of
				// launching.
				if (AppInstalledChecker.getInstance().isLINEInstalled()) {
					try {
						final Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
						deepLinkIntent.setData(Uri.parse(url));
						mContext.startActivity(deepLinkIntent);
					} catch (Throwable e) {
						LogObjects.WEBVIEW_LOG.error("cannot launch line may be not installed LINE.", e);
					}
				} else {
					Toast.makeText(mContext, "LINE is not installed.", Toast.LENGTH_SHORT).show();
				}
			} else if (url.startsWith(LC_SCHEME)) {
				// the part after the scheme prefix is the page URL to open with the session cookie
				String pageUrl = url.substring(LC_SCHEME.length());
				// The domain stays empty if parsing fails, and getHost can return null. Either way
				// isCookieHost is false and the URL loads without cookie or token.
				String domain = "";
				try {
					URI uri = new URI(pageUrl);
					domain = uri.getHost();
				} catch (Exception e) {
					LogObjects.WEBVIEW_LOG.debug(e.toString());
				}

				if (isCookieHost(domain)) {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);

					cookieManager.setCookie(domain, LineCocosCookie.getInstance().getCookieString());
					CookieSyncManager.getInstance().sync();

					String cookie = CookieManager.getInstance().getCookie(domain);
					LogObjects.WEBVIEW_LOG.debug(domain + " cookie present:" + (cookie != null));
					view.loadUrl(LineCocosCookie.getInstance().getTokenAddedUrl(pageUrl));
				} else {
					view.loadUrl(pageUrl);
				}
			} else if(url.startsWith("intent:")) { // intent URL
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					if (intent != null) {
						// a page may only open browsable activities, never a named component
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						// A failure to start, for example when no activity matches, is caught and
						// logged, and the URL is still reported as handled.
						mContext.startActivity(intent);
					} else {
						return false;
					}
				} catch (Exception e) {
					LogObjects.WEBVIEW_LOG.debug(e.toString());
				}
			} else if (scheme.equals("appconnect") && host.equals("rangers")) {
				try {
					String query = new URI(url).getQuery();
					LogObjects.WEBVIEW_LOG.debug("webview query : " + query);
					((Activity)mContext).finish();
					AppToCocos2dx.nativeResponse(WEB_CONNECT, query, AppToCocos2dx.LC_APP_TO_COCOS_WEB_CONNECT);
				} catch (Exception e) {
					LogObjects.WEBVIEW_LOG.debug(e.toString());
				}
			} else {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));

				// Other schemes open only if some activity can handle them; otherwise nothing
				// happens.
				if (mContext.getPackageManager().queryIntentActivities(intent, 0).size()>0) {
					mContext.startActivity(intent);
				}
			}
		}

		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		mIsFinished = false;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		mIsFinished = true;

		try {
			// Flushes cookies set by the page to storage once the page finishes.
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			LogObjects.WEBVIEW_LOG.error(e.getMessage(), e);
		}

		super.onPageFinished(view, url);

		// mScript is loaded as a URL after each finished page, with the Accept-Language header.
		if (StringUtils.isNotEmpty(mScript)) {
			view.loadUrl(mScript, LanguageUtil.getAcceptLanguageHeader(mContext));
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl)
	{
		mIsFinished = false;
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
	{
		// Any certificate error cancels the load, so the page is not shown.
		handler.cancel();
	}

	public boolean isPageFinished()
	{
		return mIsFinished;
	}
}
