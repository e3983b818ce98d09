// Stand-in for the Alibaba UT analytics SDK (com.ut.mini.internal.UTOriginalCustomHitBuilder): a
// custom hit with page, event id, three arguments and extra properties.
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {

    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                                      Map<String, String> properties) {
        fields.putAll(properties);
        fields.put("page", page);
        fields.put("eventId", String.valueOf(eventId));
        fields.put("arg1", arg1);
        fields.put("arg2", arg2);
        fields.put("arg3", arg3);
    }
}
