package com.obvodor.localagent.dto;

import com.obvodor.localagent.enums.Condition;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.UUID;

/**
 * One web action. The effective input and JS expression are the texts after variable
 * substitution, filled in by the step runner before the action runs.
 */
@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Action {

	private UUID id;
	private Integer sequenceId;
	private String name;
	private ActionType actionType;
	private String input;
	private Object effectiveInput;
	private String output;
	private String attribute;
	private UUID parentActionId;
	private Condition condition;
	private String jsExpression;
	private String effectiveJsExpression;
	private Element element;
	private Element performanceElement;
	private Boolean fullPageLoadPerformance;
	private Integer pageWaitTime;
	private Integer maxIterations;
	private Integer waitTime;
	private Boolean isEnabled;
	private Boolean visualEnabled;
	private Boolean ignoreStepResult;
	private List<Action> subActions;
}
