/*
 * Opens the action's effective input, converted with toString, as a URL in the driver and can also
 * record a load time. That time runs either until a configured performance element is found or,
 * for full page load, for the duration of the get call alone.
 */
package com.obvodor.localagent.engine.web.actions.navigate;

import com.obvodor.localagent.engine.web.actions.Action;

import java.time.Duration;
import java.time.OffsetDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigateToUrl extends Action {
    private static final Logger log = LoggerFactory.getLogger(NavigateToUrl.class);
    private static final String SUCCESS_MESSAGE = "Successfully opened given URL='%s.";
    private static final String FAILURE_MESSAGE = "Failed to open given URL.";

    @Override
    public void execute() throws Exception {

        log.debug("Navigating to URL: {}", action.getEffectiveInput().toString());

        OffsetDateTime startTime = OffsetDateTime.now();
        this.getDriver().get(getAction().getEffectiveInput().toString());
        // endTime is captured right after get returns and is used only for the full-page-load
        // measurement.
        OffsetDateTime endTime = OffsetDateTime.now();
        if (getAction().getPerformanceElement() != null) {
            // No exception from findPerformanceElement is caught here, so one would end the action
            // before any message is set.
            this.findPerformanceElement();
            setPerformanceTime((int) Duration.between(startTime, OffsetDateTime.now()).toMillis());
        } else if (getAction().getFullPageLoadPerformance() != null && getAction().getFullPageLoadPerformance()) {
            // default page load time
            setPerformanceTime((int) Duration.between(startTime, endTime).toMillis());
        }

        this.setSuccessMessage(String.format(SUCCESS_MESSAGE, action.getEffectiveInput()
                .toString()));
        this.setErrorMessage(FAILURE_MESSAGE);
    }
}
