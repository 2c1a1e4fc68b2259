/*
 * Robolectric tests of the customer-center and notice board screens. openBoard opens a board
 * through LineNotice, lets the UI settle and reads the header title, which the tests compare
 * across locales and categories. Other tests cover the close notification sent to the engine, the
 * state kept across recreation, the notification banner, and the document ids and block-dialog
 * strings chosen by the saved language. The default locale and the notice phase are global, so
 * setUp saves the locale and tearDown restores it and resets the phase to REAL.
 */
package org.cocos2dx.lib.linecocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.linecorp.LGRGS.LineRangersAdr;
import com.linecorp.LGRGS.R;
import com.linecorp.LGRGS.lan.LANBaseActivity;
import com.linecorp.LGRGS.lan.LANCustomerCenter;

import java.util.List;
import java.util.Locale;

import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.board.NoticeBoardActivity;
import jp.naver.common.android.notice.model.LineNoticePhase;
import jp.naver.common.android.notice.notification.model.NotificationData;

import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.ShadowAppToCocos2dx;
import standin.ShadowAppToCocos2dx.Reply;

@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {

    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Device.start();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        LineNoticeConfig.setPhase(LineNoticePhase.REAL);
    }

    /** Opens the board as the block dialog's customer-center button does and returns its header title. */
    private static String openBoard(String category, String documentId) {
        LineNotice.showBoardContent(category, documentId);
        Device.settle();
        // The board must open as LANBaseActivity, whose header holds the title.
        assertTrue(Device.top() instanceof LANBaseActivity);
        return ((TextView) Device.top().findViewById(R.id.lan_header_title)).getText().toString();
    }

    @Test
    public void customerCenterBoardShowsHeaderAndClosingTellsTheEngine() {
        Locale.setDefault(Locale.ENGLISH);
        LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", "en");
        // The English locale and saved language give the help title and the English document id.
        assertEquals("Help", openBoard("help", LANCustomerCenter.getInstance().getDocumentId()));
        assertTrue(Device.screen(), Device.screen().contains("help document 10006117"));

        // Closing sends exactly one reply to the engine, key LanWebViewClosed with flag 2, and
        // returns to the game activity.
        int before = ShadowAppToCocos2dx.replies().size();
        Device.tap("navi_closed");
        List<Reply> replies = ShadowAppToCocos2dx.replies();
        assertEquals(before + 1, replies.size());
        Reply closed = replies.get(before);
        assertEquals("LanWebViewClosed", closed.key);
        assertEquals("Noti from native : LanWebView has closed!", closed.json);
        assertEquals(2, closed.flag);
        assertTrue(Device.top() instanceof LineRangersAdr);
    }

    @Test
    public void headerTitleFollowsNoticeLanguageAndCategory() {
        // The title follows the default locale; French falls back to English, and the faq category
        // gives NOTICE even in Japanese.
        Object[][] cases = {
                {Locale.JAPAN, "notice", "お知らせ"},
                {Locale.KOREA, "help", "도움말"},
                {new Locale("th"), "notice", "ประกาศ"},
                {Locale.TAIWAN, "help", "說明"},
                {Locale.GERMANY, "notice", "Mitteilungen"},
                {Locale.FRANCE, "notice", "Notice"},
                {Locale.JAPAN, "faq", "NOTICE"},
        };
        for (Object[] c : cases) {
            Locale.setDefault((Locale) c[0]);
            // Closing each board returns to the game, so every case opens from the same place.
            assertEquals(c[0] + " " + c[1], c[2], openBoard((String) c[1], "1"));
            Device.tap("navi_closed");
        }
    }

    @Test
    public void recreatedBoardKeepsPhaseAndUserId() {
        // For every phase a board is saved and destroyed, the global phase and user id are
        // changed, and a board rebuilt from the saved state must restore both.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LANBaseActivity.class)
                .putExtra(NoticeBoardActivity.EXTRA_CATEGORY, "notice");
        for (LineNoticePhase phase : LineNoticePhase.values()) {
            LineNoticeConfig.setPhase(phase);
            LineNoticeConfig.setUserId("user-" + phase);
            ActivityController<LANBaseActivity> board = Robolectric.buildActivity(LANBaseActivity.class, intent).setup();
            Bundle state = new Bundle();
            board.saveInstanceState(state);
            board.pause().stop().destroy();

            // The replacement phase always differs from the saved one: BETA when ALPHA was saved,
            // otherwise ALPHA.
            LineNoticeConfig.setPhase(phase == LineNoticePhase.ALPHA ? LineNoticePhase.BETA : LineNoticePhase.ALPHA);
            LineNoticeConfig.setUserId("other");
            Robolectric.buildActivity(LANBaseActivity.class, intent).setup(state);
            assertEquals(phase, LineNoticeConfig.getPhase());
            assertEquals("user-" + phase, LineNoticeConfig.getUserId());
        }
    }

    @Test
    public void bannerShowsNotificationAndItsLinkAsToast() {
        LineRangersAdr game = (LineRangersAdr) Device.top();
        assertEquals(View.GONE, LineRangersAdr.banner.getVisibility());
        // The banner stays hidden until a notification is shown, and clicking it toasts the
        // notification's link.
        game.onShowBanner(new NotificationData("Event starts today", "https://example.com/event"));
        Device.settle();
        assertEquals(View.VISIBLE, LineRangersAdr.banner.getVisibility());
        assertTrue(Device.screen(), Device.screen().contains("Event starts today"));

        LineRangersAdr.banner.performClick();
        Device.settle();
        assertEquals("https://example.com/event", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerCenterDocumentAndBlockTextsFollowSavedLanguage() {
        // The saved language picks the document id; fr maps to id 0.
        String[][] documents = {
                {"en", "10006117"}, {"ja", "10005976"}, {"ko", "2407"}, {"th", "2410"},
                {"zh-Hant", "10005884"}, {"de", "10011450"}, {"fr", "0"},
        };
        LANCustomerCenter center = LANCustomerCenter.getInstance();
        for (String[] d : documents) {
            LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", d[0]);
            assertEquals(d[0], d[1], center.getDocumentId());
        }

        // zh-Hant uses the _tw string set, and fr falls back to the base strings.
        LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", "zh-Hant");
        assertEquals(R.string.cheating_popup_title_tw, center.getBlockTitleId());
        assertEquals(R.string.block_user_error_tw, center.getBlockContentsId());
        assertEquals(R.string.block_user_customercenter_tw, center.getBlockToCustomerCenterBtnTitleId());
        assertEquals(R.string.block_user_close_tw, center.getBlockCloseBtnTitleId());

        LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", "fr");
        assertEquals(R.string.cheating_popup_title, center.getBlockTitleId());
        assertEquals(R.string.block_user_error, center.getBlockContentsId());
        assertEquals(R.string.block_user_customercenter, center.getBlockToCustomerCenterBtnTitleId());
        assertEquals(R.string.block_user_close, center.getBlockCloseBtnTitleId());
    }
}
