/*
 * Clears a checkbox, clicking only if it is currently selected.
 */
package com.obvodor.localagent.engine.web.actions.checkbox;

public class UnCheckCheckbox extends CheckBox {
    @Override
    public void execute() throws Exception {
        super.uncheck();
    }
}
