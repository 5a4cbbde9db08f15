package com.obvodor.localagent.engine.web.actions;

import com.obvodor.localagent.customexceptions.EmptyElementException;
import com.obvodor.localagent.customexceptions.LocatorTypeNotFoundException;
import com.obvodor.localagent.dto.ElementLocator;
import com.obvodor.localagent.engine.web.actions.click.Click;
import com.obvodor.localagent.engine.web.actions.generic.ClearText;
import com.obvodor.localagent.enums.Result;

import java.time.Duration;
import java.util.function.Function;

import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotInteractableException;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for web actions. Subclasses implement execute(), and the driver, DTO action and related
 * fields are set through the setters before run() is called.
 */
public abstract class Action {
    private static final Logger log = LoggerFactory.getLogger(Action.class);
    protected String errorMessage;
    protected String successMessage;
    protected Exception exception;
    protected WebDriver driver;
    protected com.obvodor.localagent.dto.Action action;
    protected String output;
    protected WebElement webElement;
    protected ElementLocator foundLocator;
    protected ElementLocator performanceFoundLocator;
    protected Integer performanceTime;

    /**
     * A message set by execute() before failing takes priority over the exception's own message.
     * The exception is rethrown so the caller still sees the failure.
     */
    public void run() throws Exception {
        try {
            execute();
            log.debug("{} - {}", Result.PASSED, getSuccessMessage());
        } catch (Exception e) {
            setException(e);
            if (getErrorMessage() == null)
                setErrorMessage(e.getMessage());
            log.error("{} - {}", Result.FAILED, getErrorMessage());
            throw e;
        }
    }

    public abstract void execute() throws Exception;


    /**
     * Tries active locators in list order, and the first one whose element becomes visible wins.
     * Each locator may wait up to pageWaitTime seconds, so 3 active locators at 10 s can take up
     * to 30 s. Only the winning locator is kept in a field.
     */
    public void findPerformanceElement() {
        // Initial checks for empty/no active locators
        if (action.getPerformanceElement().getElementLocators() == null || action.getPerformanceElement().getElementLocators().stream().filter(ElementLocator::getIsActive).toList().isEmpty()) {
            String errorMessage = String.format("No Active Locators found for PerformanceElement: '%s', ScreenName: '%s'.", action.getPerformanceElement().getElementName(), action.getPerformanceElement().getScreenNameObj().getName());
            log.error(errorMessage);
            throw new EmptyElementException(errorMessage);
        }

        WebElement performanceWebElement = null;
        performanceFoundLocator = null;

        // One wait object serves all locators. Each until() call starts its own timeout.
        WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(action.getPageWaitTime()));

        // Loop through locators in list order
        for (ElementLocator locator : action.getPerformanceElement().getElementLocators()) {
            // Skip locators that are marked as inactive
            if (!locator.getIsActive()) {
                continue;
            }

            // 1. Convert DTO to Selenium By object safely
            By by;
            // Only an unknown locator type is skipped. A blank effective value throws
            // IllegalArgumentException out of this method, since that exception is not caught
            // here.
            try {
                by = getByFromLocator(locator);
            } catch (LocatorTypeNotFoundException e) {
                // Log the configuration error but continue to the next locator
                log.error("Configuration error for performanceElement '{}': {}", action.getPerformanceElement().getElementName(), e.getMessage());
                continue;
            }

            // 2. Attempt to find the element
            try {
                // This requires visibility, not just presence in the DOM.
                performanceWebElement = wait.until(ExpectedConditions.visibilityOfElementLocated(by));

                // 3. Success: Exit the loop immediately
                performanceFoundLocator = locator;
                log.debug("performanceElement '{}' found successfully with {}: '{}'", action.getPerformanceElement().getElementName(), locator.getLocatorType(), locator.getEffectiveLocatorValue());
                break;

            } catch (TimeoutException e) {
                // 4. Failure for this locator: Log a warning and continue the loop to the next locator.
                // The element simply wasn't found in time with the current locator.
                log.warn("performanceElement '{}' not found (timeout) with {}: '{}'. Trying next locator if available.", action.getPerformanceElement().getElementName(), locator.getLocatorType(), locator.getEffectiveLocatorValue());

            } catch (Exception e) {
                // 5. Failure for other reasons:
                // Log as a warning and continue, treating it as a failure for this locator.
                log.warn("Unexpected error while trying locator {}: '{}' for performanceElement '{}'. Error: {}. Trying next locator.", locator.getLocatorType(), locator.getEffectiveLocatorValue(), action.getPerformanceElement().getElementName(), getCleanMessage(e));
            }
        }

        // 6. Final Check: Throw NoSuchElementException only if the entire loop failed to find the element
        if (performanceWebElement == null) {
            String errorMessage = String.format("performanceElement '%s' not found with any of the provided locators.", action.getPerformanceElement().getElementName());
            log.error(errorMessage);
            // Only throw exception if the element is truly not found
            throw new NoSuchElementException(errorMessage);
        }

    }

    /**
     * The condition maps a By to a wait condition, for example
     * ExpectedConditions::visibilityOfElementLocated. If either the wait or the condition is null,
     * a plain driver lookup is used. On success, webElement and foundLocator are left set for the
     * subclass.
     */
    public void findElement(WebDriverWait webDriverWait, Function<By, Function<WebDriver, WebElement>> condition) {
        // Initial checks for empty list
        if (action.getElement().getElementLocators() == null || action.getElement().getElementLocators().stream().filter(ElementLocator::getIsActive).toList().isEmpty()) {
            String errorMessage = String.format("No Active Locators found for Element: '%s', ScreenName: '%s'.", action.getElement().getElementName(), action.getElement().getScreenNameObj().getName());
            log.error(errorMessage);
            throw new EmptyElementException(errorMessage);
        }

        boolean isElementNotInteractable = false;
        webElement = null;
        foundLocator = null;

        // Loop through locators in list order
        for (ElementLocator locator : action.getElement().getElementLocators()) {
            // Skip locators that are marked as inactive
            if (!locator.getIsActive()) {
                continue;
            }

            // 1. Convert DTO to Selenium By object safely
            By by;
            try {
                by = getByFromLocator(locator);
            } catch (LocatorTypeNotFoundException e) {
                // Log the configuration error but continue to the next locator if possible
                log.error("Configuration error for element '{}': {}", action.getElement().getElementName(), e.getMessage());
                continue;
            }

            // 2. Attempt to find the element
            try {
                if (webDriverWait != null && condition != null) {
                    // Explicit wait (Throws TimeoutException on failure)
                    webElement = webDriverWait.until(condition.apply(by));
                } else {
                    // Implicit wait/Default search (Throws NoSuchElementException on failure)
                    webElement = getDriver().findElement(by);
                }

                // 3. Success: Set found locator, check interactability, and break
                foundLocator = locator;
                // The check uses exact class equality, so only these three classes are checked,
                // not their subclasses.
                if (getClass() == Click.class || getClass() == Enter.class || getClass() == ClearText.class) {
                    if (!webElement.isDisplayed() || !webElement.isEnabled()) {
                        // Element found but not interactable, flag for failure and continue to next locator
                        // Note: We don't log a failure here, we let the final check handle it.
                        isElementNotInteractable = true;
                        // webElement and foundLocator keep this locator's values. If no later
                        // locator succeeds, they feed the not-interactable error below.
                        continue;
                    }
                }

                // Found and interactable (or interactability check was skipped)
                isElementNotInteractable = false; // Reset the flag if previous locator failed
                log.debug("Element '{}' found successfully with {}: '{}'", action.getElement().getElementName(), locator.getLocatorType(), locator.getEffectiveLocatorValue());
                break; // Exit loop on success

            } catch (TimeoutException e) {
                // 4. Failure for this locator: Log a warning for debugging/reporting purposes.
                log.warn("Element '{}' not found (timeout) with {}: '{}'. Trying next locator if available.", action.getElement().getElementName(), locator.getLocatorType(), locator.getEffectiveLocatorValue());
                // Continue loop to try next locator; a not-interactable match found before stays flagged.
            } catch (Exception e) {
                // 5. Failure for other runtime exceptions
                log.warn("Unexpected error while trying locator {}: '{}' for element '{}'. Error: {}. Trying next locator.", locator.getLocatorType(), locator.getEffectiveLocatorValue(), action.getElement().getElementName(), getCleanMessage(e));
            }
        }

        // 6. Final Checks and Throw Exceptions (If loop finishes without finding the element)
        // This check must be outside the loop
        if (webElement == null) {
            String errorMessage = String.format("Element '%s' not found with any of the provided locators.", action.getElement().getElementName());
            log.error(errorMessage);
            // Only throw exception if the element is truly not found
            throw new NoSuchElementException(errorMessage);
        }

        // This refers to the element and locator from the last match that was found but was not
        // displayed or not enabled.
        if (isElementNotInteractable) {
            String errorMessage = String.format("Element '%s' found with %s: '%s', but NOT INTERACTABLE.\nElement is isDisplayed:%s and isEnabled:%s", action.getElement().getElementName(), foundLocator.getLocatorType(), foundLocator.getEffectiveLocatorValue(), webElement.isDisplayed(), webElement.isEnabled());
            log.error(errorMessage);
            throw new ElementNotInteractableException(errorMessage);
        }
    }

    /**
     * Utility method to safely convert an ElementLocator (DTO) into a Selenium By object.
     */
    private By getByFromLocator(ElementLocator locator) throws LocatorTypeNotFoundException {
        // The effective value is the locator value after variable substitution by the step runner,
        // not the raw value.
        String value = locator.getEffectiveLocatorValue(); // Use effective value for variable substitution
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException("Locator value cannot be null or empty for locator type: " + locator.getLocatorType());
        }

        By by;
        switch (locator.getLocatorType()) {
            case XPATH -> by = By.xpath(value);
            case CSS_SELECTOR -> by = By.cssSelector(value);
            case ID -> by = By.id(value);
            case NAME -> by = By.name(value);
            case LINK_TEXT -> by = By.linkText(value);
            case PARTIAL_LINK_TEXT -> by = By.partialLinkText(value);
            case CLASS_NAME -> by = By.className(value);
            case TAG_NAME -> by = By.tagName(value);
            default -> {
                // Throw custom exception for unrecognized type from DTO
                log.error("Unsupported or unknown locator type: {}", locator.getLocatorType());
                throw new LocatorTypeNotFoundException("602", locator.getLocatorType() + ", No such locatorType exists");
            }
        }
        return by;
    }

    /**
     * Extracts the pure message part from a Selenium exception.
     * Splits the message at the multi-line separator that introduces documentation, build info, etc.
     *
     * @param t The exception (Throwable) to clean.
     * @return The pure error message.
     */
    private String getCleanMessage(Throwable t) {
        // Drops Selenium's trailing help text. For example, "no such element: ...\n  For
        // documentation on this error, ..." becomes "no such element: ...". Without that
        // separator, the whole message is returned trimmed.
        String message = t.getMessage();
        if (message == null) {
            return null;
        }

        // The regex "\\R\\s*For documentation on this error" matches a new line (\\R)
        // followed by optional whitespace, then the specific text.
        // We take index [0], which is the part before the match.
        return message.split("\\R\\s*For documentation on this error")[0].trim();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setDriver(WebDriver driver) {
        this.driver = driver;
    }

    public void setAction(com.obvodor.localagent.dto.Action action) {
        this.action = action;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setWebElement(WebElement webElement) {
        this.webElement = webElement;
    }

    public void setFoundLocator(ElementLocator foundLocator) {
        this.foundLocator = foundLocator;
    }

    public void setPerformanceFoundLocator(ElementLocator performanceFoundLocator) {
        this.performanceFoundLocator = performanceFoundLocator;
    }

    public void setPerformanceTime(Integer performanceTime) {
        this.performanceTime = performanceTime;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public Exception getException() {
        return exception;
    }

    public WebDriver getDriver() {
        return driver;
    }

    public com.obvodor.localagent.dto.Action getAction() {
        return action;
    }

    public String getOutput() {
        return output;
    }

    public WebElement getWebElement() {
        return webElement;
    }

    public ElementLocator getFoundLocator() {
        return foundLocator;
    }

    public ElementLocator getPerformanceFoundLocator() {
        return performanceFoundLocator;
    }

    public Integer getPerformanceTime() {
        return performanceTime;
    }

}
