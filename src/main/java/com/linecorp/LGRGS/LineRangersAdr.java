/*
 * Main game activity. The native game library is loaded when the class loads, and onCreate hooks
 * crash reporting to the application context, builds the notice banner, moves stored guest
 * credentials to encrypted form, copies bundled files out of the assets, and lists activities for
 * push handling to ignore. Resume, stop and focus events are sent to CrashHandler before the
 * superclass handles them, and the banner sits in a static field that the banner callbacks share.
 */
package com.linecorp.LGRGS;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.linecorp.CrashManager.CrashHandler;
import com.linecorp.LGRGS.lan.LANBaseActivity;

import jp.naver.android.commons.lang.StringUtils;
import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.notification.model.NotificationData;
import jp.naver.common.android.notice.notification.view.BannerView;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.activity.LineCocos2dxActivity;
import org.cocos2dx.lib.linecocos.push.PushController;
import org.cocos2dx.lib.linecocos.utils.DeviceUUIDUtil;
import org.cocos2dx.lib.linecocos.utils.FileUtils;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.SimpleCrypto;

public class LineRangersAdr extends LineCocos2dxActivity {

    /**
     * Static so onShowBanner can reach it; each run of initLANSetting replaces it with a new view.
     */
    public static BannerView banner;

    static {
        // Errors from loading the library are caught and dropped, so the class still finishes
        // loading.
        try {
            System.loadLibrary("game");

        } catch (ExceptionInInitializerError e) {
        } catch (UnsatisfiedLinkError e) {
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // クラッシュ検知通知を追加
        CrashHandler.setContext(getApplicationContext());

        // The crash handler gets its context before the base activity's own setup runs.
        super.onCreate(savedInstanceState);

        // LAN設定
        initLANSetting();

        // Exceptions from the credential migration are printed and swallowed, so a failed
        // encryption does not stop startup.
        try {
            refreshOldAc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        moveFilesInAssetsFolder();

        // Adds the fully qualified class names, as strings, of the notice board, the web view and
        // several third-party ad activities to PushController's ignore list.
        PushController.addPushIgnoreActivity("com.linecorp.LGRGS.lan.LANBaseActivity");
        PushController.addPushIgnoreActivity("org.cocos2dx.lib.linecocos.webview.WebViewActivity");
        PushController.addPushIgnoreActivity("com.fyber.ads.ofw.OfferWallActivity");
        PushController.addPushIgnoreActivity("com.fyber.ads.videos.RewardedVideoActivity");
        PushController.addPushIgnoreActivity("com.fyber.ads.interstitials.InterstitialActivity");
        PushController.addPushIgnoreActivity("com.unity3d.ads.android.view.UnityAdsFullscreenActivity");
        PushController.addPushIgnoreActivity("com.jirbo.adcolony.AdColonyOverlay");
        PushController.addPushIgnoreActivity("com.jirbo.adcolony.AdColonyFullscreen");
        PushController.addPushIgnoreActivity("com.jirbo.adcolony.AdColonyBrowser");
        PushController.addPushIgnoreActivity("com.vungle.publisher.FullScreenAdActivity");
    }

    /**
     * Copies five bundled files: two preload databases and two base resource lists go to internal
     * storage under a dot-prefixed .res path, and the CA certificate goes to external storage. The
     * final boolean is true only for the two resource lists; its meaning is defined by FileUtils.
     */
    private void moveFilesInAssetsFolder() {

        FileUtils.moveAssetToInternal(
                LineCocosApplication.getContext(),
                "res/preload/__lang_prop.db",
                ".res/preload/__lang_prop.db",
                false);

        FileUtils.moveAssetToInternal(
                LineCocosApplication.getContext(),
                "res/preload/__lang_tip.db",
                ".res/preload/__lang_tip.db",
                false);

        FileUtils.moveAssetToInternal(
                LineCocosApplication.getContext(),
                "res/base_res/res_base_sd.txt",
                ".res/base_res/res_base_sd.txt",
                true);

        FileUtils.moveAssetToInternal(
                LineCocosApplication.getContext(),
                "res/base_res/res_base_hd.txt",
                ".res/base_res/res_base_hd.txt",
                true);

        FileUtils.moveAssetToExternal(
                LineCocosApplication.getContext(),
                "res/cert/ca.crt",
                "cert/ca.crt",
                false);
    }

    // 平文で保存された認証キーを暗号化して保存し直す
    private void refreshOldAc() throws Exception {

        String guestLF_AC = LCPrefUtil.getInstance().getString("_LF_AC_KEY", "");
        String guestEncLF_AC = LCPrefUtil.getInstance().getString("_ENC_LF_AC_KEY", "");

        String guestMid = LCPrefUtil.getInstance().getString("_GUEST_MID_KEY", "");
        String guestEncMid = LCPrefUtil.getInstance().getString("_ENC_GUEST_MID_KEY", "");

        // The device UUID is the key for both encryptions.
        String key = DeviceUUIDUtil.getInstance().getDeviceUUID();

        // Migrates only when a plain value exists and no encrypted one does. The encrypted copy is
        // written before the plain entry is removed, so if encrypt throws, the plain value stays.
        // Example: plain set and encrypted empty means encrypt, store, then delete plain; both set
        // means nothing changes.
        if (!StringUtils.isEmpty(guestLF_AC) && StringUtils.isEmpty(guestEncLF_AC)) {
            guestEncLF_AC = SimpleCrypto.encrypt(key, guestLF_AC);
            LCPrefUtil.getInstance().putString("_ENC_LF_AC_KEY", guestEncLF_AC);
            LCPrefUtil.getInstance().remove("_LF_AC_KEY");
        }

        if (!StringUtils.isEmpty(guestMid) && StringUtils.isEmpty(guestEncMid)) {
            guestEncMid = SimpleCrypto.encrypt(key, guestMid);
            LCPrefUtil.getInstance().putString("_ENC_GUEST_MID_KEY", guestEncMid);
            LCPrefUtil.getInstance().remove("_GUEST_MID_KEY");
        }
    }

    private void initLANSetting() {

        // 通知センター起動Activity
        LineNoticeConfig.setBoardActivity(LANBaseActivity.class);

        // 通知バナー設定
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The banner is 320 by 70 dp converted to pixels, and adding 0.5 before the int cast
        // rounds to nearest. At density 1.5 the width is 480 and the height is 105.
        final float scale = getResources().getDisplayMetrics().density;

        // define banner size
        bannerParams.width = (int) (320 * scale + 0.5f);
        bannerParams.height = (int) (70 * scale + 0.5f);
        bannerParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        banner = new BannerView(this);
        banner.setLayoutParams(bannerParams);
        // The banner starts hidden in the activity's content frame and is shown later through
        // onShowBanner.
        banner.setVisibility(View.GONE);
        banner.setOnBannerEventListener(this);
        FrameLayout parentLayout = (FrameLayout) findViewById(android.R.id.content);
        parentLayout.addView(banner);
    }

    @Override
    protected void onResume() {

        CrashHandler.sendEventOnResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onReceiveAppLink(String uri) {

    }

    // banner event listener
    @Override
    public void onShowBanner(NotificationData notificationData) {
        LineRangersAdr.banner.showBanner(notificationData);
    }

    @Override
    public void onBannerLink(String linkInfo) {
        // Shows the link text as a short toast rather than opening it.
        Toast.makeText(this, linkInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {

        CrashHandler.sendEventOnStop();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        CrashHandler.sendEventOnFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);

    }
}
