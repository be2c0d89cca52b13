/*
 * Sends HTTP requests through one shared OkHttp client and hands results back on the main thread.
 * The GET and multipart upload methods build a Request and pass it to enqueue. Relative paths are
 * resolved with getFullUrl first. enqueue reads the whole body on OkHttp's worker thread and
 * routes it to deliverResponse or deliverFailure, and both post to the main looper. A bad URL or
 * unreadable file found before sending is reported through deliverFailure with a null Call, and
 * nothing is sent.
 */
package com.brariria.imjczvat.web;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp请求工具类。相对路径（如/api/login/index）会拼上WebConfig.BASE_URL；
 * 回调都切回主线程，非2xx和网络异常都走onFailure。
 */
public class OkhttpUtil {
    //全局共用一个client（连接池、线程池）
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GET请求，无参数
     */
    public static void okHttpGet(String url, CallBackUtil callBack) {
        // A null params map adds no query string.
        okHttpGet(url, null, callBack);
    }

    /**
     * GET请求，参数编码后拼成查询字符串
     */
    public static void okHttpGet(String url, Map<String, String> params, CallBackUtil callBack) {
        // HttpUrl.parse returns null instead of throwing when the text is not a valid http or
        // https URL. The caller then gets onFailure with a null Call.
        HttpUrl httpUrl = HttpUrl.parse(getFullUrl(url));
        if (httpUrl == null) {
            deliverFailure(callBack, null, new IOException("url错误: " + url));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Key and value are percent-encoded by HttpUrl, so callers pass them raw.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        enqueue(request, callBack);
    }

    /**
     * multipart/form-data上传多个文件。
     * 文件内容在调用时就读入内存，调用方之后覆盖同一个临时文件不影响本次上传。
     *
     * @param params   表单字段
     * @param files    要上传的文件，每个都作为名为fileKey的part
     * @param fileKey  文件part的名称
     * @param fileType 文件的媒体类型，如image/*
     */
    public static void okHttpUploadListFile(String url, Map<String, String> params, List<File> files,
                                            String fileKey, String fileType, CallBackUtil callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty string rather than passed to addFormDataPart.
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        if (files != null) {
            // All files share one media type. Because every part uses the same fileKey name, the
            // server sees several files under one field.
            MediaType mediaType = MediaType.parse(fileType);
            for (File file : files) {
                byte[] bytes;
                try {
                    // One unreadable file stops the whole upload: onFailure is posted once and no
                    // request is built.
                    bytes = readFile(file);
                } catch (IOException e) {
                    deliverFailure(callBack, null, e);
                    return;
                }
                // The part carries the file's name as its filename and the bytes already read, not
                // a reference to the file.
                builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(mediaType, bytes));
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(getFullUrl(url)).post(builder.build()).build();
        } catch (IllegalArgumentException e) {
            // 没有任何part或url错误
            deliverFailure(callBack, null, e);
            return;
        }
        enqueue(request, callBack);
    }

    private static String getFullUrl(String url) {
        // Absolute http or https URLs pass through unchanged. Anything else, such as
        // "/api/login/index", is appended to WebConfig.BASE_URL by plain concatenation, with no
        // slash added or removed.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return WebConfig.BASE_URL + url;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from file.length() at call time, so a zero-length file gives an
            // empty part.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int read;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full or
            // the stream ends. Bytes beyond the size taken above are not read.
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
            // The stream ended early, for example because the file shrank after its length was
            // taken. The partial buffer is rejected rather than uploaded.
            if (offset < bytes.length) {
                throw new IOException("读取文件不完整: " + file);
            }
            return bytes;
        } finally {
            // Closing in finally keeps a failed read from leaking the file handle.
            in.close();
        }
    }

    private static void enqueue(Request request, final CallBackUtil callBack) {
        // OkHttp runs both callbacks below on a worker thread, which is why results are reposted
        // to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    ResponseBody responseBody = response.body();
                    // The whole body is read into a String here, off the main thread. A missing
                    // body counts as empty text.
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverFailure(callBack, call, e);
                    return;
                } finally {
                    // The response is closed whether or not reading succeeded, which frees the
                    // connection. The status checked below is still readable after close.
                    response.close();
                }
                // A non-2xx status goes to onFailure with the code and body in the message. For
                // example, a 404 with body "not found" becomes "HTTP 404: not found".
                if (!response.isSuccessful()) {
                    deliverFailure(callBack, call, new IOException("HTTP " + response.code() + ": " + body));
                    return;
                }
                deliverResponse(callBack, body);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void deliverResponse(final CallBackUtil callBack, final String body) {
        // A null callback means the caller ignores the result, so nothing is posted.
        if (callBack == null)
            return;
        // Posting to a main-looper Handler lets the callback touch views. It runs later, after
        // this method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onResponse(body);
            }
        });
    }

    /**
     * call is null for failures caught before a request was enqueued. Exceptions from the worker
     * thread are handed over unchanged.
     */
    private static void deliverFailure(final CallBackUtil callBack, final Call call, final Exception e) {
        if (callBack == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(call, e);
            }
        });
    }
}
