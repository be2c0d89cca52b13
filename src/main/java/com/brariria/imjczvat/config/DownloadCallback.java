/*
 * Reports download progress through one callback, whose backCase is one of the three constants:
 * progress, end or exception.
 */
package com.brariria.imjczvat.config;

/**
 * @Description 下载回调
 */

public interface DownloadCallback {

    public final int BACK_CASE_PROGRESS = 0;
    public final int BACK_CASE_END = 1;
    public final int BACK_CASE_EXCEPTION = -1;

    void callback(int backCase, int stage, int progress, String message);
}
