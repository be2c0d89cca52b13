/*
 * Turns each broadcast into a MessageEvent on the default EventBus. The event carries true when
 * WebUtil.isConn reports a connection for the given context and false otherwise, so subscribers
 * learn the network state without a receiver of their own.
 */
package com.brariria.imjczvat.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brariria.imjczvat.bean.MessageEvent;
import com.brariria.imjczvat.util.Li;
import com.brariria.imjczvat.util.WebUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 网络状态监听
 */

public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Li.e("NetworkChangedReceiver");
        if (WebUtil.isConn(context)) {
            EventBus.getDefault().post(new MessageEvent(true));
        } else {
            EventBus.getDefault().post(new MessageEvent(false));
        }
    }
}
