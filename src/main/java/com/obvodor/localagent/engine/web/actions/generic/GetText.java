/*
 * Reads the located element's visible text, puts it into the success message and stores it as the
 * action's output.
 */
package com.obvodor.localagent.engine.web.actions.generic;

import com.obvodor.localagent.engine.web.actions.Action;

public class GetText extends Action {
    private static final String SUCCESS_MESSAGE_WITH_DATA = "Text from the given element = %s";

    @Override
    public void execute() throws Exception {
        this.findElement(null, null);

        setSuccessMessage(String.format(SUCCESS_MESSAGE_WITH_DATA,
                this.webElement.getText()));
        setOutput(this.webElement.getText());

    }

}
