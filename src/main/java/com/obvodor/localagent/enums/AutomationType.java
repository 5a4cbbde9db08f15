/*
 * Selects whether a test case runs as a web or API test.
 */
package com.obvodor.localagent.enums;

public enum AutomationType {
    AUTOMATION_WEB,
    AUTOMATION_API
}
