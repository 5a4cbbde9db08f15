/*
 * Maps an action's display name to a new Action instance for ActionExecutor to configure and run.
 * Names match exactly, including case and spacing, so they must equal the action type names stored
 * with each action. Any other name raises UnsupportedOperationException, which the executor
 * records as a failed action.
 */
package com.obvodor.localagent.engine.web.actions;

import com.obvodor.localagent.engine.web.actions.alert.DismissAlert;
import com.obvodor.localagent.engine.web.actions.checkbox.CheckRadioButton;
import com.obvodor.localagent.engine.web.actions.checkbox.SelectCheckBox;
import com.obvodor.localagent.engine.web.actions.checkbox.UnCheckCheckbox;
import com.obvodor.localagent.engine.web.actions.click.Click;
import com.obvodor.localagent.engine.web.actions.click.DoubleClick;
import com.obvodor.localagent.engine.web.actions.conditional.If;
import com.obvodor.localagent.engine.web.actions.conditional.JsExpression;
import com.obvodor.localagent.engine.web.actions.generic.ClearText;
import com.obvodor.localagent.engine.web.actions.generic.GetText;
import com.obvodor.localagent.engine.web.actions.navigate.NavigateToUrl;
import com.obvodor.localagent.engine.web.actions.navigate.Refresh;
import com.obvodor.localagent.engine.web.actions.verify.VerifyElementButtonIsClickable;
import com.obvodor.localagent.engine.web.actions.verify.VerifyElementDisplaysText;
import com.obvodor.localagent.engine.web.actions.verify.VerifyElementDisplaysValueEqualTo;
import com.obvodor.localagent.engine.web.actions.verify.VerifyElementDisplaysValueGreaterThan;
import com.obvodor.localagent.engine.web.actions.verify.VerifyElementDisplaysValueLessThan;
import com.obvodor.localagent.engine.web.actions.verify.VerifyElementDoesNotDisplayText;
import com.obvodor.localagent.engine.web.actions.verify.VerifyElementIsChecked;
import com.obvodor.localagent.engine.web.actions.verify.VerifyPageDisplayText;
import com.obvodor.localagent.engine.web.actions.verify.VerifyPageDisplaysElement;
import com.obvodor.localagent.engine.web.actions.verify.VerifyPageTitleIs;

/**
 * Holds no state; its one member is a static lookup.
 */
public class ActionFactory {

    /**
     * Returns a new object on every call, so fields an action fills while running, such as its
     * found locator and messages, are never shared between two executions. A null name makes the
     * String switch throw NullPointerException before any case is tested.
     */
    public static Action getAction(String actionName) {
        Action action;
        // The String switch compares with equals, so "click" or "Click " with a trailing space
        // falls to the default case instead of matching "Click".
        switch (actionName) {
            case "Navigate To Url":
                action = new NavigateToUrl();
                break;
            case "Click":
                action = new Click();
                break;
            case "Enter":
                action = new Enter();
                break;
            case "Check the CheckBox":
                action = new SelectCheckBox();
                break;
            case "UnCheck the CheckBox":
                action = new UnCheckCheckbox();
                break;
            case "Verify Element Displays Text":
                action = new VerifyElementDisplaysText();
                break;
            // This name does not follow the spacing used by the other names, so stored action
            // types must read exactly "WaitUntil ElementVisible".
            case "WaitUntil ElementVisible":
                action = new WaitUntilElementIsVisible();
                break;
            // The names are not all in title case: this one matches only the upper-case "IF".
            case "IF":
                action = new If();
                break;
            case "JS Expression":
                action = new JsExpression();
                break;
            case "Verify Page Title Is":
                action = new VerifyPageTitleIs();
                break;
            case "Verify Page Display Text":
                action = new VerifyPageDisplayText();
                break;
            case "Verify Page Displays Element":
                action = new VerifyPageDisplaysElement();
                break;
            case "Verify Element Does Not Display Text":
                action = new VerifyElementDoesNotDisplayText();
                break;
            case "Verify Element Displays Value GreaterThan":
                action = new VerifyElementDisplaysValueGreaterThan();
                break;
            case "Verify Element Displays Value LessThan":
                action = new VerifyElementDisplaysValueLessThan();
                break;
            case "Verify Element Displays Value EqualTo":
                action = new VerifyElementDisplaysValueEqualTo();
                break;
            case "Verify Element Button Is Clickable":
                action = new VerifyElementButtonIsClickable();
                break;
            case "Verify Element Is Checked":
                action = new VerifyElementIsChecked();
                break;
            case "Check the RadioButton":
                action = new CheckRadioButton();
                break;
            case "Clear Text":
                action = new ClearText();
                break;
            case "Get Text":
                action = new GetText();
                break;
            case "Double Click":
                action = new DoubleClick();
                break;
            case "Refresh":
                action = new Refresh();
                break;
            case "Dismiss Alert":
                action = new DismissAlert();
                break;
            // Unknown names fail here before any instance exists, which is why the executor's
            // branch for this exception records no response time.
            default:
                throw new UnsupportedOperationException("Unsupported action: " + actionName);
        }
        // Each case either assigns action or throws, so the returned value is never null.
        return action;
    }
}
