/*
 * Mutable settings bound from the agent JSON file, with Lombok generating the accessors. The
 * nested sections start as empty instances, so their getters return non-null unless the JSON sets
 * them to null.
 */
package com.obvodor.localagent.claude;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

@Data
public class AgentConfig {
    private Integer webStepDelayMs;
    private AiConfig aiConfig = new AiConfig();
    private ProjectConfig projectConfig = new ProjectConfig();

    @Data
    public static class AiConfig {
        private String provider;
        private String model;
        private String cliPath;
        private Integer timeoutSeconds;
        private Integer heartbeatSeconds;
    }

    @Data
    public static class ProjectConfig {
        private String sourceCodeRootPath;
        @JsonIgnore
        private Integer maxLinesPerFile;
        @JsonIgnore
        private Integer maxFiles;
        @JsonIgnore
        private String contextMode;
    }
}
