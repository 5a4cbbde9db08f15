/*
 * Runs the action's effective JavaScript expression in the browser and passes only when the script
 * returns Boolean true. A false result, a non-boolean result or a WebDriverException each fails
 * the action with a message describing that case. A driver without JavaScript support raises
 * UnsupportedOperationException instead.
 */
package com.obvodor.localagent.engine.web.actions.conditional;

import com.obvodor.localagent.customexceptions.ActionExecutionException;
import com.obvodor.localagent.engine.web.actions.Action;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriverException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsExpression extends Action {
    private static final Logger log = LoggerFactory.getLogger(JsExpression.class);
    private static final String SUCCESS_MESSAGE = "JS Expression returned true.";

    @Override
    public void execute() throws Exception {

        if (driver instanceof JavascriptExecutor js) {
            String errorMessage = "JS Expression returned false.";
            boolean result;
            try {
                Object resultOfJS = js.executeScript(getAction().getEffectiveJsExpression());
                // Only a Boolean counts; a numeric result such as 1 is reported as not boolean.
                if (resultOfJS instanceof Boolean) {
                    result = (Boolean) resultOfJS;
                } else {
                    errorMessage = "JS Expression did not return a boolean. Returned: " + resultOfJS;
                    result = false;
                }
            } catch (WebDriverException e) {
                // Script errors take the same failure path, so they surface as
                // ActionExecutionException carrying the driver's message.
                errorMessage = "Error executing JS Expression: " + e.getMessage();
                result = false;
            }

            if (result) {
                setSuccessMessage(SUCCESS_MESSAGE);
            } else {
                setErrorMessage(errorMessage);
                throw new ActionExecutionException(errorMessage, getAction().getId());
            }
        } else {
            throw new UnsupportedOperationException("This driver does not support JavaScript execution.");
        }

    }
}
