/*
 * Keeps one WebSocket connection to the chat server and turns its text frames into EventBus posts.
 * getInstance lazily builds a single shared client with double-checked locking; the caller still
 * has to connect it. Once the connection is open, a Handler tick sends a ping every 10 seconds and
 * calls reconnect if the ping throws; onClose schedules the tick too. onMessage reads
 * message_type: chat messages are added to AppStore.listDataBeans and posted as MessageDataBean,
 * delGroup frames are posted as DelDataBean, and every other type is dropped.
 */
package com.brariria.imjczvat.old;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brariria.imjczvat.socket.bean.ChatRoomListDataBean;
import com.brariria.imjczvat.socket.bean.DelDataBean;
import com.brariria.imjczvat.socket.bean.LogMessageDataBean;
import com.brariria.imjczvat.socket.bean.MessageDataBean;
import com.brariria.imjczvat.socket.bean.SocketTypeBean;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.Li;
import com.brariria.imjczvat.util.MyGson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Description:已过时
 */

public class MyWebSocketClient extends WebSocketClient {

    /**
     * The shared instance; the Handler uses it directly, so ticks always act on this one client.
     */
    private static MyWebSocketClient mInstance;

    private Context mContext;

    /**
     * Message code that marks heartbeat ticks.
     */
    int heartbeatWhat = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == heartbeatWhat) {
                try {
                    MyWebSocketClient.mInstance.sendPing();
                } catch (Exception e) {
                    e.printStackTrace();
                    MyWebSocketClient.mInstance.reconnect();
                } finally {
                    // Removing pending ticks before re-posting leaves one tick queued, whether the
                    // ping succeeded or failed.
                    mHandler.removeMessages(heartbeatWhat);
                    mHandler.sendEmptyMessageDelayed(heartbeatWhat, 10000);
                }
            }
        }
    };

    private MyWebSocketClient(Context context) throws URISyntaxException {
        super(new URI("ws://chat-server.example:7272"));
        this.mContext = context;
    }

    /**
     * Returns null if the URI cannot be parsed; the context from the first successful call is
     * kept, and later arguments are ignored.
     */
    public static MyWebSocketClient getInstance(Context context) {
        if (null == mInstance) {
            synchronized (MyWebSocketClient.class) {
                if (null == mInstance) {
                    try {
                        mInstance = new MyWebSocketClient(context);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Li.e("WebSocket:onOpen");
        // Replaces any tick already queued, for example by onClose, so only one heartbeat chain
        // runs.
        mHandler.removeMessages(heartbeatWhat);
        mHandler.sendEmptyMessageDelayed(heartbeatWhat, 10000);

        AppUtil.connectionSocket();
    }

    @Override
    public void onMessage(String message) {
        Li.e("WebSocket:onMessage:" + message);
        // Each frame is parsed twice: first for message_type, then its data field is re-serialised
        // and parsed as the concrete bean.
        SocketTypeBean typeBean = MyGson.GsonToBean(message, SocketTypeBean.class);
        Object object;

        if ("chatMessage".equals(typeBean.getMessage_type())) {

            MessageDataBean messageDataBean = MyGson.GsonToBean(MyGson.BeanToJson(typeBean.getData()), MessageDataBean.class);
            object = messageDataBean;

            ChatRoomListDataBean dataBean = new ChatRoomListDataBean();
            dataBean.setType("other");
            dataBean.setId(messageDataBean.getId());
            dataBean.setBean(messageDataBean);

            ActivityManager manager = (ActivityManager) AppStore.context.getSystemService(AppStore.context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            // Checks for an empty task list and a missing top activity; the class name found is
            // only logged.
            if (!tasks.isEmpty() && tasks.get(0).topActivity != null) {
                ActivityManager.RunningTaskInfo cinfo = tasks.get(0);
                ComponentName cn = cinfo.topActivity;
                String cls = cn.getClassName();
                Log.e("currentclass", "cls:" + cls);
            }

            // Each chat message is added as an "other" entry keyed by the message id before the
            // event is posted.
            AppStore.listDataBeans.add(dataBean);

        } else if ("delGroup".equals(typeBean.getMessage_type())) {
            object = MyGson.GsonToBean(MyGson.BeanToJson(typeBean.getData()), DelDataBean.class);
        } else {
            // logMessage data is parsed but never posted; like unknown types, it returns before
            // reaching EventBus.
            if ("logMessage".equals(typeBean.getMessage_type())) {

                LogMessageDataBean logMessageDataBean = MyGson.GsonToBean(MyGson.BeanToJson(typeBean.getData()), LogMessageDataBean.class);

            }
            return;
        }

        EventBus.getDefault().post(object);

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Li.e("WebSocket:onClose");
        // Scheduling the tick after a close means the next ping attempt triggers reconnect if it
        // throws.
        mHandler.removeMessages(heartbeatWhat);
        mHandler.sendEmptyMessageDelayed(heartbeatWhat, 10000);

    }

    @Override
    public void onError(Exception ex) {
        Li.e("WebSocket:onError");
        ex.printStackTrace();
    }

    /**
     * Logs the raw text and then sends it as one text frame.
     */
    public void sendMsg(String msg) {
        Li.e(msg);
        send(msg);
    }
}
