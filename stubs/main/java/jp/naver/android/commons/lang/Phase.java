/*
 * Stand-in for the LINE commons library's release phases.
 */
package jp.naver.android.commons.lang;

public enum Phase {
    LOCAL, ALPHA, BETA, RC, RELEASE
}
