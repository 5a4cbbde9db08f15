package com.obvodor.localagent.customexceptions;

/**
 * Thrown for a locator type that has no Selenium By equivalent; carries an error code beside the
 * message.
 */
public class LocatorTypeNotFoundException extends Exception {

    private final String errorCode;
    private final String errorMessage;

    public LocatorTypeNotFoundException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
