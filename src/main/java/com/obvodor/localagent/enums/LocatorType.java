/*
 * Ways to locate a page element, each with a numeric id and a lowercase display name such as "css
 * selector", which is what getDisplayName returns.
 */
package com.obvodor.localagent.enums;

public enum LocatorType {
    XPATH(1, "xpath"),
    CSS_SELECTOR(2, "css selector"),
    ID(3, "id"),
    NAME(4, "name"),
    LINK_TEXT(5, "link text"),
    PARTIAL_LINK_TEXT(6, "partial link text"),
    CLASS_NAME(7, "class name"),
    TAG_NAME(8, "tag name"),
    ACCESSIBILITY_ID(9, "accessibility id");

    private final Integer id;
    private final String displayName;

    LocatorType(Integer id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
