/*
 * Checks how AiRuntimeConfig.from merges an AgentConfig read from a file with command-line
 * options: a valid CLI value beats the file, the file beats the built-in default, and a CLI value
 * that does not parse is ignored.
 */
package com.obvodor.localagent.claude;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AiRuntimeConfigTest {

    @Test
    void cliArgumentWinsOverConfigFileWhichWinsOverDefault() {
        AgentConfig fromFile = new AgentConfig();
        fromFile.getAiConfig().setCliPath("/from/file/claude");
        fromFile.getAiConfig().setTimeoutSeconds(60);
        fromFile.getProjectConfig().setContextMode("embed_context");

        // Only cli-path and max-files come from the CLI map here; timeout and context mode must
        // come from the file, and heartbeat from the default.
        AiRuntimeConfig config = AiRuntimeConfig.from(fromFile, Map.of("cli-path", "/from/cli/claude", "max-files", "7"));

        assertEquals("/from/cli/claude", config.aiAgentCliPath());
        assertEquals(7, config.maxFiles());
        assertEquals(60, config.timeoutSeconds());
        // The file holds lower-case "embed_context", yet the test expects the enum constant.
        assertEquals(ClaudeGeneratorService.ContextMode.EMBED_CONTEXT, config.contextMode());
        assertEquals(DefaultClaudeConfig.HEARTBEAT_SEC, config.heartbeatSeconds());
    }

    @Test
    void badCliValueFallsBackToConfigFileThenDefault() {
        AgentConfig fromFile = new AgentConfig();
        fromFile.getAiConfig().setTimeoutSeconds(60);

        // None of the three values parses, so the timeout falls back to the file's 60, and the
        // line limit and context mode, which the file does not set, to PROJECT_SCAN and the
        // default.
        AiRuntimeConfig config = AiRuntimeConfig.from(fromFile,
                Map.of("timeout-seconds", "soon", "max-lines-per-file", "many", "context-mode", "SOMETIMES"));

        assertEquals(60, config.timeoutSeconds());
        assertEquals(DefaultClaudeConfig.MAX_LINES_PER_FILE, config.maxLinesPerFile());
        assertEquals(ClaudeGeneratorService.ContextMode.PROJECT_SCAN, config.contextMode());
    }
}
