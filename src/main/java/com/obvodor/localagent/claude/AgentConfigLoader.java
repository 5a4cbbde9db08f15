/*
 * Reads the agent config from the path in the `agent.config` system property, or from
 * agent-config.json relative to the working directory. A missing file, an unreadable file or a
 * parse failure each yield a default AgentConfig instead of an exception, so startup always gets a
 * usable object.
 */
package com.obvodor.localagent.claude;

import com.obvodor.localagent.util.JsonUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentConfigLoader {

    private static final Logger log = LoggerFactory.getLogger(AgentConfigLoader.class);
    private static final String DEFAULT_CONFIG_FILE = "agent-config.json";

    public static AgentConfig load() {
        String override = System.getProperty("agent.config");
        Path configPath = override != null
                ? Path.of(override)
                : Path.of(DEFAULT_CONFIG_FILE);

        try {
            if (!Files.exists(configPath)) {
                log.warn("Agent config not found at {}. Using defaults.", configPath.toAbsolutePath());
                return new AgentConfig();
            }

            String json = Files.readString(configPath);
            AgentConfig config = JsonUtil.fromJson(json, AgentConfig.class);
            log.info("Loaded Agent config from {}", configPath.toAbsolutePath());
            return config;
        } catch (Exception e) {
            log.error("Failed to load agent config from {}: {}", configPath.toAbsolutePath(), e.getMessage(), e);
            // The exception is logged with its stack trace and then swallowed, so a malformed file
            // silently behaves like an absent one apart from the log.
            return new AgentConfig();
        }
    }
}
