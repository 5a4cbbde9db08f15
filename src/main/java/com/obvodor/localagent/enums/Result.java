/*
 * Final outcome of a test case or step.
 */
package com.obvodor.localagent.enums;

public enum Result {
    PASSED,
    FAILED,
    NOT_EXECUTED,
    STOPPED
}
