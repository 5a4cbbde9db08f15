package com.obvodor.localagent.dto;

import com.obvodor.localagent.enums.LocatorType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One way to find an element. A locator is active unless the input says otherwise.
 */
@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ElementLocator {

	private Boolean isActive = true;
	private LocatorType locatorType;
	private String locatorValue;
	private String effectiveLocatorValue;
}
