/*
 * Two no-argument outcomes, so a failure carries no reason.
 */
package com.youku.cloud.base;

/**
 * Result of UrlOpener.open.
 */
public interface OpenCallback {
    void onOpened();

    void onFailed();
}
