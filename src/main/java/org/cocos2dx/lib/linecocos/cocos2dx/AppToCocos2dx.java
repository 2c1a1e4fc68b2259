package org.cocos2dx.lib.linecocos.cocos2dx;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 사용목적 : Native -> Cocos2dx 로 데이터 전달
 *
 */
public class AppToCocos2dx {

    /**
     * nativeResponse passes these as aApiID. The bridge sends 0 or 1, chosen from the caller type.
     */
    public static final int LC_NATIVE_RESPONSE = 0;
    public static final int LC_API_RESPONSE = 1;
    public static final int LC_APP_TO_COCOS_PUSH = 2;
    public static final int LC_APP_TO_COCOS_WEB_CONNECT = 3;

    /**
     * 네이티브에서 콕스 Response 함수로 넘겨주는  인터페이스.
     *
     * @param aKey       어떤 콜백인가?
     * @param aResponse  json object
     * @param aApiID     응답 종류 (LC_NATIVE_RESPONSE, LC_API_RESPONSE 등)
     */
    public static void nativeResponse(final String aKey, final String aResponse, final int aApiID) {

        // With no view instance the response is dropped, and nothing tells the caller it was lost.
        if (Cocos2dxGLSurfaceView.getInstance() == null) {
            // 게임이 destory 되었기 때문에 어플과 연동하는 기능을 제한한다.
            return;
        }

        // this runs on the GLThread so we can do OpenGL calls here.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {

                // This runs on the GL thread through queueEvent, not on the thread that called
                // nativeResponse.
                nativeToAppResponse(aKey, aResponse, aApiID);

            }
        });
    }

    private static native void nativeToAppResponse(final String aKey, final String aResponse, final int aApiID);

    // NELO 관련

    public static native void nativeNeloInit(final String aProductName, final String aBranchName,
                                             final String aUserCmd, final int aVer,
                                             final String aUserID, String aDeviceUUID);


    public static native void nativeNeloSetUserId(final String aUserID);

    public static native void nativeNeloDestroy();

}
