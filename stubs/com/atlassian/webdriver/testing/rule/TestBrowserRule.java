// Stand-in for the browser test framework: checks that the browser a test asks for through
// @TestBrowser is the one the stand-in drives (headless Chromium, "chrome").
package com.atlassian.webdriver.testing.rule;

import com.atlassian.webdriver.testing.annotation.TestBrowser;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

public class TestBrowserRule extends TestWatcher
{
    @Override
    protected void starting(Description description)
    {
        TestBrowser browser = description.getAnnotation(TestBrowser.class);
        if (browser == null && description.getTestClass() != null)
        {
            browser = description.getTestClass().getAnnotation(TestBrowser.class);
        }
        if (browser != null && !browser.value().startsWith("chrome"))
        {
            throw new IllegalStateException("Only chrome is available, not " + browser.value());
        }
    }
}
