/*
 * Holds the connection, test case and run result of the API run in progress in static,
 * process-wide fields, plus per-sample extracted variables and test data variables.
 * SimpleExecutionManager sets it before an API plan runs and clears all of it, maps included, when
 * a run ends.
 */
package com.obvodor.localagent.orchestrator;

import com.obvodor.localagent.dto.TestCase;
import com.obvodor.localagent.dto.TestCaseRunResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;

public class ActiveTestContext {

    /**
     * Volatile so values set by one thread are visible to other threads reading them.
     */
    private static volatile WebSocket currentConnection;
    private static volatile TestCase currentTestCase;
    private static volatile TestCaseRunResult currentResult;
    private static final Map<String, Map<String, Object>> extractedVariablesMap = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> testDataVariablesMap = new ConcurrentHashMap<>();

    public static void setContext(WebSocket conn, TestCase testCase, TestCaseRunResult result) {
        currentConnection = conn;
        currentTestCase = testCase;
        currentResult = result;
    }

    public static void putExtractedVariables(String sampleLabel, Map<String, Object> vars) {
        extractedVariablesMap.put(sampleLabel, vars);
    }

    /**
     * Each label's variables can be read once; the entry is removed, and a missing label yields
     * null.
     */
    public static Map<String, Object> getAndRemoveExtractedVariables(String sampleLabel) {
        return extractedVariablesMap.remove(sampleLabel);
    }

    public static void clear() {
        currentConnection = null;
        currentTestCase = null;
        currentResult = null;
        extractedVariablesMap.clear();
        testDataVariablesMap.clear();
    }

    public static WebSocket getConnection() { return currentConnection; }

    public static TestCase getTestCase() { return currentTestCase; }

    public static TestCaseRunResult getResult() { return currentResult; }

    public static Map<String, Map<String, Object>> getTestDataVariablesMap() { return testDataVariablesMap; }
}
