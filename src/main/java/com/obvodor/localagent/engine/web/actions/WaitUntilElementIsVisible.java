/*
 * Waits up to the action's wait time for its element to become visible, then checks that it is
 * displayed. The element name goes into the message, so an element named "Login" gives: Element
 * "Login" found and displayed.
 */
package com.obvodor.localagent.engine.web.actions;

import com.obvodor.localagent.customexceptions.ElementNotVisibleException;

import java.time.Duration;

import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class WaitUntilElementIsVisible extends Action {
    private static final String SUCCESS_MESSAGE = "Element \"%s\" found and displayed";
    private static final String FAILURE_MESSAGE = "Element \"%s\" found but not displayed";


    @Override
    public void execute() throws Exception {
        // The wait time is given in whole seconds.
        findElement(new WebDriverWait(getDriver(), Duration.ofSeconds(getAction().getWaitTime())),
                ExpectedConditions::visibilityOfElementLocated);
        // When the element is not displayed, an ElementNotVisibleException carries the same
        // formatted text, and ActionExecutor turns it into a FAILED result with that message.
        if (webElement.isDisplayed()) {
            setSuccessMessage(String.format(SUCCESS_MESSAGE, action.getElement().getElementName()));
        } else {
            setErrorMessage(String.format(FAILURE_MESSAGE, action.getElement().getElementName()));
            throw new ElementNotVisibleException(String.format(FAILURE_MESSAGE, action.getElement().getElementName()));
        }
    }

}
