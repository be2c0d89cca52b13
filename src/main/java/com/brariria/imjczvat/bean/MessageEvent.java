package com.brariria.imjczvat.bean;

/**
 * Immutable event carrying one boolean set at construction.
 */
public class MessageEvent {
    public final boolean message;

    public MessageEvent(boolean message) {
        this.message = message;
    }
}
