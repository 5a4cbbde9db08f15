/*
 * Shared logic for toggle-style actions: subclasses pick check or uncheck. Each locates the
 * element and skips the click when the element is already in the wanted state. Otherwise it
 * clicks, waits for the page to finish loading and records a success message naming the locator
 * that matched.
 */
package com.obvodor.localagent.engine.web.actions.checkbox;

import com.obvodor.localagent.engine.web.actions.Action;

import java.time.Duration;
import java.util.Objects;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CheckBox extends Action {
    private static final Logger log = LoggerFactory.getLogger(CheckBox.class);
    private static final String SUCCESS_MESSAGE_SELECTED = "Successfully selected the checkbox with locator \"%s:%s\"";
    private static final String SUCCESS_MESSAGE_UNCHECKED = "Successfully unchecked the checkbox with locator \"%s:%s\"";
    private static final String SUCCESS_MESSAGE_ALREADY_SELECTED = "Checkbox is already in selected state";
    private static final String SUCCESS_MESSAGE_ALREADY_UNCHECKED = "Checkbox is already in unchecked state";

    @Override
    public abstract void execute() throws Exception;


    /**
     * Ensures the element ends up selected; once the element reports selected, a repeated call
     * does not click it again.
     */
    void check() {
        this.findElement(null, null);

        if (webElement.isSelected()) {
            log.debug("Checkbox is already in selected state");
            setSuccessMessage(SUCCESS_MESSAGE_ALREADY_SELECTED);
            return;
        }

        log.debug("Selecting Checkbox...");
        webElement.click();
        // After the click, waits up to ten seconds until document.readyState is "complete", in
        // case the click started a navigation or reload; the success message is set only if this
        // wait returns.
        WebDriverWait webDriverWait = new WebDriverWait(driver, Duration.ofSeconds(10));
        webDriverWait.until(webDriver -> Objects.equals(((JavascriptExecutor) webDriver).executeScript("return document.readyState"), "complete"));
        setSuccessMessage(String.format(SUCCESS_MESSAGE_SELECTED, foundLocator.getLocatorType(), foundLocator.getLocatorValue()));
    }

    /**
     * Mirror of check: clicks only when the element currently reports selected.
     */
    void uncheck() {
        this.findElement(null, null);

        if (!webElement.isSelected()) {
            log.debug("Checkbox is already in unchecked stateCheckBox state: {}", webElement.isSelected());
            setSuccessMessage(SUCCESS_MESSAGE_ALREADY_UNCHECKED);
            return;
        }

        log.debug("UnSelecting Checkbox...");
        webElement.click();
        WebDriverWait webDriverWait = new WebDriverWait(driver, Duration.ofSeconds(10));
        webDriverWait.until(webDriver -> Objects.equals(((JavascriptExecutor) webDriver).executeScript("return document.readyState"), "complete"));
        setSuccessMessage(String.format(SUCCESS_MESSAGE_UNCHECKED, foundLocator.getLocatorType(), foundLocator.getLocatorValue()));
    }
}
