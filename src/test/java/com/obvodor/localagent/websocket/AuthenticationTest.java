/*
 * Checks how the agent opens and authenticates WebSocket connections. A valid token gets the ready
 * status. Tokens that fail validation close with 4002, a missing token closes with 4003, and
 * either a first message other than AUTHENTICATE or a foreign Origin closes with 4001.
 * closeCodeAfter opens a raw Client, sends one message and returns the close code.
 */
package com.obvodor.localagent.websocket;

import static com.obvodor.localagent.AgentHarness.MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvodor.localagent.AgentHarness;
import com.obvodor.localagent.AgentHarness.Client;
import com.obvodor.localagent.security.SecurityConfigConstants;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AuthenticationTest {
    /**
     * Uses an allowed origin, so each rejection below comes from the token or the message, not
     * from the Origin header.
     */
    private static final String ORIGIN = SecurityConfigConstants.ALLOWED_ORIGINS.get(0);
    private static int port;

    @BeforeAll
    static void startAgent() throws Exception {
        port = AgentHarness.startAgent();
    }

    @Test
    void validTokenAuthenticatesAndAgentReportsItIsReady() throws Exception {
        Client client = Client.authenticated(port);
        client.send(AgentHarness.message("AGENT_STATUS", "status-1").toString());

        var status = client.next("AGENT_STATUS");
        assertEquals("status-1", status.path("requestId").asText());
        assertEquals("Agent is online and ready to execute test", status.at("/payload/message").asText());
    }

    @Test
    void tokensThatFailValidationCloseWith4002() throws Exception {
        // The valid tokens expire in one hour (3,600,000 ms). The expired token's expiry is set
        // 60,000 ms in the past.
        Date inAnHour = new Date(System.currentTimeMillis() + 3_600_000);
        String otherKey = AgentHarness.token(SecurityConfigConstants.JWT_ISSUER, AgentHarness.newKey(), inAnHour);
        String otherIssuer = AgentHarness.token("https://issuer.example", AgentHarness.newKey(), inAnHour);
        String expired = AgentHarness.token(SecurityConfigConstants.JWT_ISSUER, AgentHarness.newKey(), new Date(System.currentTimeMillis() - 60_000));
        for (String token : new String[] {otherKey, otherIssuer, expired, "not-a-jwt"}) {
            // Passes the token as the assertion message, so a failure shows which token was not
            // closed with 4002.
            assertEquals(4002, closeCodeAfter(ORIGIN, MAPPER.createObjectNode().put("messageType", "AUTHENTICATE").put("token", token).toString()), token);
        }
    }

    @Test
    void missingTokenClosesWith4003() throws Exception {
        assertEquals(4003, closeCodeAfter(ORIGIN, "{\"messageType\":\"AUTHENTICATE\"}"));
    }

    @Test
    void firstMessageOtherThanAuthenticateClosesWith4001() throws Exception {
        assertEquals(4001, closeCodeAfter(ORIGIN, AgentHarness.message("AGENT_STATUS", "s").toString()));
    }

    @Test
    void foreignOriginClosesWith4001() throws Exception {
        // Sends nothing, because the Origin header alone must make the agent close with 4001.
        Client client = new Client(port, "https://elsewhere.example");
        assertEquals(4001, client.closeCode.get(10, TimeUnit.SECONDS));
    }

    /**
     * Returns the close code, or throws if no close arrives within 10 seconds, which fails the
     * calling test.
     */
    private static int closeCodeAfter(String origin, String firstMessage) throws Exception {
        Client client = new Client(port, origin);
        client.send(firstMessage);
        return client.closeCode.get(10, TimeUnit.SECONDS);
    }
}
