package com.obvodor.localagent.dto;

import com.obvodor.localagent.enums.Result;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The result of one web step. A step group child shares its parent's sequence id and is told apart
 * by childSequenceId.
 */
@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TestStepRunResult {

	private String requestId;
	private String testCaseRunResultId;
	private UUID testStepId;
	private Long sequenceId;
	private Long childSequenceId;
	private UUID stepGroupId;
	private Map<String, Object> testStepDetails;
	private Map<String, Object> testDataDetails;
	private List<ActionResult> actionResults = new ArrayList<>();
	private OffsetDateTime startTime;
	private OffsetDateTime endTime;
	private Integer duration;
	private Result result;
	private String message;
}
