/*
 * Gathers the action type labels as string constants so that code naming an action type uses one
 * shared spelling. The values are readable phrases with spaces and mixed case, not the constant
 * names: NAVIGATE_TO_URL holds the text Navigate To Url. Anything compared with these labels has
 * to use that exact text.
 */
package com.obvodor.localagent.claude.response;

public class ActionTypes {
    public static final String NAVIGATE_TO_URL = "Navigate To Url";
    public static final String CLICK = "Click";
    public static final String ENTER = "Enter";
    /**
     * The checkbox labels write CheckBox as one word, while the constant names split it as
     * CHECK_BOX.
     */
    public static final String CHECK_THE_CHECK_BOX = "Check the CheckBox";
    public static final String UN_CHECK_THE_CHECK_BOX = "UnCheck the CheckBox";
    public static final String VERIFY_ELEMENT_DISPLAYS_TEXT = "Verify Element Displays Text";
    /**
     * The text joins WaitUntil and ElementVisible with no inner space, unlike the other multi-word
     * labels.
     */
    public static final String WAIT_UNTIL_ELEMENT_VISIBLE = "WaitUntil ElementVisible";

    /**
     * These two labels are upper-case and short, set apart from the element and page actions.
     */
    public static final String IF = "IF";
    public static final String JS_EXPRESSION = "JS Expression";

    public static final String VERIFY_PAGE_TITLE_IS = "Verify Page Title Is";
    public static final String VERIFY_PAGE_DISPLAY_TEXT = "Verify Page Display Text";
    public static final String VERIFY_PAGE_DISPLAYS_ELEMENT = "Verify Page Displays Element";

    public static final String VERIFY_ELEMENT_DOES_NOT_DISPLAY_TEXT = "Verify Element Does Not Display Text";
    /**
     * The comparison labels run GreaterThan, LessThan and EqualTo together as single words.
     */
    public static final String VERIFY_ELEMENT_DISPLAYS_VALUE_GREATER_THAN = "Verify Element Displays Value GreaterThan";
    public static final String VERIFY_ELEMENT_DISPLAYS_VALUE_LESS_THAN = "Verify Element Displays Value LessThan";
    public static final String VERIFY_ELEMENT_DISPLAYS_VALUE_EQUAL_TO = "Verify Element Displays Value EqualTo";
    public static final String VERIFY_ELEMENT_BUTTON_IS_CLICKABLE = "Verify Element Button Is Clickable";
    public static final String VERIFY_ELEMENT_IS_CHECKED = "Verify Element Is Checked";
    public static final String CHECK_THE_RADIO_BUTTON = "Check the RadioButton";
}
