// Stand-in for Confluence's integration test page.
package com.atlassian.confluence.it;

public class Page extends AbstractPageEntity
{
    /** The page that the reset test data holds. */
    public static final Page TEST = new Page(1000, "Test Page", "<p>Test content</p>");

    public Page(long id, String title, String content)
    {
        super(id, title, content);
    }
}
