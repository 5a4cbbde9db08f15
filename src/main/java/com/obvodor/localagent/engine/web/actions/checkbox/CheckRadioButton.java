/*
 * Selects a radio button through the shared check logic.
 */
package com.obvodor.localagent.engine.web.actions.checkbox;

public class CheckRadioButton extends CheckBox {

    @Override
    public void execute() throws Exception {
        super.check();
    }
}
