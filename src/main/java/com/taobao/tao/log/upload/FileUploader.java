/*
 * Uploads one log file through a shared uploader manager, using one instance reached via
 * getInstance. uploadFile initializes the manager on first use and copies the file into a tmp
 * folder under the log directory, then zips the copy. If copying or zipping yields nothing, it
 * falls back to the original path. It stores the task in uploadTask before calling sendFile, which
 * submits that stored task; cancel cancels the same task.
 */
package com.taobao.tao.log.upload;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.taobao.tao.log.CommandResponder;
import com.taobao.tao.log.TLogConfig;
import com.taobao.tao.log.TLogFileUtils;
import com.uploader.export.IUploaderManager;
import com.uploader.export.IUploaderTask;
import com.uploader.export.UploaderCreator;
import com.uploader.portal.UploaderDependencyImpl;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileUploader extends LogZipUploader {
    private Map<String, String> params;
    private IUploaderManager uploaderManager;

    private Map<String, Object> extraInfo;

    public static FileUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the shared instance rather than this; the map is passed to CommandResponder when the
     * fallback path is taken.
     */
    public FileUploader setParams(Map<String, String> params) {
        this.params = params;
        return INSTANCE;
    }
    private IUploaderTask uploadTask;

    /**
     * 将文件复制到临时目录并压缩后上传, 无法压缩时上传原文件.
     */
    @Override
    public void uploadFile(String fileName, UploadListener listener) {

        uploaderManager = UploaderCreator.get();
        if (!uploaderManager.isInitialized()) {
            DependencyCallback dependencyCallback = new DependencyCallback(this, TLogConfig.getContext());
            uploaderManager.initialize(TLogConfig.getContext(),
                    new UploaderDependencyImpl(TLogConfig.getContext(), dependencyCallback));
        }
        UploadTask task = new UploadTask(this);
        task.bizType = "motu-debug-log";
        task.fileSuffix = ".log";
        // When set, extraInfo is serialized to JSON and sent in the task extras under the key
        // action; otherwise the task has no extras.
        if (extraInfo != null) {
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("action", JSON.toJSON(this.extraInfo).toString());
            task.extras = extras;
        }

        File tmpFolder = new File(TLogConfig.getLogDirectory() + File.separator + "tmp");
        if (!tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }
        File source = new File(fileName);

        // An IOException from copying ends the call after printing the trace: nothing is
        // submitted, uploadTask keeps its previous value and the listener is never called.
        try {
            File targetFile = new File(tmpFolder, source.getName());
            source = TLogFileUtils.copyFile(source, targetFile);
            String path = null;
            // copyFile may return null; zipping is then skipped and path stays null.
            if (source != null) {
                path = this.zipFile(source);
            }
            if (path != null) {
                task.filePath = path;
            } else {
                // The original unzipped file is uploaded instead, and a response is sent through
                // CommandResponder with the stored params.
                task.filePath = fileName;
                CommandResponder.respond(65534, "", "7", params, false, null);
            }

            uploadTask = task;
            this.sendFile(task.filePath, listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFile(String filePath, UploadListener listener) {
        Log.i("TLog.LogFileUploaderImp", "the file " + filePath + " is addTask to the uploader thread!");

        // The filePath argument is only logged; uploadTask and uploaderManager must already be set
        // by uploadFile.
        uploaderManager.uploadAsync(uploadTask, new UploadCompletion(this, listener), null);
    }

    @Override
    public void cancel() {
        if (uploadTask != null && uploaderManager != null) {
            uploaderManager.cancelAsync(uploadTask);
        }
    }

    private static final FileUploader INSTANCE = new FileUploader();

}
