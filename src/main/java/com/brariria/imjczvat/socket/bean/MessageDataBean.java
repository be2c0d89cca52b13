/*
 * Holds one chat message, used both when parsing a chatMessage socket event and as a row of the
 * chat list. Two local-only flags ride along with the server fields.
 */
package com.brariria.imjczvat.socket.bean;

import java.io.Serializable;

/**
 * socket chatMessage消息的data，也是聊天室列表的一条消息
 */
public class MessageDataBean implements Serializable {
    //群组id
    private int id;
    private String username;
    private String avatar;
    //文本内容，图片为img[地址]
    private String content;
    //发送时间，单位秒
    private long timestamp;
    //是否显示时间（仅本地使用）
    private boolean showTime;
    //是否发送成功（仅本地使用）
    private boolean sendOk;

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returned exactly as stored, so an image message comes back in its img[address] form.
     */
    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Defaults to false until set, so a message parsed from JSON without this field counts as not
     * sent.
     */
    public boolean isSendOk() {
        return sendOk;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSendOk(boolean sendOk) {
        this.sendOk = sendOk;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
