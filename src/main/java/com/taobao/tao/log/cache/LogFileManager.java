/*
 * Writes formatted log lines into an encrypted log file. post() queues each line to a private
 * tlog_write thread, where appendToBuffer collects lines in a ByteBuffer; when a line no longer
 * fits, the buffered bytes are encrypted by TLogConfig.getLogger() and written by writeToFile as a
 * length-prefixed block. writeToFile also moves to a new file past the end-of-day deadline
 * (ONEFILE) or at maxFileSize. open() must succeed first, since it creates the channel, buffer and
 * write thread; flushBuffer, rotateFile and closeFile are called directly by CacheHandler and
 * LogCache.
 */
package com.taobao.tao.log.cache;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.tao.log.TLogFileSaveStrategy;
import com.taobao.tao.log.TLogConstants;
import com.taobao.tao.log.TLogFileUtils;
import com.taobao.tao.log.TLogConfig;
import com.taobao.tao.log.LogMonitor;
import com.taobao.tao.log.upload.LogManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class LogFileManager {
    /**
     * 50 * 1024 = 51200 bytes. It is static and shared by all instances; open() lowers it to a
     * fifth (10240) when TLogConfig.logEnabled is false.
     */
    private static int BUFFER_SIZE = 50 * 1024;

    /**
     * thread and handler are created by open(); post() drops lines while handler is null or its
     * thread has died.
     */
    private HandlerThread thread;
    private Handler handler;
    private File file;
    private RandomAccessFile randomAccessFile;
    private FileChannel channel;
    private String filePath;
    /**
     * Holds plaintext bytes not yet encrypted, and position() is the fill level. The buffer is
     * never flipped, so rewind() empties it for reuse.
     */
    private ByteBuffer buffer;

    /**
     * Because it is static, it is fetched from TLogFileUtils once and shared by every instance; a
     * value of zero or less makes open fail.
     */
    private static long maxFileSize = -1L;


    protected LogFileManager(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns false for an empty path, a non-positive maxFileSize, a file that cannot be created,
     * or any IOException. True means the channel sits at the end of a file with a valid header and
     * the write thread is running.
     */
    protected boolean open() {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            if (maxFileSize <= 0) {
                maxFileSize = TLogFileUtils.getMaxFileSize(TLogConfig.getContext());
            }
            if (maxFileSize <= 0) {
                return false;
            }
            if (!TLogConfig.logEnabled) {
                BUFFER_SIZE = 50 * 1024 / 5;
            }
            buffer = ByteBuffer.allocate(BUFFER_SIZE);
            file = new File(filePath);
            if (file.exists()) {
                // An existing file is reused only if it starts with the magic bytes and version 5
                boolean formatError = true;
                FileInputStream fileInputStream = new FileInputStream(file);
                BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
                // Five bytes are read: four are compared with TLogConstants.magicBytes and the
                // fifth with 5. A file shorter than five bytes leaves the fifth slot at 0 and so
                // counts as malformed.
                byte[] magicByte = new byte[5];
                inputStream.read(magicByte);
                for (int i = 0; i < 4; i++) {
                    if (TLogConstants.magicBytes[i] == magicByte[i]) {
                        formatError = false;
                    } else {
                        formatError = true;
                        break;
                    }
                }
                if (magicByte[4] != 0x5) {
                    formatError = true;
                }
                inputStream.close();
                fileInputStream.close();
                if (formatError) {
                    // A malformed file is deleted and recreated with a fresh header, so its old
                    // contents are lost.
                    file.delete();
                    if (createFile(file)) {
                        randomAccessFile = new RandomAccessFile(file, "rwd");
                        channel = randomAccessFile.getChannel();
                        writeHeader(channel);
                    } else {
                        return false;
                    }
                } else {
                    randomAccessFile = new RandomAccessFile(file, "rwd");
                    channel = randomAccessFile.getChannel();
                    // A valid file is appended to, with the position moved to its current length.
                    channel.position(randomAccessFile.length());
                }
            } else {
                if (!createFile(file)) {
                    return false;
                }
                String fileName = file.getName();
                if (!TextUtils.isEmpty(fileName)) {
                    // Only a newly created file triggers TLogFileUtils.deleteOldLogs for its
                    // prefix; reusing an existing file does not.
                    String prefix = TLogFileUtils.extractFilePrefix(fileName);
                    TLogFileUtils.deleteOldLogs(prefix);
                }
                randomAccessFile = new RandomAccessFile(file, "rwd");
                channel = randomAccessFile.getChannel();
                writeHeader(channel);
            }
            // Under MOREFILE the absolute path is saved under a per-process key, which
            // CacheHandler reads to reopen the same file for its next LogFileManager.
            if (TLogConfig.getFileSaveStrategy() == TLogFileSaveStrategy.MOREFILE) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TLogConfig.getContext());
                SharedPreferences.Editor editor = preferences.edit();
                if (file != null) {
                    editor.putString("tlog_current_file_name" + TLogFileUtils.getProcessSuffix(TLogConfig.getContext()), file.getAbsolutePath());
                    editor.apply();
                }
            }
            // The write thread is started last, so after any earlier failure post() keeps dropping
            // lines.
            thread = new HandlerThread("tlog_write");
            thread.start();
            handler = new WriteHandler(this, thread.getLooper());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Creates missing parent directories, then the file. Returns false for a null file, when the
     * directories or the file cannot be created, or when createNewFile finds the file already
     * present; directory and IOException failures are reported to LogMonitor.
     */
    private boolean createFile(File file) {
        if (file != null) {

            boolean success = true;
            File folder = file.getParentFile();
            if (!folder.exists()) {
                success = success & folder.mkdirs();
            }
            if (success) {
                try {
                    success = success & file.createNewFile();
                    LogMonitor.reportSuccess("tlog_monitor_module", "file_create_successed", "");
                    return success;
                } catch (IOException e) {
                    LogMonitor.reportFailure("tlog_monitor_module", "file_create_failed", file.getAbsolutePath(), e.getMessage());
                    e.printStackTrace();
                    return false;
                }
            } else {
                LogMonitor.reportFailure("tlog_monitor_module", "file_create_failed", file.getAbsolutePath(), "Directory create failed");
                return success;
            }
        }
        return false;
    }

    /**
     * Runs on the caller's thread; the line is appended later on tlog_write, in posting order.
     */
    public void post(String line) {
        if (handler != null && handler.getLooper().getThread().isAlive()) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = line;
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on tlog_write. With BUFFER_SIZE 51200 and 51000 bytes buffered, a 150-byte line fits
     * (51150) and is just copied in. A 300-byte line (51300) first forces the 51000 bytes out as
     * one encrypted block and is then put at position 0. A line over 51200 bytes is encrypted and
     * written as its own block.
     */
    final void appendToBuffer(String line) {

        if (TextUtils.isEmpty(line)) {
            return;
        }
        byte[] contentBytes = line.getBytes();

        // Without a logger nothing can be encrypted, so the line is dropped instead of buffered.
        if (TLogConfig.getLogger() == null) {
            return;
        }

        if (buffer.position() + contentBytes.length <= BUFFER_SIZE) {
            long position = 0;
            try {
                position = buffer.position();
                buffer.put(contentBytes);
            } catch (BufferOverflowException e) {
                e.printStackTrace();
                Log.e("TLog.LogFileManager", "position is : " + position + "  and contentBytes.length is " + contentBytes.length);
            }

        } else {

            byte[] tmpBytes = new byte[buffer.position()];
            System.arraycopy(buffer.array(), 0, tmpBytes, 0, buffer.position());
            byte[] encryptedBytes = TLogConfig.getLogger().encrypt(tmpBytes);
            if (encryptedBytes != null) {
                // Each block on disk is the length bytes from TLogFileUtils.intToBytes for the
                // encrypted size, followed by the encrypted bytes.
                byte[] length = TLogFileUtils.intToBytes(encryptedBytes.length);
                byte[] dataWithLength;
                dataWithLength = new byte[length.length + encryptedBytes.length];
                for (int i = 0; i < length.length; i++) {
                    dataWithLength[i] = length[i];
                }
                for (int i = 0; i < encryptedBytes.length; i++) {
                    dataWithLength[length.length + i] = encryptedBytes[i];
                }
                writeToFile(dataWithLength);
            } else {
                // Even when encryption fails, the buffered bytes are discarded by the rewind
                // below.
                if (TLogConfig.isEnabled())
                    Log.e("TLog.LogFileManager", "日志加密失败");
            }

            buffer.rewind();
            if (buffer.position() + contentBytes.length <= BUFFER_SIZE) {
                try {
                    buffer.put(contentBytes);
                } catch (BufferOverflowException e) {
                }
            } else {
                encryptedBytes = TLogConfig.getLogger().encrypt(contentBytes);
                if (encryptedBytes != null) {
                    byte[] length = TLogFileUtils.intToBytes(encryptedBytes.length);
                    byte[] dataWithLength;
                    dataWithLength = new byte[length.length + encryptedBytes.length];
                    for (int i = 0; i < length.length; i++) {
                        dataWithLength[i] = length[i];
                    }
                    for (int i = 0; i < encryptedBytes.length; i++) {
                        dataWithLength[length.length + i] = encryptedBytes[i];
                    }
                    writeToFile(dataWithLength);
                } else {
                    if (TLogConfig.isEnabled())
                        Log.e("TLog.LogFileManager", "日志加密失败");
                }
            }


        }
    }

    /**
     * Writes one block, switching files first if needed. An IOException is reported to LogMonitor
     * with code 2, and the block is lost.
     */
    private void writeToFile(byte[] dataWithLength) {
        if (dataWithLength == null) {
            return;
        }

        try {
            // Under ONEFILE, TLogConfig.getTime() holds a deadline. Once it has passed, the file
            // is closed and the path built from the same prefix is opened, created with a header
            // if new or appended to if present, and the deadline is reset to
            // TLogFileUtils.getEndOfDayMillis().
            if (TLogConfig.getFileSaveStrategy() == TLogFileSaveStrategy.ONEFILE) {
                long now = System.currentTimeMillis();
                if (TLogConfig.getTime() < now) {
                    channel.close();
                    randomAccessFile.close();
                    String filePrefix = TLogFileUtils.extractFilePrefix(file.getName());
                    String newFilePath = TLogFileUtils.buildLogFilePath(TLogConfig.getContext(), filePrefix);
                    if (TextUtils.isEmpty(newFilePath)) {
                        return;
                    }
                    file = new File(newFilePath);
                    if (!file.exists()) {
                        if (!createFile(file)) {
                            return;
                        }
                        TLogFileUtils.deleteOldLogs(filePrefix);
                        randomAccessFile = new RandomAccessFile(file, "rwd");
                        channel = randomAccessFile.getChannel();
                        writeHeader(channel);
                    } else {
                        randomAccessFile = new RandomAccessFile(file, "rwd");
                        channel = randomAccessFile.getChannel();
                        channel.position(randomAccessFile.length());
                    }
                    TLogConfig.setTime(TLogFileUtils.getEndOfDayMillis());
                }
            }

            // Once the size limit is reached, the current file is closed (and deleted under
            // ONEFILE) and a new file with a header is created from the same prefix for this
            // block. A short write is cut back to its start and retried once; a second short write
            // is cut back as well and reported with code 1.
            if (file != null && file.length() >= maxFileSize) {
                channel.close();
                randomAccessFile.close();
                if (TLogConfig.getFileSaveStrategy() == TLogFileSaveStrategy.ONEFILE) {
                    file.delete();
                }
                String filePrefix = TLogFileUtils.extractFilePrefix(file.getName());
                String newFilePath = TLogFileUtils.buildLogFilePath(TLogConfig.getContext(), filePrefix);
                if (TLogConfig.isEnabled())
                    Log.i("TLog.LogFileManager", "Create new File and the new file name is : " + newFilePath);
                if (TextUtils.isEmpty(newFilePath)) {
                    return;
                }
                file = new File(newFilePath);
                if (!createFile(file)) {
                    return;
                }
                TLogFileUtils.deleteOldLogs(filePrefix);
                randomAccessFile = new RandomAccessFile(file, "rwd");
                channel = randomAccessFile.getChannel();
                writeHeader(channel);

                // MOREFILE records the new path so that a later LogFileManager resumes in it.
                if (TLogConfig.getFileSaveStrategy() == TLogFileSaveStrategy.MOREFILE) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TLogConfig.getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    if (file != null) {
                        editor.putString("tlog_current_file_name" + TLogFileUtils.getProcessSuffix(TLogConfig.getContext()), file.getAbsolutePath());
                        editor.apply();
                    }
                }
                int dataLength = dataWithLength.length;
                long position = channel.position();
                int writeLength = channel.write(ByteBuffer.wrap(dataWithLength));
                if (dataLength != writeLength) {
                    channel.truncate(position);
                    writeLength = channel.write(ByteBuffer.wrap(dataWithLength));
                    if (writeLength != dataLength) {
                        channel.truncate(position);
                        LogMonitor.reportWriteFailure("tlog_monitor_module",
                                "write_failed", "1", "dataLength = " + dataLength + "  writeLength = " + writeLength);
                    } else {
                        LogMonitor.reportWriteSuccess(
                                "tlog_monitor_module",
                                "write_sucessed",
                                "");
                    }
                } else {
                    LogMonitor.reportWriteSuccess(
                            "tlog_monitor_module",
                            "write_sucessed",
                            "");
                }
            } else {
                boolean needWriteHeader = false;
                // If the file was removed from disk and the channel is closed, a new file is
                // created from the same prefix before writing.
                if (!file.exists() && !channel.isOpen()) {
                    needWriteHeader = true;
                }
                if (needWriteHeader) {
                    String filePrefix = TLogFileUtils.extractFilePrefix(file.getName());
                    String newFilePath = TLogFileUtils.buildLogFilePath(TLogConfig.getContext(), filePrefix);
                    if (TextUtils.isEmpty(newFilePath)) {
                        return;
                    }
                    file = new File(newFilePath);
                    if (!createFile(file)) {
                        return;
                    }
                    TLogFileUtils.deleteOldLogs(filePrefix);
                    randomAccessFile = new RandomAccessFile(file, "rwd");
                    channel = randomAccessFile.getChannel();
                    writeHeader(channel);
                }
                int dataLength = dataWithLength.length;
                long position = channel.position();
                int writeLength = channel.write(ByteBuffer.wrap(dataWithLength));
                // A short write here is not retried: the file is cut back to where the block
                // started so no partial block stays, and code 1 is reported.
                if (dataLength != writeLength) {
                    channel.truncate(position);
                    LogMonitor.reportWriteFailure("tlog_monitor_module",
                            "write_failed", "1", "dataLength = " + dataLength + "  writeLength = " + writeLength);
                } else {
                    LogMonitor.reportWriteSuccess(
                            "tlog_monitor_module",
                            "write_sucessed",
                            "");
                }
            }
        } catch (IOException e) {
            LogMonitor.reportWriteFailure("tlog_monitor_module",
                    "write_failed", "2", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Closes the channel and the file if the object is collected while they are still open; any
     * exception is only printed.
     */
    @Override
    protected void finalize() {
        try {
            if (channel != null)
                channel.close();
            if (randomAccessFile != null)
                randomAccessFile.close();
            super.finalize();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts whatever is buffered, writes it as one length-prefixed block, forces it to disk and
     * empties the buffer. Returns true only then. An empty buffer, no channel, no logger, failed
     * encryption or any exception returns false, and on failure the buffered bytes stay.
     */
    public boolean flushBuffer() {
        try {
            if (channel != null && TLogConfig.getLogger() != null) {

                if (TLogConfig.isEnabled())
                    Log.i("TLog.LogFileManager", "flushBuffer and the length of bytebuffer is : " + buffer.position());

                if (buffer.position() > 0) {
                    byte[] tmp = new byte[buffer.position()];
                    System.arraycopy(buffer.array(), 0, tmp, 0, buffer.position());
                    byte[] encryptedBytes = TLogConfig.getLogger().encrypt(tmp);
                    if (encryptedBytes != null) {
                        byte[] length = TLogFileUtils.intToBytes(encryptedBytes.length);

                        channel.write(ByteBuffer.wrap(length));
                        channel.write(ByteBuffer.wrap(encryptedBytes));
                        channel.force(true);
                        buffer.rewind();
                        return true;
                    } else {
                        if (TLogConfig.isEnabled())
                            Log.i("TLog.LogFileManager", "日志加密失败");
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

    /**
     * Pending buffered bytes are flushed before the channel closes. An IOException is logged and
     * skips the rest of the close.
     */
    public void closeFile() {
        try {
            if (channel != null) {
                flushBuffer();
                channel.close();
            }
            if (randomAccessFile != null)
                randomAccessFile.close();
        } catch (IOException e) {
            Log.i("TLog.LogFileManager", "Close the outputStream failed!");
        }
    }


    /**
     * Renames the current file to a timestamped name, e.g. app.tlog becomes app_<millis>.tlog,
     * then starts a fresh file at the original path. The name must contain .tlog; otherwise
     * lastIndexOf returns -1 and substring throws.
     */
    public void rotateFile() {
        String parentPath = file.getParent();
        String fullName = file.getName();
        String pureName = fullName.substring(0, fullName.lastIndexOf(".tlog"));
        String toFileName = parentPath + File.separator + pureName + "_" + System.currentTimeMillis() + ".tlog";
        File toFile = new File(toFileName);
        boolean result = file.renameTo(toFile);
        try {
            // The still-open channel refers to the renamed file, so closeFile flushes the pending
            // buffer into it before the new file exists.
            closeFile();
            // If the original path is gone because the rename worked, a new file with a header
            // takes its place and LogManager gets the rename result and the new name. If the
            // rename failed, the same file is reopened for appending and LogManager is told false.
            if (!file.exists()) {
                createFile(file);
                String prefix = TLogFileUtils.extractFilePrefix(file.getName());
                TLogFileUtils.deleteOldLogs(prefix);
                randomAccessFile = new RandomAccessFile(file, "rwd");
                channel = randomAccessFile.getChannel();
                // Clears any bytes left when closeFile's flush failed, so they are not written
                // into the new file.
                if (buffer.position() != 0)
                    buffer.rewind();

                writeHeader(channel);
                LogManager.getInstance(TLogConfig.getContext())
                        .onFileRotated(result, toFileName);

            } else {
                randomAccessFile = new RandomAccessFile(file, "rwd");
                channel = randomAccessFile.getChannel();
                channel.position(randomAccessFile.length());
                LogManager.getInstance(TLogConfig.getContext())
                        .onFileRotated(false, file.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.getInstance(TLogConfig.getContext())
                    .onFileRotated(false, file.getAbsolutePath());
        }
    }

    /**
     * Writes TLogFileUtils.buildHeader() at offset 0. A short write is reported with code 3 and
     * written once more without a check, and only a full first write is forced to disk. Exceptions
     * are only printed.
     */
    private void writeHeader(FileChannel channel) {
        byte[] header = TLogFileUtils.buildHeader();
        try {
            channel.position(0);
            int result = channel.write(ByteBuffer.wrap(header));
            if (result != header.length) {

                LogMonitor.reportWriteFailure(
                        "tlog_monitor_module",
                        "write_failed", "3",
                        "header = " + header.length + "  result = "
                                + result);
                channel.position(0);
                channel.write(ByteBuffer.wrap(header));

            } else {
                LogMonitor.reportWriteSuccess(
                        "tlog_monitor_module",
                        "write_sucessed", "");
                channel.force(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
