/*
 * Tags each WebSocket message, covering incoming requests and the replies and results the agent
 * sends.
 */
package com.obvodor.localagent.enums;

public enum MessageType {
    GENERATE_TESTCASE,
    REQUEST_ACCEPTED,
    AI_TC_GEN_SUCCESS,
    AI_TC_GEN_FAILED,
    RUN_TEST,
    CANCEL_TEST,
    AGENT_STATUS,
    TEST_RESULT,
    TEST_ACCEPTED,
    TEST_REJECTED,
    AUTHENTICATE,
    AUTH_SUCCESS,
    AUTH_FAILURE
}
