/*
 * Holds the data of a delGroup socket message: an int group id and an optional subtype string.
 */
package com.brariria.imjczvat.socket.bean;

/**
 * socket delGroup消息的data：id为群组id，subtype不为空表示被移出群聊，为空表示群聊已解散
 */
public class DelDataBean {

    private int id;
    private String subtype;

    public int getId() {
        return id;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }
}
