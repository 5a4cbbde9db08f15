/*
 * Asserts that an element is both displayed and enabled. On success it records a success message;
 * otherwise it sets an error message and throws AssertionError. Both messages name the element by
 * action.getElement().getElementName().
 */
package com.obvodor.localagent.engine.web.actions.verify;

import com.obvodor.localagent.engine.web.actions.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyElementButtonIsClickable extends Action {
    private static final Logger log = LoggerFactory.getLogger(VerifyElementButtonIsClickable.class);
    private static final String SUCCESS_MESSAGE = "Verify Element Button Is Clickable: SUCCESS. Element '%s' is clickable.";
    private static final String FAILURE_MESSAGE = "Verify Element Button Is Clickable: FAILED. Element '%s' is NOT clickable.";
    
    @Override
    public void execute() throws Exception {
        // This call comes before any read of webElement, because both checks below are made on it.
        findElement(null, null);
        
        // Check if the element is visible and enabled (clickable)
        if (webElement.isDisplayed() && webElement.isEnabled()) {
            setSuccessMessage(String.format(SUCCESS_MESSAGE, action.getElement().getElementName()));
        } else {
            setErrorMessage(String.format(FAILURE_MESSAGE, action.getElement().getElementName()));
            // The error message is set before the throw, so the AssertionError carries the same
            // text that getErrorMessage() returns.
            throw new AssertionError(getErrorMessage());
        }
    }
}
