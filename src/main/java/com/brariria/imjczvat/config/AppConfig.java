/*
 * Holds app-wide constants: a debug switch, splash display times in milliseconds and the back-key
 * repeat window (3000 ms, used by BaseFragment's progress dialog). It also holds the starting page
 * number, an image folder path and the string keys under which values are stored and read back.
 */
package com.brariria.imjczvat.config;

/**
 * @Description App配置文件
 */

public interface AppConfig {
    /**
     * 调试模式
     */
    boolean ON_DEBUG = false;

    /**
     * 初次进入启动页显示时间
     */
    int WELCOME_TIME_FIRST = 1000;

    /**
     * 启动页显示时间
     */
    int WELCOME_TIME = 2000;

    /**
     * hardKey（代替按键重复触发时间）
     */
    int RE_KEY_DOWN_TIME = 3 * 1000;

    /**
     * 默认页码
     */
    int START_PAGE_NUMBER = 1;

    /**
     * 页码记录
     */
    String START_PAGE_NO = "start_page_no";

    /**
     * imjcz保存图片格式路径
     */
    String BRARIRIA_IMAGE_PATH = "Brariria/Image";

    /**
     * 取值键名
     */
    String WEBVIEW_TITLE = "webview_title";
    String LINK_URL = "link_url";
    String ZOOM_CONTROL_ABLE = "zoom_control_able";
    String WORKBENCH_INFO = "WorkBench_info";
    String LOGIN_INFO = "login_info";

}
