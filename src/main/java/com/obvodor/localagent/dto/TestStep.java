package com.obvodor.localagent.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.UUID;

/**
 * One web test step: its actions, or a step group run in its place.
 */
@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TestStep {

	private UUID id;
	private Long sequenceId;
	private String name;
	private Boolean isEnabled;
	private List<Action> actions;
	private UUID stepGroupId;
	private TestCase stepGroup;
	private Boolean ignoreStepResult;
	private Boolean visualEnabled;
	private Integer waitTime;
}
