/*
 * Stand-in for the LINE notice SDK's LineNoticePhase: the notice server's phases.
 */
package jp.naver.common.android.notice.model;

public enum LineNoticePhase {
    ALPHA, BETA, REAL
}
