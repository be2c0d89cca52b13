/*
 * Holds the src address returned by the image upload endpoint.
 */
package com.brariria.imjczvat.socket.bean;

/**
 * 图片上传接口返回的图片地址
 */
public class SrcBean {
    private String src;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
