/*
 * Runs one web action against a live WebDriver and writes the outcome into a caller-supplied
 * ActionResult. The name on the action entity's type picks a new Action from ActionFactory, which
 * gets the driver and the entity before run is called. On success the result gets the end time,
 * message, response time, output and matched locators. On failure each caught exception becomes an
 * error name, end time and message. The method returns PASSED or FAILED rather than throwing.
 */
package com.obvodor.localagent.engine.web.actions;

import com.obvodor.localagent.customexceptions.ActionExecutionException;
import com.obvodor.localagent.customexceptions.ElementNotVisibleException;
import com.obvodor.localagent.customexceptions.EmptyElementException;
import com.obvodor.localagent.customexceptions.LocatorTypeNotFoundException;
import com.obvodor.localagent.dto.ActionResult;
import com.obvodor.localagent.enums.Result;

import java.time.Duration;
import java.time.OffsetDateTime;

import org.openqa.selenium.ElementClickInterceptedException;
import org.openqa.selenium.ElementNotInteractableException;
import org.openqa.selenium.InvalidSelectorException;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionExecutor {
    private static final Logger log = LoggerFactory.getLogger(ActionExecutor.class);

    /**
     * The caller owns actionResult and is expected to have set its start time and created its
     * detail maps; this method only adds to it. Any Exception that no specific branch matches
     * falls into the generic branch, but Errors other than AssertionError are not caught.
     */
    public Result executeAction(WebDriver driver, com.obvodor.localagent.dto.Action actionEntity, ActionResult actionResult) {

        String actionName = actionEntity.getActionType().getName();
        log.debug("ActionId: {}, Executing Action: {}", actionEntity.getId(), actionName);

        // Declared outside the try so every catch branch can read the action's performance time
        // and messages. It stays null when the factory throws, which is why the branches test it
        // before use.
        com.obvodor.localagent.engine.web.actions.Action action = null; // Declare outside the try block

        try {
            action = ActionFactory.getAction(actionName); // Initialize inside the try block

            // Set the driver on the action instance
            action.setDriver(driver);

            // Set the action on the action instance
            action.setAction(actionEntity);

            // Execute the action
            action.run();

            // Processing Action Result
            actionResult.setEndTime(OffsetDateTime.now());
            // These values are read from the action only after run returns, so they carry whatever
            // the action recorded while it executed.
            actionResult.setMessage(action.getSuccessMessage());
            actionResult.setResponseTime(action.getPerformanceTime());
            actionResult.setOutput(action.getOutput());

            // Compute Locator Results
            if (actionEntity.getElement() != null && action.getFoundLocator() != null) {
                // Both checks are needed: an action may have no element, and even with one the
                // action may not report which locator matched.
                actionResult.getElementDetails().put("locatorType", action.getFoundLocator().getLocatorType());
                actionResult.getElementDetails().put("locatorValue", action.getFoundLocator().getEffectiveLocatorValue());
            }

            // The separate performance element is recorded the same way, under the same two keys,
            // in its own map.
            if (actionEntity.getPerformanceElement() != null && action.getPerformanceFoundLocator() != null) {
                actionResult.getPerformanceElementDetails().put("locatorType", action.getPerformanceFoundLocator().getLocatorType());
                actionResult.getPerformanceElementDetails().put("locatorValue", action.getPerformanceFoundLocator().getEffectiveLocatorValue());
            }

            // The status is not stored on actionResult on this path; the caller gets it only as
            // the return value.
            return Result.PASSED;

        } catch (EmptyElementException e) {
            // Each failure branch records the exception's simple class name, such as
            // "NoSuchElementException", alongside the message.
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            actionResult.setMessage(e.getMessage());
            actionResult.setResponseTime(action != null ? action.getPerformanceTime() : null);
            log.error("EmptyElementException: {}", e.getMessage());
            return Result.FAILED;
        } catch (UnsupportedOperationException e) {
            // The factory throws this for an unknown name before any action exists, so this branch
            // records no response time.
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            actionResult.setMessage(e.getMessage());
            log.error("UnsupportedOperationException: {}", e.getMessage());
            return Result.FAILED;
        } catch (NoSuchElementException e) {
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            // Selenium exceptions report getRawMessage, which leaves out the extra driver and
            // system details that getMessage adds, while the log still gets the full text.
            actionResult.setMessage(e.getRawMessage());
            actionResult.setResponseTime(action != null ? action.getPerformanceTime() : null);
            log.error("NoSuchElementException: {}", e.getMessage());
            return Result.FAILED;
        } catch (AssertionError e) {
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            actionResult.setMessage(e.getMessage());
            actionResult.setResponseTime(action != null ? action.getPerformanceTime() : null);
            log.error("AssertionError: {}", e.getMessage());
            return Result.FAILED;
        } catch (ElementNotVisibleException e) {
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            actionResult.setMessage(e.getMessage());
            actionResult.setResponseTime(action != null ? action.getPerformanceTime() : null);
            log.error("ElementNotVisibleException: {}", e.getMessage());
            return Result.FAILED;
        } catch (ActionExecutionException e) {
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            // Uses the action's own error message, which the action can set before throwing, and
            // falls back to the exception text when no action exists.
            actionResult.setMessage(action != null ? action.getErrorMessage() : e.getMessage());
            actionResult.setResponseTime(action != null ? action.getPerformanceTime() : null);
            log.error("ActionExecutionException: {}", e.getMessage());
            return Result.FAILED;
        } catch (IllegalArgumentException e) {
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            actionResult.setMessage(e.getMessage());
            actionResult.setResponseTime(action != null ? action.getPerformanceTime() : null);
            log.error("IllegalArgumentException: {}", e.getMessage());
            return Result.FAILED;
        } catch (LocatorTypeNotFoundException e) {
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            // The message and code are joined, for example "<message> ErrorCode:<code>", for both
            // the result and the log.
            actionResult.setMessage(e.getErrorMessage() + " ErrorCode:" + e.getErrorCode());
            actionResult.setResponseTime(action != null ? action.getPerformanceTime() : null);
            log.error("LocatorTypeNotFoundException: {}", e.getErrorMessage() + " ErrorCode:" + e.getErrorCode());
            return Result.FAILED;
        } catch (ElementClickInterceptedException e) {
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            actionResult.setMessage(e.getRawMessage());
            actionResult.setResponseTime(action != null ? action.getPerformanceTime() : null);
            log.error("ElementClickInterceptedException: {}", e.getMessage());
            return Result.FAILED;
        } catch (InvalidSelectorException e) {
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            actionResult.setMessage(e.getRawMessage());
            actionResult.setResponseTime(action != null ? action.getPerformanceTime() : null);
            log.error("InvalidSelectorException: {}", e.getMessage());
            return Result.FAILED;
        } catch (ElementNotInteractableException e) {
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            actionResult.setMessage(e.getRawMessage());
            actionResult.setResponseTime(action != null ? action.getPerformanceTime() : null);
            // This failure can follow a successful lookup of an element that then could not be
            // used, so the matched locator is still recorded when the action has one.
            if (actionEntity.getElement() != null && action != null && action.getFoundLocator() != null) {
                actionResult.getElementDetails().put("locatorType", action.getFoundLocator().getLocatorType());
                actionResult.getElementDetails().put("locatorValue", action.getFoundLocator().getEffectiveLocatorValue());
            }
            log.error("ElementNotInteractableException: {}", e.getMessage());
            return Result.FAILED;
        } catch (Exception e) { // Generic catch
            actionResult.setErrorName(e.getClass().getSimpleName());
            actionResult.setEndTime(OffsetDateTime.now());
            // Only this branch fills in the duration and the status. The duration is the gap in
            // milliseconds between the caller's start time and the end time just stored, cast to
            // int: a start at 10:00:00.000 and an end at 10:00:01.250 give 1250. A null start time
            // would make Duration.between throw inside this catch.
            actionResult.setDuration((int) Duration.between(actionResult.getStartTime(), actionResult.getEndTime()).toMillis());
            actionResult.setResult(Result.FAILED);
            actionResult.setMessage(e.getMessage());
            actionResult.setResponseTime(action != null ? action.getPerformanceTime() : null);  //Ensure null check
            log.error("Exception: {}: {}", e.getClass(), e.getMessage());
            return Result.FAILED;
        }
    }

}
