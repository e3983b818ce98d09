/*
 * Supplies OkHttp with addresses by resolving the NetworkRequest's own host through InetAddress,
 * so lookups follow request.getHost() rather than the hostname argument OkHttp passes in.
 */
package com.youku.network.call;

import com.youku.network.NetworkRequest;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

class CustomDns implements Dns {
    final OkHttpCall call;
    final NetworkRequest request;

    CustomDns(OkHttpCall call, NetworkRequest request) {
        this.call = call;
        this.request = request;
    }

    @Override
    public List<InetAddress> lookup(String hostname) {
        // Any failure, including the checked UnknownHostException, is rethrown unchanged through
        // sneakyThrow.
        try {
            return Arrays.asList(InetAddress.getAllByName(request.getHost()));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
