/*
 * Holds one group message that arrived while offline. It carries the group id, the sender's
 * username and avatar, the content and a timestamp.
 */
package com.brariria.imjczvat.socket.bean;

/**
 * socket logMessage消息的data（离线期间的群聊消息），timestamp单位为秒
 */
public class LogMessageDataBean {

    private int group_id;
    private String username;
    private String avatar;
    private String content;
    /**
     * In seconds, so multiply by 1000 before comparing with System.currentTimeMillis(). For
     * example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
     */
    private long timestamp;

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public int getGroup_id() {
        return group_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
