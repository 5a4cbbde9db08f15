/*
 * Lombok-built value holding one Claude run's raw JSON, its result text, a parsed test case, and
 * session id, cost, turn count and duration.
 */
package com.obvodor.localagent.claude;

import com.obvodor.localagent.claude.response.TestCaseDto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ClaudeResponse {
    private String rawJson;
    private String result;
    private TestCaseDto testCaseDto;
    private String sessionId;
    private double costUsd;
    private int numTurns;
    private long durationMs;
}
