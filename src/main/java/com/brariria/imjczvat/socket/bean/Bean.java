/*
 * Holds the init message sent once the socket connects. It carries an id, avatar, username, type
 * and sign, all as strings. Getters and setters let it map to and from JSON.
 */
package com.brariria.imjczvat.socket.bean;

/**
 * socket连接后发送的init消息
 */
public class Bean {

    /**
     * Every field stays null until its setter is called.
     */
    private String id;
    private String avatar;
    private String username;
    private String type;
    private String sign;

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    public String getSign() {
        return sign;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
