/*
 * Lists the assertion kinds, four positive checks and their four negated forms, each paired with a
 * numeric id and a display name; only the display name has a getter.
 */
package com.obvodor.localagent.enums;

public enum AssertType {
    CONTAINS(1, "Contains"),
    MATCHES(2, "Matches"),
    EQUALS(3, "Equals"),
    SUBSTRING(4, "Substring"),
    NOT_CONTAINS(5, "NotContains"),
    NOT_MATCHES(6, "NotMatches"),
    NOT_EQUALS(7, "NotEquals"),
    NOT_SUBSTRING(8, "NotSubstring");

    private final Integer id;
    private final String displayName;

    AssertType(Integer id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
