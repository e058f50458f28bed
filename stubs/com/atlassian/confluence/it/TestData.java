// Stand-in for Confluence's integration test data: the page the Confluence suites work on, which
// the reset puts on the host next to Page.TEST.
package com.atlassian.confluence.it;

public class TestData
{
    public final Page page = new Page(1001, "Inline Actions Page", "<p>Inline actions content</p>");

    public static TestData create()
    {
        return new TestData();
    }
}
