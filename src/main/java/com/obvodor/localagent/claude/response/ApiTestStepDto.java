/*
 * Holds one API request of a generated test case as parsed from the CLI's answer, mirroring an
 * apiTestStepDtos entry of the answer format; unknown JSON keys are ignored.
 */
package com.obvodor.localagent.claude.response;

import com.obvodor.localagent.enums.HttpMethod;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * One API request of a generated test case. Absent lists and maps stay null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiTestStepDto {
    private String requestName;
    private Integer sequenceId;
    private HttpMethod method;
    private String baseUrl;
    private String path;
    private Map<String, Object> requestHeaders;
    /**
     * As an Object, the body keeps any JSON value it is given.
     */
    private Object requestBody;
    private List<ApiAssertionRule> assertionRules;
    private List<ApiExtractionRule> extractionRules;
}
