/*
 * Holds the data payload of an addGroup socket message; MyWebSocketClient1.onMessage parses it
 * from re-serialised JSON and posts it on the EventBus without storing it. Field names keep the
 * snake_case JSON keys, such as user_count and msg_count, that the parser binds by name.
 */
package com.brariria.imjczvat.socket.bean;

public class AddGroupBean {

    private String type;
    private String subtype;
    private int id;
    private String groupname;
    private String avatar;
    /**
     * The counts here are ints, while MessageListBean.GroupBean keeps fields of the same names as
     * Strings.
     */
    private int user_count;
    private int msg_count;

    public String getAvatar() {
        return avatar;
    }

    public String getGroupname() {
        return groupname;
    }

    public int getId() {
        return id;
    }

    public int getMsg_count() {
        return msg_count;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getType() {
        return type;
    }

    public int getUser_count() {
        return user_count;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_count(int user_count) {
        this.user_count = user_count;
    }
}
