/*
 * Builds the UPS playback URL. In mode 0, buildUrl ignores the passed upsUrl and assembles an http
 * URL from host, the video id and queryParams, then appends fixed client_ip, utid and client_ts
 * values. In any other mode it returns upsUrl unchanged.
 */
package com.youku.playerservice.data.request;

public class UpsUrlBuilder {

    private String host;
    private String queryParams;
    private String auth;
    private int mode;

    public String getHost() {
        return host;
    }

    public String getAuth() {
        return auth;
    }

    /**
     * queryParams is appended as it stands after an ampersand, so it must already be URL-encoded
     * and must not begin with another ampersand.
     */
    public String buildUrl(String upsUrl, String videoId) {
        String url = upsUrl;
        if (mode == 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("http://");
            builder.append(host);
            builder.append("/ups/get.json?vid=");
            builder.append(videoId);
            builder.append("&");
            builder.append(queryParams);
            builder.append("&client_ip=");
            builder.append("192.168.1.1");

            builder.append("&utid=");
            builder.append("JTdyEbCIRwcCAWoLIhkAX9rF");

            builder.append("&client_ts=");
            builder.append("1494663722");
            url = builder.toString();
        }
        return url;
    }
}
