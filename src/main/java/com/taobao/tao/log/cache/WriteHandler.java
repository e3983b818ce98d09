/*
 * Runs on the tlog_write thread that LogFileManager.open starts, and hands each line posted as
 * message 1 to appendToBuffer in arrival order.
 */
package com.taobao.tao.log.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WriteHandler extends Handler {

    final LogFileManager manager;

    WriteHandler(LogFileManager manager, Looper l) {
        super(l);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String line = (String) msg.obj;
                manager.appendToBuffer(line);
                break;

        }

    }
}
