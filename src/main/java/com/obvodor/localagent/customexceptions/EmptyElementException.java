/*
 * Unchecked exception that holds its text in its own field and returns it from getMessage.
 */
package com.obvodor.localagent.customexceptions;

public class EmptyElementException extends RuntimeException {
    private String message;

    public EmptyElementException(String errorMessage) {
        this.message = errorMessage;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
