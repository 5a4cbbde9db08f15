/*
 * Inbound message that AgentWebSocketServer builds from JSON, ignoring unknown properties. The
 * token is read only while a socket is unauthenticated; otherwise the whole object goes to the
 * dispatcher.
 */
package com.obvodor.localagent.websocket;

import com.obvodor.localagent.dto.TestCase;
import com.obvodor.localagent.enums.MessageType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebSocketRequest {

    private MessageType messageType;
    private String token;
    private String requestId;
    private TestCase testCase;
    private GenerateTestCaseRequest generateTestCaseRequest;
}
