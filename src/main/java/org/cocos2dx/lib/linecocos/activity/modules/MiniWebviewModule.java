/*
 * Shows an HTML snippet in an overlay WebView laid over the activity's content FrameLayout, sized
 * and offset by mapping cocos design coordinates onto the device display. add creates the WebView
 * once and reuses it on later calls; remove, show and hide act on that same instance. Cookies,
 * scroll and web settings are applied only when the view is first created. Every public method
 * returns early when there is no activity and otherwise runs its view work on the UI thread.
 * show() schedules a delayed reload that fires only if the page has not finished loading, and
 * hide() and remove() cancel it.
 */
package org.cocos2dx.lib.linecocos.activity.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.http.LineCocosCookie;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.cocos2dx.lib.linecocos.webview.WebViewNativeClient;

public class MiniWebviewModule {
    /********************** Constants **********************/
    private final String mEmptyHtml = "<html><body></body></html>";
    /**
     * Delay before the runnable checks whether the page finished and reloads it if not.
     */
    private final long RELOAD_DELAY_MS = 1500;
    /**
     * A y equal to this value selects the sales-popup vertical offset in getLayoutParam; any other
     * y gets the normal offset.
     */
    private final int SALES_POPUP_UNIQUE_NUMBER = 10000;
    /********************** Variable **********************/
    protected WebViewNativeClient mWebViewClient;
    private Activity mActivity;
    /**
     * Content root of the activity; it stays null without an activity, and add does nothing in
     * that case.
     */
    private FrameLayout mParentsLayout;
    private WebView mWebView;

    /**
     * A Handler built with no Looper binds to the constructing thread's Looper, so this object
     * must be created on a thread that has one, such as the UI thread.
     */
    private final Handler mDelayedReloadHandler = new Handler();
    private final Runnable mDelayedReloadRunnable = new Runnable() {
        @Override
        public void run() {

            // Reloads only a page that is still unfinished after the delay; a finished page is
            // left alone.
            if(mWebView != null) {
                if (!mWebViewClient.isPageFinished()) {
                    mWebView.reload();
                }
            }
        }
    };

    public MiniWebviewModule(Activity activity) {
        this.mActivity = activity;

        if (this.mActivity != null) {
            // android.R.id.content is the frame that hosts the activity's content view; the cast
            // relies on it being a FrameLayout.
            mParentsLayout = (FrameLayout) (this.mActivity.findViewById(android.R.id.content));
        }
    }

    /***
     * Add WebView
     *
     * @param parameter
     */
    public void add(final String parameter, final int x, final int y,
                    final int width, final int height, final boolean isHD, final boolean scrollDisable) {

        if(mActivity == null) {
            return;
        }

        // The caller's arguments are final so the posted runnable can use them on the UI thread.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mParentsLayout != null) {
                    // WebView 생성
                    if (mWebView == null) {
                        mWebView = new WebView(mActivity);
                        // Alpha 1 out of 255 gives a white background that is almost fully
                        // transparent.
                        mWebView.setBackgroundColor(Color.argb(1, 255, 255, 255));
                        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

                        //lollipop detect
                        setWebviewOptionForLollipop(mWebView);

                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);
                        // CookieManager is process-wide, so this clears cookies for every WebView
                        // before the single host cookie is set.
                        cookieManager.removeAllCookie();
                        String cookieUrl = HostUrl.getCookieUrl();
                        String cookie = LineCocosCookie.getInstance().getCookieString();
                        cookieManager.setCookie(cookieUrl, cookie);
                        // Pushes the new cookie to storage before the first page is loaded.
                        CookieSyncManager.getInstance().sync();

                        // WebView가 손상되었을 수 있으면 캐시를 비웁니다.
                        if (LineCocosApplication.webViewIsProbablyCorrupt(mWebView.getContext())) {
                            try {
                                mWebView.clearCache(true);
                            } catch (Throwable e) {
                                LogObjects.CACHE_LOG.warn(e.getMessage(), e);
                            }
                        }

                        mWebView.setHorizontalScrollBarEnabled(false);

                        // 스크롤을 없애야할 경우
                        if(scrollDisable) {
                            LogObjects.WEBVIEW_LOG.debug("MiniWebviewModule: Scroll disable");
                            mWebView.setVerticalScrollBarEnabled(false);
                            mWebView.setVerticalScrollbarOverlay(false);
                            mWebView.setVerticalFadingEdgeEnabled(false);
                        }
                        // 스크롤이 필요한 경우
                        else {
                            LogObjects.WEBVIEW_LOG.debug("MiniWebviewModule: Scroll enable");
                            // 스크롤바를 WebView위에 그리도록 설정함.
                            mWebView.setVerticalScrollbarOverlay(true);
                        }

                        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                        mWebView.getSettings().setDomStorageEnabled(true);
                        mWebView.getSettings().setJavaScriptEnabled(true);
                        // The page-finished state of this client decides whether the delayed
                        // reload fires.
                        mWebViewClient = new WebViewNativeClient(mActivity, null, null);
                        mWebView.setWebViewClient(mWebViewClient);
                    } else {
                        // 이전 내용을 비웁니다.
                        mWebView.stopLoading();
                        mWebView.loadData(mEmptyHtml, "text/html", "utf-8");
                    }
                    // The previous layout params are read only so they can be logged.
                    ViewGroup.LayoutParams param = mWebView.getLayoutParams();
                    LogObjects.WEBVIEW_LOG.debug("webview param :" + param);
                    mWebView.setLayoutParams(getLayoutParam(x, y, width, height, isHD));
                    mWebView.setVisibility(View.VISIBLE);

                    // Base64 keeps loadData from treating characters such as '#' and '%' in raw
                    // HTML as URL syntax. getBytes() uses the platform default charset, which is
                    // UTF-8 on Android and matches the declared charset. parameter must be
                    // non-null.
                    String base64Html = Base64.encodeToString(parameter.getBytes(), Base64.DEFAULT);
                    mWebView.loadData(base64Html, "text/html; charset=utf-8", "base64");

                    // Layer로 추가
                    if (mWebView.getParent() == null) mParentsLayout.addView(mWebView);
                }
            }
        });
    }


    /**
     * Lollipop대응 WebkitSetting
     * @param view
     */
    @SuppressLint("NewApi")
    private void setWebviewOptionForLollipop(WebView view) {

        // Mixed-content mode and third-party cookies exist only from API 21 onward. mWebView is
        // the same object as view here, because add assigns the field before calling this.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // http/https 혼용 콘텐츠는 호환 모드로 허용합니다.
            view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
    }

    /***
     * get layout parameter
     *
     * @param x
     * @param y
     * @param width
     * @param height
     *
     * @return
     */
    protected FrameLayout.LayoutParams getLayoutParam(final int x, final int y,
                                                      final int width, final int height, final boolean isHD) {
        // Both sizes are in physical pixels.
        int displayWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = mActivity.getResources().getDisplayMetrics().heightPixels;

        // 스크린 모드가 Landscape이면 true, portrait이면 false
        final boolean mScreenMode = displayWidth > displayHeight ? true : false;
        float mCocosGameWidth = 0;
        float mCocosGameHeight = 0;
        // screen mode설정에 따라서 cocos에서 입력한 Screen Width Height값이 달라짐.
        if(mScreenMode) {
            if (isHD) {
                mCocosGameWidth = 568;
            } else {
                mCocosGameWidth = 480;
            }
        }else {
            mCocosGameWidth = 320;
        }

        if (mScreenMode) {
            mCocosGameHeight = 320;
        } else {
            if (isHD) {
                mCocosGameHeight = 568;
            } else {
                mCocosGameHeight = 480;
            }
        }
        // The smaller scale fits the design area on screen. For example, a 1920x1080 landscape HD
        // display gives ratioX 1920/568 ≈ 3.380 and ratioY 1080/320 = 3.375, so ratio is 3.375 and
        // letterboxWidth is (1920 − 1917)/2 = 1.5.
        float ratioX = displayWidth / mCocosGameWidth;
        float ratioY = displayHeight / mCocosGameHeight;
        float ratio = ratioX < ratioY ? ratioX : ratioY;
        float letterboxWidth = (displayWidth - mCocosGameWidth * ratio) / 2;
        float letterboxHeight = (displayHeight - mCocosGameHeight * ratio) / 2;
        int realX = (int) (x * ratio + letterboxWidth);

        // The offset is in design units and is scaled by ratio. At ratio 3.375 the normal popup
        // gets 14.2 × 3.375 ≈ 47.9, truncated to 47 px, and the sales popup gets 39.1 × 3.375 ≈
        // 132.0, truncated to 131 px.
        double rY = 0;
        boolean bSalesPopup = y == SALES_POPUP_UNIQUE_NUMBER;
        if(bSalesPopup) {
            // 세일 팝업 위치 보정
            rY = 39.1;
        } else {
            // 일반 팝업 위치 보정
            rY = 14.2;
        }
        int realY = (int) (rY * ratio);

        // The size is truncated after scaling, so a width of 300 at ratio 3.375 becomes 1012 px.
        int realWidth = (int) (width * ratio);
        int realHeight = (int) (height * ratio);

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(realWidth, realHeight);
        // FrameLayout centers the child and then adds topMargin, so the negative margin moves the
        // view up from the center by realY.
        param.gravity = Gravity.CENTER;
        param.setMargins(0, -realY, 0,0);

        LogObjects.WEBVIEW_LOG.debug("MiniWebviewModule: x:" + x + ":y:" + y + ":width:" + width + ":height:" + height);
        LogObjects.WEBVIEW_LOG.debug("MiniWebviewModule: cocosWidth:" + mCocosGameWidth + ":cocosHeight:" + mCocosGameHeight);
        LogObjects.WEBVIEW_LOG.debug("MiniWebviewModule: ratioX:" + ratioX + ":ratioY:" + ratioY);
        LogObjects.WEBVIEW_LOG.debug("MiniWebviewModule: screen width:" + displayWidth + ":screen height:" + displayHeight);
        LogObjects.WEBVIEW_LOG.debug("MiniWebviewModule: realWidth:" + realWidth + ":realHeight:" + realHeight + ":realX:" + realX + ":realY:" + realY);
        LogObjects.WEBVIEW_LOG.debug("MiniWebviewModule: letterboxWidth:" + letterboxWidth + ":letterboxHeight:" + letterboxHeight);

        return param;
    }

    /***
     * WebView 제거
     */
    public void remove() {

        if(mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The WebView instance survives removal, so a later add reuses it and re-attaches
                // it because its parent is then null.
                if (mParentsLayout != null && mWebView != null) {
                    mWebView.stopLoading();
                    mWebView.loadData(mEmptyHtml, "text/html", "utf-8");
                    mParentsLayout.removeView(mWebView);

                    // 게임성 재개 지연 reload 메세지 삭제
                    mDelayedReloadHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    /***
     * WebView 보이기 동작
     */
    public void show() {

        if(mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if ( mWebView != null ) {
                    mWebView.setVisibility(View.VISIBLE);
                }

                // 게임성 재개 지연 reload 메세지 입력
                mDelayedReloadHandler.postDelayed(mDelayedReloadRunnable, RELOAD_DELAY_MS);
            }
        });
    }

    /***
     * WebView의 show 동작을 변경
     *
     * @param parameter
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void show(final String parameter, final int x, final int y,
                     final int width, final int height, final boolean isHD) {

        if(mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Does nothing before add has created the view. Unlike show(), it schedules no
                // reload and does not re-attach a view that remove detached.
                if (mWebView != null) {
                    mWebView.setLayoutParams(getLayoutParam(x, y, width, height, isHD));
                    String base64Html = Base64.encodeToString(parameter.getBytes(), Base64.DEFAULT);
                    mWebView.loadData(base64Html, "text/html; charset=utf-8", "base64");
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /***
     * WebView 감추기
     */
    public void hide() {

        if(mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mWebView != null) {
                    // The view stays attached but takes no layout space until shown again.
                    mWebView.stopLoading();
                    mWebView.setVisibility(View.GONE);

                    // 게임성 재개 지연 reload 메세지 삭제
                    mDelayedReloadHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }
}
