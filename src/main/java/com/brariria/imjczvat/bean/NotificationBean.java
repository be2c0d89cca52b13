package com.brariria.imjczvat.bean;

import com.brariria.imjczvat.socket.bean.MessageDataBean;

/**
 * Mutable holder for one MessageDataBean; it stays null until setMessageDataBean is called.
 */
public class NotificationBean {

    private MessageDataBean messageDataBean;

    public MessageDataBean getMessageDataBean() {
        return messageDataBean;
    }

    public void setMessageDataBean(MessageDataBean messageDataBean) {
        this.messageDataBean = messageDataBean;
    }
}
