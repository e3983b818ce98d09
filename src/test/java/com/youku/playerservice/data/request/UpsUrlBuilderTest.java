/*
 * Checks that UpsUrlBuilder builds the UPS request for a video id on its own http host, ignoring
 * the given base, and that fixed client parameters end the URL.
 */
package com.youku.playerservice.data.request;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpsUrlBuilderTest {

    @Test
    public void buildsTheUpsRequestForTheVideoWithTheClientParameters() {
        String url = new UpsUrlBuilder().buildUrl("http://given/ups", "XMTA2NjQ");
        assertTrue(url.startsWith("http://"));
        assertTrue(url.contains("/ups/get.json?vid=XMTA2NjQ&"));
        assertTrue(url.endsWith("&client_ip=192.168.1.1&utid=JTdyEbCIRwcCAWoLIhkAX9rF&client_ts=1494663722"));
        assertFalse(url.contains("given"));
    }
}
