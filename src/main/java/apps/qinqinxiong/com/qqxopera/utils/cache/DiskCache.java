/*
 * A process-wide singleton that maps group and key pairs to bytes with an expiry time. put stores
 * into a HashMap and, when asked, a file named by the key's MD5 digest. get and isExpired both go
 * through entry, which falls back to the file and keeps what it read. Only getInstance is
 * synchronized.
 */
package apps.qinqinxiong.com.qqxopera.utils.cache;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.utils.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Byte cache kept in memory and, when asked, on disk under the app's cache directory
 * (disk_cache/<group>/<md5 of key>, the expiry time first, then the bytes). An entry stays
 * readable after it expires; isExpired tells whether it should be refreshed.
 */
public class DiskCache {

    private static DiskCache instance;

    public static synchronized DiskCache getInstance() {
        if (instance == null) {
            instance = new DiskCache();
        }
        return instance;
    }

    private static class Entry {
        long expireAt;
        byte[] data;
    }

    /**
     * Keyed by group + "/" + key; entries leave this map only through clearMemoryCache.
     */
    private Map<String, Entry> memory = new HashMap<String, Entry>();

    private File rootDir() {
        return new File(App.getInstance().getCacheDir(), "disk_cache");
    }

    private File file(String group, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            // The digest is read as a positive BigInteger and printed as 32 zero-padded hex
            // digits, giving fixed-length names inside a per-group subdirectory.
            return new File(new File(rootDir(), group), String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps data for expire_seconds; with to_disk 1 it is also written to disk, so it outlives the
     * process.
     */
    public void put(String group, int expire_seconds, int to_disk, String key, byte[] data) {
        Entry entry = new Entry();
        // The 1000L factor makes the product long, so large values don't overflow int; for
        // example, 3600 gives now + 3600000 ms.
        entry.expireAt = System.currentTimeMillis() + expire_seconds * 1000L;
        entry.data = data;
        memory.put(group + "/" + key, entry);
        if (1 == to_disk) {
            File f = file(group, key);
            f.getParentFile().mkdirs();
            try {
                DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
                try {
                    // The layout is an 8-byte big-endian long followed by the raw bytes, which is
                    // what entry reads back.
                    out.writeLong(entry.expireAt);
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The entry from memory, else from disk (then kept in memory); null when there is none.
     */
    private Entry entry(String group, String key) {
        Entry entry = memory.get(group + "/" + key);
        if (entry != null) {
            return entry;
        }
        File f = file(group, key);
        if (!f.isFile()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            try {
                entry = new Entry();
                entry.expireAt = in.readLong();
                // The data length is the file length minus the 8 bytes of the expiry long.
                entry.data = new byte[(int) f.length() - 8];
                in.readFully(entry.data);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A read error is treated like a missing file, and nothing is kept in memory.
            return null;
        }
        memory.put(group + "/" + key, entry);
        return entry;
    }

    public byte[] get(String group, String key) {
        Entry entry = entry(group, key);
        return entry == null ? null : entry.data;
    }

    public boolean isExpired(String group, String key) {
        Entry entry = entry(group, key);
        // A missing entry counts as expired, so callers refresh when nothing is stored.
        return entry == null || System.currentTimeMillis() >= entry.expireAt;
    }

    public void clearMemoryCache() {
        memory.clear();
    }

    public void clearDiskCache() {
        FileUtils.clearDirectory(rootDir().getPath());
    }
}
