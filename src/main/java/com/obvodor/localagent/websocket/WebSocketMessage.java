/*
 * Lombok getter/setter bean that pairs a message type and a request id with a free-form,
 * string-keyed payload map.
 */
package com.obvodor.localagent.websocket;

import com.obvodor.localagent.enums.MessageType;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class WebSocketMessage {

    private MessageType messageType;
    private String requestId;
    private Map<String, Object> payload;
}
