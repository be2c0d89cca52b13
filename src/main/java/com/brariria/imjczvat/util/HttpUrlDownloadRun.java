/*
 * Downloads one file, or a list of files in order, over HttpURLConnection on the thread that calls
 * run, writing each to a sibling .tmp file and renaming it to the target on success. Progress,
 * failure and end callbacks are posted through a Handler bound to the Looper of the thread that
 * built the object, so construction needs a Looper thread and run belongs on another. When resume
 * is enabled, a sibling .info JSON file keeps the content length and ETag so a later run can send
 * a Range request and append. The volatile isRun flag is shared by stop, the copy loop, the list
 * loop and the final callback.
 */
package com.brariria.imjczvat.util;

import android.os.Handler;
import android.text.TextUtils;

import com.brariria.imjczvat.config.DownloadCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * 依赖 Handler<br>
 * 使用的必须是异步
 */
public class HttpUrlDownloadRun implements Runnable
{
    /**
     * Single-file download that reports progress.
     */
    public HttpUrlDownloadRun(DownloadInfo downloadInfo, int timeOut, DownloadCallback downloadCallback)
    {
        this(downloadInfo, timeOut, downloadCallback, true);
    }

    /**
     * callProgress false suppresses the initial 0 and all later progress posts; failure and end
     * callbacks still go out.
     */
    public HttpUrlDownloadRun(DownloadInfo downloadInfo, int timeOut, DownloadCallback downloadCallback, boolean callProgress)
    {
        this.downloadInfo = downloadInfo;
        this.timeOut = timeOut;
        this.downloadCallback = downloadCallback;
        this.callProgress = callProgress;
    }

    /**
     * List mode leaves downloadInfo null, so downloadRun walks the list; callProgress keeps its
     * default of true.
     */
    public HttpUrlDownloadRun(List<DownloadInfo> downloadInfos, int timeOut, DownloadCallback downloadCallback)
    {
        this.downloadInfos = downloadInfos;
        this.timeOut = timeOut;
        this.downloadCallback = downloadCallback;
    }

    /**
     * True until stop, a failed item or the end callback clears it.
     */
    public boolean isRun()
    {
        return isRun;
    }

    @Override
    public void run()
    {
        // Blocks until every item is done, one fails or stop is seen; an Error thrown out of it
        // skips the end post below.
        downloadRun();
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // END is sent only while isRun holds, so a failure, which already posted
                // EXCEPTION, or a stop gets no END; clearing the flag afterwards marks the task
                // finished for isRun callers.
                if (isRun)
                {
                    downloadCallback.callback(DownloadCallback.BACK_CASE_END, stage, 0, "下载结束");
                }
                isRun = false;
            }
        });
    }

    /**
     * Only clears the flag; the copy loop notices it after its next read and the list loop before
     * the next item, and no END callback follows.
     */
    public void stop()
    {
        isRun = false;
    }

    /**
     * Created with the constructing thread's Looper, which is where every callback runs.
     */
    private Handler mHandler = new Handler();
    private DownloadCallback downloadCallback;
    private int timeOut;
    private List<DownloadInfo> downloadInfos;
    private DownloadInfo downloadInfo;
    /**
     * Index of the current list item and the stage value passed to callbacks; stays 0 in single
     * mode.
     */
    private int stage = 0;
    /**
     * Volatile because stop is called from a different thread than the one running the download.
     */
    private volatile boolean isRun = true;
    /**
     * Last computed percentage, read by postProgressRun when it runs, not when it is posted.
     */
    private int progress = 0;
    /** 是否回调进度 */
    private boolean callProgress = true;

    /**
     * Reused progress poster; it reads stage and progress at run time, so the bound check skips
     * posts that arrive after stage has moved past the last list item.
     */
    private Runnable postProgressRun = new Runnable()
    {
        @Override
        public void run()
        {
            if (downloadInfo != null || (downloadInfos != null && stage < downloadInfos.size()))
            {
                downloadCallback.callback(DownloadCallback.BACK_CASE_PROGRESS, stage, progress, null);
            }
        }
    };

    /**
     * Copies the response body to pathName, appending when resuming; start is the byte count
     * already on disk and end the full length, so percent is start*100/end. Example: resuming at
     * start 4096 with end 16384, one 4096-byte chunk makes start 8192 and progress 50. Returns
     * false if stopped or on IOException.
     */
    private boolean doDownload(HttpURLConnection conn, String pathName, boolean isAppend, int start, int end)
    {
        boolean run = true;
        InputStream is = null;
        OutputStream os = null;
        try
        {
            is = new BufferedInputStream(conn.getInputStream());
            os = new BufferedOutputStream(new FileOutputStream(pathName, isAppend));
            // 创建字节流容器
            byte[] b = new byte[4096];
            int len = 0;
            // 临时记录整数
            int tmp = 0;
            while ((len = is.read(b)) > 0)
            {
                // Checked once per chunk, so a stop discards the chunk just read and leaves the
                // partial file as it is.
                if (!isRun)
                {
                    run = false;
                    break;
                }

                // 写入文件
                os.write(b, 0, len);
                // end is -1 or 0 when the length is unknown, which disables progress and avoids
                // dividing by zero.
                if (callProgress && end > 0)
                {
                    // 已下载的大小
                    start += len;
                    // 计算进度
                    progress = (int) ((start * 100L) / end);
                    // 判断是否与上一次进度相同,相同就不刷新UI,不同就刷新UI
                    if (tmp != progress)
                    {
                        // 更新进度
                        mHandler.post(postProgressRun);
                        // 把进度赋值给临时变量
                        tmp = progress;
                    }
                }
            }
            os.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Any read or write error becomes a false result instead of propagating.
            run = false;
        }
        finally
        {
            WebUtil.close(is);
            WebUtil.close(os);
        }
        return run;
    }

    /**
     * 从头开始下载<br>
     * 需要断点续传时先保存文件长度和ETag
     */
    private boolean doNewDownload( HttpURLConnection conn, DownloadInfo downloadInfo, String tmpPathName)
    {
        // May be -1 when the server sends no length; it is still saved and used as the progress
        // total.
        int contentLength = conn.getContentLength();
        if(downloadInfo.isUseBPCTDownload())
        {
            // ETag may be null; TextUtils.equals later treats two nulls as equal.
            String eTag = conn.getHeaderField("ETag");
            BpctInfo bpctInfo = new BpctInfo(contentLength, eTag);

            String json = MyGson.gson.toJson(bpctInfo);

            // Written before any body bytes, so an interrupted download leaves both .tmp and .info
            // behind for the resume path.
            MySDUtil2.saveStringToSD(json, getBpctInfoUri(downloadInfo.getPathName()));
        }

        // Starts at offset 0 and truncates the temp file, since append is false.
        return doDownload(conn, tmpPathName, false, 0, contentLength);
    }

    private void downloadOne(DownloadInfo downloadInfo)
    {
        Li.i(downloadInfo.getUrl());

        // Captured because downloadRun increments stage after this returns, while posted runnables
        // may run later.
        final int stageSnapshot = stage;
        if (callProgress)
        {
            // Posts 0 so the UI resets for this item; doDownload never posts 0 itself because its
            // last-posted value starts at 0.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    downloadCallback.callback(DownloadCallback.BACK_CASE_PROGRESS, stageSnapshot, 0, null);
                }
            });
        }

        int statusCode = 200;
        boolean result = false;
        String infoPath = null;
        // Data goes to path + .tmp first, so the target file is replaced only by a finished
        // download.
        String tmpPathName = getTmpUri(downloadInfo.getPathName());

        final File parentFile = new File(downloadInfo.getPathName()).getParentFile();
        // Creates missing directories for the target; the temp file shares its directory.
        if (!parentFile.exists())
        {
            parentFile.mkdirs();
        }

        HttpURLConnection conn = null;

        try
        {

            // 断点续传请求已处理完，不需要重新下载
            boolean doBPCTDownload = false;
            // Resume is tried only when the .tmp file exists and the .info file parses; otherwise
            // doBPCTDownload stays false and a fresh request is made below.
            if(downloadInfo.isUseBPCTDownload())
            {
                infoPath = getBpctInfoUri(downloadInfo.getPathName());
                File tmpFile = new File(tmpPathName);
                BpctInfo bpctInfo = null;
                if (tmpFile.exists())
                {
                    bpctInfo = getBpctInfo(infoPath);
                }

                if (bpctInfo != null)
                {
                    conn = HttpUrlUtil.getConnection(downloadInfo.getUrl(), timeOut);
                    // 设置断点续传
                    int fileSize = (int) tmpFile.length();
                    // An empty temp file sends no Range header, so a 200 answer restarts the
                    // download through doNewDownload.
                    if (fileSize > 0)
                    {
                        // Open-ended range from the first missing byte, e.g. bytes=4096- when 4096
                        // bytes are on disk.
                        conn.addRequestProperty("Range", "bytes=" + fileSize + "-");
                    }

                    conn.connect();
                    statusCode = conn.getResponseCode();

                    Li.i("statusCode:" + statusCode);
                    // Set before the status check so only the branches that reset it lead to a
                    // second, fresh request.
                    doBPCTDownload = true;

                    if (statusCode == 206)
                    {
                        String newETag = conn.getHeaderField("ETag");
                        // A changed ETag means the server file differs, so the partial data is not
                        // appended and a fresh download follows.
                        if(TextUtils.equals(bpctInfo.getETag(), newETag))
                        {
                            Li.i("ETag一致，执行续传下载");

                            // The total comes from the info file because a 206 response's length
                            // covers only the remaining range.
                            result = doDownload(conn, tmpPathName, true, fileSize, bpctInfo.getContentLength());
                        }
                        else
                        {
                            Li.i("ETag不一致");
                            doBPCTDownload = false;
                        }
                    }
                    else if (statusCode == 200)
                    {
                        Li.i("执行状态码200的一般下载");
                        // A 200 means the server ignored the range and sent the whole body, so it
                        // is written from scratch over the temp file.
                        result = doNewDownload(conn, downloadInfo, tmpPathName);
                    }
                    else if(statusCode == 416)
                    {
                        // 重新下载
                        doBPCTDownload = false;
                    }
                    else
                    {
                        // Other statuses leave doBPCTDownload true, so no fresh request is made
                        // and result stays false.
                        Li.e("statusCode:" + statusCode + ", url:" + downloadInfo.getUrl());

                        HttpUrlUtil.printErrorInfo(conn);
                    }
                    // Closed here because conn is reassigned below; finally only disconnects the
                    // last one.
                    conn.disconnect();
                }


            }

            if(!doBPCTDownload)
            {
                conn = HttpUrlUtil.getConnection(downloadInfo.getUrl(), timeOut);
                conn.connect();
                statusCode = conn.getResponseCode();
                // Only 200 counts; any other status leaves result false.
                if(statusCode == 200)
                {
                    Li.i("statusCode:" + statusCode);
                    result = doNewDownload(conn,downloadInfo,tmpPathName);
                }
                else
                {
                    Li.e("statusCode:" + statusCode + ", url:" + downloadInfo.getUrl());

                    HttpUrlUtil.printErrorInfo(conn);
                }
                conn.disconnect();
            }

            // In resume mode a failed download keeps its temp and info files so the next run can
            // continue from them.
            if(downloadInfo.isUseBPCTDownload())
            {
                File tmpFile = new File(tmpPathName);
                // Reloaded because doNewDownload may have rewritten the info file with a new
                // length and ETag.
                BpctInfo bpctInfo = getBpctInfo(infoPath);
                if (result)
                {
                    // A size differing from the saved length marks an incomplete file, so it is
                    // discarded and the item counts as failed.
                    if(bpctInfo.getContentLength() != tmpFile.length())
                    {
                        if (tmpFile.exists())
                        {
                            tmpFile.delete();
                        }
                        result = false;
                    }
                    else
                    {
                        if (tmpFile.exists())
                        {
                            File toFile = new File(downloadInfo.getPathName());
                            if (toFile.exists())
                            {
                                toFile.delete();
                            }
                            // The existing target is deleted first so the temp file can take its
                            // name.
                            tmpFile.renameTo(toFile);

                        }
                    }

                    // 删除信息文件
                    new File(infoPath).delete();
                }
            }
            else
            {
                // Without resume a failed temp file is deleted, so the next attempt starts over.
                if (result)
                {
                    File tmpFile = new File(tmpPathName);
                    if (tmpFile.exists())
                    {
                        File toFile = new File(downloadInfo.getPathName());
                        if (toFile.exists())
                        {
                            toFile.delete();
                        }
                        tmpFile.renameTo(toFile);

                    }
                }
                else
                {
                    File tmpFile = new File(tmpPathName);
                    if (tmpFile.exists())
                    {
                        tmpFile.delete();
                    }
                }
            }

            // Clearing isRun stops the list loop, so later items are skipped and run sends no END
            // callback.
            if (!result)
            {
                isRun = false;
                final String failMessage = downloadInfo.getUrl() + "下载失败";
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        downloadCallback.callback(DownloadCallback.BACK_CASE_EXCEPTION, stageSnapshot, 0, failMessage);
                    }
                });
            }
        }
        catch (IOException e)
        {
            // Exceptions here come from connecting or reading the status, since doDownload handles
            // its own copy errors; this block and the next two repeat the normal path's cleanup
            // and failure post.
            e.printStackTrace();

            if(downloadInfo.isUseBPCTDownload())
            {
                File tmpFile = new File(tmpPathName);
                BpctInfo bpctInfo = getBpctInfo(infoPath);
                if (result)
                {
                    if(bpctInfo.getContentLength() != tmpFile.length())
                    {
                        if (tmpFile.exists())
                        {
                            tmpFile.delete();
                        }
                        result = false;
                    }
                    else
                    {
                        if (tmpFile.exists())
                        {
                            File toFile = new File(downloadInfo.getPathName());
                            if (toFile.exists())
                            {
                                toFile.delete();
                            }
                            tmpFile.renameTo(toFile);

                        }
                    }

                    // 删除信息文件
                    new File(infoPath).delete();
                }
            }
            else
            {
                if (result)
                {
                    File tmpFile = new File(tmpPathName);
                    if (tmpFile.exists())
                    {
                        File toFile = new File(downloadInfo.getPathName());
                        if (toFile.exists())
                        {
                            toFile.delete();
                        }
                        tmpFile.renameTo(toFile);

                    }
                }
                else
                {
                    File tmpFile = new File(tmpPathName);
                    if (tmpFile.exists())
                    {
                        tmpFile.delete();
                    }
                }
            }

            if (!result)
            {
                isRun = false;
                final String failMessage = downloadInfo.getUrl() + "下载失败";
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        downloadCallback.callback(DownloadCallback.BACK_CASE_EXCEPTION, stageSnapshot, 0, failMessage);
                    }
                });
            }
        }
        catch (Exception e)
        {
            // Catches the remaining unchecked exceptions with the same cleanup as above.
            e.printStackTrace();

            if (downloadInfo.isUseBPCTDownload())
            {
                File tmpFile = new File(tmpPathName);
                BpctInfo bpctInfo = getBpctInfo(infoPath);
                if (result)
                {
                    if(bpctInfo.getContentLength() != tmpFile.length())
                    {
                        if (tmpFile.exists())
                        {
                            tmpFile.delete();
                        }
                        result = false;
                    }
                    else
                    {
                        if (tmpFile.exists())
                        {
                            File toFile = new File(downloadInfo.getPathName());
                            if (toFile.exists())
                            {
                                toFile.delete();
                            }
                            tmpFile.renameTo(toFile);

                        }
                    }

                    // 删除信息文件
                    new File(infoPath).delete();
                }
            }
            else
            {
                if (result)
                {
                    File tmpFile = new File(tmpPathName);
                    if (tmpFile.exists())
                    {
                        File toFile = new File(downloadInfo.getPathName());
                        if (toFile.exists())
                        {
                            toFile.delete();
                        }
                        tmpFile.renameTo(toFile);

                    }
                }
                else
                {
                    File tmpFile = new File(tmpPathName);
                    if (tmpFile.exists())
                    {
                        tmpFile.delete();
                    }
                }
            }

            if (!result)
            {
                isRun = false;
                final String failMessage = downloadInfo.getUrl() + "下载失败";
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        downloadCallback.callback(DownloadCallback.BACK_CASE_EXCEPTION, stageSnapshot, 0, failMessage);
                    }
                });
            }
        }
        catch (Throwable e)
        {
            // Only Errors reach here, since every Exception is caught above; they get the same
            // cleanup and are rethrown, which needs no throws clause.
            if (downloadInfo.isUseBPCTDownload())
            {
                File tmpFile = new File(tmpPathName);
                BpctInfo bpctInfo = getBpctInfo(infoPath);
                if (result)
                {
                    if(bpctInfo.getContentLength() != tmpFile.length())
                    {
                        if (tmpFile.exists())
                        {
                            tmpFile.delete();
                        }
                        result = false;
                    }
                    else
                    {
                        if (tmpFile.exists())
                        {
                            File toFile = new File(downloadInfo.getPathName());
                            if (toFile.exists())
                            {
                                toFile.delete();
                            }
                            tmpFile.renameTo(toFile);

                        }
                    }

                    // 删除信息文件
                    new File(infoPath).delete();
                }
            }
            else
            {
                if (result)
                {
                    File tmpFile = new File(tmpPathName);
                    if (tmpFile.exists())
                    {
                        File toFile = new File(downloadInfo.getPathName());
                        if (toFile.exists())
                        {
                            toFile.delete();
                        }
                        tmpFile.renameTo(toFile);

                    }
                }
                else
                {
                    File tmpFile = new File(tmpPathName);
                    if (tmpFile.exists())
                    {
                        tmpFile.delete();
                    }
                }
            }

            if (!result)
            {
                isRun = false;
                final String failMessage = downloadInfo.getUrl() + "下载失败";
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        downloadCallback.callback(DownloadCallback.BACK_CASE_EXCEPTION, stageSnapshot, 0, failMessage);
                    }
                });
            }
            // Propagates out of run, so the END post there is skipped.
            throw e;
        }
        finally
        {
            // Disconnects whichever connection is current, including one left open when an
            // exception cut the steps above short.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

    /**
     * Single mode wins when both fields are set; in list mode items run in order and stage
     * advances after each.
     */
    private void downloadRun()
    {
        if (downloadInfo != null)
        {
            downloadOne(downloadInfo);
        }
        else if (downloadInfos != null)
        {
            // Stops at the first failure or stop, since downloadOne clears isRun on failure.
            while (stage < downloadInfos.size() && isRun)
            {
                DownloadInfo downloadInfo = downloadInfos.get(stage);
                downloadOne(downloadInfo);
                // Incremented after the item, so callbacks for item n carry stage n.
                stage++;
            }
        }

    }

    private String getBpctInfoUri(String filePathName)
    {
        // Sidecar holding the saved length and ETag, e.g. a.apk.info for a.apk.
        return filePathName + ".info";
    }

    private String getTmpUri(String filePathName)
    {
        return filePathName + ".tmp";
    }

    /**
     * Returns null for a null path, an empty load result or JSON that fails to parse; the resume
     * check treats null as no saved state.
     */
    private BpctInfo getBpctInfo(String infoUri)
    {
        if(infoUri ==null )
        {
            return null;
        }

        BpctInfo bpctInfo = null;

        final String json = MySDUtil2.loadStringFromSD(infoUri);
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                bpctInfo = MyGson.gson.fromJson(json, BpctInfo.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return bpctInfo;
    }

    /**
     * Serialized by Gson with its field names as JSON keys, so renaming contentLength or ETag
     * would stop older .info files from loading those values.
     */
    private static class BpctInfo
    {
        /**
         * Full body length from the fresh download's response, used as the progress total and for
         * the final size check.
         */
        private int contentLength;
        /**
         * 用来判断该文件是否一致，
         * 只要文件有改变，该字段值也会改成新的
         */
        private String ETag;

        public BpctInfo(int contentLength, String eTag)
        {
            this.contentLength = contentLength;
            ETag = eTag;
        }

        public int getContentLength()
        {
            return contentLength;
        }

        public String getETag()
        {
            return ETag;
        }

        public void setContentLength(int contentLength)
        {
            this.contentLength = contentLength;
        }

        public void setETag(String eTag)
        {
            ETag = eTag;
        }



    }
}
