/*
 * Locates the element and clears its content with WebElement.clear, then records a fixed success
 * message.
 */
package com.obvodor.localagent.engine.web.actions.generic;

import com.obvodor.localagent.engine.web.actions.Action;

public class ClearText extends Action {
    private static final String SUCCESS_MESSAGE = "Cleared data in given element.";

    @Override
    public void execute() throws Exception {
        this.findElement(null, null);
        webElement.clear();
        setSuccessMessage(SUCCESS_MESSAGE);
    }
}
