package com.obvodor.localagent.websocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration for WebSocket security.
 *
 * - bindAddress: the network interface address to bind to.
 * - authToken: authentication token.
 */
public record WebSocketSecurityConfig(String bindAddress, String authToken) {

    private static final Logger log = LoggerFactory.getLogger(WebSocketSecurityConfig.class);

    // Safe default - bind only to localhost
    public static final String DEFAULT_BIND_ADDRESS = "127.0.0.1";
}
