/*
 * Bean for one UI test step: a name, a sequence number and its list of actions, bound by Jackson
 * with unknown properties ignored.
 */
package com.obvodor.localagent.claude.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestStepDto {
    private String name;
    /**
     * Boxed, so a missing value reads as null rather than zero.
     */
    private Integer sequenceId;
    private List<ActionDto> actionDtos;
}
