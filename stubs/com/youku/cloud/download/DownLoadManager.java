// Stand-in for the Youku download SDK (com.youku.cloud.download.DownLoadManager): keeps the tasks
// by vid and, on one worker thread, writes each video's file under the save path block by block,
// reporting start, progress and finish. It has no video source to copy, so the file is
// TOTAL_BYTES of zeros; a stopped task resumes from the file's length.
package com.youku.cloud.download;

import com.youku.download.DownInfo;
import com.youku.download.DownLoaderListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadManager {
    private static final int ERROR_WRITE = 1;
    private static final int BLOCK_BYTES = 64 * 1024;
    private static final int TOTAL_BYTES = 16 * BLOCK_BYTES;
    private static final DownLoadManager instance = new DownLoadManager();

    private final Map<String, DownInfo> tasks = Collections.synchronizedMap(new HashMap<String, DownInfo>());
    private final Set<String> stopped = Collections.synchronizedSet(new HashSet<String>());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private String saveAbsolutePath;
    private DownLoaderListener listener;

    public static DownLoadManager getInstance() {
        return instance;
    }

    public void setSaveAbsolutePath(String saveAbsolutePath) {
        this.saveAbsolutePath = saveAbsolutePath;
    }

    public void setDownLoaderListener(DownLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Null when the vid was never added.
     */
    public DownInfo getDownInfoByVid(String vid) {
        return tasks.get(vid);
    }

    public void addNewTask(String vid, String password, String title, int videoQuality) {
        String name = vid.replaceAll("[^A-Za-z0-9._-]", "_") + ".mp4";
        tasks.put(vid, new DownInfo(videoQuality, new File(saveAbsolutePath, name)));
    }

    public void startDownLoad(final String vid) {
        final DownInfo info = tasks.get(vid);
        stopped.remove(vid);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                download(vid, info);
            }
        });
    }

    /**
     * An unknown vid or one not downloading is ignored.
     */
    public void stopDownLoad(String vid) {
        stopped.add(vid);
    }

    /**
     * Stops and forgets the vid; its file is deleted on the worker, after a running download stopped.
     */
    public void deleteDownLoad(String vid) {
        stopped.add(vid);
        final DownInfo info = tasks.remove(vid);
        if (info != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    info.getFile().delete();
                }
            });
        }
    }

    private void download(String vid, DownInfo info) {
        if (stopped.contains(vid)) {
            return;
        }
        listener.onStart(vid);
        long startNanos = System.nanoTime();
        try {
            info.getFile().getParentFile().mkdirs();
            RandomAccessFile out = new RandomAccessFile(info.getFile(), "rw");
            try {
                long written = out.length() - out.length() % BLOCK_BYTES;
                long resumedAt = written;
                out.seek(written);
                byte[] block = new byte[BLOCK_BYTES];
                while (written < TOTAL_BYTES) {
                    if (stopped.contains(vid)) {
                        return;
                    }
                    out.write(block);
                    written += BLOCK_BYTES;
                    double seconds = Math.max(System.nanoTime() - startNanos, 1) / 1e9;
                    listener.onProgress(vid, written * 100.0 / TOTAL_BYTES, (written - resumedAt) / seconds);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            listener.onError(vid, ERROR_WRITE, e);
            return;
        }
        info.setDone();
        listener.onFinshed(vid);
    }
}
