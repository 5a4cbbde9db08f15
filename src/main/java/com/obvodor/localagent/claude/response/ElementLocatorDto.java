/*
 * Bean for one way of finding an element: locator type, value and priority.
 */
package com.obvodor.localagent.claude.response;

import com.obvodor.localagent.enums.LocatorType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ElementLocatorDto {
    /**
     * The initializer makes it true, and the no-args constructor used by Jackson keeps that when
     * the key is missing; the all-args constructor overwrites it, even with null.
     */
    private Boolean isActive = true;
    private LocatorType locatorType;
    private String locatorValue;
    private Integer priority;
}
