/*
 * Compares the element's text with the effective input for equality. When both parse as doubles it
 * compares them as numbers; otherwise it compares the raw strings. The comparison kind ("numeric"
 * or "string") and both raw strings appear in the success or failure message, and a failure throws
 * AssertionError.
 */
package com.obvodor.localagent.engine.web.actions.verify;

import com.obvodor.localagent.engine.web.actions.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyElementDisplaysValueEqualTo extends Action {
    private static final Logger log = LoggerFactory.getLogger(VerifyElementDisplaysValueEqualTo.class);
    
    @Override
    public void execute() throws Exception {
        findElement(null, null);
        
        String expectedStr = action.getEffectiveInput().toString();
        String actualStr = webElement.getText();
        
        boolean isEqual;
        String compareType;
        
        try {
            // Try to parse both expected and actual values as numbers
            double expectedValue = Double.parseDouble(expectedStr);
            // Both strings must parse for the numeric path. If either one fails, the
            // NumberFormatException drops the whole check to string equality.
            double actualValue = Double.parseDouble(actualStr);
            // Numeric equality ignores formatting: "1.0" and "1" both parse to 1.0, so they count
            // as equal. The message still shows the original strings.
            isEqual = actualValue == expectedValue;
            compareType = "numeric";
        } catch (NumberFormatException e) {
            // If not numbers, do string comparison
            isEqual = actualStr.equals(expectedStr);
            // The string comparison is exact and case sensitive. For example, expected "5" and
            // actual "five" fail here, because "5" parses but "five" does not.
            compareType = "string";
        }
        
        if (isEqual) {
            setSuccessMessage(String.format("Verify Element Displays Value Equal To: SUCCESS. Element '%s' displays %s value '%s' which is equal to '%s'.", 
                    action.getElement().getElementName(), compareType, actualStr, expectedStr));
        } else {
            setErrorMessage(String.format("Verify Element Displays Value Equal To: FAILED. Element '%s' displays %s value '%s' which is NOT equal to '%s'.", 
                    action.getElement().getElementName(), compareType, actualStr, expectedStr));
            throw new AssertionError(getErrorMessage());
        }
    }
}
