/*
 * Builds and finishes the run result for a test case. Before execution it creates a result marked
 * in progress, carrying the request id, automation type and name. Afterwards it decides pass or
 * fail and completed or cancelled. When JMeter statistics are present, it also replaces the
 * summary counts and response times with the overall figures.
 */
package com.obvodor.localagent.mapper;

import com.obvodor.localagent.dto.SummaryDetails;
import com.obvodor.localagent.dto.TestCase;
import com.obvodor.localagent.dto.TestCaseRunResult;
import com.obvodor.localagent.engine.api.ApiTestRunner;
import com.obvodor.localagent.enums.Result;
import com.obvodor.localagent.enums.TestRunStatus;

import java.util.HashMap;

import us.abstracta.jmeter.javadsl.core.TestPlanStats;

public class TestCaseMapperImpl implements TestCaseMapper {

    @Override
    public TestCaseRunResult mapBeforeExecution(TestCase testCase) {
        TestCaseRunResult testCaseRunResult = new TestCaseRunResult();
        HashMap<String, Object> testCaseDetails = new HashMap<String, Object>();

        testCaseDetails.put("name", testCase.getName());
        testCaseRunResult.setTestCaseDetails(testCaseDetails);
        testCaseRunResult.setRequestId(testCase.getRequestId());
        testCaseRunResult.setAutomationType(testCase.getAutomationType());
        testCaseRunResult.setStatus(TestRunStatus.IN_PROGRESS);
        return testCaseRunResult;
    }

    @Override
    public void mapAfterExecution(TestCase testCase, TestPlanStats stats, TestCaseRunResult testCaseRunResult) {
        String message = "TestRun Completed !!!";

        SummaryDetails realTimeStatsSummary = testCaseRunResult.getSummary();
        // A summary total below the number of step results means some steps never ran; for
        // example, a total of 2 with 4 step results marks the run failed even with no failed
        // samples.
        boolean failed = realTimeStatsSummary.getTotal() < testCaseRunResult.getApiTestStepRunResults().size();

        if (realTimeStatsSummary.getFailed() > 0 || failed) {
            testCaseRunResult.setResult(Result.FAILED);
        } else {
            testCaseRunResult.setResult(Result.PASSED);
        }

        // The runner's shared stop flag decides cancelled versus completed; the pass/fail result
        // set above is kept either way.
        if (ApiTestRunner.getIsStopped().get()) {
            testCaseRunResult.setStatus(TestRunStatus.CANCELLED);
            message = "TestRun is stopped externally by user";
        } else {
            testCaseRunResult.setStatus(TestRunStatus.COMPLETED);
        }
        testCaseRunResult.setMessage(message);

        // Pass/fail above used the summary as gathered during the run, before these overall
        // figures replace it; passed is samples minus errors, so 10 samples with 3 errors give 7.
        if (stats != null) {
            testCaseRunResult.getSummary().setTotal((int) stats.overall().samplesCount());
            testCaseRunResult.getSummary().setPassed((int) (stats.overall().samplesCount() - stats.overall().errorsCount()));
            testCaseRunResult.getSummary().setFailed((int) stats.overall().errorsCount());
            testCaseRunResult.getSummary().setAvgResponseTimeMs(stats.overall().sampleTime().mean().toMillis());
            testCaseRunResult.getSummary().setMinResponseTimeMs(stats.overall().sampleTime().min().toMillis());
            testCaseRunResult.getSummary().setMaxResponseTimeMs(stats.overall().sampleTime().max().toMillis());
        }

        testCaseRunResult.setTag("");
    }
}
