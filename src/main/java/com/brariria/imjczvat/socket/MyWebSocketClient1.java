/*
 * Keeps one WebSocket connection to a fixed ws address per process and routes its incoming text
 * frames. onMessage parses each frame into a SocketTypeBean and branches on message_type. It
 * writes chatMessage and logMessage payloads as rows of chat_room_table through AppStore.db, and
 * posts chatMessage, delGroup and addGroup payloads on the default EventBus. A Handler drives a
 * heartbeat: onOpen and onClose each schedule a ping ten seconds out, each tick schedules the next
 * one, and a ping that throws makes the client call reconnect. Outgoing text goes through sendMsg,
 * which sends only while the socket is open.
 */
package com.brariria.imjczvat.socket;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.brariria.imjczvat.socket.bean.AddGroupBean;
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

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 单例的WebSocketClient
 */
public class MyWebSocketClient1 extends WebSocketClient {

    /**
     * The single shared client, created by the first getInstance call and reused afterwards; the
     * heartbeat and sendMsg act on this field rather than on this.
     */
    private static MyWebSocketClient1 mInstance;
    private Context mContext;

    /**
     * Private so instances come only from getInstance; the server URI is fixed here, and a
     * URISyntaxException from it propagates to getInstance.
     */
    private MyWebSocketClient1(Context context) throws URISyntaxException {
        super(new URI("ws://chat.service.example:7272"));
        mContext = context;
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test under the class lock stops two threads that both saw null from building two
     * clients. The context is used only by the call that builds the instance; later calls ignore
     * it. If construction throws, the stack trace is printed and null is returned. Nothing here
     * connects the socket.
     */
    public static MyWebSocketClient1 getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MyWebSocketClient1.class) {
                if (mInstance == null) {
                    try {
                        mInstance = new MyWebSocketClient1(context);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Li.e("WebSocket:onOpen");
        //这里需要开启心跳吗？
        mHandler.removeMessages(pingMessageId);
        mHandler.sendEmptyMessageDelayed(pingMessageId, 1000 * 10);
        AppUtil.connectionSocket();
    }

    @Override
    public void onMessage(String message) {
        Li.e("WebSocket:onMessage:" + message);

        // data stays null for the types that return early; only chatMessage, delGroup and addGroup
        // reach the post at the end.
        Object data = null;
        // The data field arrives as an untyped Object, so each branch below serialises it back to
        // JSON and parses that into the bean its message_type calls for.
        SocketTypeBean typeBean = MyGson.GsonToBean(message, SocketTypeBean.class);
        if ("chatMessage".equals(typeBean.getMessage_type())) {
            MessageDataBean mdb = MyGson.
                    GsonToBean(MyGson.BeanToJson(typeBean.getData()), MessageDataBean.class);
            data = mdb;

            // The row is keyed by the logged-in user's uid from AppStore.userBean, with the
            // message's id stored as the group id.
            ContentValues values = new ContentValues();
            values.put("userid", AppStore.userBean.getUid());
            values.put("groupid", mdb.getId());
            values.put("content", mdb.getContent());
            // isWebImg is 1 only when content starts with "img[": "img[a.png]" gives 1, while "see
            // img[a.png]" gives 0 because indexOf returns 5.
            values.put("isWebImg", mdb.getContent().indexOf("img[") == 0 ? 1 : 0);
            values.put("avatar", mdb.getAvatar());
            values.put("timeline", mdb.getTimestamp());

            // Only rows already flagged showtime=1 for this user and group are looked up; the last
            // one the query returns supplies the endtime the new message is measured against.
            String sql = "select * from chat_room_table where userid=? and groupid=? and showtime=1";
            Cursor cursor = AppStore.db.rawQuery(sql, new String[]{
                    String.valueOf(AppStore.userBean.getUid()), String.valueOf(mdb.getId())});
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToLast();
                long endtime = cursor.getLong(cursor.getColumnIndex("endtime"));
                // A time label is shown when the new timestamp is more than 300 units past that
                // endtime: endtime 1000 with timestamp 1301 gives 301 and showtime 1, while
                // timestamp 1300 gives 300 and showtime 0. Either way endtime becomes the
                // message's own timestamp, and the bean's showTime flag is set to match for the
                // EventBus receiver.
                if (mdb.getTimestamp() - endtime > 5 * 60) {
                    values.put("showtime", 1);
                    values.put("endtime", mdb.getTimestamp());
                    mdb.setShowTime(true);
                } else {
                    values.put("showtime", 0);
                    values.put("endtime", mdb.getTimestamp());
                    mdb.setShowTime(false);
                }
                cursor.close();
            } else {
                // With no earlier showtime row for this user and group, the message is stored as
                // the first to carry a time label.
                if (cursor != null) cursor.close();
                values.put("showtime", 1);
                values.put("endtime", mdb.getTimestamp());
            }
            values.put("username", mdb.getUsername());
            // Every row this method inserts gets type "other".
            values.put("type", "other");

            AppStore.db.insert("chat_room_table", null, values);
        } else if ("delGroup".equals(typeBean.getMessage_type())) {
            // delGroup and addGroup are only parsed and posted; nothing is written to the database
            // for them.
            data = MyGson.GsonToBean(MyGson.BeanToJson(typeBean.getData()), DelDataBean.class);
        } else if ("logMessage".equals(typeBean.getMessage_type())) {
            // logMessage is stored like chatMessage, keyed by group_id instead of id and with the
            // same 300-unit showtime rule, but it returns before the post, so no EventBus event is
            // raised.
            LogMessageDataBean lmdb =
                    MyGson.GsonToBean(MyGson.BeanToJson(typeBean.getData()), LogMessageDataBean
                            .class);
            ContentValues values = new ContentValues();
            values.put("userid", AppStore.userBean.getUid());
            values.put("groupid", lmdb.getGroup_id());
            values.put("content", lmdb.getContent());
            values.put("isWebImg", lmdb.getContent().indexOf("img[") == 0 ? 1 : 0);
            values.put("avatar", lmdb.getAvatar());
            values.put("timeline", lmdb.getTimestamp());

            String sql = "select * from chat_room_table where userid=? and groupid=? and showtime=1";
            Cursor cursor = AppStore.db.rawQuery(sql, new String[]{
                    String.valueOf(AppStore.userBean.getUid()), String.valueOf(lmdb.getGroup_id())});
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToLast();
                long endtime = cursor.getLong(cursor.getColumnIndex("endtime"));
                if (lmdb.getTimestamp() - endtime > 5 * 60) {
                    values.put("showtime", 1);
                    values.put("endtime", lmdb.getTimestamp());
                } else {
                    values.put("showtime", 0);
                    values.put("endtime", lmdb.getTimestamp());
                }
                cursor.close();
            } else {
                if (cursor != null) cursor.close();
                values.put("showtime", 1);
                values.put("endtime", lmdb.getTimestamp());
            }
            values.put("username", lmdb.getUsername());
            values.put("type", "other");

            AppStore.db.insert("chat_room_table", null, values);
            return;
        } else if ("sendOk".equals(typeBean.getMessage_type())) {
            // sendOk frames and any unrecognised message_type are dropped with no row and no
            // event.
            return;
        } else if ("addGroup".equals(typeBean.getMessage_type())) {
            data = MyGson.GsonToBean(MyGson.BeanToJson(typeBean.getData()), AddGroupBean.class);
        } else {
            return;
        }

        // EventBus delivers to subscribers of the runtime class of data (and its supertypes), so
        // listeners pick messages by bean type: MessageDataBean, DelDataBean or AddGroupBean.
        EventBus.getDefault().post(data);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Li.e("WebSocket:onClose");
        // The heartbeat keeps running after a close; if the next tick's sendPing throws, the
        // handler calls reconnect, so a dropped connection gets retried ten seconds later.
        mHandler.removeMessages(pingMessageId);
        mHandler.sendEmptyMessageDelayed(pingMessageId, 10 * 1000);
    }

    @Override
    public void onError(Exception ex) {
        // Only logs the error; no reconnect or heartbeat change happens here.
        Li.e("WebSocket:onError");
        ex.printStackTrace();
    }


    /**
     * 发送信息
     */
    public void sendMsg(String msg) {
        // The message is logged before the open check, so it is logged even when it is not sent;
        // outside the open state it is dropped with no queue, retry or error to the caller.
        Li.e(msg);
        //发送之前仍然检查一次连接状况
        if (mInstance.isOpen()) {
            send(msg);
        }
    }

    /**
     * 回传的接口
     */
    public interface CallBack {
        void Error();

        void Success();
    }

    /***************************** 处理心跳 *********************************************/
    int pingMessageId = 1;

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs this client, so
     * handleMessage, and with it sendPing and reconnect, run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the heartbeat what-code is acted on; any other message is ignored.
            if (msg.what == pingMessageId) {
                try {
                    mInstance.sendPing();
                } catch (Exception e) {
                    e.printStackTrace();
                    // reconnect runs only when sendPing throws.
                    mInstance.reconnect();
                } finally {
                    // The finally block reschedules whether the ping succeeded or failed, so once
                    // started the ten-second cycle never stops; removing first keeps at most one
                    // pending tick.
                    mHandler.removeMessages(pingMessageId);
                    mHandler.sendEmptyMessageDelayed(pingMessageId, 10 * 1000);
                }
            }
        }
    };
}
