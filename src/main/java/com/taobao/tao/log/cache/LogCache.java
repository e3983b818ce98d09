/*
 * Buffers log records on their way to disk or upload. Callers on any thread call log(), which
 * starts a single HandlerThread on first use and queues each record as a Message for CacheHandler,
 * choosing the file path, the realtime upload path or the assist path. cachedBytes is raised here
 * and lowered by CacheHandler, and isFull compares it with a fixed limit. The file is reached
 * through fileManager, which CacheHandler creates and which flush and stop also act on.
 */
package com.taobao.tao.log.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.taobao.tao.log.LogLevel;
import com.taobao.tao.log.TLogConstants;
import com.taobao.tao.log.LogRecord;
import com.taobao.tao.log.TLogFileUtils;
import com.taobao.tao.log.upload.RealtimeUploader;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class LogCache {
    private static AtomicInteger recordCount = new AtomicInteger();

    private static LogCache instance = new LogCache();

    HandlerThread thread;
    Handler handler;
    LogFileManager fileManager;

    private volatile boolean started = false;

    /**
     * Bytes of records queued but not yet handled: log() adds r.size, and CacheHandler subtracts
     * it for messages 1 and 4.
     */
    long cachedBytes = 0L;
    /**
     * 500 * 1024 = 512000 bytes; isFull becomes true only once cachedBytes exceeds this.
     */
    private long maxCacheBytes = 500L * 1024L;

    /**
     * messageBuilder and formatter are reused on every formatRecord call, so only one thread may
     * format at a time; CacheHandler calls it from the LogCache thread.
     */
    private StringBuilder messageBuilder = new StringBuilder(512);

    // Reuse one formatter to save memory and time on object creation
    private StringBuilder formatBuilder = new StringBuilder(512);
    private Formatter formatter = new Formatter(formatBuilder,
            Locale.getDefault());


    private int threadPriority = android.os.Process.THREAD_PRIORITY_LOWEST;


    private LogCache() {

    }


    public static LogCache getInstance() {
        return instance;
    }

    /**
     * Builds one line: level name, timestamp, type, "pid,tid", seq and tag, each followed by
     * TLogConstants.startChar, then the message and TLogConstants.separatorPair. It returns null
     * for a null record or when any step throws, for example when format does not match args.
     */
    final String formatRecord(LogRecord r) {
        if (r == null) {
            return null;
        }
        try {
            messageBuilder.setLength(0);
            if (r.level != null) {
                messageBuilder.append(r.level.getName());
            }
            messageBuilder.append(TLogConstants.startChar).append(r.timestamp)
                    .append(TLogConstants.startChar).append(r.type)
                    .append(TLogConstants.startChar).append(r.pid).append(",").append(r.tid)
                    .append(TLogConstants.startChar)
                    .append(r.seq).append(TLogConstants.startChar).append(r.tag)
                    .append(TLogConstants.startChar);
            // Without a format string the args are joined by single spaces, e.g. args {"net", 3}
            // gives "net 3". Null args leave the message empty.
            if (TextUtils.isEmpty(r.format)) {
                if (r.args != null) {
                    for (int i = 0; i < r.args.length; i++) {
                        messageBuilder.append(r.args[i]);
                        if (i != r.args.length - 1) {
                            messageBuilder.append(" ");
                        }
                    }
                }
            } else {
                // formatter writes into formatBuilder, so the builder is cleared first; otherwise
                // the previous message would come out ahead of this one.
                formatBuilder.setLength(0);
                messageBuilder.append(formatter.format(r.format, r.args)
                        .toString());
            }
            messageBuilder.append(TLogConstants.separatorPair);
            return messageBuilder.substring(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The synchronized method and the started flag make concurrent first calls create the thread
     * only once. The first queued record is a made-up W-level entry, sent as message 1 so that it
     * reaches the file.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        thread = new HandlerThread("LogCache", threadPriority);

        thread.start();
        handler = new CacheHandler(this, thread.getLooper());
        started = true;

        Message m = handler.obtainMessage();
        LogRecord r = new LogRecord();
        r.level = LogLevel.W;
        r.tag = "StartRecordLog";
        r.type = "C";
        r.pid = "";
        r.tid = "";
        r.timestamp = System.currentTimeMillis();
        r.seq = 0L;
        r.args = new String[]{"start to record tlog!"};
        r.size = TLogFileUtils.computeRecordSize(r);

        m.obj = r;
        m.what = 1;
        handler.sendMessage(m);
    }


    /**
     * logType must be non-null. "normal" records go to the file (1) once RealtimeUploader's window
     * has expired and to realtime upload (4) while it is open; any other type becomes message 9.
     * Messages are silently dropped when the cache thread has died.
     */
    public void log(LogRecord r, String logType) {
        if (!started) {
            start();
        }
        if (!started) {
            return;
        }
        if (r == null) {
            return;
        }
        cachedBytes += r.size;
        if (logType.equals("normal")) {
            recordCount.incrementAndGet();
            Message m = handler.obtainMessage();
            m.obj = r;
            if (RealtimeUploader.getInstance().isWindowExpired()) {
                if (handler.getLooper().getThread().isAlive()) {
                    m.what = 1;
                    handler.sendMessage(m);
                }

            } else {
                if (handler.getLooper().getThread().isAlive()) {
                    m.what = 4;
                    handler.sendMessage(m);
                }
            }

        } else {
            Message m = handler.obtainMessage();
            m.obj = r;
            if (handler.getLooper().getThread().isAlive()) {
                m.what = 9;
                handler.sendMessage(m);
            }
        }
    }

    public boolean isFull() {
        if (cachedBytes > maxCacheBytes) {
            return true;
        }
        return false;
    }

    /**
     * Removing pending message 1 drops records not yet formatted; closeFile then writes out the
     * file buffer on the caller's thread.
     */
    public void stop() {
        started = false;
        if (handler != null) {
            handler.removeMessages(1);
            handler.getLooper().quit();
        }
        if (fileManager == null) {
            return;
        }
        fileManager.closeFile();
    }

    /**
     * The message is put at the front of the queue, so the flush runs before records already
     * waiting.
     */
    public void flush() {
        if (handler != null && handler.getLooper().getThread().isAlive()) {
            Message m = handler.obtainMessage();
            m.what = 2;
            handler.sendMessageAtFrontOfQueue(m);
        }
    }



}
