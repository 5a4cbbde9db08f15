package com.obvodor.localagent.enums;

/**
 * Part of the sample a regex extraction rule reads from.
 */
public enum ExtractionFieldType {
    RESPONSE_BODY,
    RESPONSE_HEADERS,
    RESPONSE_CODE,
    URL
}
