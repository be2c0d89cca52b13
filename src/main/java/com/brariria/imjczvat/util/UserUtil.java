/*
 * Keeps the current user in memory in AppStore.userBean, backed by a JSON copy stored under
 * "login_info" through SharedPreferencesUnit. getUserBean prefers the in-memory copy and parses
 * the stored JSON only on a miss, caching what it parses.
 */
package com.brariria.imjczvat.util;

import android.content.Context;
import android.text.TextUtils;

import com.brariria.imjczvat.bean.UserInfoBean;

public class UserUtil {

    private static UserUtil userUtil;
    private Context context;
    
    private UserUtil(Context context) {
        // The first Context passed is kept for the life of the process; later getInstance calls do
        // not replace it.
        this.context = context;
    }

    public static UserUtil getInstance(Context context) {
        if(userUtil == null) {
            userUtil = new UserUtil(context);
        }
        return userUtil;
    }

    public UserInfoBean getUserBean() {
        UserInfoBean userBean = AppStore.userBean;
        if(userBean != null) { return userBean; }
        String s = SharedPreferencesUnit.getInstance(context).loadString("login_info");
        // An empty or missing entry leaves userBean null, so callers get null when nothing has
        // been saved.
        if(!TextUtils.isEmpty(s)) {
            userBean = MyGson.gson.fromJson(s, UserInfoBean.class);
        }
        if(userBean != null) {
            AppStore.userBean = userBean;
        }
        return userBean;
    }

    public void saveUser(UserInfoBean userBean) {
        // Storage is written before the cache, so both hold the same bean once the call returns.
        SharedPreferencesUnit.getInstance(context).saveString("login_info", MyGson.gson.toJson(userBean));
        AppStore.userBean = userBean;
    }

}
