/*
 * Adapts an Mtop finish callback to a NetworkCallback: onFinished converts the MtopResponse with
 * an MtopConverter, keeps the result in response, then hands it to the listener, either directly
 * on the finishing thread or posted to a Handler.
 */
package com.youku.network.call;

import android.os.Handler;

import com.youku.network.NetworkCallback;
import com.youku.network.NetworkResponse;
import com.youku.network.converter.MtopConverter;
import com.youku.network.converter.NetworkConverter;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * MtopCallback包装
 */
public class MtopCallbackWrapper implements MtopCallback.MtopFinishListener {


    NetworkResponse response;

    public MtopCallbackWrapper(NetworkCallback listener, NetworkConverter converter) {
        this(listener, null, converter);
    }

    /**
     * The converter must be an MtopConverter, or this cast throws ClassCastException. A null
     * handler means the listener runs inline.
     */
    public MtopCallbackWrapper(NetworkCallback listener, Handler handler, NetworkConverter converter) {
        this.listener = listener;
        this.handler = handler;
        this.converter = ((MtopConverter) converter);

    }


    private Handler handler;


    @Override
    public void onFinished(MtopFinishEvent mtopFinishEvent, Object o) {
        MtopResponse mtopResponse = mtopFinishEvent.getMtopResponse();
        // Stored in the field, so the posted Runnable reads it when it runs rather than when it
        // was posted.
        response=converter.convert(mtopResponse);
        notifyListener();
    }


    private MtopConverter converter;
    NetworkCallback listener;

    private void notifyListener() {
        // A null listener drops the result silently.
        if (listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(response);
                    }
                });
            } else {
                listener.onResult(response);
            }
        }
    }
}
