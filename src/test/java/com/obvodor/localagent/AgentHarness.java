package com.obvodor.localagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obvodor.localagent.security.SecurityConfigConstants;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Starts agents through LocalAgentApplication.main and serves, on one local HTTP server, the JWKS
 * of a test signing key, the test page and a small items API.
 */
public final class AgentHarness {
    public static final ObjectMapper MAPPER = new ObjectMapper();
    private static RSAKey signingKey;
    private static HttpServer server;
    private static final ArrayNode items = MAPPER.createArrayNode();
    /** A permit for each request that reached the slow endpoint, released before it answers. */
    public static final Semaphore SLOW_REQUESTS = new Semaphore(0);
    private static final List<Integer> AGENT_PORTS = new ArrayList<>();

    private AgentHarness() {
    }

    public static synchronized String baseUrl() throws Exception {
        if (server == null) {
            signingKey = newKey();
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/jwks.json", ex -> reply(ex, 200, new JWKSet(signingKey.toPublicJWK()).toString()));
            server.createContext("/form.html", ex -> reply(ex, 200, resource("site/form.html")));
            server.createContext("/slow", ex -> {
                SLOW_REQUESTS.release();
                sleep(3000);
                reply(ex, 200, "{}");
            });
            server.createContext("/items", AgentHarness::items);
            server.start();
            System.setProperty("agent.jwks.url", "http://localhost:" + server.getAddress().getPort() + "/jwks.json");
        }
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** POST adds the JSON body as an item with the next id; GET lists the items or returns one. */
    private static synchronized void items(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("POST")) {
            ObjectNode item = (ObjectNode) MAPPER.readTree(ex.getRequestBody());
            items.add(item.put("id", items.size() + 1));
            reply(ex, 201, item.toString());
        } else if (ex.getRequestURI().getPath().equals("/items")) {
            reply(ex, 200, items.toString());
        } else {
            int id = Integer.parseInt(ex.getRequestURI().getPath().substring("/items/".length()));
            reply(ex, id <= items.size() ? 200 : 404, id <= items.size() ? items.get(id - 1).toString() : "{}");
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    public static RSAKey newKey() throws Exception {
        return new RSAKeyGenerator(2048).keyID("k" + System.nanoTime()).generate();
    }

    public static String token() throws Exception {
        baseUrl();
        return token(SecurityConfigConstants.JWT_ISSUER, signingKey, new Date(System.currentTimeMillis() + 3_600_000));
    }

    public static String token(String issuer, RSAKey key, Date expiry) throws Exception {
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.getKeyID()).build(),
                new JWTClaimsSet.Builder().issuer(issuer).subject("tester").expirationTime(expiry).build());
        jwt.sign(new RSASSASigner(key));
        return jwt.serialize();
    }

    /**
     * Starts an agent as its start command does, on a free port, and waits until it listens. Agents
     * in one JVM share the static context of an API run, so the agents started before must be idle
     * first: a run's last TEST_RESULT goes out before the agent frees itself.
     */
    public static int startAgent(String... args) throws Exception {
        baseUrl();
        for (int started : AGENT_PORTS) {
            Client client = Client.authenticated(started);
            client.awaitIdle();
            client.close();
        }
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        LocalAgentApplication.main(Stream.concat(Stream.of(args), Stream.of("--port=" + port)).toArray(String[]::new));
        for (int attempt = 0; ; attempt++) {
            try (Socket ignored = new Socket("localhost", port)) {
                AGENT_PORTS.add(port);
                return port;
            } catch (IOException e) {
                if (attempt == 50) {
                    throw e;
                }
                sleep(100);
            }
        }
    }

    /** Runs the request on a new connection once the agent is idle; returns the final run result. */
    public static JsonNode runToEnd(int port, JsonNode request) throws Exception {
        Client client = Client.authenticated(port);
        client.sendWhenIdle(request);
        return client.finalResult(request.path("requestId").asText());
    }

    /** The result of each web step of a run result, in order. */
    public static List<String> stepResults(JsonNode result) {
        List<String> results = new ArrayList<>();
        result.path("testStepRunResults").forEach(step -> results.add(step.path("result").asText()));
        return results;
    }

    public static String resource(String name) throws IOException {
        try (InputStream in = AgentHarness.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A request from the test resources, pointed at the local HTTP server. */
    public static ObjectNode request(String name) throws Exception {
        return (ObjectNode) MAPPER.readTree(resource(name).replace("BASE_URL", baseUrl()));
    }

    public static ObjectNode message(String messageType, String requestId) {
        return MAPPER.createObjectNode().put("messageType", messageType).put("requestId", requestId);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A client in the web app's place that keeps every reply and the close code. */
    public static class Client extends WebSocketClient {
        private static final Set<String> FINAL_STATUSES = Set.of("COMPLETED", "CANCELLED");
        private final BlockingQueue<JsonNode> replies = new LinkedBlockingQueue<>();
        public final CompletableFuture<Integer> closeCode = new CompletableFuture<>();

        public Client(int port, String origin) throws InterruptedException {
            super(URI.create("ws://localhost:" + port), Map.of("Origin", origin));
            connectBlocking(10, TimeUnit.SECONDS);
        }

        /** Connects with the allowed Origin and authenticates with a valid token. */
        public static Client authenticated(int port) throws Exception {
            Client client = new Client(port, SecurityConfigConstants.ALLOWED_ORIGINS.get(0));
            client.send(MAPPER.createObjectNode().put("messageType", "AUTHENTICATE").put("token", token()).toString());
            client.next("AUTH_SUCCESS");
            return client;
        }

        /**
         * Waits until the agent is idle, then sends the request. The last TEST_RESULT of a run goes
         * out just before the agent frees itself for the next one.
         */
        public void sendWhenIdle(JsonNode request) throws InterruptedException {
            awaitIdle();
            send(request.toString());
        }

        public void awaitIdle() throws InterruptedException {
            while (true) {
                send(message("AGENT_STATUS", "idle-check").toString());
                if (next("AGENT_STATUS").at("/payload/message").asText().contains("ready")) {
                    return;
                }
                sleep(200);
            }
        }

        /** The next reply of this type; replies of other types before it are passed over. */
        public JsonNode next(String messageType) throws InterruptedException {
            while (true) {
                JsonNode reply = replies.poll(60, TimeUnit.SECONDS);
                assertNotNull(reply, "no " + messageType + " within 60 s");
                if (reply.path("messageType").asText().equals(messageType)) {
                    return reply;
                }
            }
        }

        /** The final TEST_RESULT of the run, whose status is COMPLETED or CANCELLED. */
        public JsonNode finalResult(String requestId) throws InterruptedException {
            while (true) {
                JsonNode reply = next("TEST_RESULT");
                if (FINAL_STATUSES.contains(reply.at("/testCaseRunResult/status").asText())) {
                    assertEquals(requestId, reply.path("requestId").asText());
                    return reply.path("testCaseRunResult");
                }
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                replies.add(MAPPER.readTree(message));
            } catch (IOException e) {
                replies.add(MAPPER.createObjectNode().put("messageType", "NOT_JSON").put("text", message));
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            closeCode.complete(code);
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
