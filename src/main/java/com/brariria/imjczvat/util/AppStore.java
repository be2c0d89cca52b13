/*
 * Static fields holding state shared across the app: the application context, the logged-in user,
 * the chat room list, notification toggles for vibrate, voice and notify, other flags, and an
 * SQLite database handle.
 */
package com.brariria.imjczvat.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brariria.imjczvat.bean.UserInfoBean;
import com.brariria.imjczvat.socket.bean.ChatRoomListDataBean;

import java.util.ArrayList;
import java.util.List;

public class AppStore {
    public static Context context;
    public static UserInfoBean userBean;
    public static List<ChatRoomListDataBean> listDataBeans = new ArrayList<>();
    public static boolean isInitMessageData = false;
    public static boolean isOpenVibrate = true;
    public static boolean isOpenVoice = true;
    public static boolean isGo = true;
    public static boolean isOpenNotify = true;
    public static SQLiteDatabase db;
}
