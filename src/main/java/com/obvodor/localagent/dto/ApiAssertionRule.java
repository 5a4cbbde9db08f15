/*
 * Data holder for one API assertion rule, mapped to JSON by Jackson; Lombok generates accessors,
 * equals, hashCode, toString and a builder.
 */
package com.obvodor.localagent.dto;

import com.obvodor.localagent.enums.AssertType;
import com.obvodor.localagent.enums.AssertionFieldType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiAssertionRule {

	private Integer sequenceId;
	private AssertType assertType;
	private String patternsToTest;
	private AssertionFieldType fieldToTest;
	private Boolean enabled;
}
