/*
 * Runs test cases one at a time. startExecution refuses a new run while busy; otherwise it submits
 * the run to a single worker thread and returns at once. The worker builds the run result, picks
 * the web or API runner by automation type and, for API runs, sends the result over the
 * connection. Once inside its try block, a finally step resets shared state and the stop flag
 * before clearing busy. cancel reaches the running runner through the recorded automation type and
 * request id.
 */
package com.obvodor.localagent.orchestrator;

import com.obvodor.localagent.dto.ApiTestStepRunResult;
import com.obvodor.localagent.dto.TestCase;
import com.obvodor.localagent.dto.TestCaseRunResult;
import com.obvodor.localagent.dto.TestStepRunResult;
import com.obvodor.localagent.engine.api.ApiTestRunner;
import com.obvodor.localagent.engine.api.HttpSamplerBuilder;
import com.obvodor.localagent.engine.web.TestCaseRunner;
import com.obvodor.localagent.enums.AutomationType;
import com.obvodor.localagent.enums.MessageType;
import com.obvodor.localagent.enums.Result;
import com.obvodor.localagent.enums.TestRunStatus;
import com.obvodor.localagent.mapper.TestCaseMapper;
import com.obvodor.localagent.mapper.TestCaseMapperImpl;
import com.obvodor.localagent.util.JsonUtil;
import com.obvodor.localagent.websocket.WebSocketMessage;
import com.obvodor.localagent.websocket.WebSocketResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.java_websocket.WebSocket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.abstracta.jmeter.javadsl.core.TestPlanStats;

/**
 * ExecutionManager that runs one test case at a time on a single-thread executor.
 */
public class SimpleExecutionManager implements ExecutionManager {

    private static final Logger log = LoggerFactory.getLogger(SimpleExecutionManager.class);

    private final TestCaseMapper testCaseMapper = new TestCaseMapperImpl();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * One runner of each kind is kept for the manager's lifetime, so cancel calls stopTestRun on
     * the same instance that is running.
     */
    private final ApiTestRunner apiTestRunner = new ApiTestRunner(new HttpSamplerBuilder());
    private final TestCaseRunner testCaseRunner = new TestCaseRunner();

    /**
     * Start time of the current run, written by the worker and used for the duration.
     */
    private long start;

    /**
     * busy and runningTask are changed under this object's monitor; the other run fields are
     * plain, except automationType, which cancel reads from another thread.
     */
    private boolean busy = false;

    private Future<?> runningTask;
    private WebSocket activeConn;
    private String activeRequestId;

    private volatile AutomationType automationType;

    @Override
    public synchronized boolean startExecution(TestCase testCase, WebSocket conn, int webStepDelayMs) {
        // Checking and setting busy inside one synchronized method means two concurrent requests
        // cannot both be accepted.
        if (busy) return false;
        busy = true;
        activeConn = conn;
        activeRequestId = testCase.getRequestId();
        // Recorded before the worker starts, so a cancel right after acceptance sees this run's type.
        automationType = testCase.getAutomationType();
        // The future is kept so cancel can check whether the run has finished; outcomes are
        // reported only over the connection.
        runningTask = executor.submit(() -> {
            // Map TestCase -> TestCaseRunResult
            TestCaseRunResult testCaseRunResult = testCaseMapper.mapBeforeExecution(testCase);
            start = System.currentTimeMillis();
            try {
                if(testCase.getAutomationType() == AutomationType.AUTOMATION_WEB){
                    automationType = AutomationType.AUTOMATION_WEB;
                    List<TestStepRunResult> testStepRunResults = new ArrayList<>();
                    testCaseRunResult.setTestStepRunResults(testStepRunResults);

                    // No result is sent from this branch, unlike the API branch.
                    testCaseRunner.executeTestCase(testCase, testCaseRunResult, conn, webStepDelayMs);
                }
                else if(testCase.getAutomationType() == AutomationType.AUTOMATION_API){
                    automationType = AutomationType.AUTOMATION_API;
                    List<ApiTestStepRunResult> apiTestStepRunResults = new ArrayList<>();
                    testCaseRunResult.setApiTestStepRunResults(apiTestStepRunResults);

                    // Published before the plan runs so code reading ActiveTestContext during the
                    // run finds this run's connection, test case and result.
                    ActiveTestContext.setContext(activeConn, testCase, testCaseRunResult);
                    TestPlanStats stats = apiTestRunner.buildAndRunTestPlan(testCase);

                    // Map to DTO
                    testCaseRunResult.setDuration((int)(System.currentTimeMillis() -start));
                    testCaseMapper.mapAfterExecution(testCase, stats, testCaseRunResult);

                    // If the summary counts 3 samples but 5 step results exist, total - 1 = 2 is
                    // passed as the last step reached, so steps 3 and 4 (zero-based) still without
                    // a result are marked not executed.
                    boolean failed = testCaseRunResult.getSummary().getTotal() < testCaseRunResult.getApiTestStepRunResults().size();
                    if(failed){
                        saveNotExecutedApiTestSteps(testCaseRunResult, (testCaseRunResult.getSummary().getTotal() - 1));
                    }

                    log.info("RequestId: [{}] Functional API - Result: {}", testCaseRunResult.getRequestId(), testCaseRunResult.getResult());
                    sendResult(testCaseRunResult, conn);
                }
                else{
                    // Any other automation type, including null, is answered with TEST_REJECTED;
                    // busy is still cleared in finally.
                    WebSocketMessage msg = new WebSocketMessage();
                    msg.setMessageType(MessageType.TEST_REJECTED);
                    msg.setRequestId(activeRequestId);
                    msg.setPayload(Map.of("message", "Invalid automation type"));
                    activeConn.send(JsonUtil.toJson(msg));
                }

            } catch (Exception ex) {
                // A thrown exception still counts as a completed run with a failed result, and its
                // message becomes the run message.
                testCaseRunResult.setStatus(TestRunStatus.COMPLETED);
                testCaseRunResult.setMessage(ex.getMessage());
                testCaseRunResult.setDuration((int)(System.currentTimeMillis() -start));
                testCaseRunResult.setRequestId(testCase.getRequestId());
                testCaseRunResult.setResult(Result.FAILED);

                boolean failed = testCaseRunResult.getSummary().getTotal() < testCaseRunResult.getApiTestStepRunResults().size();
                if(failed){
                    saveNotExecutedApiTestSteps(testCaseRunResult, (testCaseRunResult.getSummary().getTotal() - 1));
                }
                sendResult(testCaseRunResult, conn);
            } finally {
                activeConn = null;
                activeRequestId = null;

                ActiveTestContext.clear();
                // The stop flag and engine reference are static on ApiTestRunner, so they are
                // reset here to keep one run's cancellation from affecting the next.
                ApiTestRunner.getIsStopped().set(false);
                ApiTestRunner.getEngineRef().set(null);
                // Locks the manager, not the task, so startExecution and isBusy see busy and
                // runningTask cleared together. Done last, so a run accepted next keeps what it sets.
                synchronized (this) {
                    busy = false;
                    runningTask = null;
                }
            }
        });

        return true;
    }

    /**
     * Being static, it needs no manager instance; a null connection drops the result without
     * sending anything.
     */
    public static void sendResult(TestCaseRunResult testCaseRunResult, WebSocket activeConn) {
        if (activeConn == null) return;
        WebSocketResponse msg = new WebSocketResponse();
        msg.setMessageType(MessageType.TEST_RESULT);
        msg.setRequestId(testCaseRunResult.getRequestId());
        msg.setTestCaseRunResult(testCaseRunResult);
        activeConn.send(JsonUtil.toJson(msg));
    }

    @Override
    public void cancel(String requestId) {
        log.info("In cancel method");
        // A cancel is ignored unless a task is still running and its request id matches. The
        // runner is chosen by the recorded automation type, so an unknown type stops nothing, and
        // no reply is sent from here.
        if (runningTask != null && !runningTask.isDone()) {
            if (requestId.equals(activeRequestId)) {
                log.info("Cancelling running task");
                if(automationType == AutomationType.AUTOMATION_WEB){
                    log.debug("Cancelling WEB test");
                    testCaseRunner.stopTestRun();
                }
                else if(automationType == AutomationType.AUTOMATION_API){
                    log.debug("Cancelling API test");
                    apiTestRunner.stopTestRun();
                }
            }
        }
    }

    @Override
    public synchronized boolean isBusy() {
        return busy;
    }


    /**
     * Marks each step after failedTestStepIndex that has no result yet as NOT_EXECUTED, with
     * timings cleared. Steps that already have a result are left as they are, and the logged count
     * covers only the ones changed. An index of -1 starts the scan at step 0.
     */
    private void saveNotExecutedApiTestSteps(TestCaseRunResult testCaseRunResult, int failedTestStepIndex) {
        int notExecutedStepsCount = 0;

        for(int j = failedTestStepIndex + 1; j < testCaseRunResult.getApiTestStepRunResults().size(); j++) {
            ApiTestStepRunResult remainingStepRunResult = testCaseRunResult.getApiTestStepRunResults().get(j);
            if (remainingStepRunResult.getResult() == null) {
                notExecutedStepsCount++;
                remainingStepRunResult.setStartTime(null);
                remainingStepRunResult.setEndTime(null);
                remainingStepRunResult.setResponseTimeMs(null);
                remainingStepRunResult.setResult(Result.NOT_EXECUTED);
                remainingStepRunResult.setMessage("ApiTestStep NOT_EXECUTED.");
            }
        }
        log.info("RequestId: [{}] SAVED REMAINING {} API STEPS AS \"NOT_EXECUTED\"", testCaseRunResult.getRequestId(), notExecutedStepsCount);
    }
}
