/*
 * Runs a WebSocket server on localhost that checks each connection twice. The handshake Origin
 * header must appear in SecurityConfigConstants.ALLOWED_ORIGINS, and the first text message must
 * be an AUTHENTICATE request whose token JwtValidator accepts. onMessage adds authenticated
 * sockets to a shared concurrent set and onClose removes them. Once a socket is in that set, each
 * later message is parsed into a WebSocketRequest and passed to ExecutionDispatcher. Close code
 * 4001 marks a rejected origin or a first message that is not AUTHENTICATE; 4002 marks a bad token
 * and 4003 an absent one.
 */
package com.obvodor.localagent.websocket;

import com.obvodor.localagent.enums.MessageType;
import com.obvodor.localagent.orchestrator.ExecutionDispatcher;
import com.obvodor.localagent.security.JwtValidator;
import com.obvodor.localagent.security.SecurityConfigConstants;
import com.obvodor.localagent.util.JsonUtil;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebSocket server to receive WebSocketRequest objects.
 * This server binds to localhost; clients authenticate with a JWT.
 */
public class AgentWebSocketServer extends WebSocketServer {

    private static final Logger log = LoggerFactory.getLogger(AgentWebSocketServer.class);

    private final ExecutionDispatcher dispatcher;
    private final JwtValidator jwtValidator = new JwtValidator();
    /**
     * A concurrent key set lets onMessage and onClose add, check and remove sockets from the
     * library's callback threads without extra locking.
     */
    private final Set<WebSocket> authenticatedConnections = ConcurrentHashMap.newKeySet();

    public AgentWebSocketServer(int port, ExecutionDispatcher dispatcher) {
        // Binding to localhost keeps the port reachable only from this machine.
        super(new InetSocketAddress("localhost", port));
        this.dispatcher = dispatcher;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        try {
            String origin = handshake.getFieldValue("Origin");
            // A handshake with no Origin header passes null, which the immutable List.of list
            // rejects in contains by throwing; the catch below then closes the socket with 4001 as
            // well.
            if (!isAllowedOrigin(origin)) {
                conn.close(4001, "Origin not allowed");
                return;
            }
            log.debug("[WS] Client connected: {}", conn.getRemoteSocketAddress());
        } catch (Exception e) {
            log.error("[WS] Error authenticating client: {}", e.getMessage());
            conn.close(4001, "Authentication failed");
        }
    }

    /**
     * Returns true after closing conn itself, with 4003 for a null token or 4002 for a token the
     * validator rejects.
     */
    private boolean isInvalidAuthentication(WebSocket conn, String token) {
        if (token == null) {
            conn.close(4003, "Missing token");
            return true;
        }

        boolean valid = jwtValidator.validate(token);

        if (!valid) {
            conn.close(4002, "Invalid token");
            return true;
        }
        return false;
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            // A message that fails to parse lands in the catch, which replies with an ERROR JSON
            // but leaves the socket open.
            WebSocketRequest webSocketRequest = JsonUtil.fromJson(message, WebSocketRequest.class);
            // --- First message must be AUTHENTICATE ---
            if (!authenticatedConnections.contains(conn)) {

                if (webSocketRequest.getMessageType() != MessageType.AUTHENTICATE) {
                    ExecutionDispatcher.send(conn, MessageType.AUTH_FAILURE, null, Map.of("message", "Authentication required."));
                    conn.close(4001, "Authentication required");
                    return;
                }

                if (isInvalidAuthentication(conn, webSocketRequest.getToken())) {
                    ExecutionDispatcher.send(conn, MessageType.AUTH_FAILURE, null, Map.of("message", "Invalid token"));
                    conn.close(4002, "Invalid token");
                    return;
                }

                // The AUTHENTICATE message is only acknowledged and never dispatched; the next
                // message from this socket skips the block above.
                authenticatedConnections.add(conn);
                ExecutionDispatcher.send(conn, MessageType.AUTH_SUCCESS, null, Map.of("message", "Authenticated Successfully"));
                return;
            }

            // Route into dispatcher
            dispatcher.handleIncoming(webSocketRequest, conn);
        } catch (Exception e) {
            e.printStackTrace();
            conn.send("{\"type\":\"ERROR\",\"message\":\"Invalid message format\"}");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        log.debug("[WS] Client disconnected: {}, code: {}, reason: {}", conn.getRemoteSocketAddress(), code, reason);
        // Removing the socket keeps the set from growing with closed connections.
        authenticatedConnections.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        log.info("[WS] Error: {}", ex.getMessage());
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        log.info("[WS] WebSocket server started on port {}", this.getPort());
    }

    public static boolean isAllowedOrigin(String origin) {
        return SecurityConfigConstants.ALLOWED_ORIGINS.contains(origin);
    }
}
