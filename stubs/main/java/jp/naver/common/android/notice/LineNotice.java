/*
 * Stand-in for the LINE notice SDK's LineNotice: opens the configured board activity from the
 * app's listening activity.
 */
package jp.naver.common.android.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.naver.common.android.notice.board.NoticeBoardActivity;

public class LineNotice {

    private static LineNoticeListener sListener;

    public static void setNoticeListener(LineNoticeListener listener) {
        sListener = listener;
    }

    public static void showBoardContent(String category, String documentId) {
        Context context = sListener instanceof Context ? (Context) sListener : null;
        Class<?> board = LineNoticeConfig.getBoardActivity();
        if (context == null || board == null) {
            Log.w("LineNotice", "showBoardContent: no listening activity or board activity");
            return;
        }
        Intent intent = new Intent(context, board);
        intent.putExtra(NoticeBoardActivity.EXTRA_CATEGORY, category);
        intent.putExtra(NoticeBoardActivity.EXTRA_DOCUMENT_ID, documentId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
