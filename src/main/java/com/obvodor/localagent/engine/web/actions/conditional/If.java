/*
 * Checks one condition against the located element: visible, containing the effective input text,
 * or enabled. It records a success message naming the condition, or records an error message and
 * throws ActionExecutionException with the action's id.
 */
package com.obvodor.localagent.engine.web.actions.conditional;

import com.obvodor.localagent.customexceptions.ActionExecutionException;
import com.obvodor.localagent.engine.web.actions.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class If extends Action {
    private static final Logger log = LoggerFactory.getLogger(If.class);
    private static final String SUCCESS_MESSAGE = "IF Condition '%s' is true.";

    @Override
    public void execute() throws Exception {
        this.findElement(null, null);

        boolean result = false;
        // Default error text, replaced only for CONTAINS_TEXT, where it reports the actual and
        // expected text.
        String errorMessage = "IF Condition '" + getAction().getCondition() + "' is false.";

        switch (this.getAction().getCondition()) {
            case VISIBLE:
                result = this.webElement.isDisplayed();
                break;
            case CONTAINS_TEXT:
                // The effective input is cast to CharSequence, so a non-text input throws
                // ClassCastException here.
                result = this.webElement.getText().contains((CharSequence) this.getAction().getEffectiveInput());
                errorMessage = String.format("element text: '%s', expected text: '%s' did not match",
                        this.webElement.getText(), this.getAction().getEffectiveInput());
                break;
            case INTERACTABLE:
                result = this.webElement.isEnabled();
                break;
            // Any other condition leaves result false, so the action fails with the default
            // message.
            default:
                log.error("Unknown condition: {}", getAction().getCondition());
                break;
        }
        if (result) {
            setSuccessMessage(String.format(SUCCESS_MESSAGE, getAction().getCondition()));
        } else {
            setErrorMessage(errorMessage);
            throw new ActionExecutionException(errorMessage, action.getId());
        }
    }
}
