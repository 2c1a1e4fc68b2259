/*
 * Wraps one SCCManager in an app lifecycle module. createInstance builds the manager with an app
 * code suffixed by the build phase, startService starts it, and the resume and pause hooks forward
 * to it only after a successful start. The manager and context are static, so createInstance must
 * run before startService for anything to happen. stopService, also run on destroy, stops and
 * drops the manager, after which starting does nothing until createInstance is called again.
 */
package org.cocos2dx.lib.linecocos.activity.modules;

import android.content.Context;

import com.linecorp.common.android.scc.SCCFactory;
import com.linecorp.common.android.scc.SCCManager;

import jp.naver.android.commons.AppConfig;

import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class SCCModule implements LineCocos2dxModule {

  private static SCCModule mInstance;

  private static SCCManager mSCCManager;

  private static Context mContext;

  private boolean mStarted = false;

  private SCCModule() {
  }

  public static void createInstance(Context context, String channelUserId, boolean guest) {
    mContext = context;
    String appCode = "YOUR_APP_CODE";
    // Phase picks the suffix: BETA gives "YOUR_APP_CODE_BETA", while any unlisted phase keeps the
    // base code.
    switch (AppConfig.getPhase()) {
      case ALPHA:
        appCode += "_ALPHA";
        break;
      case BETA:
        appCode += "_BETA";
        break;
      case RC:
        appCode += "_RC";
        break;
      default:
        break;
    }

    // If creation throws, mSCCManager keeps its prior value (null on first use), leaving the other
    // methods as no-ops.
    try {
      mSCCManager = SCCFactory.createInstance(context, "scc.service.example", appCode, channelUserId, guest, "NONE");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static SCCModule getInstance() {
    // Lazily created on first call, independently of createInstance.
    if(mInstance == null) {
      mInstance = new SCCModule();
    }
    return mInstance;
  }

  @Override
  public void onCreate(Context context) {
  }

  @Override
  public void onResume() {
    if (mSCCManager != null && mStarted && mContext != null) {
      mSCCManager.resume(mContext);
      LogObjects.SCC_LOG.debug("SCC resume!");
    }
  }

  @Override
  public void onPause() {
    if (mSCCManager != null && mStarted && mContext != null) {
      mSCCManager.suspend(mContext);
      LogObjects.SCC_LOG.debug("SCC pause!");
    }
  }

  @Override
  public void onDestroy() {
    stopService();
  }

  public void startService() {
    if (mSCCManager != null) {
      try {
        mSCCManager.start();
        // Set only when start() returns normally, so a failed start leaves resume and suspend
        // skipped.
        mStarted = true;
        LogObjects.SCC_LOG.debug("SCC Start!");
      } catch(Exception e) {
        LogObjects.SCC_LOG.error(e);
      }
    }
  }

  public void stopService() {
    if (mSCCManager != null) {
      try {
        // Cleared before stop() so that, even if stop throws and the manager is kept, later resume
        // and pause calls still do nothing.
        mStarted = false;
        mSCCManager.stop();
        mSCCManager = null;
        LogObjects.SCC_LOG.debug("SCC Stop!");
      } catch(Exception e) {
        LogObjects.SCC_LOG.error(e);
      }
    }
  }
}
