/*
 * Converts one ApiTestStep into a configured DslHttpSampler and records a matching run-result
 * entry in ActiveTestContext. buildHttpSampler joins the base URL and path and substitutes
 * variables in the URL, body and header values. It sets method, headers, timeouts and redirects,
 * and attaches response assertions and extractors when the step's feature flags enable them. One
 * map is passed to every variable replacement for the step and stored in ActiveTestContext under
 * the sample label. The same label keys the run result and the variables extracted at run time,
 * linking the sampler to its bookkeeping.
 */
package com.obvodor.localagent.engine.api;

import com.obvodor.localagent.dto.ApiAssertionRule;
import com.obvodor.localagent.dto.ApiExtractionRule;
import com.obvodor.localagent.dto.ApiTestStep;
import com.obvodor.localagent.dto.ApiTestStepRunResult;
import com.obvodor.localagent.dto.TestCase;
import com.obvodor.localagent.enums.AssertionFieldType;
import com.obvodor.localagent.enums.ExtractionFieldType;
import com.obvodor.localagent.orchestrator.ActiveTestContext;
import com.obvodor.localagent.util.CommonTestCaseUtil;
import com.obvodor.localagent.util.JsonUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.abstracta.jmeter.javadsl.JmeterDsl;
import us.abstracta.jmeter.javadsl.core.assertions.DslResponseAssertion;
import us.abstracta.jmeter.javadsl.core.postprocessors.DslJsonExtractor;
import us.abstracta.jmeter.javadsl.core.postprocessors.DslRegexExtractor;
import us.abstracta.jmeter.javadsl.http.DslHttpSampler;

public class HttpSamplerBuilder {
    private static final Logger log = LoggerFactory.getLogger(HttpSamplerBuilder.class);


    /**
     * seqIdOfParentStep and stepGroup are both null for an ordinary step; for a step inside a
     * group they identify the outer step and the group. Each call also writes the test-data map
     * and appends one run result to ActiveTestContext, so building the same step twice yields two
     * results.
     */
    public DslHttpSampler buildHttpSampler(ApiTestStep apiTestStep, Map<String, Object> variableStore, Integer seqIdOfParentStep, TestCase stepGroup) {
        HashMap<String, Object> testDataVariablesMap = new HashMap<>();
        // A null base URL becomes "", so buildFullUrl's null branch is not reached from here. For
        // example, base "" with path "users" gives "/users".
        String baseUrl = apiTestStep.getBaseUrl() != null ? apiTestStep.getBaseUrl() : "";
        String fullUrl = buildFullUrl(baseUrl, apiTestStep.getPath());
        // testDataVariablesMap is handed to every replacement for this step (URL, body, headers)
        // and is stored under the sample label once the sampler is built.
        fullUrl = CommonTestCaseUtil.replaceAllVariables(fullUrl, variableStore, testDataVariablesMap);
        UUID stepGroupId = null;
        if(stepGroup != null) {
            stepGroupId = stepGroup.getId();
        }
        // For step 3 outside any group named Login this gives "[seqId:3][stepGroupId:null] Login".
        // Steps sharing sequence id, group and name get one label, and the later one replaces the
        // earlier entry in the test-data map.
        String sampleLabel = String.format("[seqId:%d][stepGroupId:%s] %s", apiTestStep.getSequenceId(), stepGroupId, apiTestStep.getRequestName());
        DslHttpSampler sampler = JmeterDsl.httpSampler(sampleLabel, fullUrl);

        // Looked up by the key "Content-Type" exactly as written. It falls back to
        // application/json when there are no headers or no such entry, and is only used for POST,
        // PUT and PATCH.
        String contentType = apiTestStep.getRequestHeaders() != null ? (
                apiTestStep.getRequestHeaders().get("Content-Type") != null ?
                        apiTestStep.getRequestHeaders().get("Content-Type").toString() :
                        "application/json"
        ) : "application/json";

        // GET and DELETE send no body. POST, PUT and PATCH send the JSON text from
        // buildRequestBody with the parsed content type.
        switch (apiTestStep.getMethod()) {
            case GET:
                sampler.method("GET");
                break;
            case POST:
                sampler = sampler.post(buildRequestBody(apiTestStep, variableStore, testDataVariablesMap), ContentType.parse(contentType));
                break;
            case PUT:
                sampler = sampler
                        .method("PUT")
                        .body(buildRequestBody(apiTestStep, variableStore, testDataVariablesMap))
                        .contentType(ContentType.parse(contentType));
                break;
            case PATCH:
                sampler = sampler
                        .method("PATCH")
                        .body(buildRequestBody(apiTestStep, variableStore, testDataVariablesMap))
                        .contentType(ContentType.parse(contentType));
                break;
            case DELETE:
                sampler = sampler.method("DELETE");
                break;
            default:
                throw new IllegalArgumentException("Unsupported HTTP method: " + apiTestStep.getMethod());
        }

        // Every header, including Content-Type, is also added here. Values are stringified with
        // String.valueOf before variables are replaced.
        if (apiTestStep.getRequestHeaders() != null && !apiTestStep.getRequestHeaders().isEmpty()) {
            for (Map.Entry<String, Object> header : apiTestStep.getRequestHeaders().entrySet()) {
                String value = CommonTestCaseUtil.replaceAllVariables(String.valueOf(header.getValue()), variableStore, testDataVariablesMap);
                sampler.header(header.getKey(), value);
            }
        }

        // One value in milliseconds sets both the connection and the response timeout.
        if (apiTestStep.getTimeoutMs() != null) {
            sampler.connectionTimeout(Duration.ofMillis(apiTestStep.getTimeoutMs()))
                    .responseTimeout(Duration.ofMillis(apiTestStep.getTimeoutMs()));
        }

        //add assertions to the sampler if feature flag is enabled
        Boolean hasAssertions = (Boolean) apiTestStep.getFeatureFlags().get("assertions");
        // The flag is read as a Boolean, so a missing entry counts as off. Assertions are attached
        // only when the flag is true and the rule list is non-empty; getFeatureFlags must not be
        // null.
        if (hasAssertions != null && hasAssertions && apiTestStep.getAssertionRules() != null && !apiTestStep.getAssertionRules().isEmpty()) {
            List<DslResponseAssertion> responseAssertions = buildDslResponseAssertions(apiTestStep.getAssertionRules());
            sampler.children(responseAssertions.toArray(DslResponseAssertion[]::new));
        }
        //add extractions to the sampler if feature flag is enabled
        Boolean hasExtractionRules = (Boolean) apiTestStep.getFeatureFlags().get("extractionRules");
        // Besides the extractors, a JSR223 post-processor runs after the sample and copies only
        // the rule variables from JMeter's vars into ActiveTestContext. It keys them by s.prev's
        // sample label, which is this sampler's label.
        if (hasExtractionRules != null && hasExtractionRules && apiTestStep.getExtractionRules() != null && !apiTestStep.getExtractionRules().isEmpty()) {
            addExtractions(sampler, apiTestStep.getExtractionRules());
            // Names are collected once here, so the post-processor filters against a fixed list
            // and ignores any other JMeter variables.
            List<String> extractionVarNames = apiTestStep.getExtractionRules().stream().map(rule -> rule.getVariableName()).toList();
            sampler.children(JmeterDsl.jsr223PostProcessor(s -> {
                Map<String, Object> vars = new HashMap<>();
                for (Map.Entry<String, Object> entry : s.vars.entrySet()) {
                    if (extractionVarNames.contains(entry.getKey())) {
                        vars.put(entry.getKey(), entry.getValue());
                    }
                }
                ActiveTestContext.putExtractedVariables(s.prev.getSampleLabel(), vars);
            }));
        }
        // Passed straight through, so getFollowRedirects must give a value the DSL accepts.
        sampler.followRedirects(apiTestStep.getFollowRedirects());
        // Must precede addApiTestStepRunResult, which reads this entry back by sampleLabel.
        ActiveTestContext.getTestDataVariablesMap().put(sampleLabel, testDataVariablesMap);
        addApiTestStepRunResult(apiTestStep, sampleLabel, seqIdOfParentStep, stepGroup);
        return sampler;
    }

    /**
     * For a grouped step, apiTestStepId holds the outer step's sequence id and the details map
     * holds the group name, while sequenceId stays the inner step's own.
     */
    private static void addApiTestStepRunResult(ApiTestStep apiTestStep, String sampleLabel, Integer seqIdOfParentStep, TestCase stepGroup) {
        ApiTestStepRunResult apiTestStepRunResult = new ApiTestStepRunResult();
        apiTestStepRunResult.setRequestName(apiTestStep.getRequestName());
        apiTestStepRunResult.setSampleLabel(sampleLabel);
        apiTestStepRunResult.setMethod(apiTestStep.getMethod());
        if(stepGroup != null) {
            apiTestStepRunResult.setApiTestStepId(seqIdOfParentStep);
            apiTestStepRunResult.setStepGroupId(stepGroup.getId());
            apiTestStepRunResult.setApiTestStepDetails(Map.of("stepGroupName", stepGroup.getName()));
        }
        apiTestStepRunResult.setSequenceId(apiTestStep.getSequenceId());
        apiTestStepRunResult.setTestDataVariablesMap(ActiveTestContext.getTestDataVariablesMap().get(sampleLabel));
        ActiveTestContext.getResult().getApiTestStepRunResults().add(apiTestStepRunResult);
    }

    private String buildFullUrl(String baseUrl, String path) {
        // Handle null baseUrl
        if (baseUrl == null) {
            return path != null ? path : "";
        }
        // If path is null or empty, return baseUrl
        if (path == null || path.isEmpty()) {
            return baseUrl;
        }
        // Remove trailing slash from baseUrl if present
        String cleanBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        // Ensure path starts with a slash
        String cleanPath = path.startsWith("/") ? path : "/" + path;
        return cleanBaseUrl + cleanPath;
    }

    /**
     * A null body gives "". If serializing or replacing throws, the error is logged and "{}" is
     * sent instead. Replacement works on the serialized JSON text, so placeholders inside string
     * values are substituted in place.
     */
    public String buildRequestBody(ApiTestStep step, Map<String, Object> variableStore, Map<String, Object> testDataVariablesMap) {
        if (step.getRequestBody() == null) {
            return "";
        }
        try {
            String jsonRequestBody = JsonUtil.toJson(step.getRequestBody());
            jsonRequestBody = CommonTestCaseUtil.replaceAllVariables(jsonRequestBody, variableStore, testDataVariablesMap);
            return jsonRequestBody;
        } catch (Exception e) {
            log.error("Error building request body: {}", e.getMessage(), e);
            return "{}";
        }
    }

    /**
     * CONTAINS and SUBSTRING build the same substring check, and each NOT_ variant is its positive
     * check with invertCheck. An assert type outside these cases adds no assertion, so the
     * returned list can be shorter than the rules.
     */
    private static List<DslResponseAssertion> buildDslResponseAssertions(List<ApiAssertionRule> assertionRules) {
        List<DslResponseAssertion> responseAssertions = new ArrayList<>();
        for (ApiAssertionRule rule : assertionRules) {
            switch (rule.getAssertType()) {
                case CONTAINS:
                case SUBSTRING:
                    DslResponseAssertion assertion_SUBSTRING = JmeterDsl.responseAssertion()
                            .containsSubstrings(rule.getPatternsToTest());
                    applyFieldToTest(assertion_SUBSTRING, rule.getFieldToTest());
                    responseAssertions.add(assertion_SUBSTRING);
                    break;

                case EQUALS:
                    DslResponseAssertion assertion_EQUALS = JmeterDsl.responseAssertion()
                            .equalsToStrings(rule.getPatternsToTest());
                    applyFieldToTest(assertion_EQUALS, rule.getFieldToTest());
                    responseAssertions.add(assertion_EQUALS);
                    break;

                case MATCHES:
                    DslResponseAssertion assertion_MATCHES = JmeterDsl.responseAssertion()
                            .matchesRegexes(rule.getPatternsToTest());
                    applyFieldToTest(assertion_MATCHES, rule.getFieldToTest());
                    responseAssertions.add(assertion_MATCHES);
                    break;

                case NOT_CONTAINS:
                case NOT_SUBSTRING:
                    DslResponseAssertion assertion_NOT_SUBSTRING = JmeterDsl.responseAssertion()
                            .containsSubstrings(rule.getPatternsToTest())
                            .invertCheck();
                    applyFieldToTest(assertion_NOT_SUBSTRING, rule.getFieldToTest());
                    responseAssertions.add(assertion_NOT_SUBSTRING);
                    break;

                case NOT_EQUALS:
                    DslResponseAssertion assertion_NOT_EQUALS = JmeterDsl.responseAssertion()
                            .equalsToStrings(rule.getPatternsToTest())
                            .invertCheck();
                    applyFieldToTest(assertion_NOT_EQUALS, rule.getFieldToTest());
                    responseAssertions.add(assertion_NOT_EQUALS);
                    break;

                case NOT_MATCHES:
                    DslResponseAssertion assertion_NOT_MATCHES = JmeterDsl.responseAssertion()
                            .matchesRegexes(rule.getPatternsToTest())
                            .invertCheck();
                    applyFieldToTest(assertion_NOT_MATCHES, rule.getFieldToTest());
                    responseAssertions.add(assertion_NOT_MATCHES);
                    break;
            }
        }
        return responseAssertions;
    }

    /**
     * A field type outside the three cases leaves the assertion's target as the DSL set it.
     */
    private static void applyFieldToTest(DslResponseAssertion assertion, AssertionFieldType fieldToTest) {
        switch (fieldToTest) {
            case RESPONSE_CODE:
                assertion.fieldToTest(DslResponseAssertion.TargetField.RESPONSE_CODE);
                break;
            case RESPONSE_HEADERS:
                assertion.fieldToTest(DslResponseAssertion.TargetField.RESPONSE_HEADERS);
                break;
            case RESPONSE_BODY:
                assertion.fieldToTest(DslResponseAssertion.TargetField.RESPONSE_BODY);
                break;
        }
    }

    /**
     * REGEX rules get a match number and a target field, with URL mapped to the request URL; a
     * field outside the four cases leaves the DSL's target. JSON_PATH rules use JSON path with a
     * match number. All regex extractors are attached before all JSON extractors, whatever the
     * rule order, and an empty group adds nothing.
     */
    private void addExtractions(DslHttpSampler sampler, List<ApiExtractionRule> extractionRules) {
        List<DslRegexExtractor> regexExtractors = new ArrayList<>();
        List<DslJsonExtractor> jsonExtractors = new ArrayList<>();
        for (ApiExtractionRule rule : extractionRules) {
            switch (rule.getExtractType()) {
                case REGEX:
                    DslRegexExtractor dslRegexExtractor = JmeterDsl.regexExtractor(rule.getVariableName(), rule.getPathOrExpression())
                            .matchNumber(rule.getMatchIteration());
                    if (rule.getFieldToCheck() == ExtractionFieldType.RESPONSE_BODY) {
                        dslRegexExtractor.fieldToCheck(DslRegexExtractor.TargetField.RESPONSE_BODY);
                    } else if (rule.getFieldToCheck() == ExtractionFieldType.RESPONSE_HEADERS) {
                        dslRegexExtractor.fieldToCheck(DslRegexExtractor.TargetField.RESPONSE_HEADERS);
                    } else if (rule.getFieldToCheck() == ExtractionFieldType.RESPONSE_CODE) {
                        dslRegexExtractor.fieldToCheck(DslRegexExtractor.TargetField.RESPONSE_CODE);
                    } else if (rule.getFieldToCheck() == ExtractionFieldType.URL) {
                        dslRegexExtractor.fieldToCheck(DslRegexExtractor.TargetField.REQUEST_URL);
                    }
                    regexExtractors.add(dslRegexExtractor);
                    break;

                case JSON_PATH:
                    DslJsonExtractor dslJsonExtractor = JmeterDsl.jsonExtractor(rule.getVariableName(), rule.getPathOrExpression())
                            .queryLanguage(DslJsonExtractor.JsonQueryLanguage.JSON_PATH)
                            .matchNumber(rule.getMatchIteration());
                    jsonExtractors.add(dslJsonExtractor);
                    break;
            }
        }
        sampler.children(regexExtractors.toArray(DslRegexExtractor[]::new));
        sampler.children(jsonExtractors.toArray(DslJsonExtractor[]::new));
    }
}
