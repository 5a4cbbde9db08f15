/*
 * Reloads the current page through the driver's navigation interface and records a fixed success
 * message.
 */
package com.obvodor.localagent.engine.web.actions.navigate;

import com.obvodor.localagent.engine.web.actions.Action;

public class Refresh extends Action {
    private static final String SUCCESS_MESSAGE = "Successfully Reloaded the page";

    @Override
    public void execute() throws Exception {
        this.getDriver().navigate().refresh();
        setSuccessMessage(SUCCESS_MESSAGE);
    }
}
