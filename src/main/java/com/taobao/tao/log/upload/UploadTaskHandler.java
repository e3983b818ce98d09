/*
 * Runs log file uploads one at a time on a single Looper, using the queue in
 * uploader.pendingFiles. Message 4 appends a path and posts message 2; message 2 checks the
 * network, drops leading entries whose file is missing or empty, starts uploading the first usable
 * file and removes it from the queue, or reports completion when the queue was already empty.
 * Message 3 cancels the active uploader; both it and a failed network check call stopUploading and
 * report status "5".
 */
package com.taobao.tao.log.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taobao.tao.log.CommandResponder;
import com.taobao.tao.log.LogFacade;

import java.io.File;

class UploadTaskHandler extends Handler {

    final LogManager uploader;

    UploadTaskHandler(LogManager uploader, Looper looper) {
        super(looper);

        this.uploader = uploader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                if (uploader.isNetworkValid()) {
                    String path;

                    if (uploader.pendingFiles.size() > 0) {
                        path = null;
                        // Each missing or zero-length file is reported with status "4", removed
                        // from the queue and deleted, so the loop stops at the first usable path
                        // or with an empty queue.
                        while (uploader.pendingFiles.size() > 0) {
                            path = uploader.pendingFiles.get(0);
                            File file = new File(path);

                            if (file.exists() && file.length() != 0) {
                                break;
                            } else {
                                CommandResponder.respond(65534,
                                        "the size of " + path + " is 0 or the file isn't exists!", "4", uploader.uploadParams, false, null);
                                uploader.pendingFiles.remove(0);
                                file.delete();
                            }
                        }
                    } else {
                        //日志文件上传完毕
                        uploader.notifyUploadResult("日志文件上传完毕！", true, "0", "");
                        uploader.onAllUploaded();
                        break;
                    }

                    // Every queued file was unusable: returns without the completion notice that
                    // an initially empty queue produces.
                    if (uploader.pendingFiles.size() == 0) {
                        return;
                    }
                    uploader.reportLog(65534, "开始上传Log文件 ：" + path, null, uploader.uploadParams, true);

                    // A configured currentUploader takes precedence. Otherwise the shared
                    // FileUploader is used with uploadParams.
                    if (null != uploader.currentUploader) {
                        uploader.currentUploader.uploadFile(path, new TaskUploadListener(uploader, path));
                    } else {
                        FileUploader.getInstance().setParams(uploader.uploadParams).uploadFile(path, new TaskUploadListener(uploader, path));
                    }
                    // The path leaves the queue right after its upload starts, so the next message
                    // 2 begins with the following file; TaskUploadListener keeps its own copy of
                    // the path.
                    uploader.pendingFiles.remove(0);

                    LogFacade.i(LogManager.TAG, "Current upload task has finished and to upload next -->  " + path);
                } else {
                    uploader.stopUploading();
                    uploader.notifyUploadResult("网路状态不符合上传条件！", false, "5", "");
                }
                break;
            case 3:
                if (null != uploader.currentUploader) {
                    uploader.currentUploader.cancel();
                } else {
                    FileUploader.getInstance().cancel();
                    LogFacade.i(LogManager.TAG, "Cancel : the mCurrentUploadFileInfo is null !");
                }
                uploader.stopUploading();
                uploader.notifyUploadResult("网络状态变更，不符合上传日志条件停止上传！", false, "5", "");
                break;
            case 4:
                String path = (String) msg.obj;
                // Each enqueue posts its own message 2, so several quick enqueues lead to several
                // upload passes, handled in order on this Looper.
                uploader.pendingFiles.add(path);
                //开始上传
                uploader.handler.sendEmptyMessage(2);
                break;
            default:
                break;
        }
    }
}
