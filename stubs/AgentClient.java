// Stand-in for the web app that drives the agent, which is not part of this project. It connects
// with the allowed Origin, sends AUTHENTICATE with the token, then each request file in turn, and
// prints every reply until each request has its answer (a final TEST_RESULT, TEST_REJECTED,
// AGENT_STATUS or AI_TC_GEN_*) or the agent closes the connection.
//
// Run from the project root after `mvn package`:
//   java -cp "target/lib/*" stubs/AgentClient.java --token=TOKEN [--url=ws://localhost:8887]
//        [--origin=https://app.staging-service.example] [--pause-ms=0] request.json...
// --pause-ms waits between two requests, e.g. to send CANCEL_TEST while a run is going on.

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class AgentClient extends WebSocketClient {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Set<String> FINAL_STATUSES = Set.of("COMPLETED", "CANCELLED");

    private final CountDownLatch authenticated = new CountDownLatch(1);
    private final CountDownLatch done = new CountDownLatch(1);
    /** Request id to the message type of each request still waiting for its answer. */
    private final Map<String, String> pending = new ConcurrentHashMap<>();
    private volatile boolean allSent;

    AgentClient(URI uri, String origin) {
        super(uri, Map.of("Origin", origin));
    }

    public static void main(String[] args) throws Exception {
        String url = "ws://localhost:8887";
        String origin = "https://app.staging-service.example";
        String token = null;
        long pauseMs = 0;
        List<Path> requests = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("--url=")) url = arg.substring(6);
            else if (arg.startsWith("--origin=")) origin = arg.substring(9);
            else if (arg.startsWith("--token=")) token = arg.substring(8);
            else if (arg.startsWith("--pause-ms=")) pauseMs = Long.parseLong(arg.substring(11));
            else requests.add(Path.of(arg));
        }

        AgentClient client = new AgentClient(URI.create(url), origin);
        client.connectBlocking();
        ObjectNode auth = MAPPER.createObjectNode().put("messageType", "AUTHENTICATE");
        if (token != null) {
            auth.put("token", token);
        }
        try {
            client.send(auth.toString());
        } catch (WebsocketNotConnectedException e) {
            // The agent refused the connection already; its close reason is printed.
        }
        client.authenticated.await();

        for (int i = 0; i < requests.size() && client.isOpen(); i++) {
            if (i > 0) {
                Thread.sleep(pauseMs);
            }
            JsonNode request = MAPPER.readTree(Files.readString(requests.get(i)));
            String type = request.path("messageType").asText();
            if (!type.equals("CANCEL_TEST")) {
                client.pending.put(request.path("requestId").asText(), type);
            }
            System.out.println(">> " + type + " " + request.path("requestId").asText());
            client.send(request.toString());
        }
        client.allSent = true;
        client.finishIfAnswered();
        client.done.await();
        client.close();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        System.out.println(message);
        try {
            JsonNode reply = MAPPER.readTree(message);
            String type = reply.path("messageType").asText();
            if (type.equals("AUTH_SUCCESS")) {
                authenticated.countDown();
                return;
            }
            String requestId = reply.path("requestId").asText();
            String asked = pending.get(requestId);
            boolean answered = switch (type) {
                case "TEST_RESULT" -> FINAL_STATUSES.contains(reply.path("testCaseRunResult").path("status").asText());
                case "TEST_REJECTED", "AI_TC_GEN_SUCCESS", "AI_TC_GEN_FAILED" -> true;
                case "AGENT_STATUS" -> asked != null;
                default -> false;
            };
            if (answered) {
                pending.remove(requestId);
                finishIfAnswered();
            }
        } catch (Exception e) {
            System.out.println("(reply is not JSON: " + e.getMessage() + ")");
        }
    }

    private void finishIfAnswered() {
        if (allSent && pending.isEmpty()) {
            done.countDown();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.out.println("CLOSED " + code + " " + reason);
        authenticated.countDown();
        done.countDown();
    }

    @Override
    public void onError(Exception ex) {
        System.out.println("ERROR " + ex.getMessage());
    }
}
