/*
 * Maps a test case to a run result twice: created before execution, then completed afterwards from
 * run statistics.
 */
package com.obvodor.localagent.mapper;

import com.obvodor.localagent.dto.TestCase;
import com.obvodor.localagent.dto.TestCaseRunResult;

import us.abstracta.jmeter.javadsl.core.TestPlanStats;

public interface TestCaseMapper {
    TestCaseRunResult mapBeforeExecution(TestCase testCase);
    void mapAfterExecution(TestCase testCase, TestPlanStats stats, TestCaseRunResult testCaseRunResult);
}
