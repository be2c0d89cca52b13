/*
 * Shows a system notification for each MessageDataBean posted on the default EventBus, once a
 * broadcast has reached this receiver. onReceive stores the context and registers the instance.
 * After that, onMessageEvent runs on the main thread and acts only while AppStore.isOpenNotify is
 * set. It builds a notification titled with the sender's username and showing the message content;
 * tapping it restarts the task at MainActivity. Every notification is posted with id 1, so a new
 * message replaces the one already shown.
 */
package com.brariria.imjczvat.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.activity.MainActivity;
import com.brariria.imjczvat.socket.bean.MessageDataBean;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.Li;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 获取通知信息
 */

public class MessageReceiver extends BroadcastReceiver {

    /**
     * Overwritten by each onReceive; onMessageEvent uses the latest one to reach the notification
     * service and to build the intent and notification.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Li.e("MessageReceiver");
        this.context = context;
        // Subscribes this instance on the default EventBus once, so MessageDataBean posts reach
        // onMessageEvent; the context saved just above is what that handler uses.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageDataBean message) {
        if (AppStore.isOpenNotify) {  //是否开启通知
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //触发消息后，重启跳转到主页面
            Intent restartApp = Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message
            // and updates it in place.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, restartApp, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = null;
            // Android O and later need a channel. Creating a channel whose id already exists does
            // not add a second one, so doing it on every message keeps a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //设置渠道时可以通过Notification的Builder方法，
                //也可以先创建渠道，再通过Builder方法的另一个设置渠道ID的方法setChannelId(channelId)设置
                String channelId = "channel_001";
                String channelName = "name";
                // IMPORTANCE_LOW shows the notification without making a sound.
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                manager.createNotificationChannel(channel);  //创建渠道

                notification = new Notification.Builder(context)
                        .setChannelId(channelId) //设置渠道ID,与NotificationChannel的ID相同
                        .setContentTitle(message.getUsername())         //标题
                        .setAutoCancel(true)                  //触发消息后，是否取消消息展示
                        .setContentText(message.getContent())  //内容
                        .setContentIntent(contentIntent)      //点击跳转
                        .setSmallIcon(R.mipmap.ic_launcher)   //图标
                        .build();
            } else {
                // Branch for versions before O, built through the support library's compat
                // builder.
                notification = new NotificationCompat.Builder(context)
                        .setContentTitle(message.getUsername())          //标题
                        .setContentText(message.getContent())   //内容
                        .setSmallIcon(R.mipmap.ic_launcher)    //图标
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setContentIntent(contentIntent)
                        .setChannelId("channel_001")   //设置渠道
                        .build();
            }
            //发送消息
            manager.notify(1, notification);

        }
    }
}
