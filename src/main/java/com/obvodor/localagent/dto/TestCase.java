package com.obvodor.localagent.dto;

import com.obvodor.localagent.enums.AutomationType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A test case as the web app sends it in RUN_TEST. A step group is itself a TestCase, held by the
 * step that uses it. Keys of the variable store are whole tokens such as "@{user}".
 */
@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TestCase {

	private UUID id;
	private String requestId;
	private String name;
	private AutomationType automationType;
	private List<TestStep> testSteps;
	private List<ApiTestStep> apiTestSteps;
	private Map<String, Object> variableStore;
}
