/*
 * Batches text messages and sends each batch to a handler on a lowest-priority background thread.
 * addMessage starts that thread on its first non-empty message. It hands the buffered text to the
 * handler as message 1 when UploadConfig.shouldFlush reports that the count, size or age limit has
 * been reached. uploadMultipart posts gzip bytes as a multipart form together with app, platform,
 * device and user fields. gzipCompress produces such gzip bytes from text.
 */
package com.taobao.tao.log.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.tao.log.TLogConfig;
import com.taobao.tao.log.TLogFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

public class RealtimeUploader {
    private String uploadUrl = "https://upload.example/push2.do";
    private HttpURLConnection connection;

    private HandlerThread handlerThread;
    private Handler handler;

    private boolean started = false;

    UploadConfig config;
    /**
     * Incremented on each batch handed to the handler; addMessage never lowers it.
     */
    int retryCount = 0;

    // 临时变量
    private long lastSendTime = -1;
    /**
     * Number of messages in buffer since the last flush.
     */
    private int pendingCount = 0;
    private StringBuilder buffer = new StringBuilder();
    static final String TAG = RealtimeUploader.class.getName();

    public static RealtimeUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    RealtimeUploader() {
        config = UploadConfig.getInstance();
    }

    private void initConnection() {
        // The lowest Android thread priority, so uploads yield to app threads.
        handlerThread = new HandlerThread("realtime-uploader", android.os.Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        handler = new RealtimeUploadHandler(this, handlerThread.getLooper());
        try {
            // Opened here for the first upload. Each request spends it, so uploadMultipart opens
            // the next one.
            openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A POST connection with 30 s connect and read timeouts.
     */
    private void openConnection() throws IOException {
        if (connection == null) {
            URL url = new URL(uploadUrl);
            connection = (HttpURLConnection) url.openConnection();
        }
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);
    }

    public boolean isWindowExpired() {
        return config.isWindowExpired();
    }

    public boolean addMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return true;
        }
        if (!started) {
            initConnection();
            started = true;
            lastSendTime = System.currentTimeMillis();
        }
        long current = System.currentTimeMillis();
        // The check runs before the new message is appended, so the message that trips a limit
        // opens the next batch. With maxLogNum 30, the 31st call sends the first 30 and then
        // buffers itself.
        if (config.shouldFlush(buffer.length(), pendingCount, current - lastSendTime)) { // should flush.
            // Once more than 8 batches have been dispatched, a due batch and the current message
            // are dropped instead of sent, and false is returned.
            if (retryCount > 8) {
                Log.e(TAG, "delete mseeage!");
                pendingCount = 0;
                lastSendTime = System.currentTimeMillis();
                buffer.setLength(0);
                return false;
            }
            Log.i(TAG, "send message");
            Message msg = Message.obtain();
            msg.what = 1;
            // The buffer is copied to a String here, so clearing it below does not affect the
            // message already queued.
            msg.obj = buffer.toString();

            handler.sendMessage(msg);
            retryCount++;
            buffer.setLength(0);
            pendingCount = 0;
            lastSendTime = System.currentTimeMillis();
        }
        buffer.append(message);
        pendingCount++;

        return true;
    }

    /**
     * Returns true only for an HTTP 200 response; null input, any other status or any exception
     * while building or sending gives false.
     */
    final boolean uploadMultipart(byte[] gzipData) {

        if (gzipData == null) {
            return false;
        }
        ByteArrayOutputStream mergedBufferStream = null;
        try {
            // The connection is cleared in finally after every attempt, so each call after the
            // first opens a fresh one.
            if (connection == null) {
                openConnection();
            }
            connection.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + "****************fD4fH3gL0hK7aI6");
            mergedBufferStream = new ByteArrayOutputStream();

            // appkey
            mergedBufferStream.write((("--" + "****************fD4fH3gL0hK7aI6" + "\r\n") + "Content-Disposition: form-data; name=\"appkey\"" + "\r\n" + "\r\n"
                    + URLEncoder.encode(TLogConfig.getAppKey(), "utf-8") + "\r\n").getBytes());

            // appversion
            mergedBufferStream.write((("--" + "****************fD4fH3gL0hK7aI6" + "\r\n") + "Content-Disposition: form-data; name=\"appversion\"" + "\r\n" + "\r\n"
                    + URLEncoder.encode(TLogConfig.getTtid(), "utf-8") + "\r\n").getBytes());

            // platform
            mergedBufferStream.write((("--" + "****************fD4fH3gL0hK7aI6" + "\r\n") + "Content-Disposition: form-data; name=\"platform\"" + "\r\n" + "\r\n"
                    + URLEncoder.encode("Android", "utf-8") + "\r\n").getBytes());

            // utdid
            mergedBufferStream.write((("--" + "****************fD4fH3gL0hK7aI6" + "\r\n") + "Content-Disposition: form-data; name=\"utdid\"" + "\r\n" + "\r\n"
                    + URLEncoder.encode(TLogConfig.getDeviceId(), "utf-8") + "\r\n").getBytes());

            // user
            String user = TLogConfig.getUserNick();
            // A null or empty nickname is sent as an empty field.
            mergedBufferStream.write((("--" + "****************fD4fH3gL0hK7aI6" + "\r\n") + "Content-Disposition: form-data; name=\"user\"" + "\r\n" + "\r\n"
                    + URLEncoder.encode(TextUtils.isEmpty(user) ? "" : user, "utf-8") + "\r\n").getBytes());

            // content
            mergedBufferStream.write(((("--" + "****************fD4fH3gL0hK7aI6" + "\r\n") + "Content-Disposition: form-data; name=\"content\"; filename=\"1.log\""
                    + "\r\n") + "Content-Type: application/octet-stream" + "\r\n" + "\r\n").getBytes());
            // The gzip bytes go in raw as the file part, between its headers and the closing CRLF.
            mergedBufferStream.write(gzipData);
            mergedBufferStream.write("\r\n".getBytes());

            // The closing boundary carries a trailing double dash, which ends the multipart body.
            String endline = "--" + "****************fD4fH3gL0hK7aI6" + "--" + "\r\n";
            mergedBufferStream.write(endline.getBytes());

            // 获取输出流;
            OutputStream os = connection.getOutputStream();
            // The whole body is assembled in memory first and written in one call.
            os.write(mergedBufferStream.toByteArray());
            os.flush();
            os.close();
            // 读取响应
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                // The response body is read fully and only logged.
                String uploadResult = RealtimeUploader.readStream(is);
                Log.i(TAG, "[requestByHttpPost] sucessed and HttpPost result is \uff1a" + uploadResult);
                return true;
            } else {
                Log.i(TAG, "[requestByHttpPost] HttpPost failed and request code is : " + code);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            connection = null;
            if (mergedBufferStream != null) {
                try {
                    mergedBufferStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns null for null text, for a null result from the TLogFileUtils transform or on an
     * IOException.
     */
    public static final byte[] gzipCompress(String text) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gos = null;
        try {
            byte[] original = text.getBytes();
            original = TLogFileUtils.obfuscateBytes(original);

            if (original == null) {
                return null;
            }

            bos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(bos);
            gos.write(original);
            // finish writes the gzip trailer before the bytes are taken; without it the output
            // would be incomplete.
            gos.finish();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch (IOException e1) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // 将输入流的内容读取为字符串
    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // Copies 1,024-byte chunks until end of stream, then closes the input stream and decodes
        // the bytes with the platform default charset.
        while ((len = in.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        in.close();
        String content = outStream.toString();
        outStream.close();
        return content;
    }
}
