/*
 * Places a device in a fixed rollout bucket by hashing its utdid, the action name and a salt with
 * SHA-1, then testing whether the first 20 bits fall in a fraction range scaled to 0xFFFFF.
 * isInBucket tests the range 0 to bucketSize with the current device id and app salt, so the same
 * inputs always give the same answer.
 */
package com.youku.rollout;

import com.youku.httpcommunication.AppContextHolder;
import com.youku.httpcommunication.HttpRequestUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Bucketing {
    private static int bucketCount = 0xFFFFF;

    public static boolean isInBucket(String action, double bucketSize) {

        return inRange(action, HttpRequestUtils.getUtdid(), AppContextHolder.salt, 0.0, bucketSize);
    }

    public static boolean inRange(String action, String utdid, String salt, double low, double high) {

        // An empty or inverted range matches nothing.
        if (low >= high)
            return false;
        try {
            String target = utdid + action + salt;
            // For example, low 0.0 and high 0.1 give 0 and 104857, with both ends inclusive, so
            // about 10% of hash values match.
            int low_int = (int) (low * bucketCount);
            int high_int = (int) (high * bucketCount);
            // first 5 hex digits of the SHA-1 give a value in [0, bucketCount]
            long val = Long.decode(String.format("0x%s", Bucketing.sha1Hex(target).substring(0, 5)));
            return (val <= high_int && val >= low_int);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String sha1Hex(String target) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(target.getBytes());
        return Bucketing.toHex(md.digest());
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        int i;
        for (byte value : b) {
            i = value;
            // Masking drops the sign so each byte reads as 0 to 255, and the padding below keeps
            // it to two hex digits, e.g. 10 becomes "0a".
            i = i & 0xff;
            String hexString = Integer.toHexString(i);
            if (hexString.length() == 1) {
                sb.append("0");
            }
            sb.append(hexString);
        }
        return sb.toString();
    }
}
