/*
 * Buffers log records in memory and writes them, encrypted and length-prefixed, to a daily
 * assist_data file under the assist data directory. append opens the file through
 * ensureInitialized on first use, queues the record with addToBuffer, and calls flush when the
 * record's type is "F"; until then records only accumulate within entry-count and byte-size
 * limits. flush moves to a new dated file once the stored rotation time has passed, writes every
 * queued record, and then empties the queue and its counters. Records of type "D" that carry args
 * go to their own memory_data file in the external data directory instead. All state lives in the
 * one static instance, and none of these methods is synchronized.
 */
package com.taobao.tao.log.assist;

import android.text.TextUtils;

import com.taobao.tao.log.LogLevel;
import com.taobao.tao.log.TLogConstants;
import com.taobao.tao.log.LogRecord;
import com.taobao.tao.log.TLogFileUtils;
import com.taobao.tao.log.Encryptor;
import com.taobao.tao.log.TLogConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class AssistLogWriter {

    private FileOutputStream fileStream;
    private BufferedOutputStream bufferedStream;
    private static AssistLogWriter instance = new AssistLogWriter();
    /**
     * Queued records in arrival order; index 0 is the oldest and is the one removed first when
     * room is needed.
     */
    private List<LogRecord> pendingLogs = new ArrayList<LogRecord>(maxEntries);
    private StringBuilder lineBuilder = new StringBuilder(512);
    /**
     * Upper bound in bytes (307,200) on the summed size fields of queued records; a single record
     * larger than this is never queued.
     */
    private static int maxPendingSize = 300 * 1024;
    /**
     * Running sum of the size fields of the records now in pendingLogs; reset to 0 by flush.
     */
    private int pendingSize = 0;
    /**
     * readIndex and writeIndex advance modulo maxEntries on each eviction and each insertion;
     * bufferFull turns true when an insertion makes them equal, meaning maxEntries more records
     * were added than evicted since the last flush.
     */
    private boolean bufferFull = false;
    private int readIndex = 0;
    private int writeIndex = 0;
    private static int maxEntries = 300;
    private StringBuilder formatBuilder = new StringBuilder(512);
    private File currentFile;
    /**
     * Millisecond time after which flush starts a new dated file; -1 until ensureInitialized
     * succeeds.
     */
    private long nextRotateTime = -1;
    /**
     * Writes into formatBuilder, so clearing formatBuilder empties this formatter's output before
     * each use.
     */
    private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    /**
     * Size in bytes at which flush recreates the current file; read once during initialization.
     */
    private static long maxFileSize;
    /**
     * Set only after the file streams are open; while false, append retries opening on every call
     * and flush returns false.
     */
    private boolean initialized = false;

    private AssistLogWriter() {
    }

    public static AssistLogWriter getInstance() {
        return instance;
    }

    /**
     * Opens the dated assist_data file for appending on the first successful call and stores the
     * next rotation time; any exception leaves initialized false so the next append tries again.
     */
    private boolean ensureInitialized() {
        if (initialized) {
            return true;
        }
        try {
            maxFileSize = TLogFileUtils.getMaxFileSize(TLogConfig.getContext());
            // A negative limit aborts before any file is touched, leaving initialized false.
            if (maxFileSize < 0) {
                return false;
            }
            // The name depends only on the date stamp, so a restart on the same day reopens the
            // same file.
            String logFileName = "assist_data" + "_" + TLogFileUtils.currentDateStamp() + ".tlog";
            File assistDir = new File(TLogConfig.getAssistDataDir());
            currentFile = new File(assistDir, logFileName);
            if (!assistDir.exists()) {
                assistDir.mkdirs();
            }
            // Only a newly created file gets the buildHeader bytes and a trimLogFiles pass; an
            // existing file is appended to without a second header.
            if (!currentFile.exists()) {
                currentFile.createNewFile();
                fileStream = new FileOutputStream(currentFile, true);
                bufferedStream = new BufferedOutputStream(fileStream);
                bufferedStream.write(TLogFileUtils.buildHeader());
                TLogFileUtils.trimLogFiles(TLogConfig.getAssistDataDir(), "assist_data", 3);
            } else {
                fileStream = new FileOutputStream(currentFile, true);
                bufferedStream = new BufferedOutputStream(fileStream);
            }
            nextRotateTime = TLogFileUtils.getEndOfDayMillis();
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            initialized = false;
        }
        return initialized;
    }

    /**
     * If the file cannot be opened the record is dropped. A type "F" record forces everything
     * queued so far, including itself, to be written at once.
     */
    public void append(LogRecord logRecord) {
        if (!ensureInitialized()) {
            return;
        }
        if (logRecord != null) {
            addToBuffer(logRecord);
            if (logRecord.type.equals("F")) {
                flush();
            }
        }
    }

    // Ring buffer: drops the oldest record while full or over the size limit
    private void addToBuffer(LogRecord record) {
        if (record == null) {
            return;
        }
        try {
            int recordSize = record.size;
            // Rejecting oversized records here guarantees the recursion below ends, since evicting
            // every record could not make room for them.
            if (recordSize > maxPendingSize) {
                return;
            }
            if (bufferFull || pendingSize + recordSize > maxPendingSize) {
                LogRecord firstLog = pendingLogs.remove(0);
                readIndex = (readIndex + 1) % maxEntries;
                pendingSize -= firstLog.size;
                // Cleared after one eviction because a slot is now free; the recursive call
                // derives it again after inserting.
                bufferFull = false;
                addToBuffer(record);
            } else {
                pendingSize += recordSize;
                pendingLogs.add(record);
                writeIndex = (writeIndex + 1) % maxEntries;
                // For example, after 300 insertions with no evictions writeIndex wraps back to 0,
                // equal to readIndex, so the next add evicts first.
                bufferFull = readIndex == writeIndex;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Writes every queued record, then clears the queue and resets the ring counters. Returns
     * false if initialization never succeeded or any step throws; when it throws, the queue is
     * left as it was, so records already written before the failure are written again by the next
     * flush.
     */
    public boolean flush() {
        try {
            if (!initialized) {
                return false;
            }
            String logFileName;
            Encryptor logger = TLogConfig.getLogger();
            long currentTime = System.currentTimeMillis();
            // Past the stored rotation time: the old streams are closed and a file named with the
            // current date stamp is opened with a header before any record is written.
            if (nextRotateTime < currentTime) {
                if (bufferedStream != null) {
                    bufferedStream.close();
                    fileStream.close();
                }
                logFileName = "assist_data" + "_" + TLogFileUtils.currentDateStamp() + ".tlog";
                currentFile = new File(TLogConfig.getAssistDataDir(), logFileName);
                currentFile.createNewFile();
                fileStream = new FileOutputStream(currentFile, true);
                bufferedStream = new BufferedOutputStream(fileStream);
                bufferedStream.write(TLogFileUtils.buildHeader());
                TLogFileUtils.trimLogFiles(TLogConfig.getAssistDataDir(), "assist_data", 3);
                nextRotateTime = TLogFileUtils.getEndOfDayMillis();
            }
            int index = 0;
            for (; index < pendingLogs.size(); ++index) {
                // With no Encryptor from TLogConfig the loop ends at once; the clearing after the
                // loop still runs.
                if (logger == null) {
                    break;
                }
                LogRecord logRecord = pendingLogs.get(index);
                if (logRecord == null) {
                    continue;
                }
                byte[] bytesLength;
                byte[] entryBytes;
                // Type "D" records never reach the assist file; those with args get a separate
                // file from writeMemoryFile and those without are skipped.
                if (logRecord.type.equals("D")) {
                    if (null != logRecord.args) {
                        writeMemoryFile(logRecord);
                    }
                } else {
                    String line = formatRecord(logRecord);
                    if (line != null) {
                        entryBytes = line.getBytes();
                        entryBytes = logger.encrypt(entryBytes);
                        if (entryBytes != null) {
                            // Each entry is the intToBytes output for the encrypted length
                            // followed by the encrypted bytes.
                            bytesLength = TLogFileUtils.intToBytes(entryBytes.length);

                            // Once the file reaches maxFileSize, it is deleted and recreated
                            // under the same name with a fresh header, discarding its earlier
                            // entries.
                            if (currentFile != null && currentFile.length() >= maxFileSize) {
                                bufferedStream.close();
                                fileStream.close();
                                currentFile.delete();
                                currentFile.createNewFile();
                                fileStream = new FileOutputStream(currentFile, true);
                                bufferedStream = new BufferedOutputStream(fileStream);
                                bufferedStream.write(TLogFileUtils.buildHeader());
                                TLogFileUtils.trimLogFiles(TLogConfig.getAssistDataDir(), "assist_data", 3);
                            }


                            bufferedStream.write(bytesLength);
                            bufferedStream.write(entryBytes);
                            // Flushed per entry so currentFile.length() in the size check counts
                            // the bytes written so far rather than lagging behind the buffer.
                            bufferedStream.flush();
                        }
                    }
                }
            }
            // All ring state is reset so the next append starts from an empty queue with both
            // indices at 0.
            pendingLogs.clear();
            pendingSize = 0;
            writeIndex = 0;
            readIndex = 0;
            bufferFull = false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When the directory holds 10 or more entries, deletes the one with the oldest modification
     * time, at most one per call; a missing directory is created first.
     */
    private void trimOldFiles(String dirPath) {
        if (null == dirPath) {
            return;
        }
        File directory = new File(dirPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File[] files = directory.listFiles();
        if (files.length >= 10) {
            int oldestIndex = findOldestFile(files);
            if (oldestIndex >= 0) {
                files[oldestIndex].delete();
            }
        }
    }

    /**
     * Writes one record to a new file named with the current millisecond time and date stamp:
     * header, then the length bytes, then the encrypted formatted line. trimOldFiles runs first,
     * so the count is checked before the new file is added.
     */
    private void writeMemoryFile(LogRecord logRecord) {
        if (logRecord == null) {
            return;
        }
        try {
            File logDirectory = new File(TLogConfig.getExtDataDir());
            String logFileName;
            FileOutputStream memoryFileStream;
            BufferedOutputStream memoryBufferedStream;
            byte[] memoryBuffer;
            Encryptor logger;
            trimOldFiles(TLogConfig.getExtDataDir());
            logFileName = "memory_data" + System.currentTimeMillis() + "_" + TLogFileUtils.currentDateStamp() + ".tlog";
            File currentFile = new File(logDirectory, logFileName);
            boolean isCreateNewFile = currentFile.createNewFile();
            // If a file of that name already exists the record is dropped rather than appended.
            if (!isCreateNewFile) {
                return;
            }
            memoryFileStream = new FileOutputStream(currentFile);
            memoryBufferedStream = new BufferedOutputStream(memoryFileStream);
            memoryBufferedStream.write(TLogFileUtils.buildHeader());
            memoryBuffer = formatRecord(logRecord).getBytes();
            logger = TLogConfig.getLogger();
            byte[] encryptedText = logger.encrypt(memoryBuffer);
            if (encryptedText != null) {
                byte[] bytesLength = TLogFileUtils.intToBytes(encryptedText.length);
                memoryBufferedStream.write(bytesLength);
                memoryBufferedStream.write(encryptedText);

                memoryBufferedStream.flush();
            }
            memoryBufferedStream.close();
            memoryFileStream.close();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the index of the file with the smallest lastModified, or -1 for null or empty input;
     * only a strictly positive difference moves the choice, so on ties the earlier index wins.
     * With times 50, 20, 20 the result is 1.
     */
    private int findOldestFile(File[] files) {
        if (files == null || files.length <= 0) {
            return -1;
        }
        File file = files[0];
        long resultTime = 0;
        int index = 0;
        for (int i = 1; i < files.length; i++) {
            resultTime = file.lastModified() - files[i].lastModified();
            if (resultTime > 0) {
                index = i;
                file = files[i];
            }
        }
        return index;
    }

    /**
     * Builds one line: level name (left out when level is null), tag, type, fileName,lineNumber,
     * threadId and processName, each followed by TLogConstants.startChar, then the message and
     * separatorPair. Reuses lineBuilder but returns a new String, so the result stays valid after
     * the next call; returns null for a null record or when formatting throws.
     */
    private String formatRecord(LogRecord logRecord) {
        if (logRecord == null) {
            return null;
        }
        try {
            LogLevel level;
            lineBuilder.setLength(0);
            level = logRecord.level;
            if (level != null) {
                lineBuilder.append(level.getName());
            }
            lineBuilder.append(TLogConstants.startChar);
            lineBuilder.append(logRecord.tag);
            lineBuilder.append(TLogConstants.startChar);
            lineBuilder.append(logRecord.type);
            lineBuilder.append(TLogConstants.startChar);
            lineBuilder.append(logRecord.fileName);
            lineBuilder.append(",");
            lineBuilder.append(logRecord.lineNumber);
            lineBuilder.append(TLogConstants.startChar);
            lineBuilder.append(logRecord.threadId);
            lineBuilder.append(TLogConstants.startChar);
            lineBuilder.append(logRecord.processName);
            lineBuilder.append(TLogConstants.startChar);
            // Without a format string the args are joined with single spaces, so {"a", 1} gives "a
            // 1"; null args give an empty message.
            if (TextUtils.isEmpty(logRecord.format)) {
                int index = 0;
                while (null != logRecord.args && index < logRecord.args.length) {
                    lineBuilder.append(logRecord.args[index]);
                    if (index != logRecord.args.length - 1) {
                        lineBuilder.append(" ");
                    }
                    ++index;
                }
            } else {
                // formatter appends to formatBuilder, so it must be emptied first or the previous
                // message would stay in the output.
                formatBuilder.setLength(0);
                formatter.format(logRecord.format, logRecord.args);
                lineBuilder.append(formatter.toString());
            }
            lineBuilder.append(TLogConstants.separatorPair);
            return lineBuilder.substring(0);
        } catch (Exception e) {

        }
        return null;
    }

}
