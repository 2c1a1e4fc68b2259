/*
 * Stand-in for the LINE commons library's AppConfig: the build's phase. This build is a release build.
 */
package jp.naver.android.commons;

import jp.naver.android.commons.lang.Phase;

public class AppConfig {

    public static Phase getPhase() {
        return Phase.RELEASE;
    }
}
