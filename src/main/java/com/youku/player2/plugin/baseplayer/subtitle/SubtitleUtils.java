/*
 * Maps subtitle font names to font files in a folder on external storage, downloads fonts that are
 * missing, and converts ASS color strings for display. The static block builds a default map of
 * five fonts. If the remote "subtitle" configuration has a "fonts" JSON, it also builds a URL map
 * and a path map under the configured names. FontDownloadTask walks the URL map, writes each
 * missing file to its mapped path, and clears fontDownloading.
 */
package com.youku.player2.plugin.baseplayer.subtitle;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.orange.OrangeConfig;
import com.youku.logging.core.PlayerLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SubtitleUtils {
    /**
     * Computed once, when the class loads.
     */
    public static final String fontDir = (Environment.getExternalStorageDirectory().getPath() + "/youku/fonts");
    public static Map<String, String> fontPaths = null;
    private static boolean fontsEnabled = true;
    public static boolean fontDownloading = false;
    /**
     * Stays null unless the configured JSON has all five font objects.
     */
    public static Map<String, String> remoteFontUrls = null;

    static {
        Map<String, String> dynamic = OrangeConfig.getInstance().getConfigs("subtitle");
        fontPaths = new HashMap<>(10);
        fontPaths.put("微软雅黑", fontDir + "/wryh.ttf");
        fontPaths.put("文泉驿微米黑", fontDir + "/wqywmh.ttf");
        fontPaths.put("方正黑体_GBK", fontDir + "/fzht_GBK.ttf");
        fontPaths.put("方正粗圆简体", fontDir + "/fzcyjt.ttf");
        fontPaths.put("方正少儿简体", fontDir + "/fzsrjt.ttf");
        // A null or malformed config value or a missing font key raises an exception, which is
        // caught and logged; the default path map is then kept.
        if (dynamic != null) {
            String fontTypeConfig = dynamic.get("fonts");
            try {
                JSONObject object = JSON.parseObject(fontTypeConfig);
                JSONObject micro = object.getJSONObject("Microsoft YaHei");
                JSONObject wenQuanYi = object.getJSONObject("WenQuanYi Micro Hei");
                JSONObject fzhei = object.getJSONObject("FZHei-B01");
                JSONObject fzcuyuan = object.getJSONObject("FZCuYuan-M03S");
                JSONObject fzsrjt = object.getJSONObject("FZShaoEr-M11S");
                remoteFontUrls = new HashMap<>(10);
                remoteFontUrls.put(micro.getString("name"), micro.getString("url"));
                remoteFontUrls.put(wenQuanYi.getString("name"), wenQuanYi.getString("url"));
                remoteFontUrls.put(fzhei.getString("name"), fzhei.getString("url"));
                remoteFontUrls.put(fzcuyuan.getString("name"), fzcuyuan.getString("url"));
                remoteFontUrls.put(fzsrjt.getString("name"), fzsrjt.getString("url"));
                // The default map is discarded, so lookups by the earlier names now return null.
                fontPaths = new HashMap<>(10);
                fontPaths.put(micro.getString("name"), fontDir + "/wryh.ttf");
                fontPaths.put(wenQuanYi.getString("name"), fontDir + "/wqywmh.ttf");
                fontPaths.put(fzhei.getString("name"), fontDir + "/fzht_GBK.ttf");
                fontPaths.put(fzcuyuan.getString("name"), fontDir + "/fzcyjt.ttf");
                fontPaths.put(fzsrjt.getString("name"), fontDir + "/fzsrjt.ttf");
            } catch (Exception e) {
                PlayerLog.e("SubtitleUtils", "construct fonturlmap failed!");
            }
        }
    }

    static InputStream openFontStream(String fontUrl) throws IOException {
        // The caller owns the returned stream and must close it.
        return ((HttpURLConnection) new URL(fontUrl).openConnection()).getInputStream();
    }

    /**
     * Returns null for an unknown name.
     */
    public static String getFontPath(String fontName) {
        if (fontPaths != null) {
            return fontPaths.get(fontName);
        }
        return null;
    }

    public static boolean fontFileExists(String path) {
        if (path != null) {
            return new File(path).exists();
        }
        return false;
    }

    // ASS colors are &HAABBGGRR with inverted alpha; the result is #AARRGGBB
    public static String toCssColor(String assColor) {
        // Any malformed input falls back to "#FFFFFF". For example, "&H00FF8040" makes alpha 00
        // invert to FF, then takes RR 40, GG 80 and BB FF, giving "#FF4080FF"; only the alpha part
        // is upper-cased.
        String code = "FFFFFF";
        try {
            assColor = assColor.replace("&H", "");
            code = bytesToHex(hexToBytes(assColor.substring(0, 2))).toUpperCase() + assColor.substring(6) + assColor.substring(4, 6) + assColor.substring(2, 4);
        } catch (Exception e) {
        }
        return "#" + code;
    }

    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Each pair of characters makes one byte, and a trailing odd character is ignored; "7F"
        // gives {0x7F}.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) ((hexCharToNibble(hexChars[pos]) << 4) | hexCharToNibble(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte hexCharToNibble(char c) {
        // The lookup accepts upper-case digits only, so hexToBytes upper-cases its input first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    // each byte is inverted before it is written as hex
    public static String bytesToHex(byte[] b) {
        StringBuilder hs = new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if (b == null || b.length <= 0) {
            return null;
        }
        for (byte value : b) {
            // The masked inverse lies in 0 to 255, for example 0x00 gives "ff" and 0xF0 gives "f",
            // padded to "0f"; the output is lower case.
            String stmp = Integer.toHexString(~value & 255);
            if (stmp.length() < 2) {
                hs.append(0);
            }
            hs.append(stmp);
        }
        return hs.toString();
    }

    static final class FontDownloadTask implements Runnable {
        @Override
        public void run() {
            File fontDirFile = new File(fontDir);
            // mkdir creates only the last folder, so its parent must already exist; otherwise the
            // file writes below fail and are caught.
            if (fontDirFile.exists()) {
                PlayerLog.d("font folder is exist.");
            } else if (fontDirFile.mkdir()) {
                PlayerLog.d("create font dir success!");
            }
            if (remoteFontUrls != null && remoteFontUrls.size() > 0) {
                for (Map.Entry<String, String> entry : remoteFontUrls.entrySet()) {
                    String fontUrl = entry.getValue();
                    // remoteFontUrls and fontPaths are keyed by the same font names, so every remote
                    // entry pairs with a local path.
                    File fontFile = new File(fontPaths.get(entry.getKey()));
                    InputStream inputStream = null;
                    OutputStream os = null;
                    try {
                        // Only missing files are fetched, so an existing file is never refreshed.
                        if (!fontFile.exists()) {
                            // The file is created before the download, which is why the
                            // IOException branch deletes it: a later run then sees it as missing
                            // and retries.
                            fontFile.createNewFile();
                            PlayerLog.d("create font file success!");
                            inputStream = openFontStream(fontUrl);
                            os = new FileOutputStream(fontFile);
                            byte[] buffer = new byte[4096];
                            // The stream is copied in 4096-byte chunks until read returns -1.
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
                        // The flag is cleared after each font, whatever the outcome.
                        fontDownloading = false;
                    }
                }
            }
            // This also clears the flag when there are no URLs to fetch.
            fontDownloading = false;
        }
    }
}
