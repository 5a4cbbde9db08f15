/*
 * Carries what one API request produced, for the results sent to the client. It holds where the
 * request came from (step id, sequence, step group), what was sent and received as text, its
 * timing, test data and extracted variables, and its outcome. Null fields are left out of the JSON
 * and unknown input keys are ignored.
 */
package com.obvodor.localagent.dto;

import com.obvodor.localagent.enums.HttpMethod;
import com.obvodor.localagent.enums.Result;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.OffsetDateTime;
import java.util.Map;
import java.util.UUID;

import org.apache.jmeter.assertions.AssertionResult;

/**
 * The result of one API request, matched to its JMeter sample by sampleLabel.
 */
@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiTestStepRunResult {

	private Integer apiTestStepId;
	private Integer sequenceId;
	/**
	 * Set when the request ran inside a step group.
	 */
	private UUID stepGroupId;
	private String requestName;
	private String sampleLabel;
	private HttpMethod method;
	private Map<String, Object> apiTestStepDetails;
	private String url;
	private String statusCode;
	private String message;
	private String requestHeaders;
	private String requestBody;
	private String responseHeaders;
	private String responseBody;
	private Integer responseTimeMs;
	private Map<String, Object> testDataVariablesMap;
	private Map<String, Object> extractedVariables;
	/**
	 * JMeter's own assertion outcome objects, kept as they are.
	 */
	private AssertionResult[] assertionResults;
	private OffsetDateTime startTime;
	private OffsetDateTime endTime;
	private Result result;
}
