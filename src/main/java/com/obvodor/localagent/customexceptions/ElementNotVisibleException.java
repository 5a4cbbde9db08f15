/*
 * Unchecked exception whose text is stored here, not in super, so only the getMessage override
 * exposes it.
 */
package com.obvodor.localagent.customexceptions;

public class ElementNotVisibleException extends RuntimeException {

    private String message;

    public ElementNotVisibleException(String errorMessage) {
        this.message = errorMessage;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
