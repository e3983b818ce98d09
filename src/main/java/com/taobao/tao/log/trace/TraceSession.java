/*
 * Holds the state of one shared trace session: its name, sequence, start time and a fixed-width
 * process tag. initialize overwrites all of these and returns the same object, so it can be
 * chained after getInstance.
 */
package com.taobao.tao.log.trace;

import java.util.concurrent.atomic.AtomicInteger;

public class TraceSession {

    public static TraceSession getInstance() {
        return TraceSessionHolder.instance;
    }

    private String traceName;

    private long startTime;

    private AtomicInteger counter = new AtomicInteger(1);

    private long sequence;

    private String processTag;

    /* 标志性字段，固定 */
    private char typeCode = 'C';

    /*
     * 记录trace名称、序号和开始时间，进程号截取或补0到4位
     */
    public TraceSession initialize(String traceName, long sequence) {
        this.sequence = sequence;
        this.startTime = System.currentTimeMillis();
        this.traceName = traceName;
        this.processTag = Integer.toString(android.os.Process.myPid());
        // The tag is always exactly four characters. For example, pid 123456 keeps its last four
        // digits, "3456", and pid 87 is left-padded to "0087".
        if (processTag.length() > 4) {
            processTag = processTag.substring(processTag.length() - 4);
        } else if (processTag.length() < 4) {
            while (4 > processTag.length()) {
                processTag = "0" + processTag;
            }
        }
        return this;
    }

}
