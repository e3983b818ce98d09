// Stand-in for the Youku cloud player SDK's analytics listener (com.youku.cloud.player.AnalyticsListener),
// which PlayerApplication hands to UT analytics; the UT stand-in asks it nothing.
package com.youku.cloud.player;

public class AnalyticsListener {
}
