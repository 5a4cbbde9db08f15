/*
 * Asserts that the element's displayed value is strictly less than the effective input. It uses
 * numeric comparison when both parse as doubles and falls back to lexicographic String.compareTo
 * order otherwise. The message reports the comparison kind and both raw strings, and a failure
 * throws AssertionError.
 */
package com.obvodor.localagent.engine.web.actions.verify;

import com.obvodor.localagent.engine.web.actions.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyElementDisplaysValueLessThan extends Action {
    private static final Logger log = LoggerFactory.getLogger(VerifyElementDisplaysValueLessThan.class);
    
    @Override
    public void execute() throws Exception {
        findElement(null, null);
        
        String expectedStr = action.getEffectiveInput().toString();
        String actualStr = webElement.getText();
        
        boolean isLess;
        String compareType;
        
        try {
            // Try to parse both expected and actual values as numbers
            double expectedValue = Double.parseDouble(expectedStr);
            // A parse failure on either side sends the check to the string comparison in the
            // catch, whatever the other side held.
            double actualValue = Double.parseDouble(actualStr);
            // The comparison is strict: actual "2.5" against expected "3" passes as 2.5 < 3.0,
            // while equal values fail.
            isLess = actualValue < expectedValue;
            compareType = "numeric";
        } catch (NumberFormatException e) {
            // If not numbers, do string comparison
            isLess = actualStr.compareTo(expectedStr) < 0;
            // String order is by character code, so "B" sorts before "a" and actual "B" against
            // expected "a" passes.
            compareType = "string";
        }
        
        if (isLess) {
            setSuccessMessage(String.format("Verify Element Displays Value Less Than: SUCCESS. Element '%s' displays %s value '%s' which is less than '%s'.", 
                    action.getElement().getElementName(), compareType, actualStr, expectedStr));
        } else {
            setErrorMessage(String.format("Verify Element Displays Value Less Than: FAILED. Element '%s' displays %s value '%s' which is NOT less than '%s'.", 
                    action.getElement().getElementName(), compareType, actualStr, expectedStr));
            throw new AssertionError(getErrorMessage());
        }
    }
}
