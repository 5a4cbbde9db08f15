/*
 * Registers CustomBackendListenerClient as the JMeter backend client for DSL test plans and passes
 * it no listener arguments.
 */
package com.obvodor.localagent.engine.api.listeners;

import org.apache.jmeter.config.Arguments;

import us.abstracta.jmeter.javadsl.core.listeners.DslBackendListener;

public class CustomBackendListener extends DslBackendListener<CustomBackendListener> {
    public CustomBackendListener() {
        super(CustomBackendListenerClient.class, "");
    }

    @Override
    protected Arguments buildListenerArguments() {
        return new Arguments();
    }
}
