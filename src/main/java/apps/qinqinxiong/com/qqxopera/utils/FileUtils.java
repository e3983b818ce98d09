/*
 * Static wrappers over java.io.File for creating, testing, deleting and writing paths, plus a
 * recursive directory clear.
 */
package apps.qinqinxiong.com.qqxopera.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers working on paths.
 */
public class FileUtils {

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // An existing directory counts as success without calling mkdirs, which returns false when
        // the directory is already there.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    public static void writeFile(String path, byte[] bytes) throws IOException {
        // Creates or truncates the file; the finally block closes it even when writing fails, and
        // the IOException still reaches the caller.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    public static void clearDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are cleared first because File.delete fails on a non-empty directory.
                clearDirectory(file.getPath());
            }
            file.delete();
        }
    }
}
