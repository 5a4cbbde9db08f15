/*
 * Lifecycle states of a single test step.
 */
package com.obvodor.localagent.enums;

public enum TestStepStatus {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED,
    ABORTED,
    CANCELLED
}
