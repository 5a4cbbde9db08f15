/*
 * Fills step run results from their parent run result and their step definition.
 */
package com.obvodor.localagent.mapper;

import com.obvodor.localagent.dto.TestCaseRunResult;
import com.obvodor.localagent.dto.TestStep;
import com.obvodor.localagent.dto.TestStepRunResult;

import java.util.HashMap;
import java.util.Map;

public class TestStepRunResultMapper {
    public void map(TestCaseRunResult source, TestStepRunResult target){

        // Both the request id and the parent run result id are taken from the run result's request
        // id.
        target.setRequestId(source.getRequestId());
        target.setTestCaseRunResultId(source.getRequestId());
    }

    public void map(TestStep source, TestStepRunResult target){
        target.setTestStepDetails(mapTestStepDetails(source));
        target.setTestDataDetails(mapTestDataDetails());
    }
    /**
     * Only the name, ignore-result, visual and wait settings are copied into the step details map.
     */
    public Map<String, Object> mapTestStepDetails(TestStep testStep){
        HashMap<String, Object>  testStepDetails= new HashMap<String, Object>();
        testStepDetails.put("name", testStep.getName());
        testStepDetails.put("ignoreStepResult",testStep.getIgnoreStepResult());
        testStepDetails.put("visualEnabled",testStep.getVisualEnabled());
        testStepDetails.put("waitTime",testStep.getWaitTime());

        return testStepDetails;
    }

    /**
     * Test data details always start as an empty, mutable map.
     */
    public Map<String, Object> mapTestDataDetails(){
        return new HashMap<String, Object>();
    }
}
