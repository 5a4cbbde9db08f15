/*
 * Routes each incoming WebSocket request by message type: status queries, test runs, cancellations
 * and test case generation. Runs and cancels go to the execution manager, while generation runs on
 * a new thread. Status queries, runs and generation requests get a JSON reply on the same
 * connection; cancels and unknown types get none.
 */
package com.obvodor.localagent.orchestrator;

import com.obvodor.localagent.claude.AgentConfig;
import com.obvodor.localagent.claude.ClaudeGeneratorService;
import com.obvodor.localagent.dto.TestCase;
import com.obvodor.localagent.enums.MessageType;
import com.obvodor.localagent.util.JsonUtil;
import com.obvodor.localagent.websocket.WebSocketMessage;
import com.obvodor.localagent.websocket.WebSocketRequest;

import java.util.Map;

import org.java_websocket.WebSocket;

public class ExecutionDispatcher {

    private final ExecutionManager manager;
    private final ClaudeGeneratorService claudeGeneratorService;
    private final AgentConfig agentConfig;

    public ExecutionDispatcher(ExecutionManager manager, ClaudeGeneratorService claudeGeneratorService, AgentConfig agentConfig) {
        this.manager = manager;
        this.claudeGeneratorService = claudeGeneratorService;
        // With no config, a default one is used whose web step delay is 2000 ms.
        if(agentConfig == null){
            AgentConfig defaultAgentConfig = new AgentConfig();
            defaultAgentConfig.setWebStepDelayMs(2000);
            this.agentConfig = defaultAgentConfig;
        }
        else {
            this.agentConfig = agentConfig;
        }
    }

    public void handleIncoming(WebSocketRequest webSocketRequest, WebSocket conn) {
        switch (webSocketRequest.getMessageType()) {

            case AGENT_STATUS:
                Map<String, Object> message;
                if (manager.isBusy()) {
                    message = Map.of("message", "Agent is busy, try again later");
                } else {
                    message = Map.of("message", "Agent is online and ready to execute test");
                }
                send(conn, MessageType.AGENT_STATUS, webSocketRequest.getRequestId(), message);
                break;

            case RUN_TEST:
                TestCase testCase = webSocketRequest.getTestCase();
                // The request id is copied onto the test case because the manager and mappers read
                // it from there.
                testCase.setRequestId(webSocketRequest.getRequestId());
                boolean accepted = manager.startExecution(testCase, conn, agentConfig.getWebStepDelayMs());
                // A refused run is answered with the same busy status message as a status query,
                // not with TEST_REJECTED.
                if (!accepted) {
                    send(conn, MessageType.AGENT_STATUS, webSocketRequest.getRequestId(), Map.of("message", "Agent is busy, try again later"));
                    break;
                }
                send(conn, MessageType.TEST_ACCEPTED, webSocketRequest.getRequestId(), Map.of("message", "Accepted"));
                break;

            case CANCEL_TEST:
                manager.cancel(webSocketRequest.getRequestId());
                break;

            case GENERATE_TESTCASE:
                if(webSocketRequest.getGenerateTestCaseRequest()!=null){
                    webSocketRequest.getGenerateTestCaseRequest().setRequestId(webSocketRequest.getRequestId());
                }
                // Generation runs on its own thread so the handler returns at once; the acceptance
                // reply may go out before generation starts, and it is sent even when the
                // generation request is null.
                new Thread(() -> claudeGeneratorService.startClaudeWork(webSocketRequest.getGenerateTestCaseRequest(), conn)).start();
                send(conn, MessageType.REQUEST_ACCEPTED, webSocketRequest.getRequestId(), Map.of("message", "Started generating TestCase"));
                break;
            // Any other message type is ignored without a reply.
            default:
                break;
        }
    }

    /**
     * Serialises a typed message with the request id and payload to JSON and sends it on the given
     * connection.
     */
    public static void send(WebSocket conn, MessageType messageType, String reqId, Map<String, Object> payload) {
        WebSocketMessage msg = new WebSocketMessage();
        msg.setMessageType(messageType);
        msg.setRequestId(reqId);
        msg.setPayload(payload);
        conn.send(JsonUtil.toJson(msg));
    }

}
