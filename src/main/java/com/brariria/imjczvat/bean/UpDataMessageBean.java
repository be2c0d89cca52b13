package com.brariria.imjczvat.bean;

/**
 * Mutable record of message text, a message count kept as a String, and a long time value. The
 * strings start null and time starts at 0 until set.
 */
public class UpDataMessageBean {

    private String content;
    private String msg_count;
    private long time;

    public String getContent() {
        return content;
    }

    public String getMsg_count() {
        return msg_count;
    }

    public long getTime() {
        return time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsg_count(String msg_count) {
        this.msg_count = msg_count;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
