/*
 * Receives batches of JMeter sample results and, for each sample, fills in the API step result
 * whose sample label matches. It then updates the run's running summary and sends the whole run
 * result as a TEST_RESULT message over the WebSocket. Connection, test case and run result are
 * read from ActiveTestContext, so they must be set before samples arrive. Without a connection or
 * test case, the batch is dropped.
 */
package com.obvodor.localagent.engine.api.listeners;

import com.obvodor.localagent.dto.ApiTestStepRunResult;
import com.obvodor.localagent.dto.SummaryDetails;
import com.obvodor.localagent.dto.TestCase;
import com.obvodor.localagent.dto.TestCaseRunResult;
import com.obvodor.localagent.enums.MessageType;
import com.obvodor.localagent.enums.Result;
import com.obvodor.localagent.orchestrator.ActiveTestContext;
import com.obvodor.localagent.util.JsonUtil;
import com.obvodor.localagent.websocket.WebSocketResponse;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.jmeter.assertions.AssertionResult;
import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.visualizers.backend.AbstractBackendListenerClient;
import org.apache.jmeter.visualizers.backend.BackendListenerContext;
import org.java_websocket.WebSocket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomBackendListenerClient extends AbstractBackendListenerClient {

    private final static Logger log = LoggerFactory.getLogger(CustomBackendListenerClient.class);

    @Override
    public void handleSampleResults(List<SampleResult> sampleResults, BackendListenerContext context) {

        log.info("handleSampleResults: Sample Results size: {}", sampleResults.size());
        WebSocket connection = ActiveTestContext.getConnection();
        TestCase testCase = ActiveTestContext.getTestCase();
        TestCaseRunResult testCaseRunResult = ActiveTestContext.getResult();
        if (connection == null || testCase == null) {
            return;
        }

        for (SampleResult result : sampleResults) {
            String sampleLabel
                    = result.getSampleLabel();           // sampler label

            // The first step result with an equal label wins, so if two steps share a label, only
            // the first is ever filled in.
            Optional<ApiTestStepRunResult> optionalApiTestStepRunResult = testCaseRunResult.getApiTestStepRunResults().stream().filter(apiTestStepRunResult -> apiTestStepRunResult.getSampleLabel().equals(sampleLabel)).findFirst();

            if (optionalApiTestStepRunResult.isPresent()) {
                var apiTestStepRunResult = optionalApiTestStepRunResult.get();
                mapToApiTestStepRunResult(result, apiTestStepRunResult);
                // Variables are removed as they are read, so they attach to one step at most; null
                // means none were recorded for this label.
                Map<String, Object> extractedVariables = ActiveTestContext.getAndRemoveExtractedVariables(sampleLabel);
                if (extractedVariables != null) {
                    apiTestStepRunResult.setExtractedVariables(extractedVariables);
                }

                // summary is the same object the setters update, so each later line reads the
                // values just written. Total is raised before avg and percent divide by it, which
                // also keeps the divisor at least 1. Samples of 120 ms then 80 ms give sum 200,
                // min 80, max 120 and avg 100.
                SummaryDetails summary = testCaseRunResult.getSummary();
                testCaseRunResult.getSummary().setTotal(summary.getTotal() + 1);
                testCaseRunResult.getSummary().setPassed(summary.getPassed() + (apiTestStepRunResult.getResult() == Result.PASSED ? 1 : 0));
                testCaseRunResult.getSummary().setFailed(summary.getFailed() + (apiTestStepRunResult.getResult() == Result.FAILED ? 1 : 0));

                testCaseRunResult.getSummary().setSumResponseTimeMs(summary.getSumResponseTimeMs() + (result.getEndTime() - result.getStartTime()));
                // A min of 0 is read as no sample yet, so the first sample seeds it; a sample that
                // really took 0 ms is likewise replaced by the next one.
                testCaseRunResult.getSummary().setMinResponseTimeMs(summary.getMinResponseTimeMs() == 0 ? result.getEndTime() - result.getStartTime() : Math.min(result.getEndTime() - result.getStartTime(), summary.getMinResponseTimeMs()));
                testCaseRunResult.getSummary().setMaxResponseTimeMs(Math.max(result.getEndTime() - result.getStartTime(), summary.getMaxResponseTimeMs()));
                testCaseRunResult.getSummary().setAvgResponseTimeMs(summary.getSumResponseTimeMs() / summary.getTotal());
                // The float cast keeps the division fractional: 1 passed of 3 gives about 33.3
                // rather than 0.
                testCaseRunResult.getSummary().setPassedPercent(((float) summary.getPassed() / summary.getTotal()) * 100);

                // The full run result, with every step so far, is sent after each matched sample
                // and tagged with the run's request id.
                var msg = new WebSocketResponse();
                msg.setMessageType(MessageType.TEST_RESULT);
                msg.setRequestId(testCaseRunResult.getRequestId());
                msg.setTestCaseRunResult(testCaseRunResult);

                connection.send(JsonUtil.toJson(msg));
            } else {
                // Unmatched samples leave the summary untouched and send nothing.
                log.info("Could not find matching step for sample: {}", sampleLabel);
            }
        }
    }

    @Override
    public void setupTest(BackendListenerContext context) throws Exception {
        super.setupTest(context);
    }

    @Override
    public void teardownTest(BackendListenerContext context) throws Exception {
        super.teardownTest(context);
    }

    /**
     * Declares no configurable parameters.
     */
    @Override
    public Arguments getDefaultParameters() {
        return new Arguments();
    }


    /**
     * Copies one sample onto its step result; start and end epoch milliseconds become offsets in
     * the JVM's default zone.
     */
    private static void mapToApiTestStepRunResult(SampleResult sampleResult, ApiTestStepRunResult apiTestStepRunResult) {

        apiTestStepRunResult.setStartTime(OffsetDateTime.ofInstant(Instant.ofEpochMilli(sampleResult.getStartTime()), ZoneId.systemDefault()));
        apiTestStepRunResult.setEndTime(OffsetDateTime.ofInstant(Instant.ofEpochMilli(sampleResult.getEndTime()), ZoneId.systemDefault()));

        // Add other fields
        apiTestStepRunResult.setUrl(sampleResult.getUrlAsString());
        apiTestStepRunResult.setStatusCode(sampleResult.getResponseCode());
        apiTestStepRunResult.setMessage(sampleResult.getResponseMessage());
        apiTestStepRunResult.setRequestBody(sampleResult.getSamplerData());
        apiTestStepRunResult.setResponseBody(sampleResult.getResponseDataAsString());
        apiTestStepRunResult.setRequestHeaders(sampleResult.getRequestHeaders());
        apiTestStepRunResult.setResponseHeaders(sampleResult.getResponseHeaders());
        // End minus start, narrowed to int; the summary above uses the same difference as a long.
        apiTestStepRunResult.setResponseTimeMs((int) (sampleResult.getEndTime() - sampleResult.getStartTime()));

        // Process assertion results
        AssertionResult[] assertionResults = sampleResult.getAssertionResults();
        apiTestStepRunResult.setAssertionResults(assertionResults);

        // A failing assertion makes the step FAILED even when the sampler succeeded. With no
        // failing assertion, or no assertions at all, the sampler's own success decides.
        if (assertionResults.length > 0) {
            Arrays.stream(assertionResults)
                    .filter(AssertionResult::isFailure)
                    .findFirst()
                    .ifPresentOrElse(failure -> {
                        apiTestStepRunResult.setResult(Result.FAILED);
                    }, () -> {
                        apiTestStepRunResult.setResult(sampleResult.isSuccessful() ? Result.PASSED : Result.FAILED);
                    });
        } else {
            apiTestStepRunResult.setResult(sampleResult.isSuccessful() ? Result.PASSED : Result.FAILED);
        }

    }
}
