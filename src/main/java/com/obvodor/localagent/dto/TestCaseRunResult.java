package com.obvodor.localagent.dto;

import com.obvodor.localagent.enums.AutomationType;
import com.obvodor.localagent.enums.Result;
import com.obvodor.localagent.enums.TestRunStatus;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * The result of one run, sent with every TEST_RESULT. The summary starts empty and is counted up
 * as API samples arrive.
 */
@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TestCaseRunResult {

	private String requestId;
	private AutomationType automationType;
	private TestRunStatus status;
	private Result result;
	private String message;
	private Integer duration;
	private String tag;
	private Map<String, Object> testCaseDetails;
	private List<TestStepRunResult> testStepRunResults;
	private List<ApiTestStepRunResult> apiTestStepRunResults;
	private SummaryDetails summary = new SummaryDetails();
}
