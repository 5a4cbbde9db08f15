/*
 * Contract for starting a test case run, cancelling it by request id and reporting whether a run
 * is active.
 */
package com.obvodor.localagent.orchestrator;

import com.obvodor.localagent.dto.TestCase;

import org.java_websocket.WebSocket;

public interface ExecutionManager {
    boolean startExecution(TestCase testCase, WebSocket conn, int webStepDelayMs);
    void cancel(String requestId);
    boolean isBusy();

}
