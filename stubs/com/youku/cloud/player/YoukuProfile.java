// Stand-in for the Youku cloud player SDK's profile (com.youku.cloud.player.YoukuProfile): the
// client id and secret the app registers with.
package com.youku.cloud.player;

public class YoukuProfile {
    public static String clientId;
    public static String clientSecret;

    public static void config(String clientId, String clientSecret) {
        YoukuProfile.clientId = clientId;
        YoukuProfile.clientSecret = clientSecret;
    }
}
