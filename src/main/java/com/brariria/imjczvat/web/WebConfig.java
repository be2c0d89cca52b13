/*
 * Holds the chat server's HTTP base address and its relative API paths, which are appended to that
 * address, plus fixed key strings such as token, uid and file.
 */
package com.brariria.imjczvat.web;

/**
 * Interface fields are implicitly public static final, so every user reads the same compile-time
 * constants.
 */
public interface WebConfig {
    //聊天服务器的HTTP接口地址（与socket同一主机），下面的相对路径都拼在它后面
    String BASE_URL = "http://chat.service.example:7273";
    //登出
    String LOGIN_LOGOUT = "/api/login/logout";
    //登陆
    String LOGIN_INDEX = "/api/login/index";
    //用户忘记密码
    String USER_FORGETPWD = "/api/user/forgetPwd";
    //用户头像上传
    String USER_UPAVATAR = "/api/user/upAvatar";
    //图片上传
    String IM_UPLOADIMG = "/api/im/uploadImg";
    //消息列表
    String IM_GETLIST = "/api/im/getList";
    //工作台首页
    String WORKBENCH_INDEX = "/api/Workbench/index";


    /**
     * Changing one of these key values changes that key everywhere the constant is referenced.
     */
    String KEY_TOKEN = "token";
    String KEY_OLD_PWD = "old_pwd";
    String KEY_NEW_PWD = "new_pwd";
    String KEY_AFFIRM_PWD = "affirm_pwd";
    String KEY_USER = "user";
    String KEY_PWD = "pwd";
    String KEY_FILE = "file";
    String KEY_UID = "uid";

}
