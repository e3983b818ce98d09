/*
 * Static step timer for the play flow. startTrace resets the buffer and the clock, and each
 * recordStep appends "step:ms;" for the time since the previous step and adds it to totalElapsed,
 * which startTrace does not reset. Before startTrace is called, steps are only logged as
 * unstarted.
 */
package com.youku.playerservice;

import com.youku.logging.core.PlayerLog;

@Deprecated
public class PlayFlowTrace {
	public static long pendingDelay = 0L;
	public static boolean traceEnabled = true;
	public static long lastTime;
	public static long startTime;
	private static boolean enabled;
	private static boolean ended;

	private static StringBuffer traceBuffer;
	public static long delegateOffset;
	public static long markTime = 0L;

	public static long totalElapsed = 0L;

	public static void startTrace() {
		enabled = true;
		ended = false;
		traceBuffer = new StringBuffer();
		lastTime = System.currentTimeMillis();
		lastTime = System.currentTimeMillis();
		startTime = lastTime;
		delegateOffset = 0L;
		PlayerLog.debug("PlayFlow_TRACE", "start trace");
	}

	public static void recordStep(String step) {
		long elapsed;
		if (enabled) {
			long currentTime = System.currentTimeMillis();
			elapsed = currentTime - lastTime;
			if ("DelegateStartDone".equals(step)) {
				// For DelegateStartDone, delegateOffset is removed: 300 ms since the last step
				// with an offset of 120 records 180.
				elapsed -= delegateOffset;
			}

			traceBuffer.append(step + ":");
			traceBuffer.append(elapsed + ";");
			totalElapsed += elapsed;
			PlayerLog.debug("PlayFlow_TRACE", step + " : " + elapsed);
			
			lastTime = currentTime;
		} else{
			PlayerLog.debug("PlayFlow_TRACE", step + " unstarted ");
		}
	}
}
