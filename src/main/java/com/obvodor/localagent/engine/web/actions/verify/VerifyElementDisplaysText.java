/*
 * Passes when the element's visible text contains the action's effective input as a substring, and
 * fails with an AssertionError otherwise. On failure the message quotes both the expected and the
 * actual text.
 */
package com.obvodor.localagent.engine.web.actions.verify;

import com.obvodor.localagent.engine.web.actions.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyElementDisplaysText extends Action {
    private static final Logger log = LoggerFactory.getLogger(VerifyElementDisplaysText.class);
    private static final String SUCCESS_MESSAGE = "Verify Element Displays Text: SUCCESS. Element '%s' displays text '%s'.";
    private static final String FAILURE_MESSAGE = "Verify Element Displays Text: FAILED. Element '%s' expected text: '%s', actual text: '%s'.";
    
    @Override
    public void execute() throws Exception {
        findElement(null, null);
        
        // The expected text is whatever toString() gives for the effective input, so a non-string
        // input is compared by its string form.
        String expectedText = action.getEffectiveInput().toString();
        String actualText = webElement.getText();
        
        // This is a substring match that is case sensitive. If the element shows "Total: 42", an
        // input of "42" passes. An empty input is contained in any text, so it always passes.
        if (actualText.contains(expectedText)) {
            setSuccessMessage(String.format(SUCCESS_MESSAGE, action.getElement().getElementName(), expectedText));
        } else {
            setErrorMessage(String.format(FAILURE_MESSAGE, action.getElement().getElementName(), expectedText, actualText));
            throw new AssertionError(getErrorMessage());
        }
    }
}
