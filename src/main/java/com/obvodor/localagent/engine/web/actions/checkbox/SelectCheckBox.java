/*
 * Selects a checkbox, clicking only if it is not already selected.
 */
package com.obvodor.localagent.engine.web.actions.checkbox;

public class SelectCheckBox extends CheckBox {
    @Override
    public void execute() throws Exception {
        super.check();
    }
}
