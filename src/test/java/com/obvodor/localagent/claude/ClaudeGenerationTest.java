/*
 * Starts agents whose Claude CLI is a stub or a throwaway shell script and checks, over the
 * WebSocket protocol, that GENERATE_TESTCASE is acknowledged with REQUEST_ACCEPTED and then
 * answered with AI_TC_GEN_SUCCESS carrying a test case, or with AI_TC_GEN_FAILED whose message
 * names the cause. A last test calls collectContext directly to check which project files go into
 * the embedded context and how they are trimmed.
 */
package com.obvodor.localagent.claude;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvodor.localagent.AgentHarness;
import com.obvodor.localagent.AgentHarness.Client;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class ClaudeGenerationTest {
    /**
     * Static, so the class shares one folder; the generated scripts and the sample project tree
     * both live there.
     */
    @TempDir
    static Path tempDir;

    @ParameterizedTest
    @ValueSource(strings = {"PROJECT_SCAN", "EMBED_CONTEXT"})
    void generatesATestCaseFromThePrompt(String contextMode) throws Exception {
        // Each run starts a new agent on its own free port, with the stub given as a relative
        // path.
        int port = AgentHarness.startAgent("--cli-path=stubs/claude", "--context-mode=" + contextMode);
        Client client = Client.authenticated(port);
        client.send(generate("Open http://localhost:8000/form.html and log in").toString());

        // The requestId is the fixed "gen-1" set by generate.
        assertEquals("gen-1", client.next("REQUEST_ACCEPTED").path("requestId").asText());
        JsonNode testCase = client.next("AI_TC_GEN_SUCCESS").path("claudeTestCaseDto");
        assertEquals("Open http://localhost:8000/form.html and log in", testCase.path("name").asText());
        // First action of the first step; the test expects the name to equal the prompt and the
        // action's input to be the URL taken from it.
        JsonNode action = testCase.at("/testStepDtos/0/actionDtos/0");
        assertEquals("Navigate To Url", action.path("actionType").asText());
        assertEquals("http://localhost:8000/form.html", action.path("input").asText());
    }

    /**
     * Columns are CLI path, prompt and expected message prefix, split on '|'; an empty prompt
     * column arrives as null and is sent as an empty prompt, and rows starting with "SCRIPT "
     * describe a script to write.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "stubs/claude | | Test case request or prompt is missing or empty",
            "/no/such/claude | Check the page | Cannot start Claude CLI at /no/such/claude",
            "SCRIPT sleep 10 | Check the page | Claude CLI did not answer within 1 seconds",
            "SCRIPT echo 'quota used up' >&2; exit 3 | Check the page | Claude CLI exited with code 3: quota used up",
            "SCRIPT echo '{\"result\": \"I cannot help with that\"}' | Check the page | Claude did not answer with a test case"})
    void failuresAreAnsweredWithAiTcGenFailed(String cli, String prompt, String message) throws Exception {
        // The text after the seven characters of "SCRIPT " becomes the body of a shell script
        // created executable for its owner only, so the agent can start it as its CLI; this needs
        // a POSIX file system.
        if (cli.startsWith("SCRIPT ")) {
            Path script = Files.createTempFile(tempDir, "cli", ".sh",
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));
            Files.writeString(script, "#!/bin/sh\n" + cli.substring(7) + "\n");
            cli = script.toString();
        }
        // The one-second timeout applies to every row, but only the script that sleeps ten seconds
        // runs into it.
        int port = AgentHarness.startAgent("--cli-path=" + cli, "--timeout-seconds=1");
        Client client = Client.authenticated(port);
        client.send(generate(prompt == null ? "" : prompt).toString());

        JsonNode failure = client.next("AI_TC_GEN_FAILED");
        assertEquals("gen-1", failure.path("requestId").asText());
        // Only a prefix is compared, since the message may go on, for example with the rest of the
        // CLI's error output; the whole reply is shown if it fails.
        assertTrue(failure.at("/payload/message").asText().startsWith(message), failure.toString());
    }

    @Test
    void embeddedContextTakesSourceFilesOutsideSkippedFoldersWithinTheLimits() throws Exception {
        Path root = Files.createDirectories(tempDir.resolve("project"));
        Files.writeString(root.resolve("A.java"), "line1\nline2\nline3\nline4\n");
        Files.writeString(root.resolve("notes.txt"), "not source");
        Files.createDirectories(root.resolve("node_modules/lib"));
        Files.writeString(root.resolve("node_modules/lib/index.js"), "skipped");
        Files.createDirectories(root.resolve("src/test"));
        Files.writeString(root.resolve("src/test/B.java"), "skipped");
        Files.writeString(root.resolve("src/page.html"), "<p>page</p>");
        Files.writeString(root.resolve("src/style.css"), "p {}");
        ClaudeGeneratorService service = new ClaudeGeneratorService(
                new AiRuntimeConfig("claude", 3, 2, 5, 1, root.toString(), ClaudeGeneratorService.ContextMode.EMBED_CONTEXT));

        String context = service.collectContext(root);

        // Each file appears as a "=== relative path ===" header, its kept lines and a blank line:
        // A.java keeps three of its four lines, src/page.html is included, and notes.txt,
        // style.css and the files under node_modules and src/test are left out.
        assertEquals("=== A.java ===\nline1\nline2\nline3\n\n=== src/page.html ===\n<p>page</p>\n\n", context);
    }

    /**
     * Builds a GENERATE_TESTCASE message with requestId "gen-1", the given userPrompt and
     * automationType AUTOMATION_WEB.
     */
    private static ObjectNode generate(String prompt) {
        ObjectNode request = AgentHarness.message("GENERATE_TESTCASE", "gen-1");
        request.putObject("generateTestCaseRequest").put("userPrompt", prompt).put("automationType", "AUTOMATION_WEB");
        return request;
    }
}
