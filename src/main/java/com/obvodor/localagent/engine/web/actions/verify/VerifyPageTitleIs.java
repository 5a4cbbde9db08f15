/*
 * Compares the browser's current page title with the effective input as an exact, case-sensitive
 * match. It records a success message, or sets an error message quoting both titles and throws
 * AssertionError.
 */
package com.obvodor.localagent.engine.web.actions.verify;

import com.obvodor.localagent.engine.web.actions.Action;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyPageTitleIs extends Action {
    private static final Logger log = LoggerFactory.getLogger(VerifyPageTitleIs.class);
    private static final String SUCCESS_MESSAGE = "Verify Page Title Is: SUCCESS. Page title is '%s'";
    private static final String FAILURE_MESSAGE = "Verify Page Title Is: FAILED. Expected: '%s', Actual: '%s'";
    
    @Override
    public void execute() throws Exception {
        String expectedTitle = action.getEffectiveInput().toString();
        // The title is read from the driver directly, so no element lookup is needed before it.
        String actualTitle = driver.getTitle();
        
        // Objects.equals does not throw if the driver returns a null title; a null title simply
        // counts as a mismatch against a non-null expected string.
        if (Objects.equals(actualTitle, expectedTitle)) {
            setSuccessMessage(String.format(SUCCESS_MESSAGE, actualTitle));
        } else {
            setErrorMessage(String.format(FAILURE_MESSAGE, expectedTitle, actualTitle));
            throw new AssertionError(getErrorMessage());
        }
    }
}
