package com.youku.player2.plugin.baseplayer.subtitle;

import com.youku.logging.core.PlayerLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Downloads each remote font into its mapped local path. Files that already exist are never
 * downloaded again.
 */
final class SubtitleUtils$1 implements Runnable {
    SubtitleUtils$1() {
    }

    @Override
    public void run() {
        File fontDirFile = new File(SubtitleUtils.fontDir);
        if (fontDirFile.exists()) {
            PlayerLog.d("font folder is exist.");
        } else if (fontDirFile.mkdir()) {
            PlayerLog.d("create font dir success!");
        }
        if (SubtitleUtils.remoteFontNames != null && SubtitleUtils.remoteFontNames.size() > 0) {
            for (Map.Entry<String, String> entry : SubtitleUtils.remoteFontNames.entrySet()) {
                String fontUrl = entry.getValue();
                // remoteFontNames and fontPaths are keyed by the same font names, so every remote
                // entry pairs with a local path.
                File fontFile = new File(SubtitleUtils.fontPaths.get(entry.getKey()));
                InputStream inputStream = null;
                OutputStream os = null;
                try {
                    if (!fontFile.exists()) {
                        fontFile.createNewFile();
                        PlayerLog.d("create font file success!");
                        inputStream = SubtitleUtils.openFontStream(fontUrl);
                        os = new FileOutputStream(fontFile);
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int len = inputStream.read(buffer);
                            if (len == -1) {
                                break;
                            }
                            os.write(buffer, 0, len);
                        }
                        inputStream.close();
                        os.close();
                        PlayerLog.d("download font file success!");
                    } else {
                        PlayerLog.d("default file is exist!");
                    }
                } catch (IOException e) {
                    PlayerLog.e("Downloading font file failed exception!!");
                    fontFile.delete();
                } finally {
                    // These closes cover an exception thrown partway through. On success the
                    // streams were already closed, and closing them again here is harmless.
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        PlayerLog.e("Downloading font file failed!!");
                    }
                    SubtitleUtils.fontDownloading = false;
                }
            }
        }
        // This also clears the flag when no remote fonts are configured and the loop never runs.
        SubtitleUtils.fontDownloading = false;
    }
}
