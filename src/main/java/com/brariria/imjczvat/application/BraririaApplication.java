/*
 * Sets up process-wide state at startup and stores it in AppStore: the context, the default time
 * zone, a writable message database, JPush, notification preferences and the saved user. Once a
 * user record exists, it opens the WebSocket client if that client has not yet connected. It
 * counts started and stopped activities to tell foreground from background, and on the first move
 * to the background it may register a connectivity receiver.
 */
package com.brariria.imjczvat.application;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brariria.imjczvat.bean.UserInfoBean;
import com.brariria.imjczvat.broadcastreceiver.MessageReceiver;
import com.brariria.imjczvat.crash_exception.CrashApplication;
import com.brariria.imjczvat.helper.MsgListDBHelper;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.Li;
import com.brariria.imjczvat.util.MyGson;
import com.brariria.imjczvat.util.SharedPreferencesUnit;
import com.brariria.imjczvat.view.ImageLoader;
import com.previewlibrary.ZoomMediaLoader;

import java.util.TimeZone;

import org.java_websocket.WebSocket;

public class BraririaApplication extends CrashApplication {

    /**
     * Number of activities started but not yet stopped; zero means none is visible.
     */
    int activityCount = 0;

    /** The network receiver registered on the first trip to the background. */
    MessageReceiver messageReceiver;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the extra dex files load before onCreate touches any class
        // in them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the calls that follow read AppStore.
        AppStore.context = this;
        // Changes the default zone for the whole process, so every later date formatting uses
        // GMT+8.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        AppStore.db = new MsgListDBHelper(this, "message_db", null, 1).getWritableDatabase();
        // ============ 极光推送 ============
        JPushInterface.setDebugMode(false);
        // Push setup runs before the user info is loaded, so it does not depend on a logged-in
        // user.
        JPushInterface.init(this);
        // ============ 用户是否有开启推送================
        getNotification();
        // ============ 初始化用户信息 ============
        getUserInfo();
        // ============ 判断用户是否需要连接WebSocket,用户是否登陆 ============
        if (AppStore.userBean !=null && MyWebSocketClient1.getInstance(getApplicationContext()).getReadyState().equals(WebSocket.READYSTATE.NOT_YET_CONNECTED)) {
            Log.i("WebSocket", "---初始化WebSocket客户端---");
            // The readiness check above uses userBean, so getUserInfo must run first; a null user
            // means no connection.
            MyWebSocketClient1.getInstance(getApplicationContext()).connect();
        }
        // ============ 监听返回后台 ============
        initBackgroundCallBack();

        ZoomMediaLoader.getInstance().init(new ImageLoader());//初始化图片加载库
    }

    /**
     * 获取用户是否有开启推送
     */
    private void getNotification() {
        AppStore.isOpenNotify = AppUtil.isOpenNotification(this);

        // A stored 0 means sound is on, and any other value turns it off; vibrate follows the same
        // rule.
        AppStore.isOpenVoice = SharedPreferencesUnit.getInstance(this).loadInt("voice") == 0;

        AppStore.isOpenVibrate = SharedPreferencesUnit.getInstance(this).loadInt("vibrate") == 0;

    }

    /**
     * 获取用户获取当前用户信息
     */
    private void getUserInfo() {
        String userData = SharedPreferencesUnit.getInstance(this).loadString("login_info");
        // Parses the saved login_info JSON; a null result leaves AppStore.userBean null, which
        // startup treats as not logged in.
        AppStore.userBean = MyGson.GsonToBean(userData, UserInfoBean.class);
    }

    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                if (activityCount > 0) {
                    //当在前台时
                    Li.e("进入了前台");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                // Zero is reached only when the last started activity stops, so moving between
                // activities does not count as backgrounding.
                if (activityCount == 0) {
                    //当在后台时
                    Li.e("进入了后台");
                    // The network receiver is registered only while AppStore.isGo is set, and
                    // only once: later trips to the background keep the same one.
                    if (AppStore.isGo && messageReceiver == null) {
                        // 进入后台时注册MessageReceiver，监听网络变化
                        messageReceiver = new MessageReceiver();
                        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                        registerReceiver(messageReceiver, intentFilter);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
