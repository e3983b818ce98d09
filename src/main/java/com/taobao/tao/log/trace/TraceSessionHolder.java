/*
 * The JVM runs class initialization once, so concurrent first accesses share one instance.
 */
package com.taobao.tao.log.trace;

/**
 * Holds the single TraceSession, created when the holder class is first loaded.
 */
class TraceSessionHolder {
    static final TraceSession instance = new TraceSession();
}
