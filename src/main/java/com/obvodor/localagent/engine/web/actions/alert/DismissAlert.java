/*
 * Dismisses a JavaScript alert on the current page: it waits up to ten seconds for one to appear,
 * then either dismisses it and records a success message, or records the failure message and
 * throws an ActionExecutionException carrying the action's id.
 */
package com.obvodor.localagent.engine.web.actions.alert;

import com.obvodor.localagent.customexceptions.ActionExecutionException;
import com.obvodor.localagent.engine.web.actions.Action;

import java.time.Duration;

import org.openqa.selenium.Alert;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class DismissAlert extends Action {
    private static final String SUCCESS_MESSAGE = "Alert dismissed";
    private static final String FAILURE_MESSAGE = "Could not find any alert on the current page";
    @Override
    public void execute() throws Exception {

        WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(10));
        Alert alert;
        try {
            alert = wait.until(ExpectedConditions.alertIsPresent());
        } catch (TimeoutException e) {
            // A timeout from the wait becomes null, so the missing-alert case is handled by the
            // single check below.
            alert = null;
        }
        if (alert == null) {
            setErrorMessage(FAILURE_MESSAGE);
            throw new ActionExecutionException(FAILURE_MESSAGE, action.getId());
        } else {
            alert.dismiss();
            setSuccessMessage(SUCCESS_MESSAGE);
        }
    }
}
