package com.brariria.imjczvat.socket.bean;

import java.io.Serializable;

/**
 * One item of a chat-room list, pairing a database row id, a group id, a new-message flag and a
 * type string with the MessageDataBean it shows. Because it implements Serializable, any non-null
 * bean it holds must also be serializable for Java serialization of the item to succeed.
 */
public class ChatRoomListDataBean implements Serializable {
    //标识子项
    private int dbId;
    //true表示最新的信息
    private boolean isNewMessage;
    //当前群聊的id
    private int id;
    //子项显示当前哪个模块
    private MessageDataBean bean;
    //子项显示哪个模块
    private String type;

    public MessageDataBean getBean() {
        return bean;
    }

    public int getDbId() {
        return dbId;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isNewMessage() {
        return isNewMessage;
    }

    public void setBean(MessageDataBean bean) {
        this.bean = bean;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNewMessage(boolean newMessage) {
        isNewMessage = newMessage;
    }

    public void setType(String type) {
        this.type = type;
    }
}
