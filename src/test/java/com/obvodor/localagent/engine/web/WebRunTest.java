/*
 * Runs the web-run.json request against one agent that is started once for the whole class, and
 * checks the final result tree it returns. Most tests first load the request through
 * AgentHarness.request and edit the loaded JSON, then send it. The checks cover the overall result
 * and message, the result of each step, the action count of each step and chosen action fields.
 * The cases are a full pass, a failing verify, skipped null and disabled actions, a click that
 * fails on its locators, a driver that cannot start and a test case with no enabled step.
 */
package com.obvodor.localagent.engine.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvodor.localagent.AgentHarness;
import com.obvodor.localagent.AgentHarness.Client;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebRunTest {
    private static int port;

    @BeforeAll
    static void startAgent() throws Exception {
        // The cancel tests pass 1500 for this same flag, while these runs pass 0.
        port = AgentHarness.startAgent("--web-step-delay-ms=0");
    }

    @Test
    void webTestCaseRunsEveryStepAndPasses() throws Exception {
        Client client = Client.authenticated(port);
        client.sendWhenIdle(AgentHarness.request("web-run.json"));
        // Waits for the agent to accept the run before reading results, so finalResult only has to
        // follow the run itself.
        client.next("TEST_ACCEPTED");

        // "web-1" is the requestId the loaded web-run.json carries.
        JsonNode result = client.finalResult("web-1");
        assertEquals("PASSED", result.path("result").asText(), result.toString());
        JsonNode steps = result.path("testStepRunResults");
        assertEquals(4, steps.size());
        // Gives the expected action count for each step in order. For example, the third step
        // (index 2) must report 8 action results.
        int[] actionsPerStep = {2, 3, 8, 2};
        for (int i = 0; i < steps.size(); i++) {
            assertEquals("PASSED", steps.get(i).path("result").asText());
            assertEquals(actionsPerStep[i], steps.get(i).path("actionResults").size());
        }
        // The JSON Pointer segment "@{user}" needs no escaping because it holds no '~' or '/'.
        // Step index 1 must have bound that variable to "alice".
        assertEquals("alice", steps.get(1).at("/actionResults/0/testDataVariablesMap/@{user}").asText());
        assertEquals(1, steps.get(2).at("/actionResults/0/subActionResults").size());
        assertEquals("Login", steps.get(2).at("/actionResults/2/output").asText());
        assertEquals("Tick the box", steps.get(3).at("/testStepDetails/stepGroupName").asText());
    }

    @Test
    void failingVerifyFailsTheRunAtItsStepAndSkipsTheRest() throws Exception {
        ObjectNode request = AgentHarness.request("web-run.json");
        ((ObjectNode) request.at("/testCase/testSteps/1/actions/2")).put("input", "Hello bob");
        JsonNode result = AgentHarness.runToEnd(port, request);
        assertEquals("FAILED", result.path("result").asText());
        // Step numbers in messages start at 1, so the failure at index 1 reads "step no.2".
        assertEquals("Test execution failed at step no.2", result.path("message").asText());
        assertEquals(List.of("PASSED", "FAILED", "NOT_EXECUTED", "NOT_EXECUTED"), AgentHarness.stepResults(result));
        assertTrue(result.at("/testStepRunResults/1/actionResults/2/message").asText().contains("actual text: 'Hello alice'"));
    }

    @Test
    void nullAndDisabledActionsAreSkipped() throws Exception {
        // Adds a null action to the first step. It also adds a null plus a disabled sub-action to
        // the third step's first action. The run must still pass, and the sub-action count must
        // stay at 1, as in the full-pass test.
        ObjectNode request = AgentHarness.request("web-run.json");
        ((ArrayNode) request.at("/testCase/testSteps/0/actions")).addNull();
        ((ArrayNode) request.at("/testCase/testSteps/2/actions/0/subActions")).addNull().addObject()
                .put("sequenceId", 2).put("isEnabled", false).put("input", "Another page")
                .putObject("actionType").put("name", "Verify Page Title Is");
        JsonNode result = AgentHarness.runToEnd(port, request);
        assertEquals("PASSED", result.path("result").asText(), result.toString());
        assertEquals(1, result.at("/testStepRunResults/2/actionResults/0/subActionResults").size());
    }

    @Test
    void clickFailsOnADisabledElementWhenTheNextLocatorFindsNothing() throws Exception {
        ObjectNode request = AgentHarness.request("web-run.json");
        ArrayNode locators = (ArrayNode) request.at("/testCase/testSteps/1/actions/1/element/elementLocators");
        // Replaces the click's locators with two ID locators. By the test's name, "off" finds a
        // disabled element and "nope" finds nothing. The click must then fail with NOT
        // INTERACTABLE, reported at action no.2 (index 1).
        locators.removeAll().addObject().put("locatorType", "ID").put("locatorValue", "off");
        locators.addObject().put("locatorType", "ID").put("locatorValue", "nope");
        JsonNode result = AgentHarness.runToEnd(port, request);
        assertEquals("Failed at action no.2", result.at("/testStepRunResults/1/message").asText());
        assertTrue(result.at("/testStepRunResults/1/actionResults/1/message").asText().contains("NOT INTERACTABLE"));
    }

    @Test
    void failedDriverStartEndsTheRunWithAFailedResult() throws Exception {
        // Saves the current driver path so the finally block can put it back for the other tests
        // on the shared agent.
        String driver = System.getProperty("webdriver.chrome.driver");
        System.setProperty("webdriver.chrome.driver", "/no/such/chromedriver");
        try {
            JsonNode result = AgentHarness.runToEnd(port, AgentHarness.request("web-run.json"));
            assertEquals("FAILED", result.path("result").asText());
            assertTrue(result.path("message").asText().startsWith("NoSuchDriverException"));
            // Every step is NOT_EXECUTED because the run fails before any step starts.
            assertEquals(List.of("NOT_EXECUTED", "NOT_EXECUTED", "NOT_EXECUTED", "NOT_EXECUTED"), AgentHarness.stepResults(result));
        } finally {
            System.setProperty("webdriver.chrome.driver", driver);
        }
    }

    @Test
    void testCaseWithoutEnabledStepFails() throws Exception {
        ObjectNode request = AgentHarness.request("web-run.json");
        // Disables every step. The run must then fail with the no-enabled-steps message rather
        // than pass with nothing done.
        for (JsonNode step : (ArrayNode) request.at("/testCase/testSteps")) {
            ((ObjectNode) step).put("isEnabled", false);
        }
        JsonNode result = AgentHarness.runToEnd(port, request);
        assertEquals("FAILED", result.path("result").asText());
        assertEquals("No enabled test-steps found in testcase", result.path("message").asText());
    }
}
