package com.brariria.imjczvat.bean;

import com.brariria.imjczvat.socket.bean.SrcBean;

/**
 * 上传头像接口返回的bean，src为服务器上的头像地址（与上传图片的返回相同）
 */
public class UpAvatarBean extends SrcBean {
}
