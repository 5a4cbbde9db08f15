/*
 * Double-clicks the located element through a Selenium Actions chain built on the current driver,
 * then records a success message.
 */
package com.obvodor.localagent.engine.web.actions.click;

import com.obvodor.localagent.engine.web.actions.Action;

import org.openqa.selenium.interactions.Actions;

public class DoubleClick extends Action {
    private static final String SUCCESS_MESSAGE = "Successfully performed double click on element";

    @Override
    public void execute() throws Exception {
        // Locates the element into webElement, which the chain below acts on.
        this.findElement(null, null);
        Actions actions = new Actions(this.getDriver());
        actions.doubleClick(this.webElement).build().perform();
        setSuccessMessage(SUCCESS_MESSAGE);
    }
}
