/*
 * Copies a log file into a tmp folder under the log directory, zips the copy there, and passes the
 * zip path to sendFile, which subclasses implement along with cancel. If the copy returns null or
 * zipping fails, the original path is sent instead; an IOException from the copy means nothing is
 * sent.
 */
package com.taobao.tao.log.upload;

import com.taobao.tao.log.TLogConfig;
import com.taobao.tao.log.TLogFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class LogZipUploader {

    public void uploadFile(String fileName, final UploadListener listener) {
        //创建临时文件目录
        File tmpFolderFile = new File(TLogConfig.getLogDirectory() + File.separator + "tmp");
        if (!tmpFolderFile.exists()) {
            tmpFolderFile.mkdirs();
        }

        File oldFile;
        oldFile = new File(fileName);
        try {
            // The zip is built from this copy, not from the file at fileName.
            File newFile = TLogFileUtils.copyFile(oldFile, new File(tmpFolderFile, oldFile.getName()));

            String zipPath = null;
            if (null != newFile) {
                //开始zip压缩
                zipPath = zipFile(newFile);
            }

            if (null != zipPath) {
                sendFile(zipPath, listener);
            } else {
                sendFile(fileName, listener);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes sourceFile as one zip entry named after it into tmp/<name>.log and returns that
     * absolute path, so a file a.tlog yields tmp/a.tlog.log. Returns null if the source is
     * missing, the log directory is unset or any IOException occurs.
     */
    public String zipFile(File sourceFile) {
        if (null == sourceFile || !sourceFile.exists()) {
            return null;
        }
        String fileName = sourceFile.getName();

        try {
            if (TLogConfig.getLogDirectory() == null) {
                return null;
            }
            File zipFile;
            File zipFileFolder = new File(TLogConfig.getLogDirectory() + File.separator + "tmp");
            if (!zipFileFolder.exists()) {
                zipFileFolder.mkdirs();
            }
            zipFile = new File(zipFileFolder.getAbsolutePath() + File.separator + fileName + ".log");
            int BUFFER = 1024;
            FileInputStream in = new FileInputStream(sourceFile);
            BufferedInputStream bie = new BufferedInputStream(in);
            byte data[] = new byte[BUFFER];
            int read;
            FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
            BufferedOutputStream buffer = new BufferedOutputStream(fileOutputStream);
            ZipOutputStream zipOutputStream = new ZipOutputStream(buffer);

            ZipEntry entry = new ZipEntry(sourceFile.getName());
            zipOutputStream.putNextEntry(entry);

            while ((read = bie.read(data)) != -1) {
                zipOutputStream.write(data, 0, read);
                zipOutputStream.flush();
            }
            bie.close();
            // Closing the zip stream writes the archive's central directory and closes the
            // buffered and file streams beneath it.
            zipOutputStream.close();

            return zipFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    public abstract void cancel();

    public abstract void sendFile(String file, final UploadListener listener);
}
