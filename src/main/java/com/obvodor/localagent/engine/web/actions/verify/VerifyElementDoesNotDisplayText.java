/*
 * Passes only when the effective input does not occur as a substring of the element's visible
 * text. Otherwise it sets an error message naming the unwanted text and throws AssertionError.
 */
package com.obvodor.localagent.engine.web.actions.verify;

import com.obvodor.localagent.engine.web.actions.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyElementDoesNotDisplayText extends Action {
	private static final Logger log = LoggerFactory.getLogger(VerifyElementDoesNotDisplayText.class);
	private static final String SUCCESS_MESSAGE = "Verify Element Does Not Display Text: SUCCESS. Element '%s' does NOT display text '%s'.";
	private static final String FAILURE_MESSAGE = "Verify Element Does Not Display Text: FAILED. Element '%s' displays text '%s' which was NOT expected.";
	
	@Override
	public void execute() throws Exception {
		findElement(null, null);

		// The text is taken from toString() of the effective input.
		String unexpectedText = action.getEffectiveInput().toString();
		String actualText = webElement.getText();

		// An empty input is contained in any text, so this check always fails for it. The match is
		// case sensitive, so "Error" is not found in "error shown".
		if (!actualText.contains(unexpectedText)) {
			setSuccessMessage(String.format(SUCCESS_MESSAGE, action.getElement().getElementName(), unexpectedText));
		} else {
			setErrorMessage(String.format(FAILURE_MESSAGE, action.getElement().getElementName(), unexpectedText));
			throw new AssertionError(getErrorMessage());
		}
	}

}
