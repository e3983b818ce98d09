// Stand-in for the Youku cloud SDK's request parameters (com.youku.cloud.utils.http.RequestParams):
// ordered key/value pairs written as a URL query.
package com.youku.cloud.utils.http;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, Object value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * "key=value&..." with keys and values URL-encoded.
     */
    public String toQuery() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return query.toString();
    }
}
