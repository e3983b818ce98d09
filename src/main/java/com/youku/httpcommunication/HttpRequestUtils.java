/*
 * Static helpers for HTTP requests: reading the device utdid, comparing doubles within a
 * tolerance, and building a URL query string from a parameter map.
 */
package com.youku.httpcommunication;

import anet.channel.t.a_2;
import anet.channel.t.m;

import com.ut.device.UTDevice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequestUtils {

    public static String getUtdid() {
        String utdid = "";
        try {
            // If the lookup throws, the empty string is returned.
            utdid = UTDevice.getUtdid(AppContextHolder.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return utdid;
    }

    public static boolean isWithinTolerance(double x, double y, double tolerance) {
        // The bound is inclusive, so 1.0 and 1.5 with tolerance 0.5 match.
        return Math.abs(x - y) <= tolerance;
    }

    public static String encodeParams(Map<String, String> paramap, String charset) {
        if (paramap == null || paramap.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder(64);
        try {
            for (Map.Entry<String, String> entry : paramap.entrySet()) {
                // Entries with a null key are dropped; if every key is null the builder stays
                // empty and "" is returned.
                if (entry.getKey() == null) {
                    continue;
                }
                builder.append(URLEncoder.encode(entry.getKey(), charset));
                builder.append("=");
                // URLEncoder turns spaces into '+', so "a b" becomes "a+b" and then "a%20b".
                builder.append(URLEncoder.encode(m.i(entry.getValue()), charset).replace("+", "%20"));
                builder.append("&");
            }
            // drop the trailing '&'
            if (builder.length() > 0) {
                // The length check keeps an empty builder from throwing here.
                builder.deleteCharAt(builder.length() - 1);
            }
        } catch (UnsupportedEncodingException exception) {
            // On failure the loop stops early, and whatever text has already been built is
            // returned.
            a_2.d("Request", "format params failed", null, exception);
        }

        return builder.toString();
    }
}
