/*
 * Clicks the located element and, when the action asks for it, measures the time from the click
 * until either a configured performance element is found or the document reports a complete load.
 * If that measurement fails, the page wait time converted to milliseconds is recorded instead.
 */
package com.obvodor.localagent.engine.web.actions.click;

import com.obvodor.localagent.engine.web.actions.Action;

import java.time.Duration;
import java.time.OffsetDateTime;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Click extends Action {
    private static final Logger log = LoggerFactory.getLogger(Click.class);
    private static final String SUCCESS_MESSAGE = "Successfully executed click action";
    private static final String FAILURE_MESSAGE = "Unable to redirect to the link found at the web element: type:'%s','value':'%s' ";

    @Override
    public void execute() throws Exception {

        this.findElement(null, null);

        log.debug("Clicking element...");

        // The start time is taken before the click, so the measured duration includes the click
        // itself.
        OffsetDateTime startTime = OffsetDateTime.now();
        getWebElement().click();

        if (getAction().getPerformanceElement() != null) {
            try {
                this.findPerformanceElement();
                setPerformanceTime((int) Duration.between(startTime, OffsetDateTime.now()).toMillis());
            } catch (NoSuchElementException e) {
                // The performance element was not found: pageWaitTime is taken as seconds and
                // recorded in milliseconds, e.g. 15 becomes 15000.
                setPerformanceTime(getAction().getPageWaitTime() * 1000);
            }
        } else if (getAction().getFullPageLoadPerformance() != null && getAction().getFullPageLoadPerformance()) {
            // Reached only when the Boolean flag is non-null and true; waits up to ten seconds for
            // document.readyState to become complete.
            try {
                WebDriverWait wait = new WebDriverWait(getDriver(), Duration.ofSeconds(10));
                JavascriptExecutor js = (JavascriptExecutor) getDriver();
                wait.until(webDriver -> js.executeScript("return document.readyState").equals("complete"));
                setPerformanceTime((int) Duration.between(startTime, OffsetDateTime.now()).toMillis());
            } catch (TimeoutException e) {
                log.error("TimeoutException while waiting for full page load to measure performance");
                setPerformanceTime(getAction().getPageWaitTime() * 1000);
            }

        }

        setSuccessMessage(SUCCESS_MESSAGE);
        // The failure message is filled in with the matched locator's type and value even when the
        // click succeeded.
        setErrorMessage(String.format(FAILURE_MESSAGE, this.getFoundLocator().getLocatorType(),
                this.getFoundLocator().getLocatorValue()));

    }

}
