/*
 * Lombok data holder for a test-case generation request, carried inside WebSocketRequest: a
 * request id, the user's prompt text and the target automation type.
 */
package com.obvodor.localagent.websocket;

import com.obvodor.localagent.enums.AutomationType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GenerateTestCaseRequest {

    private String requestId;
    private String userPrompt;
    private AutomationType automationType;
}
