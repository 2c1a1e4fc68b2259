/*
 * Keeps the single application object in a static field set in onCreate, and the static getContext
 * used across the app depends on that field. The object also creates the file cache on first use
 * and keeps it, probes the WebView cookie store, and plays short sounds from the assets.
 */
package org.cocos2dx.lib.linecocos;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.webkit.CookieManager;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.Phase;

import org.cocos2dx.lib.linecocos.cache.FileCacheManager;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * The application: the context every helper reaches through getContext(), the market id and the
 * file cache.
 */
public class LineCocosApplication extends Application {

    private static final String MARKET_ID = "GOOGLE";

    /**
     * Null until onCreate runs, so getInstance returns null before then and getContext throws.
     */
    private static LineCocosApplication mInstance;

    private FileCacheManager mCacheManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static LineCocosApplication getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        // Returns the application context rather than an activity, so it stays valid for the whole
        // process.
        return mInstance.getApplicationContext();
    }

    public boolean isLocalPhase() {
        return AppConfig.getPhase() == Phase.LOCAL;
    }

    public String getMarketId() {
        return MARKET_ID;
    }

    /**
     * Null when no cache folder can be made.
     */
    public synchronized FileCacheManager getCacheManager() {
        // The method is synchronized, so concurrent first calls create one manager. If the
        // constructor throws, the error is logged and the field stays null, so the next call tries
        // again.
        if (mCacheManager == null) {
            try {
                mCacheManager = new FileCacheManager(this);
            } catch (Exception e) {
                LogObjects.CACHE_LOG.error("cache manager init failed", e);
            }
        }
        return mCacheManager;
    }

    /**
     * A WebView whose provider package is missing or broken throws as soon as its cookie store is
     * touched.
     */
    public static boolean webViewIsProbablyCorrupt(Context context) {
        try {
            // Only whether this call throws matters, and the returned manager is ignored. Catching
            // Throwable also covers errors such as a failed class or library load.
            CookieManager.getInstance();
            return false;
        } catch (Throwable e) {
            return true;
        }
    }

    public void playNotiFxSound(String assetPath) {
        try {
            // openFd works only on assets stored uncompressed in the package. A compressed asset
            // throws here and ends in the warning below.
            AssetFileDescriptor afd = getAssets().openFd(assetPath);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Once setDataSource returns, the player no longer needs the asset descriptor.
            afd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each call creates its own player, and each finished player frees itself
                    // here, so overlapping sounds do not share one.
                    mp.release();
                }
            });
            // prepare is synchronous and blocks the calling thread until the asset is ready to
            // play.
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogObjects.MAIN_LOG.warn("cannot play " + assetPath, e);
        }
    }
}
