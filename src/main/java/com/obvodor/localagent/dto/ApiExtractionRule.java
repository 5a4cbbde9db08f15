/*
 * Data holder for one API extraction rule, mapped to JSON by Jackson, with Lombok generating
 * accessors, a builder and both constructors.
 */
package com.obvodor.localagent.dto;

import com.obvodor.localagent.enums.ExtractType;
import com.obvodor.localagent.enums.ExtractionFieldType;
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
public class ApiExtractionRule {

	private ExtractType extractType;
	private String variableName;
	private String pathOrExpression;
	private Integer matchIteration;
	private ExtractionFieldType fieldToCheck;
	private String defaultValue;
	/**
	 * Boxed Boolean, so it may be null; Lombok names its getter getEnabled.
	 */
	private Boolean enabled;
}
