/*
 * Notice board screen that adds a localized header and a close button, tells the game through
 * AppToCocos2dx when it is destroyed, and sends resume, stop and focus events to CrashHandler. The
 * notice phase and user id are written to the saved-state bundle in onSaveInstanceState and read
 * back in onCreate, so a recreated activity restores LineNoticeConfig before the base class's
 * onCreate runs.
 */
package com.linecorp.LGRGS.lan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.CrashManager.CrashHandler;
import com.linecorp.LGRGS.R;

import jp.naver.android.commons.lang.StringUtils;
import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.board.NoticeBoardActivity;
import jp.naver.common.android.notice.model.LineNoticePhase;

import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;

public class LANBaseActivity extends NoticeBoardActivity implements View.OnClickListener {

    private final String USER_ID_BUNDLE_KEY = "USER_ID_BUNDLE_KEY";
    private final String PHASE_BUNDLE_KEY = "PHASE_BUNDLE_KEY";

    private ImageView mCloseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Phase strings map back as alpha to ALPHA and beta to BETA. Anything else, including the
        // saved "release", becomes REAL.
        if (savedInstanceState != null) {
            final String phase = savedInstanceState.getString(PHASE_BUNDLE_KEY);
            if (phase.equals("alpha")) {
                LineNoticeConfig.setPhase(LineNoticePhase.ALPHA);
            } else if (phase.equals("beta")) {
                LineNoticeConfig.setPhase(LineNoticePhase.BETA);
            } else {
                LineNoticeConfig.setPhase(LineNoticePhase.REAL);
            }

            // An empty saved id leaves the current config value unchanged; the save side writes
            // the id only when it is non-empty.
            String userId = savedInstanceState.getString(USER_ID_BUNDLE_KEY);
            if (!StringUtils.isEmpty(userId)) {
                LineNoticeConfig.setUserId(userId);
            }
        }

        super.onCreate(savedInstanceState);

        // R.id.navi_closed must exist in the layout that the base class sets up; clicking it
        // finishes the activity through onClick.
        mCloseBtn = (ImageView)this.findViewById(R.id.navi_closed);
        mCloseBtn.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String lanPhase;

        // Mirrors the mapping in onCreate: only ALPHA and BETA keep their own names, and every
        // other phase is saved as "release".
        LineNoticePhase phase = LineNoticeConfig.getPhase();

        if (phase == LineNoticePhase.ALPHA) {
            lanPhase = "alpha";
        } else if (phase == LineNoticePhase.BETA) {
            lanPhase = "beta";
        } else {
            lanPhase = "release";
        }
        outState.putString(PHASE_BUNDLE_KEY, lanPhase);

        String userId = LineNoticeConfig.getUserId();
        if (!StringUtils.isEmpty(userId)) {
            outState.putString(USER_ID_BUNDLE_KEY, userId);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void addHeader(LinearLayout parentLayout) {
        // Picks the title from the notice language and the board category. The languages ja, ko,
        // th, zh-Hant and de get their own strings and all others get the unsuffixed ones, while a
        // category other than notice or help keeps the literal "NOTICE". Example: lang "ko" with
        // category "help" gives board_title_help_ko.
        String category = boardInfo.category;
        String title = "NOTICE";

        String lang = LineNoticeConfig.getLanguage();

        if (lang.equals("ja")) {
            if (category.equals("notice")) title = getResources().getString(R.string.board_title_notice_ja);
            else if (category.equals("help")) title = getResources().getString(R.string.board_title_help_ja);
        } else if (lang.equals("ko")) {
            if (category.equals("notice")) title = getResources().getString(R.string.board_title_notice_ko);
            else if (category.equals("help")) title = getResources().getString(R.string.board_title_help_ko);
        } else if (lang.equals("th")) {
            if (category.equals("notice")) title = getResources().getString(R.string.board_title_notice_th);
            else if (category.equals("help")) title = getResources().getString(R.string.board_title_help_th);
        } else if (lang.equals("zh-Hant")) {
            if (category.equals("notice")) title = getResources().getString(R.string.board_title_notice_tw);
            else if (category.equals("help")) title = getResources().getString(R.string.board_title_help_tw);
        } else if (lang.equals("de")) {
            if (category.equals("notice")) title = getResources().getString(R.string.board_title_notice_de);
            else if (category.equals("help")) title = getResources().getString(R.string.board_title_help_de);
        } else {
            if (category.equals("notice")) title = getResources().getString(R.string.board_title_notice);
            else if (category.equals("help")) title = getResources().getString(R.string.board_title_help);
        }

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The header is inflated without a parent, so the params passed to addView set its size:
        // full width, with a height that wraps its content.
        LinearLayout headerLayout = (LinearLayout)inflater.inflate(R.layout.lan_board_header, null);
        parentLayout.addView(headerLayout, layoutParam);

        TextView tv = (TextView)headerLayout.findViewById(R.id.lan_header_title);

        // The title is set only if the inflated header contains lan_header_title.
        if (tv != null) {
            tv.setText(title);
        }
    }


    /**
     * Runs on every destroy, including one caused by recreation, so the game is told the board
     * closed each time.
     */
    @Override
    protected void onDestroy() {

        // 閉じたことをゲーム側に通知する
        AppToCocos2dx.nativeResponse("LanWebViewClosed", "Noti from native : LanWebView has closed!", AppToCocos2dx.LC_APP_TO_COCOS_PUSH);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.navi_closed) {
            this.finish();
        }
    }

    @Override
    protected void onResume() {

        // As in the game activity, the crash event is sent before the superclass call.
        CrashHandler.sendEventOnResume();
        super.onResume();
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
