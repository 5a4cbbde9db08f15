package com.obvodor.localagent.enums;

/**
 * How an extraction rule reads a value: a regular expression or a JSON path.
 */
public enum ExtractType {
    REGEX,
    JSON_PATH
}
