/*
 * Outbound reply bean with a message type, a request id, an optional run result and an optional
 * generated test case. NON_NULL inclusion leaves unset fields out of the JSON, and unknown
 * properties are ignored when it is read back.
 */
package com.obvodor.localagent.websocket;

import com.obvodor.localagent.claude.response.TestCaseDto;
import com.obvodor.localagent.dto.TestCaseRunResult;
import com.obvodor.localagent.enums.MessageType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WebSocketResponse {

    private MessageType messageType;
    private String requestId;
    private TestCaseRunResult testCaseRunResult;
    private TestCaseDto claudeTestCaseDto;
}
