/*
 * Stand-in for the LINE notice SDK's board screen: a board for one category (and document) with
 * a close button (navi_closed), the app's header added through addHeader, and the document named.
 * Its layout is notice_board in the app's resources, as the SDK's own resources would be merged.
 */
package jp.naver.common.android.notice.board;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoticeBoardActivity extends Activity {

    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_DOCUMENT_ID = "documentId";

    public static class BoardInfo {
        public String category;
        public String documentId;
    }

    protected BoardInfo boardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boardInfo = new BoardInfo();
        boardInfo.category = getIntent().getStringExtra(EXTRA_CATEGORY);
        if (boardInfo.category == null) {
            boardInfo.category = "notice";
        }
        boardInfo.documentId = getIntent().getStringExtra(EXTRA_DOCUMENT_ID);

        setContentView(resourceId("layout", "notice_board"));
        addHeader((LinearLayout) findViewById(resourceId("id", "notice_board_header")));
        TextView content = (TextView) findViewById(resourceId("id", "notice_board_content"));
        content.setText(boardInfo.documentId == null ? boardInfo.category
                : boardInfo.category + " document " + boardInfo.documentId);
    }

    /** The app may add its own header views; the board has none of its own. */
    public void addHeader(LinearLayout parentLayout) {
    }

    private int resourceId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
