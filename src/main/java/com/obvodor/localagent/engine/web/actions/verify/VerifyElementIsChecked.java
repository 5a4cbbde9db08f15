/*
 * Asserts that the element reports itself as selected through isSelected(). It records a success
 * message, or sets an error message and throws AssertionError when the element is not selected.
 */
package com.obvodor.localagent.engine.web.actions.verify;

import com.obvodor.localagent.engine.web.actions.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyElementIsChecked extends Action {
	private static final Logger log = LoggerFactory.getLogger(VerifyElementIsChecked.class);
	private static final String SUCCESS_MESSAGE = "Verify Element Is Checked: SUCCESS. Element '%s' is checked.";
	private static final String FAILURE_MESSAGE = "Verify Element Is Checked: FAILED. Element '%s' is NOT checked.";
	
	@Override
	public void execute() throws Exception {
		// This call must come first, since the check below reads webElement.
		findElement(null, null);

		// Check if the checkbox/radio button is selected
		if (webElement.isSelected()) {
			setSuccessMessage(String.format(SUCCESS_MESSAGE, action.getElement().getElementName()));
		} else {
			setErrorMessage(String.format(FAILURE_MESSAGE, action.getElement().getElementName()));
			// The throw ends execute() after the error message has been stored for
			// getErrorMessage().
			throw new AssertionError(getErrorMessage());
		}
	}

}
