/*
 * Runs the api-run.json test case against the harness's items API on one agent started once for
 * the class, and checks the TEST_RESULT messages: each request's status, bodies, headers, timing
 * and extracted variables, the summary counts, and how a failing assertion, disabled feature flags
 * and an unbuildable request change the outcome.
 */
package com.obvodor.localagent.engine.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvodor.localagent.AgentHarness;
import com.obvodor.localagent.AgentHarness.Client;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApiRunTest {
    private static int port;

    /**
     * All tests share this agent, so each waits until it is idle before sending, through
     * sendWhenIdle or runToEnd.
     */
    @BeforeAll
    static void startAgent() throws Exception {
        port = AgentHarness.startAgent();
    }

    @Test
    void apiTestCaseRunsEveryRequestAndPasses() throws Exception {
        Client client = Client.authenticated(port);
        client.sendWhenIdle(AgentHarness.request("api-run.json"));
        client.next("TEST_ACCEPTED");

        // The first TEST_RESULT is read as the result of the first request, the POST that creates
        // an item, which the harness answers with 201.
        JsonNode created = client.next("TEST_RESULT").at("/testCaseRunResult/apiTestStepRunResults/0");
        assertEquals("201", created.path("statusCode").asText());
        assertTrue(created.path("requestBody").asText().contains("{\"name\":\"book\",\"ref\":\"1\"}"), created.toString());
        assertTrue(created.path("responseHeaders").asText().toLowerCase().contains("content-type: application/json"));
        assertTrue(created.path("responseTimeMs").isInt());
        // The harness gives ids as item count plus one, and the item list persists across tests,
        // so the id varies (the third POST gets 3); it is read from the extracted variable rather
        // than fixed.
        String itemId = created.at("/extractedVariables/itemId").asText();
        assertEquals(created.path("responseBody").asText(), "{\"name\":\"book\",\"ref\":\"1\",\"id\":" + itemId + "}");

        // finalResult skips the progress TEST_RESULTs until one with status COMPLETED or CANCELLED
        // arrives.
        JsonNode result = client.finalResult("api-1");
        assertEquals("PASSED", result.path("result").asText(), result.toString());
        JsonNode listed = result.at("/apiTestStepRunResults/2");
        assertEquals("List items", listed.at("/apiTestStepDetails/stepGroupName").asText());
        assertEquals("book", listed.at("/extractedVariables/firstName").asText());
        JsonNode summary = result.path("summary");
        assertEquals(3, summary.path("total").asInt());
        assertEquals(3, summary.path("passed").asInt());
        assertEquals(0, summary.path("failed").asInt());
        // Response times vary between runs, so only the ordering of min and max is checked.
        assertTrue(summary.path("maxResponseTimeMs").asLong() >= summary.path("minResponseTimeMs").asLong());
    }

    @Test
    void failingAssertionFailsItsStepAndTheRun() throws Exception {
        // A pattern that cannot match the response makes this assertion fail; the third request is
        // still expected to run and pass, so an assertion failure does not stop the run.
        ObjectNode request = AgentHarness.request("api-run.json");
        ((ObjectNode) request.at("/testCase/apiTestSteps/1/assertionRules/0")).put("patternsToTest", "no such text");
        JsonNode result = AgentHarness.runToEnd(port, request);
        assertEquals("FAILED", result.path("result").asText());
        assertEquals("FAILED", result.at("/apiTestStepRunResults/1/result").asText());
        assertTrue(result.at("/apiTestStepRunResults/1/assertionResults/0/failure").asBoolean());
        assertEquals("PASSED", result.at("/apiTestStepRunResults/2/result").asText());
    }

    @Test
    void rulesApplyOnlyWhenTheirFeatureFlagIsOn() throws Exception {
        ObjectNode request = AgentHarness.request("api-run.json");
        ObjectNode create = (ObjectNode) request.at("/testCase/apiTestSteps/0");
        // The harness answers an id above the item count with 404 and "{}", which would break both
        // the status rule and the id extraction if they ran.
        create.put("path", "/items/999");
        create.put("method", "GET");
        create.putObject("featureFlags").put("assertions", false).put("extractionRules", false);
        JsonNode step = AgentHarness.runToEnd(port, request).at("/apiTestStepRunResults/0");
        // The 404 fails the sample itself; the EQUALS 201 rule and the extraction are not applied.
        assertEquals("404", step.path("statusCode").asText());
        assertEquals(0, step.path("assertionResults").size());
        // With extraction off, the result has no extractedVariables key at all, not just an empty
        // one.
        assertFalse(step.has("extractedVariables"));
    }

    @Test
    void stepsAfterAnUnbuildableRequestAreNotExecuted() throws Exception {
        ObjectNode request = AgentHarness.request("api-run.json");
        ((ObjectNode) request.at("/testCase/apiTestSteps/1")).put("method", "HEAD");
        JsonNode result = AgentHarness.runToEnd(port, request);
        assertEquals("FAILED", result.path("result").asText());
        assertEquals("Unsupported HTTP method: HEAD", result.path("message").asText());
        ArrayNode steps = (ArrayNode) result.path("apiTestStepRunResults");
        assertEquals(1, steps.size());
        assertEquals("NOT_EXECUTED", steps.get(0).path("result").asText());
    }
}
