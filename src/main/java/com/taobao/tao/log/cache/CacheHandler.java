/*
 * Processes, one at a time in queue order, the messages that LogCache queues on its own
 * HandlerThread. Record messages (1) are formatted and handed to a LogFileManager, which is
 * created and opened on the first such record and then kept in the shared LogCache.fileManager
 * field. Realtime records (4) go to RealtimeUploader and other record types (9) go to
 * AssistLogWriter. Message 2 flushes the file buffer, 3 rotates the file and 5 changes the cache
 * thread's priority.
 */
package com.taobao.tao.log.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.tao.log.TLogConfig;
import com.taobao.tao.log.TLogFileSaveStrategy;
import com.taobao.tao.log.LogRecord;
import com.taobao.tao.log.TLogFileUtils;
import com.taobao.tao.log.upload.LogManager;
import com.taobao.tao.log.upload.RealtimeUploader;
import com.taobao.tao.log.assist.AssistLogWriter;

class CacheHandler extends Handler {

    final LogCache cache;

    CacheHandler(LogCache cache, Looper l) {
        super(l);
        this.cache = cache;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                LogRecord r = (LogRecord) msg.obj;
                // The size is subtracted before formatting, undoing what LogCache.log added, so a
                // record that fails to format still leaves the byte count.
                cache.cachedBytes -= r.size;
                String line = cache.formatRecord(r);
                if (line == null) {
                    return;
                }
                if (cache.fileManager != null) {
                    cache.fileManager.post(line);
                    return;
                } else {
                    String preFileName = null;
                    // Under MOREFILE, the path that LogFileManager last stored under this
                    // per-process key is read back, so the new LogFileManager reopens the file
                    // last in use.
                    if ( TLogConfig.getFileSaveStrategy() == TLogFileSaveStrategy.MOREFILE) {
                        preFileName = PreferenceManager.getDefaultSharedPreferences(TLogConfig.getContext()).getString("tlog_current_file_name" + TLogFileUtils.getProcessSuffix(TLogConfig.getContext()), null);
                        if (TLogConfig.isEnabled()){
                            Log.i("TLog.LogCache", "The preFileName is : " + preFileName);
                        }
                    }

                    // With no stored path, TLogFileUtils.buildLogFilePath with a null prefix
                    // chooses the path.
                    if (TextUtils.isEmpty(preFileName)) {
                        cache.fileManager = new LogFileManager(
                                TLogFileUtils.buildLogFilePath(TLogConfig.getContext(), null));
                    } else {
                        cache.fileManager = new LogFileManager(preFileName);
                    }

                    if (cache.fileManager.open()) {
                        cache.fileManager.post(line);
                    } else {
                        // If the file cannot be opened, the cache thread's own looper is quit, and
                        // LogCache.log then stops sending because it checks that the thread is
                        // alive.
                        cache.handler.getLooper().quit();
                    }
                }
                break;
            case 2:
                // LogManager is told true once a file manager exists and false when no record has
                // opened a file yet.
                if (cache.fileManager != null) {
                    cache.fileManager.flushBuffer();
                    LogManager.getInstance(TLogConfig.getContext())
                            .onCacheFlushed(true);
                } else {
                    LogManager.getInstance(TLogConfig.getContext())
                            .onCacheFlushed(false);
                }
                break;
            case 3:
                if (cache.fileManager != null) {
                    cache.fileManager.rotateFile();
                }
                break;

            case 4:
                LogRecord realtimeLog = (LogRecord) msg.obj;
                if (realtimeLog != null) {
                    cache.cachedBytes -= realtimeLog.size;
                    String realtimeLine = cache.formatRecord(realtimeLog);
                    if (realtimeLine == null) {
                        return;
                    }
                    RealtimeUploader.getInstance().addMessage(realtimeLine);
                }
                break;
            case 5:
                try {
                    // msg.arg1 carries the new priority. An IllegalArgumentException from
                    // setThreadPriority is only printed, and the priority stays as it was.
                    android.os.Process.setThreadPriority(cache.thread.getThreadId(),
                            msg.arg1);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;

            case 9:
                LogRecord recordLog = (LogRecord) msg.obj;
                AssistLogWriter.getInstance().append(recordLog);
                break;

        }

    }

}
