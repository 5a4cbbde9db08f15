/*
 * Asserts that the element is displayed and throws AssertionError with a failure message when it
 * is not. Unlike the clickable check, it does not test whether the element is enabled.
 */
package com.obvodor.localagent.engine.web.actions.verify;

import com.obvodor.localagent.engine.web.actions.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyPageDisplaysElement extends Action {
    private static final Logger log = LoggerFactory.getLogger(VerifyPageDisplaysElement.class);
    private static final String SUCCESS_MESSAGE = "Verify Page Displays Element: SUCCESS. Element '%s' is displayed.";
    private static final String FAILURE_MESSAGE = "Verify Page Displays Element: FAILED. Element '%s' is NOT displayed.";
    
    @Override
    public void execute() throws Exception {
        // This call runs before webElement.isDisplayed() is read below.
        findElement(null, null);
        
        if (webElement.isDisplayed()) {
            setSuccessMessage(String.format(SUCCESS_MESSAGE, action.getElement().getElementName()));
        } else {
            setErrorMessage(String.format(FAILURE_MESSAGE, action.getElement().getElementName()));
            // The error text is stored before the throw, so the AssertionError message matches
            // getErrorMessage().
            throw new AssertionError(getErrorMessage());
        }
    }
}
