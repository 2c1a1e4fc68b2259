/*
 * Posts, replaces and clears a single push notification in the system tray, and broadcasts an icon
 * badge count. attatchNotification builds a tap intent that opens PushLauncherActivity with the
 * message. On API 16+ with a large bitmap it builds a big-picture notification; otherwise it
 * builds a big-text one. Both come from makeCommonNotiBuilder, which sets the shared fields and,
 * on API 26+, creates the default channel when it is missing. Every post and removeNotification
 * use the same NOTIFICATION_ID, so a new push replaces the previous one instead of stacking.
 */
package org.cocos2dx.lib.linecocos.push.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.linecorp.LGRGS.R;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.push.PushLauncherActivity;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class SystemNotificationManager {

    /**
     * Fixed ID shared by notify and cancel, so this class shows at most one notification at a
     * time.
     */
    private final static int NOTIFICATION_ID = 792234;

    /**
     * addedBitmapBig drives the expanded picture style. addedBitmap with bgColor replaces the
     * collapsed content view with an image layout, but only on API 21+. Either bitmap may be null.
     */
    @SuppressLint("NewApi")
    public static void attatchNotification(Context context, String msgTitle, String receivedMsg, Bitmap addedBitmap, int bgColor, Bitmap addedBitmapBig) {
        LogObjects.PUSH_LOG.debug("attatchNotification title=\""+msgTitle+"\" pushMessage=\""+receivedMsg+"\" imgContent="+addedBitmap+" imgLargeContent="+addedBitmapBig);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = PushLauncherActivity.makeStartIntent(context, receivedMsg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 for this
        // target, so a tap carries the newest message and not the extras of an older push.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // API 21+ uses noti_icon as the small icon, and older versions fall back to the app icon.
        int resId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.noti_icon : R.drawable.icon;

        // 이미지 있고 포맷이 맞을 때 (안드로이드 API 16 이상)
        Notification notification = null;
        if (addedBitmapBig != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = makeBigPictureStyleNoti(context, msgTitle, receivedMsg, pendingIntent, resId, addedBitmapBig);
        }

        // Reached when there is no large image or the OS is below API 16.
        if (notification == null) { // 기본 알림창
            notification = makeNotiBase(context, msgTitle, receivedMsg, pendingIntent, resId);
        }

        // 랜딩 푸시 처리
        if (addedBitmap != null) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.push_notification_img);
            // RemoteViews calls setBackgroundColor on the root view by name, so bgColor must be an
            // ARGB colour int.
            contentView.setInt(R.id.notification_root, "setBackgroundColor", bgColor);
            contentView.setImageViewBitmap(R.id.notification_content, addedBitmap);
            // Below API 21 the built view is discarded and the standard layout stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.contentView = contentView;
            }
        }

        if (notification != null) {
            // Posting with the shared ID replaces any notification this class already shows, and
            // the push sound plays after each post.
            nm.notify(NOTIFICATION_ID, notification);
            LineCocosApplication.getInstance().playNotiFxSound("sounds/push.ogg");
        }
    }

    /**
     * Clears the notification posted by attatchNotification, and does nothing if none is showing.
     */
    public static void removeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /***
     * 뱃지
     */
    public static void setBadgeCount(Context context, int count) {
        // Fires a broadcast with the count, the package name and a fixed class name for launchers
        // that listen for this action. No reply is awaited and nothing is returned.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", "com.linecorp.LGRGS.LineRangersAdr");
        context.sendBroadcast(intent);
    }

    //초기 푸시노티 설정
    @SuppressLint("NewApi")
    static private NotificationCompat.Builder makeCommonNotiBuilder(Context context, String msgTitle, String pushMessage, PendingIntent pendingIntent, int drawableResId) {
        // Shared base for both styles: title, text, ticker, the tap intent and a vibrate pattern
        // of alternating off and on durations in milliseconds.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(msgTitle)
                .setContentText(pushMessage)
                .setTicker(pushMessage)
                .setVibrate(new long[]{100, 250, 100, 300})
                .setContentIntent(pendingIntent)
                .setSmallIcon(drawableResId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            // Opaque grey accent colour.
            builder.setColor(0xFF707070); // 기기마다 스타일이 다를 수 있음.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        }

        // Check if the android version is 8.0 (oreo)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelName = context.getResources().getString(R.string.notification_channel_name_default);  // The user-visible name of the channel.
            String channelId = "pushChannelDefaultId";

            // The channel is looked up on every post but created only once, so later calls leave
            // the existing channel as it is.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // On API 26+ a notification without a channel ID is not shown, so this must be set
            // before build.
            builder.setChannelId(channelId);
        }

        return builder;
    }

    //기본 푸시
    @SuppressLint("NewApi")
    static private Notification makeNotiBase(Context context, String msgTitle, String pushMessage, PendingIntent pendingIntent, int drawableResId) {
        // BigTextStyle lets the full message show when the notification is expanded, not just one
        // line.
        return makeCommonNotiBuilder(context, msgTitle, pushMessage, pendingIntent, drawableResId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage))
                .build();
    }

    //이미지 푸시
    @SuppressLint("NewApi")
    static private Notification makeBigPictureStyleNoti(Context context, String msgTitle, String pushMessage, PendingIntent pendingIntent, int drawableResId, Bitmap imgResource) {
        // The expanded view shows the pushed image with the message as summary text, and the app
        // icon as the large icon.
        return makeCommonNotiBuilder(context, msgTitle, pushMessage, pendingIntent, drawableResId)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                        .bigPicture(imgResource)
                        .setSummaryText(pushMessage))
                .build();
    }
}
