/*
 * Turns a client's test-case request into a prompt, runs the configured CLI as a child process
 * with that prompt and a fixed system prompt, and sends the parsed test case back over the
 * WebSocket. startClaudeWork checks the request, buildPrompt adds project files only in
 * EMBED_CONTEXT mode, and runClaude starts the process in sourceCodeRootPath, drains its output on
 * separate threads and pings the client until the process ends. parseResponse then pulls the test
 * case out of the CLI's JSON. A blank prompt, a timeout, a nonzero exit or an answer without steps
 * is reported through fail as AI_TC_GEN_FAILED.
 */
package com.obvodor.localagent.claude;

import com.obvodor.localagent.claude.response.ActionTypes;
import com.obvodor.localagent.claude.response.TestCaseDto;
import com.obvodor.localagent.enums.MessageType;
import com.obvodor.localagent.orchestrator.ExecutionDispatcher;
import com.obvodor.localagent.util.JsonUtil;
import com.obvodor.localagent.websocket.GenerateTestCaseRequest;
import com.obvodor.localagent.websocket.WebSocketResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.java_websocket.WebSocket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the Claude command-line tool for one test case and answers the client with
 * AI_TC_GEN_SUCCESS or AI_TC_GEN_FAILED.
 */
public class ClaudeGeneratorService {

    private static final Logger log = LoggerFactory.getLogger(ClaudeGeneratorService.class);

    /**
     * PROJECT_SCAN lets the CLI read the project itself from sourceCodeRootPath; EMBED_CONTEXT puts
     * the project's files into the prompt.
     */
    public enum ContextMode {
        /**
         * With this mode runClaude also limits the CLI to the Read, Glob and Grep tools.
         */
        PROJECT_SCAN,
        /**
         * The prompt then grows by collectContext's output, which maxFiles and maxLinesPerFile
         * bound.
         */
        EMBED_CONTEXT
    }

    /** The answer format added to DefaultClaudeConfig.SYSTEM_PROMPT. */
    private static final String ANSWER_FORMAT = """

            Answer with ONE JSON object and nothing else:
            {"name": "...",
             "testStepDtos": [{"name": "...", "sequenceId": 1, "actionDtos": [{"name": "...", "sequenceId": 1,
               "actionType": "...", "input": "...", "elementDto": {"elementName": "...", "screenName": "...",
               "locatorDtos": [{"locatorType": "XPATH|CSS_SELECTOR|ID|NAME|LINK_TEXT|PARTIAL_LINK_TEXT|CLASS_NAME|TAG_NAME",
                 "locatorValue": "...", "priority": 1}]}}]}],
             "apiTestStepDtos": [{"requestName": "...", "sequenceId": 1, "method": "GET|POST|PUT|PATCH|DELETE",
               "baseUrl": "...", "path": "...", "requestHeaders": {}, "requestBody": {},
               "assertionRules": [{"assertType": "CONTAINS|EQUALS|MATCHES", "patternsToTest": "...",
                 "fieldToTest": "RESPONSE_CODE|RESPONSE_HEADERS|RESPONSE_BODY"}],
               "extractionRules": [{"extractType": "REGEX|JSON_PATH", "variableName": "...",
                 "pathOrExpression": "...", "matchIteration": 1, "fieldToCheck": "RESPONSE_BODY"}]}]}
            For AUTOMATION_WEB fill testStepDtos only; actionType is one of: %s.
            For AUTOMATION_API fill apiTestStepDtos only.
            """.formatted(actionTypeNames());

    private final AiRuntimeConfig config;

    public ClaudeGeneratorService(AiRuntimeConfig config) {
        this.config = config;
    }

    /**
     * Runs on the caller's thread until the CLI answers, fails or times out; the request may be
     * null.
     */
    public void startClaudeWork(GenerateTestCaseRequest request, WebSocket conn) {
        // The id is read before the check, so a failure for an empty prompt still carries it; only
        // a null request leaves it null.
        String requestId = request != null ? request.getRequestId() : null;
        if (request == null || request.getUserPrompt() == null || request.getUserPrompt().isBlank()) {
            fail(conn, requestId, "Test case request or prompt is missing or empty");
            return;
        }
        try {
            // runClaude blocks this thread; its exceptions, and any from building or sending the
            // reply, end in the catch below.
            ClaudeResponse response = runClaude(buildPrompt(request), conn);
            log.info("RequestId: [{}] Claude answered in {} ms, {} turns, session {}", requestId, response.getDurationMs(), response.getNumTurns(), response.getSessionId());
            WebSocketResponse msg = new WebSocketResponse();
            msg.setMessageType(MessageType.AI_TC_GEN_SUCCESS);
            msg.setRequestId(requestId);
            msg.setClaudeTestCaseDto(response.getTestCaseDto());
            conn.send(JsonUtil.toJson(msg));
        } catch (Exception e) {
            fail(conn, requestId, e.getMessage());
        }
    }

    /**
     * The prompt starts with two lines, such as "Automation type: AUTOMATION_WEB" and "Request:
     * log in"; a null automation type is written as "null".
     */
    private String buildPrompt(GenerateTestCaseRequest request) throws IOException {
        StringBuilder prompt = new StringBuilder()
                .append("Automation type: ").append(request.getAutomationType()).append('\n')
                .append("Request: ").append(request.getUserPrompt()).append('\n');
        if (config.contextMode() == ContextMode.EMBED_CONTEXT) {
            // An IOException while walking the project propagates to startClaudeWork, which
            // reports it through fail.
            prompt.append("\nProject files:\n").append(collectContext(Path.of(config.sourceCodeRootPath())));
        }
        return prompt.toString();
    }

    /**
     * At most maxFiles source files under root, in path order, skipping SKIP_DIRS, each cut to
     * maxLinesPerFile lines and headed by its relative path.
     */
    String collectContext(Path root) throws IOException {
        List<Path> files;
        // Sorting before limit picks the same files each time for an unchanged tree: with maxFiles
        // 2 and files a/B.java, a/A.java and c.java, the picks are a/A.java and a/B.java.
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile)
                    .filter(file -> !inSkippedDir(root.relativize(file)))
                    .filter(file -> DefaultClaudeConfig.SOURCE_EXTENSIONS.stream().anyMatch(file.getFileName().toString()::endsWith))
                    .sorted()
                    .limit(config.maxFiles())
                    .toList();
        }
        StringBuilder context = new StringBuilder();
        for (Path file : files) {
            // Files.lines throws UncheckedIOException while reading, for example on bytes that are
            // not valid UTF-8, so such a file is logged and left out; an IOException on opening a
            // file escapes instead.
            try (Stream<String> lines = Files.lines(file, StandardCharsets.UTF_8)) {
                String head = lines.limit(config.maxLinesPerFile()).collect(Collectors.joining("\n"));
                context.append("=== ").append(root.relativize(file)).append(" ===\n").append(head).append("\n\n");
            } catch (UncheckedIOException e) {
                log.warn("Skipping unreadable file {}: {}", file, e.getMessage());
            }
        }
        return context.toString();
    }

    private ClaudeResponse runClaude(String prompt, WebSocket conn) throws IOException, InterruptedException {
        // The prompt is passed as one argument, so no shell quoting applies, and ANSWER_FORMAT is
        // appended to the system prompt on every call.
        List<String> command = new ArrayList<>(List.of(config.aiAgentCliPath(), "-p", prompt,
                "--output-format", "json",
                "--system-prompt", DefaultClaudeConfig.SYSTEM_PROMPT + ANSWER_FORMAT));
        if (config.contextMode() == ContextMode.PROJECT_SCAN) {
            command.addAll(List.of("--allowedTools", "Read,Glob,Grep"));
        }
        Process process;
        try {
            // Both modes run the CLI with the project root as its working directory.
            process = new ProcessBuilder(command).directory(Path.of(config.sourceCodeRootPath()).toFile()).start();
        } catch (IOException e) {
            throw new IOException("Cannot start Claude CLI at " + config.aiAgentCliPath() + ": " + e.getMessage(), e);
        }
        // Closing stdin at once tells the CLI that no more input will come.
        process.getOutputStream().close();
        // Both streams are drained from the start on their own threads, so a full pipe cannot
        // stall the process while waitFor blocks.
        CompletableFuture<String> stdout = readAsync(process.getInputStream());
        CompletableFuture<String> stderr = readAsync(process.getErrorStream());

        // Pings keep the client's connection alive while the CLI works.
        ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor();
        // The first ping comes after one period and each later one a period apart; a closed
        // connection is skipped rather than treated as an error.
        heartbeat.scheduleAtFixedRate(() -> {
            if (conn.isOpen()) {
                conn.sendPing();
            }
        }, config.heartbeatSeconds(), config.heartbeatSeconds(), TimeUnit.SECONDS);
        try {
            // On timeout the process is killed before the exception is thrown, and the finally
            // stops the ping thread in every case, including an interrupt.
            if (!process.waitFor(config.timeoutSeconds(), TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IllegalStateException("Claude CLI did not answer within " + config.timeoutSeconds() + " seconds");
            }
        } finally {
            heartbeat.shutdownNow();
        }
        if (process.exitValue() != 0) {
            // stderr is joined only here, once the process has ended, so its reader has reached
            // end of stream.
            throw new IllegalStateException("Claude CLI exited with code " + process.exitValue() + ": " + stderr.join().trim());
        }
        return parseResponse(stdout.join());
    }

    /**
     * Reads the CLI's JSON answer; its result must hold a test case with at least one step.
     */
    private static ClaudeResponse parseResponse(String rawJson) {
        JsonNode root;
        try {
            root = JsonUtil.getMapper().readTree(rawJson);
        } catch (IOException e) {
            throw new IllegalStateException("Claude CLI answered no JSON: " + e.getMessage());
        }
        // A missing result becomes "", so the brace search below finds nothing and the call fails
        // as "no test case".
        String result = root.path("result").asText("");
        if (root.path("is_error").asBoolean(false)) {
            throw new IllegalStateException("Claude CLI reported an error: " + result);
        }
        // The JSON is cut from the first '{' to the last '}', dropping text around it: for Here it
        // is: {"name":"x"} done, the parsed part is {"name":"x"}.
        int start = result.indexOf('{');
        int end = result.lastIndexOf('}');
        TestCaseDto testCaseDto = null;
        if (start >= 0 && end > start) {
            try {
                testCaseDto = JsonUtil.fromJson(result.substring(start, end + 1), TestCaseDto.class);
            } catch (IllegalArgumentException e) {
                // A parse failure is only logged; the null check below then rejects the answer.
                log.warn("Claude result is not a test case: {}", e.getMessage());
            }
        }
        // A test case with neither web nor API steps counts as no answer, whichever automation
        // type was asked for.
        if (testCaseDto == null || (isEmpty(testCaseDto.getTestStepDtos()) && isEmpty(testCaseDto.getApiTestStepDtos()))) {
            throw new IllegalStateException("Claude did not answer with a test case");
        }
        // Absent fields fall back: sessionId to null, and cost, turns and duration to 0.
        return ClaudeResponse.builder()
                .rawJson(rawJson)
                .result(result)
                .testCaseDto(testCaseDto)
                .sessionId(root.path("session_id").asText(null))
                .costUsd(root.path("total_cost_usd").asDouble())
                .numTurns(root.path("num_turns").asInt())
                .durationMs(root.path("duration_ms").asLong())
                .build();
    }

    /**
     * Only the directories between the root and the file are checked, not the file's own name: if
     * SKIP_DIRS held "target", both target/A.java and src/target/B.java would be skipped.
     */
    private static boolean inSkippedDir(Path relative) {
        Path parent = relative.getParent();
        if (parent != null) {
            for (Path part : parent) {
                if (DefaultClaudeConfig.SKIP_DIRS.contains(part.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Each call starts a new plain thread instead of using the common pool, and a read error
     * yields "" rather than a failed future.
     */
    private static CompletableFuture<String> readAsync(InputStream stream) {
        return CompletableFuture.supplyAsync(() -> {
            try (stream) {
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return "";
            }
        }, command -> new Thread(command).start());
    }

    private static void fail(WebSocket conn, String requestId, String message) {
        log.error("RequestId: [{}] Test case generation failed: {}", requestId, message);
        // String.valueOf turns a null exception message into "null", since Map.of rejects null
        // values.
        ExecutionDispatcher.send(conn, MessageType.AI_TC_GEN_FAILED, requestId, Map.of("message", String.valueOf(message)));
    }

    /**
     * Runs once while ANSWER_FORMAT is built at class load and quotes each public field value of
     * ActionTypes, so fields holding CLICK and TYPE give "CLICK", "TYPE", in the order getFields
     * returns, which the JDK does not fix.
     */
    private static String actionTypeNames() {
        return Arrays.stream(ActionTypes.class.getFields())
                .map(ClaudeGeneratorService::constantValue)
                .collect(Collectors.joining("\", \"", "\"", "\""));
    }

    /**
     * Reads a static field, hence the null target, and casts its value to String;
     * IllegalAccessException is rethrown unchecked so the method can run inside the stream.
     */
    private static String constantValue(Field field) {
        try {
            return (String) field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
