/*
 * Turns a TestCase's API steps into one JMeter test plan, runs it through the jmeter-java-dsl, and
 * lets another caller stop that run. buildAndRunTestPlan expands each step group into its inner
 * steps and has HttpSamplerBuilder turn every step into an HTTP sampler. It then runs the samplers
 * in a single thread group beside a custom listener. The nested engine subclass publishes the
 * StandardJMeterEngine it creates into a static reference, which stopTestRun reads to halt the
 * run. A static flag records that a stop was requested. Both statics are shared by every
 * ApiTestRunner instance in the JVM.
 */
package com.obvodor.localagent.engine.api;

import com.obvodor.localagent.dto.ApiTestStep;
import com.obvodor.localagent.dto.TestCase;
import com.obvodor.localagent.engine.api.listeners.CustomDsl;
import com.obvodor.localagent.orchestrator.ActiveTestContext;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.jmeter.engine.StandardJMeterEngine;
import org.apache.jorphan.collections.HashTree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.abstracta.jmeter.javadsl.JmeterDsl;
import us.abstracta.jmeter.javadsl.core.TestPlanStats;
import us.abstracta.jmeter.javadsl.core.engines.AutoStoppedTestException;
import us.abstracta.jmeter.javadsl.core.engines.EmbeddedJmeterEngine;
import us.abstracta.jmeter.javadsl.core.engines.TestStopper;
import us.abstracta.jmeter.javadsl.http.DslHttpSampler;

public class ApiTestRunner {

    private static final Logger log = LoggerFactory.getLogger(ApiTestRunner.class);
    private final HttpSamplerBuilder httpSamplerBuilder;
    /**
     * Engine of the most recently built run. It is set in buildTestRunner and read by stopTestRun,
     * and stays null until some run has been built.
     */
    private static final AtomicReference<StandardJMeterEngine> engineRef = new AtomicReference<>();
    /**
     * Only stopTestRun sets this, to true, and nothing here resets it. It is exposed through
     * getIsStopped for other code to read.
     */
    private static final AtomicBoolean isStopped = new AtomicBoolean(false);

    public ApiTestRunner(HttpSamplerBuilder httpSamplerBuilder) {
        this.httpSamplerBuilder = httpSamplerBuilder;
    }

    public TestPlanStats buildAndRunTestPlan(TestCase testCase) throws Exception {
        try {
            log.info("RequestId: [{}] Executing API TestCase: {}", testCase.getRequestId(), testCase.getName());
            List<ApiTestStep> apiTestSteps = testCase.getApiTestSteps();

            List<DslHttpSampler> httpSamplers = new ArrayList<>();

            // A step-group step contributes one sampler per inner step, each passed the outer
            // step's sequence id and the group so results tie back to it. A group with null or
            // empty steps contributes nothing. Ordinary steps pass null for both.
            for (ApiTestStep apiTestStep : apiTestSteps) {
                if (apiTestStep.getStepGroup() != null) {
                    TestCase stepGroup = apiTestStep.getStepGroup();
                    if (stepGroup.getApiTestSteps() != null && !stepGroup.getApiTestSteps().isEmpty()) {
                        for (ApiTestStep apiTestStepInGroup : stepGroup.getApiTestSteps()) {
                            DslHttpSampler httpSampler = httpSamplerBuilder.buildHttpSampler(apiTestStepInGroup, testCase.getVariableStore(), apiTestStep.getSequenceId(), stepGroup);
                            httpSamplers.add(httpSampler);
                        }
                    }
                } else {
                    DslHttpSampler httpSampler = httpSamplerBuilder.buildHttpSampler(apiTestStep, testCase.getVariableStore(), null, null);
                    httpSamplers.add(httpSampler);
                }
            }

            log.info("RequestId: [{}] Total No.of Functional API Samplers sent to engine: {}", testCase.getRequestId(), httpSamplers.size());
            // A fresh engine per run, so its buildTestRunner replaces engineRef and stopTestRun
            // targets this run.
            ControllableJmeterEngine engine = new ControllableJmeterEngine();
            // threadGroup(1, 1, ...) sends the samplers once, in list order, on one thread. runIn
            // returns the plan's stats after the run ends.
            return JmeterDsl.testPlan(
                    CustomDsl.myCustomListener(),
                    JmeterDsl.threadGroup(1, 1, httpSamplers.toArray(DslHttpSampler[]::new)))
                    .runIn(engine);
        } catch (AutoStoppedTestException aste) {
            // Each catch only logs and rethrows the same exception, so callers still see the
            // original failure type.
            log.error("Test plan auto stopped due to error: {}", aste.getMessage());
            throw aste;
        } catch (IOException e) {
            log.error("Error executing API TestCase: {} - {}", testCase.getName(), e.getClass(), e);
            throw e;
        } catch (Exception e) {
            log.error("Unexpected error in API TestCase: {} - {}", testCase.getName(), e.getClass(), e);
            throw e;
        }
    }

    /**
     * Sets the stop flag first, then invokes the engine's non-public stopTest with false through
     * reflection. Any failure, including engineRef still being null, lands in the catch, which
     * falls back to the static StandardJMeterEngine.stopEngine().
     */
    public void stopTestRun() {
        try {
            isStopped.set(true);
            StandardJMeterEngine engine = engineRef.get();
            Method stopTestMethod = StandardJMeterEngine.class.getDeclaredMethod("stopTest", boolean.class);
            stopTestMethod.setAccessible(true);
            stopTestMethod.invoke(engine, false);
            log.info("TESTCASE: [{}] Stopped Successfully", ActiveTestContext.getTestCase().getName());
        } catch (Exception e) {
            log.error("TESTCASE: [{}] Error stopping engine: {}", ActiveTestContext.getTestCase().getName(), e.getMessage());
            // fallback
            StandardJMeterEngine.stopEngine();
        }
    }

    public static AtomicReference<StandardJMeterEngine> getEngineRef() {
        return engineRef;
    }

    public static AtomicBoolean getIsStopped() {
        return isStopped;
    }

    /**
     * Replaces the DSL's own runner so that the StandardJMeterEngine is configured here and stored
     * in engineRef before it runs, giving stopTestRun a handle on it. runTest calls engine.run()
     * directly, and stop delegates to the DSL's TestStopper.
     */
    private class ControllableJmeterEngine extends EmbeddedJmeterEngine {
        @Override
        protected TestRunner buildTestRunner(HashTree testPlanTree, HashTree rootTree, TestStopper testStopper) {
            StandardJMeterEngine engine = new StandardJMeterEngine();
            engine.configure(rootTree);
            engineRef.set(engine);

            return new TestRunner() {
                @Override
                public void runTest() {
                    engine.run();
                }

                @Override
                public void stop() {
                    testStopper.stop(null);
                }
            };
        }
    }
}
