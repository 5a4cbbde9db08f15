package com.obvodor.localagent.enums;

/**
 * Condition an IF action checks on its element.
 */
public enum Condition {
    VISIBLE,
    CONTAINS_TEXT,
    INTERACTABLE
}
