/*
 * Lifecycle states a test run can report.
 */
package com.obvodor.localagent.enums;

public enum TestRunStatus {
    ACCEPTED,
    PERMITTED,
    QUEUED,
    IN_PROGRESS,
    COMPLETED,
    ABORTED,
    STOPPING,
    CANCELLED,
    INTERRUPTED
}
