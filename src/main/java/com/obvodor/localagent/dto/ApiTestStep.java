package com.obvodor.localagent.dto;

import com.obvodor.localagent.enums.HttpMethod;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * One HTTP request of an API test case, or a step group run in its place. Feature flags
 * "assertions" and "extractionRules" switch the rules on; the map itself must be present.
 */
@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiTestStep {

	private Integer sequenceId;
	private String requestName;
	private HttpMethod method;
	private String baseUrl;
	private String path;
	private Map<String, Object> requestHeaders;
	private Object requestBody;
	private Integer timeoutMs;
	private Boolean followRedirects;
	private Map<String, Object> featureFlags;
	private List<ApiAssertionRule> assertionRules;
	private List<ApiExtractionRule> extractionRules;
	private TestCase stepGroup;
}
