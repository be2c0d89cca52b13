package com.brariria.imjczvat.bean;

/**
 * Logged-in user record. At startup the application fills it by parsing the stored login_info
 * string. A non-null instance is what makes startup try to connect the WebSocket. The fields are
 * plain values with getters and setters; the strings default to null and uid to 0 when absent.
 */
public class UserInfoBean {
    private String access_token;
    private String avatar;
    /**
     * Numeric id, which is 0 when never set.
     */
    private int uid;
    private String user_account;
    private String user_name;

    public String getAccess_token() {
        return access_token;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUid() {
        return uid;
    }

    public String getUser_account() {
        return user_account;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
