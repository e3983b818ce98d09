// Stand-in for the shrunk Alibaba aid class (com.ta.utdid2.aid.a_2): the aid of an app on this
// device, worked out locally as the MD5 of app key, auth code and utdid.
package com.ta.utdid2.aid;

import android.content.Context;

import com.ut.device.AidCallback;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class a_2 {
    private static a_2 instance;

    public static synchronized a_2 b(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public String c(String appKey, String authCode, String utdid) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (appKey + "|" + authCode + "|" + utdid).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void d(final String appKey, final String authCode, final String utdid, final AidCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onAid(c(appKey, authCode, utdid));
            }
        }).start();
    }
}
