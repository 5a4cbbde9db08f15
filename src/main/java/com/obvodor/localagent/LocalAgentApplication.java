/*
 * Starts the local agent by parsing `--key=value` arguments, loading the JSON agent config,
 * merging both into an AiRuntimeConfig, and wiring an execution manager, Claude generator service
 * and dispatcher into a WebSocket server. The order matters: the config file is read before the
 * runtime config is built, and the dispatcher exists before the server that hands it work is
 * started. A shutdown hook stops the server when the JVM exits. Any exception during startup is
 * logged and ends the process with status 1.
 */
package com.obvodor.localagent;

import com.obvodor.localagent.claude.AgentConfig;
import com.obvodor.localagent.claude.AgentConfigLoader;
import com.obvodor.localagent.claude.AiRuntimeConfig;
import com.obvodor.localagent.claude.ClaudeGeneratorService;
import com.obvodor.localagent.orchestrator.ExecutionDispatcher;
import com.obvodor.localagent.orchestrator.SimpleExecutionManager;
import com.obvodor.localagent.websocket.AgentWebSocketServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalAgentApplication {
    private static final Logger log = LoggerFactory.getLogger(LocalAgentApplication.class);

    private static final int DEFAULT_WEBSOCKET_PORT = 8887;
    /**
     * Kept in a static field so the shutdown hook's thread can reach the server after main has
     * returned.
     */
    private static AgentWebSocketServer webSocketServer;

    public static void main(String[] args) {
        log.info("=================================================");
        log.info("  ObvoDor Standalone Local Agent Starting...  ");
        log.info("=================================================");

        try {
            // 1. Load configuration
            Map<String, String> cliArguments = getCliArguments(args);
            AgentConfig agentConfig = AgentConfigLoader.load();
            // The CLI value replaces the config file's delay. A non-numeric value throws
            // NumberFormatException, which the outer catch turns into exit status 1. The keys
            // handled by AiRuntimeConfig.resolve fall back to the config file or a default
            // instead.
            if (cliArguments.get("web-step-delay-ms") != null) {
                agentConfig.setWebStepDelayMs(Integer.parseInt(cliArguments.get("web-step-delay-ms")));
            }

            // 2. Build the AI runtime configuration
            AiRuntimeConfig aiConfig = AiRuntimeConfig.from(agentConfig, cliArguments);

            // 3. Wire up dependencies
            SimpleExecutionManager exec = new SimpleExecutionManager();
            ClaudeGeneratorService claudeService = new ClaudeGeneratorService(aiConfig);
            ExecutionDispatcher dispatcher = new ExecutionDispatcher(exec, claudeService, agentConfig);

            // 4. Start WebSocket server with port + dispatcher
            int port = cliArguments.get("port") != null ? validatePort(cliArguments.get("port")) : DEFAULT_WEBSOCKET_PORT;
            webSocketServer = new AgentWebSocketServer(port, dispatcher);
            webSocketServer.start();

            // 5. Register graceful shutdown hook
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                // Runs on its own thread during JVM shutdown; an InterruptedException from stop is
                // only logged, so shutdown carries on.
                try {
                    webSocketServer.stop();
                } catch (InterruptedException e) {
                    log.error("Error during server shutdown: {}", e.getMessage(), e);
                }
            }));

        } catch (Exception e) {
            log.error("Failed to start Local Agent: {}", e.getMessage(), e);
            System.exit(1);
        }
    }

    /**
     * Extracts and converts the command line arguments into a simple map.
     * Example: --cli-path=/path/to/claude --max-lines-per-file=200 --max-files=20 --timeout-seconds=300 --heartbeat-seconds=15 --source-code-root-path=.
     */
    private static Map<String, String> getCliArguments(String[] args) {
        log.debug("CLI arguments: {}", Arrays.stream(args).toList());
        Map<String, String> result = new HashMap<>();

        // Only arguments starting with "--" and containing "=" are kept, and the split limit of 2
        // leaves later '=' in the value: "--cli-path=a=b" maps cli-path to "a=b". "--port" with no
        // '=' is dropped, and a repeated key keeps its last value.
        for (String arg : args) {
            if (arg.startsWith("--")) {
                String[] parts = arg.substring(2).split("=", 2);
                if (parts.length == 2) {
                    result.put(parts[0], parts[1]);
                }
            }
        }
        return result;
    }

    /**
     * Accepts 1 to 65535. Anything else falls back to 8887 with a warning rather than failing, so
     * "0", "70000" and "abc" all give 8887.
     */
    private static int validatePort(String portString) {
        try {
            int port = Integer.parseInt(portString);
            if (port > 0 && port <= 65535) {
                log.info("Using custom port: {}", port);
                return port;
            }
            log.warn("Invalid port number: {}. Using default port: {}", port, DEFAULT_WEBSOCKET_PORT);
        } catch (NumberFormatException e) {
            log.warn("Invalid port argument: {}. Using default port: {}", portString, DEFAULT_WEBSOCKET_PORT);
        }
        return DEFAULT_WEBSOCKET_PORT;
    }
}
