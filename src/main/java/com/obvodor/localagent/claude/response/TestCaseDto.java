/*
 * Top-level bean for a test case: a name plus lists of UI steps and API steps, bound by Jackson
 * with unknown properties skipped.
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
public class TestCaseDto {
    private String name;
    private List<TestStepDto> testStepDtos;
    /**
     * Either step list stays null when its key is missing.
     */
    private List<ApiTestStepDto> apiTestStepDtos;
}
