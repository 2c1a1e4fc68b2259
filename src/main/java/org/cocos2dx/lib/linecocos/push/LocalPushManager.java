/*
 * Schedules and cancels local push notifications with the alarm service, driven by a JSON string.
 * reserveLocalPush reads the delay, builds a broadcast PendingIntent aimed at LocalPushReceiver
 * and sets a wake-up alarm. cancelLocalPush rebuilds the matching PendingIntent from the same data
 * and cancels it. Both go through createLocalPushSender, so both need msgid, content and second in
 * the JSON.
 */
package org.cocos2dx.lib.linecocos.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalPushManager {

    /**
     * Request code used when the data has no pushId. All such pushes share one alarm slot, so a
     * new one replaces the last.
     */
    private static final int LOCAL_NOTIFICATION_ID = 792236;

    public static boolean reserveLocalPush(Context context, String pushData) {
        // A missing or non-integer "second" throws and returns false. A negative value is rejected
        // below.
        int delaySecond = -1;
        try {
            JSONObject pushJSON = new JSONObject(pushData);
            delaySecond = pushJSON.getInt("second");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        if (context == null || delaySecond < 0) {
            return false;
        }

        // Alarm time is the current wall-clock time plus the delay: for example, second 60 fires
        // about a minute from now. RTC_WAKEUP wakes the device for it.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, delaySecond);

        PendingIntent pendingIntent = createLocalPushSender(context, pushData);

        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            LogObjects.PUSH_LOG.debug("LocalPushManager.reserverLocalPush reserved local push "
                    + delaySecond + " second.");
            return true;
        } else {
            return false;
        }
    }

    public static void cancelLocalPush(Context context, String pushData) {
        // Matching ignores extras, so data with the same pushId cancels the alarm even if its
        // content differs. The data must still hold msgid, content and second, or nothing is
        // cancelled.
        PendingIntent pendingIntent = createLocalPushSender(context, pushData);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            LogObjects.PUSH_LOG.debug("cancel local Push DONE!");
        }
    }

    /**
     *
     *	JSON 형식의 로컬 푸시 데이터를 기반으로 로컬 푸시 broadcast용 PendingIntent를 생성해 반환한다.
     *	pushData JSON 포멧
     *	{
     *		"msgid" : 		(int)		노티피케이션 메시지 식별자
     *		"pushId" : 		(int)		로컬 푸시 ID. 동일 ID 요청시 기존 요청이 갱신된다.
     *		"second" : 		(int)		현재 기준 몇초 후에 broadcast 시킬지.
     *		"content" : 	(String)	노티피케이션 메시지 내용
     *	}
     *
     * @param context
     * @param pushData
     * @return 필수 항목이 없거나 JSON이 잘못된 경우 null
     */
    private static PendingIntent createLocalPushSender(Context context, String pushData) {

        try {
            JSONObject pushJSON = new JSONObject(pushData);

            if (!pushJSON.has("msgid")
                    || !pushJSON.has("content")
                    || !pushJSON.has("second")) {
                LogObjects.PUSH_LOG.debug("push Data need msgid, content, second at least. push Data : "
                        + pushData);
                return null;
            }

            Intent broadcastIntent = new Intent(context, LocalPushReceiver.class);
            broadcastIntent.setAction(PushController.INTENT_ACTION_PUSH_RECEIVE_LOCAL);
            broadcastIntent.putExtra(PushController.INTENT_PARAM_PUSH_DATA, pushData);
            // The action, component and package category together form the intent identity that
            // alarm replacement and cancellation match on.
            broadcastIntent.addCategory(context.getPackageName());

            int id = LOCAL_NOTIFICATION_ID;

            if (pushJSON.has("pushId")) {
                id = pushJSON.getInt("pushId");
            }

            // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with this code and replaces its
            // extras, so a repeated pushId updates the pending push data.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(LineCocosApplication.getContext(),
                    id,
                    broadcastIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            LogObjects.PUSH_LOG.debug("push Data : " + pushData);
            return pendingIntent;

        } catch (JSONException e) {
            e.printStackTrace();
            LogObjects.PUSH_LOG.debug("wrong push Data : " + pushData);
            return null;
        }

    }
}
