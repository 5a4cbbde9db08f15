/*
 * Checks that some element on the current page has a text node containing the effective input. It
 * builds an XPath contains() query, quoting the input through toXPathLiteral so that quote
 * characters cannot break the expression. If no node matches, it sets an error message and throws
 * AssertionError.
 */
package com.obvodor.localagent.engine.web.actions.verify;

import com.obvodor.localagent.engine.web.actions.Action;

import org.openqa.selenium.By;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyPageDisplayText extends Action {
    private static final Logger log = LoggerFactory.getLogger(VerifyPageDisplayText.class);
    private static final String SUCCESS_MESSAGE = "Verify Page Display Text: SUCCESS. Text '%s' found on the page.";
    private static final String FAILURE_MESSAGE = "Verify Page Display Text: FAILED. Text '%s' NOT found on the page.";
    
    @Override
    public void execute() throws Exception {
        String expectedText = action.getEffectiveInput().toString();
        
        // Check if the text is present on the page
        boolean isDisplayed = !driver.findElements(By.xpath("//*[contains(text(), " + toXPathLiteral(expectedText) + ")]")).isEmpty();
        
        if (isDisplayed) {
            setSuccessMessage(String.format(SUCCESS_MESSAGE, expectedText));
        } else {
            setErrorMessage(String.format(FAILURE_MESSAGE, expectedText));
            throw new AssertionError(getErrorMessage());
        }
    }

    // Quotes the text as an XPath string literal, using concat() when it holds both quote kinds
    private static String toXPathLiteral(String text) {
        // Text without an apostrophe can go straight into single quotes.
        if (!text.contains("'")) {
            return "'" + text + "'";
        }
        // Text with an apostrophe but no double quote is wrapped in double quotes instead.
        if (!text.contains("\"")) {
            return "\"" + text + "\"";
        }
        // For the text It's "ok", each apostrophe splits the single-quoted pieces and is
        // re-inserted as "'", giving concat('It', "'", 's "ok"').
        return "concat('" + text.replace("'", "', \"'\", '") + "')";
    }
}
