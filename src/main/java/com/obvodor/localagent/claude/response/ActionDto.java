/*
 * Bean for one action in a test step; Jackson skips unknown JSON properties, and Lombok supplies
 * accessors, equality, toString and both constructors.
 */
package com.obvodor.localagent.claude.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionDto {
    private String name;
    private Integer sequenceId;
    private String actionType;
    private String input;
    private String output;
    /**
     * Nested target element; stays null when the JSON leaves it out.
     */
    private ElementDto elementDto;
    private Boolean fullPageLoadPerformance;
    private Integer pageWaitTime;
}
