/*
 * Holds the JWT issuer and the one Origin value that AgentWebSocketServer accepts during the
 * handshake.
 */
package com.obvodor.localagent.security;

import java.util.List;

public class SecurityConfigConstants {
    public static final String JWT_ISSUER = "https://auth.staging-service.example";
    public static final List<String> ALLOWED_ORIGINS = List.of("https://app.staging-service.example");
}
