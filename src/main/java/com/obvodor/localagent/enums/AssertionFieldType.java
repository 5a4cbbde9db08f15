package com.obvodor.localagent.enums;

/**
 * Part of an API response that an assertion rule tests.
 */
public enum AssertionFieldType {
    RESPONSE_CODE,
    RESPONSE_HEADERS,
    RESPONSE_BODY
}
