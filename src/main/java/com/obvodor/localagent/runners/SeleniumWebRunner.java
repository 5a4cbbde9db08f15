/*
 * Returns a result that copies the request id and is always PASSED, after blocking the calling
 * thread for one second; the browser is never driven.
 */
package com.obvodor.localagent.runners;

import com.obvodor.localagent.dto.TestCase;
import com.obvodor.localagent.dto.TestCaseRunResult;
import com.obvodor.localagent.enums.Result;

/**
 * Selenium WEB runner (placeholder).
 */
public class SeleniumWebRunner {

    public TestCaseRunResult run(TestCase req) throws Exception {
        TestCaseRunResult r = new TestCaseRunResult();
        r.setRequestId(req.getRequestId());
        Thread.sleep(1000);
        r.setResult(Result.PASSED);
        return r;
    }
}
