/*
 * Runs a web test case in a browser and reports progress over a WebSocket. preSaveStepResults
 * first creates a result entry for every enabled step, expanding a step group into one entry per
 * child. A WebDriver is then opened and the steps are run in order against their matching entries,
 * with the run result streamed through SimpleExecutionManager. A failing step, a stop request or
 * an exception ends the walk, and saveNotExecutedTestSteps marks the later steps NOT_EXECUTED. The
 * final result, message and status are then set and sent once more.
 */
package com.obvodor.localagent.engine.web;

import com.obvodor.localagent.dto.TestCase;
import com.obvodor.localagent.dto.TestCaseRunResult;
import com.obvodor.localagent.dto.TestStep;
import com.obvodor.localagent.dto.TestStepRunResult;
import com.obvodor.localagent.engine.web.actions.ActionExecutor;
import com.obvodor.localagent.enums.Result;
import com.obvodor.localagent.enums.TestRunStatus;
import com.obvodor.localagent.mapper.ActionResultMapper;
import com.obvodor.localagent.mapper.TestStepRunResultMapper;
import com.obvodor.localagent.orchestrator.SimpleExecutionManager;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.java_websocket.WebSocket;
import org.openqa.selenium.WebDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestCaseRunner {
    private static final Logger log = LoggerFactory.getLogger(TestCaseRunner.class);
    private final DriverManager driverManager = new DriverManager();
    private final TestStepRunner testStepRunner = new TestStepRunner(
            new ActionExecutor(), new ActionResultMapper());
    private final TestStepRunResultMapper testStepRunResultMapper = new TestStepRunResultMapper();
    /**
     * Atomic so a stop raised through stopTestRun from another thread is seen by the loop. It is
     * cleared at the start of every run, so a stop requested before executeTestCase begins has no
     * effect.
     */
    AtomicBoolean isStopped = new AtomicBoolean(false);

    /**
     * stepDelayMs is slept before every top-level step, the first included. An interrupt during
     * that sleep throws InterruptedException, and the run ends CANCELLED through the catch block.
     */
    public void executeTestCase(TestCase testCase, TestCaseRunResult testCaseRunResult, WebSocket conn, int stepDelayMs) {
        log.info("IN executeTestCase: TestCase ID = {}, TestCaseRunResult ID = {}, currentThread = {}", testCase.getId(), testCaseRunResult.getRequestId(), Thread.currentThread().getName());
        isStopped.set(false); // Reset stop flag for new run

        UUID testCaseId = testCase.getId();
        WebDriver driver = null;
        // Optimistic defaults; they change only on a failed step, a case with no enabled steps, or
        // a stop.
        Result tcrrResult = Result.PASSED;
        String tcrrMessage = "TESTCASE PASSED!!!";
        // Starts at -1 so that an exception before the loop, while pre-saving entries or opening
        // the driver, makes the catch block mark from index 0, that is every step, NOT_EXECUTED.
        int stepIndex = -1;
        boolean interrupted = false;
        try {
            // Null steps are ignored, and a null isEnabled counts as disabled. If nothing is
            // enabled, the case fails without pre-saving entries or opening a browser, yet still
            // ends with status COMPLETED below.
            var noEnabledSteps = testCase.getTestSteps().stream().filter(Objects::nonNull).noneMatch(testStep -> Boolean.TRUE.equals(testStep.getIsEnabled()));
            if (noEnabledSteps) {
                log.info("CID: {}, No enabled test-steps found in testcase", testCaseRunResult.getRequestId());
                tcrrResult = Result.FAILED;
                tcrrMessage = "No enabled test-steps found in testcase";
            } else {
                // Entries must exist before the loop, because a step runs only when a matching
                // entry is found; a step without one, such as a disabled step, is passed over
                // silently.
                preSaveStepResults(testCaseRunResult, testCase);
                driver = driverManager.initializeDriver();
                // Execute steps
                for (stepIndex = 0; stepIndex < testCase.getTestSteps().size(); stepIndex++) {
                    // *** Check stop flag before processing each step ***
                    if (isStopped.get()) {
                        // Passing stepIndex - 1 makes the step at stepIndex, which has not
                        // started, the first one marked; a stop seen at index 2 marks steps 2
                        // onward.
                        log.info("Stopping step execution early for TCRR {} at stepIndex {} (stopped/interrupted).", testCaseRunResult.getRequestId(), stepIndex);
                        // Mark remaining steps as NOT_EXECUTED
                        saveNotExecutedTestSteps(testCaseRunResult, stepIndex - 1, null, testCase);
                        break; // Exit the loop
                    }
                    Thread.sleep(stepDelayMs);
                    boolean isTestStepFailed = false;
                    TestStep testStep = testCase.getTestSteps().get(stepIndex);
                    // A group step runs its children in order. Each child's entry is found by the
                    // parent's sequence id and group id plus the child's own sequence id, the keys
                    // preSaveStepResults set.
                    if (testStep.getStepGroup() != null) {
                        for (int indexOfStepGroupStep = 0; indexOfStepGroupStep < testStep.getStepGroup().getTestSteps().size(); indexOfStepGroupStep++) {
                            TestStep testStepOfStepGroup = testStep.getStepGroup().getTestSteps().get(indexOfStepGroupStep);
                            List<TestStepRunResult> testStepRunResults = testCaseRunResult.getTestStepRunResults();
                            for (int tsrrIndex = 0; tsrrIndex < testStepRunResults.size(); tsrrIndex++) {
                                TestStepRunResult testStepRunResult = testStepRunResults.get(tsrrIndex);
                                if (testStep.getSequenceId().equals(testStepRunResult.getSequenceId()) &&
                                        testStep.getStepGroupId().equals(testStepRunResult.getStepGroupId()) &&
                                        testStepOfStepGroup.getSequenceId().equals(testStepRunResult.getChildSequenceId())
                                ) {
                                    // Execute step, Save result
                                    testStepRunner.executeTestStep(testCaseId, testStepRunResult, driver, testStepOfStepGroup, new AtomicBoolean(false), testCase.getVariableStore());
                                    // A failing child marks the top-level steps after this group
                                    // NOT_EXECUTED and ends both loops via isTestStepFailed. Its
                                    // result is not sent here; it goes out with the final send
                                    // after the loop.
                                    if (testStepRunResult.getResult().equals(Result.FAILED)) {
                                        tcrrResult = Result.FAILED;
                                        tcrrMessage = String.format("Test execution failed at step no.%d of StepGroup: %s ", testStepOfStepGroup.getSequenceId(), testStep.getStepGroup().getName());
                                        log.error("Test execution failed at step no.{} of StepGroup: {} for TestCase: {}.", testStepOfStepGroup.getSequenceId(), testStep.getStepGroup().getName(), testCase.getName());
                                        saveNotExecutedTestSteps(testCaseRunResult, stepIndex, null, testCase);
                                        isTestStepFailed = true;
                                    } else {
                                        // Stream result.
                                        SimpleExecutionManager.sendResult(testCaseRunResult, conn);
                                    }
                                    // Only the first entry matching all three keys is run.
                                    break;
                                }
                            }
                            if (isTestStepFailed) {
                                break;
                            }
                        }
                        if (isTestStepFailed) {
                            break;
                        }
                    } else {
                        // A plain step's entry is matched by sequence id alone, taking the first
                        // match.
                        Optional<TestStepRunResult> optionalTestStepRunResult = testCaseRunResult.getTestStepRunResults().stream()
                                .filter(tsrr -> tsrr.getSequenceId().equals(testStep.getSequenceId()))
                                .findFirst();
                        if (optionalTestStepRunResult.isPresent()) {
                            // The runner gets a fresh unset flag rather than isStopped, so here
                            // and for group children a stop request is acted on only at the check
                            // before the next top-level step.
                            testStepRunner.executeTestStep(testCaseId, optionalTestStepRunResult.get(), driver, testStep, new AtomicBoolean(false), testCase.getVariableStore());
                            // The result is streamed before the failure check, so a failing step's
                            // outcome reaches the client before the remaining steps are marked.
                            SimpleExecutionManager.sendResult(testCaseRunResult, conn);
                            if (optionalTestStepRunResult.get().getResult().equals(Result.FAILED)) {
                                tcrrResult = Result.FAILED;
                                tcrrMessage = "Test execution failed at step no." + testStep.getSequenceId();
                                log.error("Test execution failed at step no.{} for TestCase ID = {}.", testStep.getSequenceId(), testCaseId);
                                // Stop execution of current TestCase
                                saveNotExecutedTestSteps(testCaseRunResult, stepIndex, null, testCase);
                                break;
                            }
                        }
                        // Stream result (except after the last step).
                        if (stepIndex != testCase.getTestSteps().size() - 1) {
                            // The last step's state goes out with the closing send after the loop.
                            SimpleExecutionManager.sendResult(testCaseRunResult, conn);
                        }
                    }
                }
            }
            // Mark final result
            if (!isStopped.get() && testCaseRunResult.getStatus() != TestRunStatus.STOPPING) {
                // If not stopped or cancelled, or loop completed normally
                testCaseRunResult.setStatus(TestRunStatus.COMPLETED);
            } else {
                // Stopped or cancelled
                tcrrResult = Result.FAILED;
                tcrrMessage = "Test execution stopped/interrupted";
                testCaseRunResult.setStatus(TestRunStatus.CANCELLED);
            }
            // A raised stop flag or a STOPPING status on the run overrides the step outcome: a run
            // whose steps all passed still ends FAILED and CANCELLED if the flag was raised after
            // its last step.
            testCaseRunResult.setResult(tcrrResult);
            testCaseRunResult.setMessage(tcrrMessage);
            log.info("TESTCASE {}!!!, ID= {}", testCaseRunResult.getResult(), testCaseId);
            // Stream result.
            SimpleExecutionManager.sendResult(testCaseRunResult, conn);
        } catch (Exception e) {
            log.error("Exception: Test execution failed, TestCase ID = {}, TestCaseRunResult ID = {}. Error: {}", testCaseId, testCaseRunResult.getRequestId(), e.getMessage());
            log.error("CID:{}, {}: ", testCaseRunResult.getRequestId(), e.getClass(), e);
            // An interrupt ends the run with status CANCELLED; any other exception with COMPLETED.
            interrupted = e instanceof InterruptedException;
            testCaseRunResult.setResult(Result.FAILED);
            testCaseRunResult.setMessage(e.getClass().getSimpleName() + ": " + e.getMessage());
            testCaseRunResult.setStatus(interrupted ? TestRunStatus.CANCELLED : TestRunStatus.COMPLETED);
            // stepIndex is the step that threw, or -1 before the loop, so only later steps are
            // marked; the throwing step keeps whatever its entry held.
            saveNotExecutedTestSteps(testCaseRunResult, stepIndex, null, testCase);
            // Stream result.
            SimpleExecutionManager.sendResult(testCaseRunResult, conn);
        } finally {
            // Quitting in finally closes the browser after a pass, failure, stop or exception
            // alike; driver stays null when no step was enabled or initialization failed.
            if (driver != null) {
                driver.quit();
                log.info("WebDriver closed.");
            }
            // Restored only after quit, which fails on an interrupted thread.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Marks every step after failedTestStepIndex NOT_EXECUTED and clears its times and duration. A
     * null parentStepSequenceId means top-level steps matched by sequence id. Otherwise the call
     * covers a group's children, matched by the parent's sequence id and the child's own. Steps
     * with no entry are left alone.
     */
    private void saveNotExecutedTestSteps(TestCaseRunResult testCaseRunResult, int failedTestStepIndex, Long parentStepSequenceId, TestCase testCase) {
        log.info("SAVING REMAINING STEPS AS \"NOT_EXECUTED\"");
        for (int stepIndex = failedTestStepIndex + 1; stepIndex < testCase.getTestSteps().size(); stepIndex++) {
            TestStep testStep = testCase.getTestSteps().get(stepIndex);
            if (testStep.getStepGroup() != null) {
                TestCase stepGroup = testCase.getTestSteps().get(stepIndex).getStepGroup();
                // A later group is walked from index -1, so all its children are marked, with the
                // group step's sequence id as the parent key. The group is typed as a TestCase, so
                // its steps are walked the same way.
                saveNotExecutedTestSteps(testCaseRunResult, -1, testStep.getSequenceId(), stepGroup);
            } else {
                Predicate<TestStepRunResult> tsrrPredicate;
                if (parentStepSequenceId == null) {
                    tsrrPredicate = tsrr -> tsrr.getSequenceId().equals(testStep.getSequenceId());
                } else {
                    tsrrPredicate = tsrr -> tsrr.getSequenceId().equals(parentStepSequenceId)
                            && testStep.getSequenceId().equals(tsrr.getChildSequenceId());
                }
                Optional<TestStepRunResult> optionalTestStepRunResult = testCaseRunResult.getTestStepRunResults().stream().filter(tsrrPredicate).findFirst();
                if (optionalTestStepRunResult.isPresent()) {
                    optionalTestStepRunResult.get().setStartTime(null);
                    optionalTestStepRunResult.get().setEndTime(null);
                    optionalTestStepRunResult.get().setDuration(null);
                    optionalTestStepRunResult.get().setResult(Result.NOT_EXECUTED);
                    optionalTestStepRunResult.get().setMessage("TestStep NOT_EXECUTED.");
                }

            }
        }
    }

    /**
     * Only raises the flag. A step already running finishes, and the loop stops before the next
     * top-level step, marking that step and the rest NOT_EXECUTED.
     */
    public void stopTestRun() {
        isStopped.set(true);
    }

    /**
     * Entries are appended to the run result's existing list. Each is filled from the run result,
     * then from the step, and the explicit setters after that fix the keys used for matching.
     */
    private void preSaveStepResults(TestCaseRunResult testCaseRunResult, TestCase testCase) {
        // Create a result entry for every enabled step (and every step of an enabled step group)
        for (int stepIndex = 0; stepIndex < testCase.getTestSteps().size(); stepIndex++) {
            TestStep testStep = testCase.getTestSteps().get(stepIndex);

            // skip disabled steps
            if (testStep.getIsEnabled() == null || !testStep.getIsEnabled()) {
                continue;
            }
            // Children get entries whatever their own isEnabled value; only the group step's flag
            // is checked.
            if (testStep.getStepGroup() != null) {
                for (int indexOfStepGroupStep = 0; indexOfStepGroupStep < testStep.getStepGroup().getTestSteps().size(); indexOfStepGroupStep++) {
                    TestStep testStepOfStepGroup = testStep.getStepGroup().getTestSteps().get(indexOfStepGroupStep);
                    TestStepRunResult testStepRunResult = new TestStepRunResult();
                    testStepRunResultMapper.map(testCaseRunResult, testStepRunResult);
                    testStepRunResultMapper.map(testStepOfStepGroup, testStepRunResult);
                    // override
                    testStepRunResult.setSequenceId(testStep.getSequenceId());
                    // Group entries carry the parent's sequence id and group id, with the child's
                    // id in childSequenceId; the execution loop and saveNotExecutedTestSteps find
                    // them by these keys.
                    testStepRunResult.setStepGroupId(testStep.getStepGroupId());
                    testStepRunResult.setChildSequenceId(testStepOfStepGroup.getSequenceId());
                    testStepRunResult.getTestStepDetails().put("stepGroupName", testStep.getStepGroup().getName());
                    testStepRunResult.getTestStepDetails().put("name", testStepOfStepGroup.getName());
                    testCaseRunResult.getTestStepRunResults().add(testStepRunResult);
                }
            } else {
                TestStepRunResult testStepRunResultObj = new TestStepRunResult();
                testStepRunResultMapper.map(testCaseRunResult, testStepRunResultObj);
                testStepRunResultMapper.map(testStep, testStepRunResultObj);
                // override
                testStepRunResultObj.setSequenceId(testStep.getSequenceId());
                // Only plain-step entries receive a testStepId.
                testStepRunResultObj.setTestStepId(testStep.getId());
                testCaseRunResult.getTestStepRunResults().add(testStepRunResultObj);
            }
        }
    }
}
