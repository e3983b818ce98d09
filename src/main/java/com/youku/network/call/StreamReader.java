/*
 * Reads a whole stream into the owner's ByteArrayOutputStream, then either fires the owner's
 * pending finish event or marks the finish as deferred. The input is closed whether or not the
 * read succeeds, and the finish hand-off runs under the owner's lock.
 */
package com.youku.network.call;

import anetwork.channel.aidl.f_2;

import java.io.ByteArrayOutputStream;

import mtopsdk.network.util.NetworkUtils;

class StreamReader implements Runnable {
    final HttpCallbackWrapper owner;
    final f_2 inputStream;
    final Object context;

    StreamReader(HttpCallbackWrapper owner, f_2 inputStream, Object context) {
        this.owner = owner;
        this.inputStream = inputStream;
        this.context = context;
    }


    @Override
    public void run() {
        try {
            // A length of zero or less falls back to owner.defaultSize for the starting buffer
            // capacity.
            int size = inputStream.length() > 0 ? inputStream.length() : owner.defaultSize;
            owner.outputStream = new ByteArrayOutputStream(size);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.q(buffer)) != -1) {
                owner.outputStream.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // An ordinary read failure leaves outputStream null, but the input is still closed and
            // the finish hand-off still runs.
            owner.outputStream = null;
        } catch (Throwable e) {
            NetworkUtils.closeQuietly(owner.outputStream);
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        NetworkUtils.closeQuietly(owner.outputStream);
        // Locking owner makes the pendingEvent check and the finishDeferred write a single step
        // for any other code that locks owner.
        synchronized (owner) {
            if (owner.pendingEvent != null) {
                owner.dispatchFinish(owner.pendingEvent, context);
            } else {
                owner.finishDeferred = true;
            }
        }

    }
}
