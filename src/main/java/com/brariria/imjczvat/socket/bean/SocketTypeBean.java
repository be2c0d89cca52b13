/*
 * Envelope of each incoming socket frame: message_type picks the branch in
 * MyWebSocketClient1.onMessage, and data stays an untyped Object until re-parsed into that
 * branch's bean.
 */
package com.brariria.imjczvat.socket.bean;

public class SocketTypeBean {
    private String message_type;
    private Object data;

    public Object getData() {
        return data;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }
}
