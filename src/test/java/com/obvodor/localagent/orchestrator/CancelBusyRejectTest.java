/*
 * Checks run control on a shared agent started with a 1500 ms step delay. One test cancels a web
 * run between steps. Another cancels an API run while one of its requests waits on a slow
 * endpoint, using the SLOW_REQUESTS semaphore to know when that request is in flight. Others
 * refuse a second run while one is busy, and reject a run with no automationType while still
 * accepting the next run.
 */
package com.obvodor.localagent.orchestrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvodor.localagent.AgentHarness;
import com.obvodor.localagent.AgentHarness.Client;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CancelBusyRejectTest {
    /**
     * The busy refusal of a new run and a status query during a run must both return this exact
     * text.
     */
    private static final String BUSY = "Agent is busy, try again later";
    private static int port;

    @BeforeAll
    static void startAgent() throws Exception {
        // The 1500 ms delay leaves time for a cancel sent after the first step result to arrive
        // before the last step runs.
        port = AgentHarness.startAgent("--web-step-delay-ms=1500");
    }

    @Test
    void cancelStopsAWebRunBetweenSteps() throws Exception {
        Client client = Client.authenticated(port);
        client.sendWhenIdle(AgentHarness.request("web-run.json"));
        // Waits for the first TEST_RESULT of the run before cancelling. The run must then end
        // CANCELLED with result FAILED, and the fourth step must not have run.
        client.next("TEST_RESULT");
        client.send(AgentHarness.message("CANCEL_TEST", "web-1").toString());

        JsonNode result = client.finalResult("web-1");
        assertEquals("CANCELLED", result.path("status").asText());
        assertEquals("FAILED", result.path("result").asText());
        List<String> results = AgentHarness.stepResults(result);
        assertEquals("NOT_EXECUTED", results.get(3), results.toString());
    }

    @Test
    void cancelStopsAnApiRun() throws Exception {
        Client client = Client.authenticated(port);
        // Empties the semaphore, so the tryAcquire below can only take a permit released after
        // this point. Other tests also send slowApiRun requests.
        AgentHarness.SLOW_REQUESTS.drainPermits();
        client.sendWhenIdle(slowApiRun("api-slow"));
        // Cancels while the first request waits for its answer.
        assertTrue(AgentHarness.SLOW_REQUESTS.tryAcquire(30, TimeUnit.SECONDS));
        client.send(AgentHarness.message("CANCEL_TEST", "api-slow").toString());

        JsonNode result = client.finalResult("api-slow");
        assertEquals("CANCELLED", result.path("status").asText());
        assertEquals("TestRun is stopped externally by user", result.path("message").asText());
        // Only the first of the two API steps started, so the second must be NOT_EXECUTED.
        assertEquals("NOT_EXECUTED", result.at("/apiTestStepRunResults/1/result").asText());
    }

    @Test
    void busyAgentRefusesASecondRunAndFinishesTheFirst() throws Exception {
        Client client = Client.authenticated(port);
        client.sendWhenIdle(slowApiRun("first"));
        // Waiting for TEST_ACCEPTED makes sure the second request arrives while the first is
        // running. That is why plain send is used next, not sendWhenIdle.
        client.next("TEST_ACCEPTED");
        client.send(slowApiRun("second").toString());
        // The refusal arrives as AGENT_STATUS carrying the refused run's requestId, not as
        // TEST_REJECTED.
        JsonNode refusal = client.next("AGENT_STATUS");
        assertEquals("second", refusal.path("requestId").asText());
        assertEquals(BUSY, refusal.at("/payload/message").asText());
        client.send(AgentHarness.message("AGENT_STATUS", "status").toString());
        assertEquals(BUSY, client.next("AGENT_STATUS").at("/payload/message").asText());

        JsonNode result = client.finalResult("first");
        // The refused request must not disturb the first run, which still completes and passes.
        assertEquals("COMPLETED", result.path("status").asText());
        assertEquals("PASSED", result.path("result").asText());
    }

    @Test
    void runWithoutAutomationTypeIsRejectedAndTheNextRunIsAccepted() throws Exception {
        ObjectNode untyped = AgentHarness.request("api-run.json");
        ((ObjectNode) untyped.path("testCase")).remove("automationType");
        Client client = Client.authenticated(port);
        client.sendWhenIdle(untyped);
        assertEquals("Invalid automation type", client.next("TEST_REJECTED").at("/payload/message").asText());

        // The rejected run must not leave the agent busy. A valid run sent right after is accepted
        // and passes.
        client.sendWhenIdle(AgentHarness.request("api-run.json"));
        assertEquals("PASSED", client.finalResult("api-1").path("result").asText());
    }

    /** Two requests to an endpoint that answers after three seconds. */
    private static ObjectNode slowApiRun(String requestId) throws Exception {
        // Overrides the requestId so two runs sent at once can be told apart.
        ObjectNode request = AgentHarness.request("api-run.json").put("requestId", requestId);
        ArrayNode steps = (ArrayNode) request.at("/testCase/apiTestSteps");
        // Drops the third API step (index 2), leaving two steps.
        steps.remove(2);
        // Points each remaining step at GET /slow. putObject replaces any existing featureFlags
        // with an empty object.
        for (JsonNode step : steps) {
            ((ObjectNode) step).put("method", "GET").put("path", "/slow").putObject("featureFlags");
        }
        return request;
    }
}
