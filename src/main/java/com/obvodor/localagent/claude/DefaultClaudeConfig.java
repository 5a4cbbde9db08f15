package com.obvodor.localagent.claude;

import java.util.Set;

/**
 * Default values for the Claude test generator.
 */
public class DefaultClaudeConfig {

    /**
     * Used only when neither --cli-path nor aiConfig.cliPath supplies a path.
     */
    public static final String CLAUDE_CMD = "C:\\path\\to\\claude.exe";

    /** Maximum number of lines taken per file. */
    public static final int MAX_LINES_PER_FILE = 200;

    /** Maximum number of files taken. */
    public static final int MAX_FILES = 20;

    /** CLI timeout (seconds). */
    public static final int CLAUDE_TIMEOUT_SEC = 300;
    /**
     * Heartbeat interval in seconds. Applies when neither --heartbeat-seconds nor
     * aiConfig.heartbeatSeconds is given.
     */
    public static final int HEARTBEAT_SEC = 15;

    /** Root directory – defaults to “.” (current working directory). */
    public static final String SOURCE_ROOT = ".";

    /** File extensions we treat as source‑code. */
    public static final Set<String> SOURCE_EXTENSIONS = Set.of(
            ".java", ".kt", ".xml", ".yaml", ".yml", ".properties",
            ".js", ".jsx", ".css", ".html"
    );

    /** Directories we never enter. */
    public static final Set<String> SKIP_DIRS = Set.of(
            "target", "build", ".git", ".idea", "node_modules", "__pycache__", "test"
    );

    /** Claude prompt (system instruction). */
    public static final String SYSTEM_PROMPT = """
            You are an expert QA automation engineer and test designer.

            Your ONLY job is to:
            - Analyse the project under the current working directory.
            - Design ONE high\u2011quality automated test case for the user\u2019s request.
            """;
}
