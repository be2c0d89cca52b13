package com.brariria.imjczvat.bean;

/**
 * 上传头像接口返回的bean，src为服务器上的头像地址
 */
public class UpAvatarBean {
    private String src;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
