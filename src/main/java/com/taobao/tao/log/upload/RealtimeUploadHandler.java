/*
 * Runs realtime log uploads on the given Looper: a message with what 1 carries log text, which is
 * gzip-compressed and posted through uploader.uploadMultipart, with up to the config's retry limit
 * of attempts. Each such message decrements uploader.retryCount exactly once, whether it is
 * skipped, sent or fails.
 */
package com.taobao.tao.log.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.taobao.tao.log.CommandResponder;

class RealtimeUploadHandler extends Handler {

    final RealtimeUploader uploader;

    RealtimeUploadHandler(RealtimeUploader uploader, Looper looper) {
        super(looper);

        this.uploader = uploader;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                String logText = (String) msg.obj;
                // When the config is limited but still has data, the command is answered with code
                // 12 and status "0" and the config is reset; with no data the text is simply
                // dropped.
                if (uploader.config.isLimited() || !uploader.config.hasData()) {

                    if (uploader.config.hasData()) {

                        CommandResponder.respond(12, "", "0", uploader.config.getExtras(), true, null);
                        uploader.config.reset();
                    }
                    uploader.retryCount--;
                    break;
                }
                for (int i = 0; i < uploader.config.getRetryLimit(); i++) {
                    Log.i(RealtimeUploader.TAG, "[realtimeupload] start sendLog ：" + i);

                    byte[] compressedBytes = RealtimeUploader.gzipCompress(logText);
                    boolean result = uploader.uploadMultipart(compressedBytes);
                    Log.i(RealtimeUploader.TAG, "[realtimeupload] the sendLog return is : " + result);
                    if (result) {
                        uploader.retryCount--;
                        Log.i(RealtimeUploader.TAG, "[realtimeupload] sendLog sucessed!");
                        return;
                    }
                }
                //三次失败
                uploader.config.reset();
                CommandResponder.respond(12, "Three time retry failed", "9", uploader.config.getExtras(), false, null);
                uploader.retryCount--;
                break;
            default:
                break;
        }
    }
}
