/*
 * Mutable record of one executed action: what was run, with which inputs and settings, and how it
 * ended (result, message, error name, timing). Results nest into a tree, since each instance holds
 * a list of child results and may point to a parent action by id. Every field is a boxed type or
 * object reference, so any value the caller never set reads back as null. Setters store the given
 * references directly, so a list or map passed in stays shared with the caller.
 */
package com.obvodor.localagent.dto;

import com.obvodor.localagent.enums.Condition;
import com.obvodor.localagent.enums.Result;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ActionResult {

	private UUID actionId;
	private String actionType;
	private Integer sequenceId;
	private String name;
	private String input;
	private String output;
	private String attribute;
	/**
	 * Links upward by id only, while subActionResults links downward by direct reference.
	 */
	private UUID parentActionId;
	private Condition condition;
	private String jsExpression;
	/**
	 * Starts as an empty list, so callers can add children straight away; only
	 * setSubActionResults(null) makes it null.
	 */
	private List<ActionResult> subActionResults = new ArrayList<>();
	/**
	 * Key-value details with Object values; the map is whatever the setter received, kept
	 * unchanged.
	 */
	private Map<String, Object> elementDetails;
	private Map<String, Object> performanceElementDetails;
	private Boolean fullPageLoadPerformance;
	/**
	 * Timing and retry settings as plain Integers; this class attaches no unit or range to them.
	 */
	private Integer pageWaitTime;
	private Integer responseTime;
	private Integer maxIterations;
	private Integer waitTime;
	private Boolean isEnabled;
	private Boolean visualEnabled;
	private Boolean ignoreStepResult;
	/**
	 * Variables keyed by name with values of any type, held as the caller's map instance.
	 */
	private Map<String, Object> testDataVariablesMap;
	private String errorName;
	private Result result;
	private String message;
	/**
	 * OffsetDateTime keeps the zone offset with each timestamp.
	 */
	private OffsetDateTime startTime;
	private OffsetDateTime endTime;
	/**
	 * Not computed from startTime and endTime here; whoever fills this result must set it
	 * separately.
	 */
	private Integer duration;

	public UUID getActionId() {
		return this.actionId;
	}

	public String getActionType() {
		return this.actionType;
	}

	public Integer getSequenceId() {
		return this.sequenceId;
	}

	public String getName() {
		return this.name;
	}

	public String getInput() {
		return this.input;
	}

	public String getOutput() {
		return this.output;
	}

	public String getAttribute() {
		return this.attribute;
	}

	public UUID getParentActionId() {
		return this.parentActionId;
	}

	public Condition getCondition() {
		return this.condition;
	}

	public String getJsExpression() {
		return this.jsExpression;
	}

	/**
	 * Returns the live list, not a copy, so additions through it change this result's children.
	 */
	public List<ActionResult> getSubActionResults() {
		return this.subActionResults;
	}

	public Map<String, Object> getElementDetails() {
		return this.elementDetails;
	}

	public Map<String, Object> getPerformanceElementDetails() {
		return this.performanceElementDetails;
	}

	public Boolean getFullPageLoadPerformance() {
		return this.fullPageLoadPerformance;
	}

	public Integer getPageWaitTime() {
		return this.pageWaitTime;
	}

	public Integer getResponseTime() {
		return this.responseTime;
	}

	public Integer getMaxIterations() {
		return this.maxIterations;
	}

	public Integer getWaitTime() {
		return this.waitTime;
	}

	/**
	 * Boxed getters such as this one return null when unset, so unboxing into a primitive boolean
	 * throws NullPointerException.
	 */
	public Boolean getIsEnabled() {
		return this.isEnabled;
	}

	public Boolean getVisualEnabled() {
		return this.visualEnabled;
	}

	public Boolean getIgnoreStepResult() {
		return this.ignoreStepResult;
	}

	public Map<String, Object> getTestDataVariablesMap() {
		return this.testDataVariablesMap;
	}

	public String getErrorName() {
		return this.errorName;
	}

	public Result getResult() {
		return this.result;
	}

	public String getMessage() {
		return this.message;
	}

	public OffsetDateTime getStartTime() {
		return this.startTime;
	}

	public OffsetDateTime getEndTime() {
		return this.endTime;
	}

	/**
	 * Null until set; unboxing to int throws NullPointerException in that case.
	 */
	public Integer getDuration() {
		return this.duration;
	}

	public void setActionId(UUID actionId) {
		this.actionId = actionId;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setSequenceId(Integer sequenceId) {
		this.sequenceId = sequenceId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public void setParentActionId(UUID parentActionId) {
		this.parentActionId = parentActionId;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public void setJsExpression(String jsExpression) {
		this.jsExpression = jsExpression;
	}

	/**
	 * Replaces the initial empty list with the given reference, which is then shared with the
	 * caller.
	 */
	public void setSubActionResults(List<ActionResult> subActionResults) {
		this.subActionResults = subActionResults;
	}

	public void setElementDetails(Map<String, Object> elementDetails) {
		this.elementDetails = elementDetails;
	}

	public void setPerformanceElementDetails(Map<String, Object> performanceElementDetails) {
		this.performanceElementDetails = performanceElementDetails;
	}

	public void setFullPageLoadPerformance(Boolean fullPageLoadPerformance) {
		this.fullPageLoadPerformance = fullPageLoadPerformance;
	}

	public void setPageWaitTime(Integer pageWaitTime) {
		this.pageWaitTime = pageWaitTime;
	}

	public void setResponseTime(Integer responseTime) {
		this.responseTime = responseTime;
	}

	public void setMaxIterations(Integer maxIterations) {
		this.maxIterations = maxIterations;
	}

	public void setWaitTime(Integer waitTime) {
		this.waitTime = waitTime;
	}

	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public void setVisualEnabled(Boolean visualEnabled) {
		this.visualEnabled = visualEnabled;
	}

	public void setIgnoreStepResult(Boolean ignoreStepResult) {
		this.ignoreStepResult = ignoreStepResult;
	}

	public void setTestDataVariablesMap(Map<String, Object> testDataVariablesMap) {
		this.testDataVariablesMap = testDataVariablesMap;
	}

	public void setErrorName(String errorName) {
		this.errorName = errorName;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStartTime(OffsetDateTime startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(OffsetDateTime endTime) {
		this.endTime = endTime;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}
}
