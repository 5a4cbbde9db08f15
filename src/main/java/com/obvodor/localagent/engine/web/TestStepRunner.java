/*
 * Runs one test step's actions against a WebDriver and fills the passed-in TestStepRunResult with
 * timing, result and message. executeTestStep walks the enabled actions in list order, adds an
 * ActionResult for each before running it, and stops at the first failure. executeAction first
 * substitutes variables from the shared variableStore through processActionTestData, then hands
 * the main action to ActionExecutor, then recursively runs enabled sub-actions and passes the
 * first sub-action failure up. Substitution writes effective values into the Action DTOs in place,
 * and it runs before the executor is called.
 */
package com.obvodor.localagent.engine.web;

import com.obvodor.localagent.dto.Action;
import com.obvodor.localagent.dto.ActionResult;
import com.obvodor.localagent.dto.ElementLocator;
import com.obvodor.localagent.dto.TestStep;
import com.obvodor.localagent.dto.TestStepRunResult;
import com.obvodor.localagent.engine.web.actions.ActionExecutor;
import com.obvodor.localagent.enums.Result;
import com.obvodor.localagent.mapper.ActionResultMapper;
import com.obvodor.localagent.util.CommonTestCaseUtil;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.openqa.selenium.WebDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestStepRunner {

    private static final Logger log = LoggerFactory.getLogger(TestStepRunner.class);
    private final ActionExecutor actionExecutor;
    private final ActionResultMapper actionResultMapper;

    public TestStepRunner(ActionExecutor actionExecutor, ActionResultMapper actionResultMapper) {
        this.actionExecutor = actionExecutor;
        this.actionResultMapper = actionResultMapper;
    }

    /**
     * Never rethrows: any exception raised while running actions is caught and the step is marked
     * FAILED. Results accumulate in testStepRunResult, which the caller owns.
     */
    public void executeTestStep(UUID testCaseId, TestStepRunResult testStepRunResult, WebDriver driver, TestStep testStep, AtomicBoolean stopFlag, Map<String, Object> variableStore) {

        // An action counts only if it is non-null and its isEnabled is exactly TRUE, so a null
        // isEnabled is treated as disabled.
        long enabledActionsCount = testStep.getActions().stream().filter(Objects::nonNull)
                .filter(a -> Boolean.TRUE.equals(a.getIsEnabled()))
                .count();
        log.debug("Executing {} actions for test-step seqID: {}", enabledActionsCount, testStep.getSequenceId());

        //Set start time
        testStepRunResult.setStartTime(OffsetDateTime.now());

        //Default result and message
        Result tsrrResult = Result.PASSED;
        String tsrrMessage = "TESTSTEP PASSED!!!";

        // Declared outside the try so the catch block can report how far the loop got.
        int actionIndex = 0;
        try {

            // A step with zero enabled actions fails rather than passing vacuously.
            if (enabledActionsCount == 0) {
                log.warn("CID: {}, No enabled actions found in this test-step", testStepRunResult.getTestCaseRunResultId());
                tsrrResult = Result.FAILED;
                tsrrMessage = "No enabled actions found in this test-step";

            } else {
                //Run all enabled actions
                for (actionIndex = 0; actionIndex < testStep.getActions().size(); actionIndex++) {

                    // Null and disabled actions get no ActionResult entry, so result positions need not
                    // match action positions.
                    if (testStep.getActions().get(actionIndex) != null && testStep.getActions().get(actionIndex).getIsEnabled() != null && testStep.getActions().get(actionIndex).getIsEnabled()) {
                        Action action = testStep.getActions().get(actionIndex);

                        ActionResult actionResult = new ActionResult();
                        // The entry is added before execution, so if executeAction throws, the
                        // partly filled ActionResult stays in the list.
                        testStepRunResult.getActionResults().add(actionResult); // ActionResult add
                        executeAction(driver, action, actionResult, variableStore); // run Action
                        if (actionResult.getResult().equals(Result.FAILED)) {
                            tsrrResult = Result.FAILED;
                            // Uses the action's sequence id, not its list position; an action with
                            // sequenceId 3 gives "Failed at action no.3".
                            tsrrMessage = String.format("Failed at action no.%d", action.getSequenceId());
                            log.error("Failed at action no.{}", action.getSequenceId());
                            break;
                        }
                    }

                }
            }

            //Finish TestStepRunResult
            testStepRunResult.setEndTime(OffsetDateTime.now());
            // Duration is in milliseconds, narrowed to int.
            testStepRunResult.setDuration((int) Duration.between(testStepRunResult.getStartTime(), testStepRunResult.getEndTime()).toMillis());
            testStepRunResult.setResult(tsrrResult);
            testStepRunResult.setMessage(tsrrMessage);
            log.debug("TEST_STEP {}!!! seqID= {}", testStepRunResult.getResult(), testStep.getSequenceId());

        } catch (Exception e) {

            //Finish TestStepRunResult
            tsrrMessage = String.format("Failed at action no.%d", actionIndex + 1);
            // Reports the 1-based list position (actionIndex + 1), which can differ from the
            // action's sequence id when null or disabled actions come earlier in the list.
            log.error("CID:{}, {}: ", testStepRunResult.getTestCaseRunResultId(), e.getClass(), e);
            log.error("Exception: Test execution failed, TestCase ID = {}, TestCaseRunResult ID = {}, Failed at stepSeqID: {} at action no.{}", testCaseId, testStepRunResult.getTestCaseRunResultId(), testStep.getSequenceId(), actionIndex + 1);
            // Guards Duration.between against a null start time.
            if (testStepRunResult.getStartTime() == null) {
                testStepRunResult.setStartTime(OffsetDateTime.now());
            }
            testStepRunResult.setEndTime(OffsetDateTime.now());
            testStepRunResult.setDuration((int) Duration.between(testStepRunResult.getStartTime(), testStepRunResult.getEndTime()).toMillis());
            testStepRunResult.setResult(Result.FAILED);
            testStepRunResult.setMessage(tsrrMessage);
        }

    }

    /**
     * Fills actionResult for one action and, on success, for its sub-actions, recursing to any
     * depth. The result is left FAILED if the main action or any enabled sub-action fails, or if
     * sub-actions exist but none is enabled.
     */
    private void executeAction(WebDriver driver, Action action, ActionResult actionResult, Map<String, Object> variableStore) {

        //process test-data if data variables exist
        HashMap<String, Object> testDataVariablesMap = processActionTestData(action, variableStore);
        // Records which variables were substituted, on this action's own result entry.
        actionResult.setTestDataVariablesMap(testDataVariablesMap);

        //Prepare ActionResult before execution
        actionResultMapper.mapBeforeActionExecute(action, actionResult);
        //Set Start time
        actionResult.setStartTime(OffsetDateTime.now());

        //run main-action
        Result resultOfAction = actionExecutor.executeAction(driver, action, actionResult);

        //Finish ActionResult
        actionResult.setDuration((int) Duration.between(actionResult.getStartTime(), actionResult.getEndTime()).toMillis());
        // The duration uses whatever end time is already on actionResult, since this method sets
        // only the start time.
        actionResult.setResult(resultOfAction);

        //If main-action fails → stop sub-actions
        if (resultOfAction.equals(Result.FAILED))
            return;

        /**
         * Sub-Actions
         */
        if (action.getSubActions() != null && !action.getSubActions().isEmpty()) {

            log.debug("Executing {} sub-actions for action ID: {}",  action.getSubActions().size(), action.getId());

            // If sub-actions are present but none is enabled, the parent fails with errorName
            // "Others", even though its main action passed.
            if (action.getSubActions().stream().filter(Objects::nonNull)
                    .noneMatch(a -> Boolean.TRUE.equals(a.getIsEnabled()))) {
                log.warn("No enabled sub-actions found in this action");
                actionResult.setErrorName("Others");
                actionResult.setResult(Result.FAILED);
                actionResult.setMessage("No enabled sub-actions found in this action");
                return;
            }

            // Null and disabled sub-actions are skipped. Each enabled one gets a result entry and
            // is executed in list order.
            for (int subIndex = 0; subIndex < action.getSubActions().size(); subIndex++) {
                Action subAction = action.getSubActions().get(subIndex);
                if (subAction == null || !Boolean.TRUE.equals(subAction.getIsEnabled())) {
                    continue;
                }

                ActionResult subActionResult = new ActionResult();
                // Sub-action results form a tree that mirrors only the enabled sub-actions.
                actionResult.getSubActionResults().add(subActionResult);

                //sub-action  → recursion
                executeAction(driver, subAction, subActionResult, variableStore);

                // The first failing sub-action stops the rest, and its errorName is copied to the
                // parent. Because this runs at each recursion level, a failure deep in the tree
                // moves up one level per return.
                if (subActionResult.getResult().equals(Result.FAILED)) {
                    actionResult.setErrorName(subActionResult.getErrorName());
                    actionResult.setResult(Result.FAILED);
                    actionResult.setMessage(String.format("Failed at sub-action no.%d", subAction.getSequenceId()));
                    log.error("Failed at sub-action no.{}", subAction.getSequenceId());
                    return;
                }
            }
        }

    }

    /**
     * Replaces variables in the action's input, locators and JS expression and returns the variables used.
     */
    private HashMap<String, Object> processActionTestData(Action action, Map<String, Object> variableStore) {
        // Output map: replaceAllVariables adds each variable it uses, so this map ends up holding
        // the variables from the input, locators and JS expression together.
        HashMap<String, Object> testDataVariablesMap = new HashMap<>();

        //process input
        String input = action.getInput();
        // The original input stays untouched. Only the effective copy carries the substituted
        // values.
        action.setEffectiveInput(CommonTestCaseUtil.replaceAllVariables(input, variableStore, testDataVariablesMap));

        //Element
        if (action.getElement() != null) {
            if (action.getElement().getElementLocators() != null) {
                // Each locator's effective value is recomputed from its raw value, so repeated
                // runs start again from the unsubstituted text.
                for (ElementLocator locator : action.getElement().getElementLocators()) {
                    String locatorValue = locator.getLocatorValue();
                    locator.setEffectiveLocatorValue(CommonTestCaseUtil.replaceAllVariables(locatorValue, variableStore, testDataVariablesMap));
                }
            }
        }

        //Performance element
        if (action.getPerformanceElement() != null) {
            if (action.getPerformanceElement().getElementLocators() != null) {
                // Performance-element locators get the same substitution, writing into the same
                // variables map.
                for (ElementLocator locator : action.getPerformanceElement().getElementLocators()) {
                    String locatorValue = locator.getLocatorValue();
                    locator.setEffectiveLocatorValue(CommonTestCaseUtil.replaceAllVariables(locatorValue, variableStore, testDataVariablesMap));
                }
            }
        }

        //JS expression
        if (action.getActionType() != null && "JS Expression".equals(action.getActionType().getName())) {
            // Only actions whose type name is exactly "JS Expression" get a substituted
            // expression.
            String js = action.getJsExpression();
            action.setEffectiveJsExpression(CommonTestCaseUtil.replaceAllVariables(js, variableStore, testDataVariablesMap));
        } else {
            // Clearing it means an effective expression left from earlier processing of the same
            // Action object is not carried over.
            action.setEffectiveJsExpression(null);
        }
        // Returned to executeAction, which stores it on the ActionResult.
        return testDataVariablesMap;
    }

}
