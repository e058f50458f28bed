// Stand-in for Confluence's integration test page-like content: an id, a title and a body.
package com.atlassian.confluence.it;

public abstract class AbstractPageEntity extends AbstractContentEntity
{
    private final String title;
    private final String content;

    protected AbstractPageEntity(long id, String title, String content)
    {
        super(id);
        this.title = title;
        this.content = content;
    }

    public String getTitle()
    {
        return title;
    }

    public String getContent()
    {
        return content;
    }
}
