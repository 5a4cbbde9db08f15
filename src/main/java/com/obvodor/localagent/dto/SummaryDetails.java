package com.obvodor.localagent.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Counts and response times of an API run. A zero minimum means no sample yet.
 */
@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SummaryDetails {

	private int total;
	private int passed;
	private int failed;
	private float passedPercent;
	private long sumResponseTimeMs;
	private long minResponseTimeMs;
	private long maxResponseTimeMs;
	private long avgResponseTimeMs;
}
