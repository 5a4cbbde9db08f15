/*
 * Types the action's effective input into the element found for the action, with no explicit wait
 * or expected condition, and records a fixed success message.
 */
package com.obvodor.localagent.engine.web.actions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Enter extends Action {

    private static final Logger log = LoggerFactory.getLogger(Enter.class);

    private static final String SUCCESS_MESSAGE = "Entered data successfully in the given locator.";
    private static final String FAILURE_MESSAGE = " ";

    @Override
    public void execute() throws Exception {
        findElement(null, null);
        log.debug("Entering text: {}", getAction().getEffectiveInput());
        // The input is cast to CharSequence because sendKeys takes CharSequence varargs.
        getWebElement().sendKeys((CharSequence) getAction().getEffectiveInput());
        setSuccessMessage(SUCCESS_MESSAGE);
        setErrorMessage(FAILURE_MESSAGE);
    }
}
