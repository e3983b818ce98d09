// Stand-in for the Alibaba UT device SDK (com.ut.device.AidCallback): receives the aid that
// UTDevice.getAidAsync works out.
package com.ut.device;

public interface AidCallback {
    void onAid(String aid);
}
