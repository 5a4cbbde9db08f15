/*
 * Immutable settings for the Claude generator, built once at startup by from(). Each component is
 * resolved with CLI argument first, then config file value, then a built-in default. Null config
 * sections are swapped for empty ones, so their getters return null and fall through to the
 * defaults.
 */
package com.obvodor.localagent.claude;

import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public record AiRuntimeConfig(
        String aiAgentCliPath,
        int maxLinesPerFile,
        int maxFiles,
        int timeoutSeconds,
        int heartbeatSeconds,
        String sourceCodeRootPath,
        ClaudeGeneratorService.ContextMode contextMode
) {

    private static final Logger log = LoggerFactory.getLogger(AiRuntimeConfig.class);

    public static AiRuntimeConfig from(AgentConfig agentConfig, Map<String, String> cliArguments) {
        // The section can still be null if the JSON sets "aiConfig": null explicitly, which
        // overrides the field initialiser.
        AgentConfig.AiConfig aiConfig = agentConfig.getAiConfig() != null
                ? agentConfig.getAiConfig()
                : new AgentConfig.AiConfig();

        AgentConfig.ProjectConfig projectConfig = agentConfig.getProjectConfig() != null
                ? agentConfig.getProjectConfig()
                : new AgentConfig.ProjectConfig();

        // The int components unbox resolve's result, which is never null here because every
        // default is non-null. The context-mode CLI value goes through valueOf and must match the
        // constant's exact name: "embed_context" throws, is logged, and falls back.
        return new AiRuntimeConfig(
                resolve(cliArguments, "cli-path", Function.identity(),
                        aiConfig.getCliPath(), DefaultClaudeConfig.CLAUDE_CMD),
                resolve(cliArguments, "max-lines-per-file", Integer::parseInt,
                        projectConfig.getMaxLinesPerFile(), DefaultClaudeConfig.MAX_LINES_PER_FILE),
                resolve(cliArguments, "max-files", Integer::parseInt,
                        projectConfig.getMaxFiles(), DefaultClaudeConfig.MAX_FILES),
                resolve(cliArguments, "timeout-seconds", Integer::parseInt,
                        aiConfig.getTimeoutSeconds(), DefaultClaudeConfig.CLAUDE_TIMEOUT_SEC),
                resolve(cliArguments, "heartbeat-seconds", Integer::parseInt,
                        aiConfig.getHeartbeatSeconds(), DefaultClaudeConfig.HEARTBEAT_SEC),
                resolve(cliArguments, "source-code-root-path", Function.identity(),
                        projectConfig.getSourceCodeRootPath(), DefaultClaudeConfig.SOURCE_ROOT),
                resolve(cliArguments, "context-mode", ClaudeGeneratorService.ContextMode::valueOf,
                        parseMode(projectConfig.getContextMode()), ClaudeGeneratorService.ContextMode.PROJECT_SCAN)
        );
    }

    /**
     * Resolve a value with this precedence: CLI argument > config file > default.
     */
    private static <T> T resolve(Map<String, String> cli,
                                 String key,
                                 Function<String, T> parser,
                                 T configValue,
                                 T defaultValue) {
        // Example: "--max-files=abc" makes parseInt throw, the error is logged, and the config
        // value or 20 is returned. "--cli-path=" yields an empty string rather than null, so it
        // still overrides the config file.
        String raw = cli.get(key);
        if (raw != null) {
            try {
                return parser.apply(raw);
            } catch (RuntimeException e) {
                log.error("Invalid '{}' argument: '{}'. Falling back to agent-config.json or default value.", key, raw);
            }
        }
        return configValue != null ? configValue : defaultValue;
    }

    /**
     * Case-insensitive, and only EMBED_CONTEXT is recognised. Null or any other text returns null,
     * which resolve turns into the PROJECT_SCAN default.
     */
    private static ClaudeGeneratorService.ContextMode parseMode(String value) {
        return ClaudeGeneratorService.ContextMode.EMBED_CONTEXT.name().equalsIgnoreCase(value)
                ? ClaudeGeneratorService.ContextMode.EMBED_CONTEXT
                : null;
    }
}
