/*
 * Stand-in for the NAVER billing SDK's ReservationResult: status 0 with the shop's order id and
 * confirmation URL, or another status with its message.
 */
package jp.naver.common.android.billing;

public class ReservationResult {
    public int status;
    public String message;
    public String nhnOrderId;
    public String confirmUrl;
}
