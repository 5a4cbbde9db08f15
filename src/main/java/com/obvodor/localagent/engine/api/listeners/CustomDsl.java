/*
 * Static DSL entry point returning a new CustomBackendListener on each call.
 */
package com.obvodor.localagent.engine.api.listeners;

public class CustomDsl {
    public static CustomBackendListener myCustomListener() {
        return new CustomBackendListener();
    }
}
