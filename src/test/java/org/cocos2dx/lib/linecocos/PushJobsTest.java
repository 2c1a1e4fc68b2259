/*
 * Tests both kinds of push notification. Local pushes are reserved through the NATIVE bridge and
 * delivered by firing the alarm Robolectric recorded; server pushes are delivered by starting
 * GcmIntentService with a gcm_bundle extra. Each check reads the one notification posted under
 * NOTIFICATION_ID and also looks at popup activities, badge and registration broadcasts, and the
 * tokens PushHandlers holds per user. The last test covers FileUtils.saveFile removing a partly
 * written file. Most tests first call Device.home, because nothing is posted while the game is in
 * front and the screen is on.
 */
package org.cocos2dx.lib.linecocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.LGRGS.LineRangersAdr;
import com.linecorp.LGRGS.lan.LANBaseActivity;
import com.linecorp.LGRGS.push.view.OffScreenPushShowingActivity;
import com.linecorp.LGRGS.push.view.OfflinePushShowingActivity;
import com.navercorp.npush.GcmBaseIntentService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import jp.naver.common.android.notice.LineNotice;

import org.cocos2dx.lib.linecocos.push.PushController;
import org.cocos2dx.lib.linecocos.utils.FileUtils;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.Device;
import standin.PushHandlers;
import standin.ShadowAppToCocos2dx;
import standin.ShadowAppToCocos2dx.Reply;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * The only notification id the tests read; both local and server pushes are checked under it.
     */
    private static final int NOTIFICATION_ID = 792234;
    /**
     * msgid 1 with content hi, due 60 s after it is reserved.
     */
    private static final String LOCAL_PUSH = "{\"msgid\":1,\"content\":\"hi\",\"second\":60}";

    private Application app;

    @Before
    public void setUp() {
        Device.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Null when nothing is posted under the id, which tests use to check that a push was
     * suppressed or its notification cancelled.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NOTIFICATION_ID);
    }

    /** Settles until the notification is posted (image pushes finish on threads of their own). */
    private Notification awaitNotification() throws InterruptedException {
        // At most 100 rounds of settle plus 50 ms sleep, about 5 s, before giving up and returning
        // whatever is posted.
        for (int i = 0; i < 100 && notification() == null; i++) {
            Device.settle();
            Thread.sleep(50);
        }
        return notification();
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null", so a failing assert reports it instead
        // of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) Device.top().getSystemService(Context.ALARM_SERVICE);
    }

    /** Reserves the local push by the bridge and lets its alarm go off. */
    private void fireLocalPush(String json) {
        List<Reply> replies = Device.request("NATIVE", "reserveLocalPush", json);
        assertEquals("{\"result\":true}", replies.get(0).json);
        AlarmManager am = alarmManager();
        // Takes the alarm the reservation just scheduled and fires it at once instead of waiting
        // for its time.
        ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        shadowOf(am).fireAlarm(alarm);
        // Settling lets the alarm's receiver run and post the notification before callers check.
        Device.settle();
    }

    /** The push service hands a message to the app's GcmIntentService. */
    private void serverPush(String content, JsonObject params) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        // The app receives params as a JSON string inside the bundle, not as separate extras.
        bundle.putString("params", params.toString());
        // The explicit class name targets the app's own service with the receive action it
        // expects.
        Intent intent = new Intent(GcmBaseIntentService.ACTION_RECEIVE)
                .setClassName(app, "com.linecorp.LGRGS.GcmIntentService")
                .putExtra("gcm_bundle", bundle);
        app.startService(intent);
        Device.settle();
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        // Scans all recorded broadcasts and keeps the last one with the action; the result is null
        // if none match.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void localPushAlarmPostsNotificationThatOpensTheGame() throws Exception {
        Device.home();
        long now = System.currentTimeMillis();
        List<Reply> replies = Device.request("NATIVE", "reserveLocalPush", LOCAL_PUSH);
        assertEquals("{\"result\":true}", replies.get(0).json);
        AlarmManager am = alarmManager();
        ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Allows 2000 ms of drift between taking now and the reservation's own clock reading.
        assertEquals(now + 60000, alarm.triggerAtTime, 2000);

        shadowOf(am).fireAlarm(alarm);
        Device.settle();
        Notification n = notification();
        assertEquals(app.getString(com.linecorp.LGRGS.R.string.app_name), title(n));
        assertEquals("hi", text(n));

        // Sending the content intent opens the game and removes the notification.
        n.contentIntent.send();
        Device.settle();
        assertNull(notification());
        assertTrue(Device.top() instanceof LineRangersAdr);
    }

    @Test
    public void loginRegistersPushAtServerAndSwitchingOffWithdrawsIt() throws Exception {
        LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", "en");
        // The guest login answers nothing until Agree is tapped.
        assertTrue(Device.request("LOGIN", "CALLER_LOGIN_GUEST", "{}").isEmpty());
        int before = ShadowAppToCocos2dx.replies().size();
        Device.tap("Agree");
        // The first reply after Agree carries the logged-in user's id.
        String userId = JsonParser.parseString(ShadowAppToCocos2dx.replies().get(before).json)
                .getAsJsonObject().get("id").getAsString();

        Set<String> tokens = PushHandlers.tokens(userId);
        assertEquals(1, tokens.size());
        String token = tokens.iterator().next();
        // The one token registered for the user is the same one broadcast with the registered
        // action.
        assertEquals(token, lastBroadcast("linecocos.push.action.registered").getStringExtra("linecocos.push.param.token"));

        Device.request("NATIVE", "markPushAllow", "{\"switch\":false}");
        // Switching push off withdraws the token and clears isPushAllow; switching it back on
        // registers one token again.
        assertTrue(PushHandlers.tokens(userId).isEmpty());
        assertFalse(PushController.isPushAllow());

        Device.request("NATIVE", "markPushAllow", "{\"switch\":true}");
        assertEquals(1, PushHandlers.tokens(userId).size());
    }

    @Test
    public void serverPushPostsImageNotificationBadgeAndPopupThatOpensTheGame() throws Exception {
        Device.home();
        String base = app.getString(com.linecorp.LGRGS.R.string.game_server_url);
        JsonObject params = new JsonObject();
        params.addProperty("messageId", "m-1");
        params.addProperty("title", "Rangers");
        params.addProperty("popup", true);
        params.addProperty("badge", 3);
        params.addProperty("link", base + "/push/image/64x64.png");
        params.addProperty("linkBgColor", "255,0,0,128");
        params.addProperty("extraLink", base + "/push/image/200x100.png");
        serverPush("Stamina is full", params);

        // With the screen on and the game in the background, popup true opens
        // OfflinePushShowingActivity showing the content.
        assertTrue(Device.top() instanceof OfflinePushShowingActivity);
        assertTrue(Device.screen(), Device.screen().contains("Stamina is full"));
        // The badge value 3 goes out as badge_count in a BADGE_COUNT_UPDATE broadcast.
        assertEquals(3, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", 0));

        Notification n = awaitNotification();
        assertEquals("Rangers", title(n));
        assertEquals("Stamina is full", text(n));
        assertNotNull(n.contentView);
        // The big picture comes from extraLink, so its width is that of the 200-wide image.
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(200, picture.getWidth());

        Device.tap("Open");
        assertTrue(Device.top() instanceof LineRangersAdr);
        assertNull(notification());
    }

    @Test
    public void popupCloseButtonOnlyClosesAndScreenOffUsesOffScreenPopup() throws Exception {
        Device.home();
        JsonObject params = new JsonObject();
        params.addProperty("popup", true);
        serverPush("one", params);
        assertTrue(Device.top() instanceof OfflinePushShowingActivity);
        // Close only dismisses the popup: the game returns to front but the notification stays
        // posted.
        Device.tap("Close");
        assertTrue(Device.top() instanceof LineRangersAdr);
        assertEquals("one", text(notification()));

        // With the screen no longer interactive, the same popup push opens
        // OffScreenPushShowingActivity instead.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        serverPush("two", params);
        assertTrue(Device.top() instanceof OffScreenPushShowingActivity);
        assertTrue(Device.screen().contains("two"));
        Device.tap("Open");
        assertTrue(Device.top() instanceof LineRangersAdr);
        assertNull(notification());
    }

    @Test
    public void nothingIsPostedWhileTheGameOrAnIgnoredScreenIsInFrontOrPushIsOff() throws Exception {
        // Right after start the game is in front, so the fired alarm posts nothing.
        fireLocalPush(LOCAL_PUSH);
        assertNull(notification());

        // A notice board screen in front suppresses the notification just as the game does.
        LineNotice.showBoardContent("notice", "1");
        Device.settle();
        assertTrue(Device.top() instanceof LANBaseActivity);
        fireLocalPush(LOCAL_PUSH);
        assertNull(notification());

        // With the screen off, the push is posted even though a suppressing screen is in front.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        fireLocalPush(LOCAL_PUSH);
        assertEquals("hi", text(notification()));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        // Screen on and game in the background again, so only the push setting decides what
        // follows.
        Device.home();

        // With switch false and onlylocal true, reserving a local push is refused and a later
        // server push posts nothing.
        Device.request("NATIVE", "markPushAllow", "{\"switch\":false,\"onlylocal\":true}");
        assertEquals("{\"result\":false,\"error\":\"local push is not allowed now\"}",
                Device.request("NATIVE", "reserveLocalPush", LOCAL_PUSH).get(0).json);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The notifications were cleared just before, so a null result comes from this push alone.
        serverPush("off", new JsonObject());
        assertNull(notification());
    }

    @Test
    public void repeatedMessageIdIsDropped() throws Exception {
        Device.home();
        JsonObject params = new JsonObject();
        params.addProperty("messageId", "m-2");
        serverPush("first", params);
        assertEquals("first", text(notification()));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // The earlier notification was cancelled, so a null here means the repeated messageId m-2
        // was dropped.
        serverPush("again", params);
        assertNull(notification());

        params.addProperty("messageId", "m-3");
        serverPush("next", params);
        // A new messageId is posted normally.
        assertEquals("next", text(notification()));
    }

    @Test
    public void localPushNeedsMsgidContentAndSecondAndCanBeCancelled() {
        Device.home();
        // Missing msgid and a negative second are both refused and leave no alarm scheduled.
        assertEquals("{\"result\":false,\"error\":\"failed to reserve local push\"}",
                Device.request("NATIVE", "reserveLocalPush", "{\"content\":\"hi\",\"second\":60}").get(0).json);
        assertEquals("{\"result\":false,\"error\":\"failed to reserve local push\"}",
                Device.request("NATIVE", "reserveLocalPush", "{\"msgid\":1,\"content\":\"hi\",\"second\":-1}").get(0).json);
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());

        Device.request("NATIVE", "reserveLocalPush", "{\"msgid\":1,\"pushId\":7,\"content\":\"a\",\"second\":60}");
        Device.request("NATIVE", "reserveLocalPush", "{\"msgid\":2,\"pushId\":7,\"content\":\"b\",\"second\":90}");
        Device.request("NATIVE", "reserveLocalPush", LOCAL_PUSH);
        // Three reservations leave two alarms; cancelling the b reservation leaves one, and firing
        // it posts hi.
        assertEquals(2, shadowOf(alarmManager()).getScheduledAlarms().size());

        Device.request("NATIVE", "cancelLocalPush", "{\"msgid\":2,\"pushId\":7,\"content\":\"b\",\"second\":90}");
        List<ScheduledAlarm> left = shadowOf(alarmManager()).getScheduledAlarms();
        assertEquals(1, left.size());
        shadowOf(alarmManager()).fireAlarm(left.get(0));
        Device.settle();
        assertEquals("hi", text(notification()));
    }

    @Test
    public void anImageDownloadThatBreaksOffLeavesNoFileBehind() throws Exception {
        File image = new File(app.getCacheDir(), "push/broken.png");
        // Yields three bytes of 1 and then throws, like a connection dropped partway through a
        // download.
        InputStream broken = new InputStream() {
            private int mSent;

            @Override
            public int read() throws IOException {
                if (mSent++ < 3) {
                    return 1;
                }
                throw new IOException("connection reset");
            }
        };
        try {
            FileUtils.saveFile(broken, image.getPath());
            fail();
        } catch (IOException expected) {
        }
        // After the failed save, no partial file may remain at the path.
        assertFalse(image.exists());
        // A later complete save to the same path writes all four bytes.
        FileUtils.saveFile(new ByteArrayInputStream(new byte[]{1, 2, 3, 4}), image.getPath());
        assertEquals(4, image.length());
    }
}
