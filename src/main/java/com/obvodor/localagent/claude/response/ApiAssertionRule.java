/*
 * Bean for one assertion on an API response, with Lombok getters, setters and both constructors;
 * unlike the other DTOs here it has no ignore-unknown setting.
 */
package com.obvodor.localagent.claude.response;

import com.obvodor.localagent.enums.AssertType;
import com.obvodor.localagent.enums.AssertionFieldType;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ApiAssertionRule {
    private Integer sequenceId;
    private AssertType assertType;
    /**
     * Patterns checked against the field chosen by fieldToTest.
     */
    private String patternsToTest;
    private AssertionFieldType fieldToTest;
}
