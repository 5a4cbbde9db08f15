/*
 * Unchecked exception that keeps its text in a private field rather than passing it to super.
 */
package com.obvodor.localagent.customexceptions;

public class AssertionError extends RuntimeException {
    private String message;

    public AssertionError(String errorMessage) {
        this.message = errorMessage;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
