/*
 * Unchecked exception carrying the failing action's UUID alongside its message.
 */
package com.obvodor.localagent.customexceptions;

import java.util.UUID;

public class ActionExecutionException extends RuntimeException {

    private final UUID actionId;

    public ActionExecutionException(String message, UUID actionId) {
        super(message);
        this.actionId = actionId;
    }

    /**
     * Returns the id given to the constructor, null included.
     */
    public UUID getActionId() {
        return actionId;
    }

}
