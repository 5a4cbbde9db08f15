/*
 * Asserts that the element's displayed value is strictly greater than the effective input. It uses
 * numeric comparison when both parse as doubles and falls back to lexicographic String.compareTo
 * order otherwise. The message names the comparison kind used, and a failure throws
 * AssertionError.
 */
package com.obvodor.localagent.engine.web.actions.verify;

import com.obvodor.localagent.engine.web.actions.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyElementDisplaysValueGreaterThan extends Action {
    private static final Logger log = LoggerFactory.getLogger(VerifyElementDisplaysValueGreaterThan.class);
    
    @Override
    public void execute() throws Exception {
        findElement(null, null);
        
        String expectedStr = action.getEffectiveInput().toString();
        String actualStr = webElement.getText();
        
        boolean isGreater;
        String compareType;
        
        try {
            // Try to parse both expected and actual values as numbers
            double expectedValue = Double.parseDouble(expectedStr);
            // If actualStr fails to parse, even when expectedStr is numeric, control jumps to the
            // catch and compares the pair as strings.
            double actualValue = Double.parseDouble(actualStr);
            // The comparison is strict: actual "10" against expected "9" passes as 10.0 > 9.0, but
            // actual "9" against expected "9" fails.
            isGreater = actualValue > expectedValue;
            compareType = "numeric";
        } catch (NumberFormatException e) {
            // If not numbers, do string comparison
            isGreater = actualStr.compareTo(expectedStr) > 0;
            // Lexicographic order compares character codes, so actual "abc" against expected "5"
            // passes because 'a' (97) is greater than '5' (53).
            compareType = "string";
        }
        
        if (isGreater) {
            setSuccessMessage(String.format("Verify Element Displays Value Greater Than: SUCCESS. Element '%s' displays %s value '%s' which is greater than '%s'.", 
                    action.getElement().getElementName(), compareType, actualStr, expectedStr));
        } else {
            setErrorMessage(String.format("Verify Element Displays Value Greater Than: FAILED. Element '%s' displays %s value '%s' which is NOT greater than '%s'.", 
                    action.getElement().getElementName(), compareType, actualStr, expectedStr));
            throw new AssertionError(getErrorMessage());
        }
    }
}
