/*
 * Wraps a screen's name in an object, so an element's screen serializes as {"name": ...}; a null
 * name is left out.
 */
package com.obvodor.localagent.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The screen an element belongs to.
 */
@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ScreenName {

	private String name;
}
