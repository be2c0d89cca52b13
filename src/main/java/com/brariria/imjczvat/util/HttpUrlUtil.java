/*
 * Static helpers for HttpURLConnection: a random multipart boundary, a connection preset with
 * caching off and shared timeouts, and readers that turn a response or error body into one string
 * for logging or parsing.
 */
package com.brariria.imjczvat.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * HttpUrlConnection的工具类
 */
class HttpUrlUtil
{
    /**
     * 64 symbols: dash, underscore, digits and both letter cases.
     */
    private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * 生产一个随机的 separator值field的封装<br>
     * 10进制[48,57]，大写字母[65-90]，小写字母[97,122]，符号45和95
     *
     * @return 返回 separator
     */
    public static String generateBoundary()
    {
        final StringBuilder buf = new StringBuilder();
        final Random rand = new Random();
        //得到30-40之间个随机MULTIPART_CHARS字节
        int count = rand.nextInt(11) + 30;
        // nextInt(11) gives 0 to 10, so the boundary is 30 to 40 characters long.
        for (int i = 0; i < count; i++)
        {
            //在MULTIPART_CHARS中随机一个字节
            buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        return buf.toString();
    }

    /**
     * 统一获取Http链接<br>
     * 设置 keep-alive 的统一超时
     *
     * @param url     网络的url
     * @param timeout 超时时间,单位为毫秒
     */
    public static HttpURLConnection getConnection(String url, int timeout) throws IOException
    {
        // Returns an unconnected connection, so callers can still add headers such as Range before
        // connect.
        HttpURLConnection conn = (HttpURLConnection) (new URL(url).openConnection());
        conn.setUseCaches(false);
        conn.setRequestProperty("Connection", "Keep-Alive");//保持长链接
        // The same value in milliseconds bounds both connecting and each read wait.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    public static String getErrorString(HttpURLConnection conn)
    {
        // getErrorStream may return null when there is no error body; getStreamString then fails
        // inside its try and returns null.
        InputStream stream = conn.getErrorStream();
        return getStreamString(stream);
    }

    public static String getResponseString(HttpURLConnection conn) throws IOException
    {
        InputStream stream = conn.getInputStream();
        return getStreamString(stream);
    }

    /**
     * 会关闭输入流
     */
    public static String getStreamString(InputStream inputStream)
    {
        BufferedReader reader = null;
        String line;
        try
        {
            // Decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder response = new StringBuilder();
            while ((line = reader.readLine()) != null)
            {
                // readLine strips line terminators, so multi-line bodies come back joined without
                // newlines.
                response.append(line);
            }
            return response.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            WebUtil.close(reader);
        }
        // Reached only when reading failed.
        return null;
    }

    public static void printErrorInfo(HttpURLConnection conn)
    {
        String error = HttpUrlUtil.getErrorString(conn);
        Li.e(error);
    }
}
