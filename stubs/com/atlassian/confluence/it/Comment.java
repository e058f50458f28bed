// Stand-in for Confluence's integration test comment: content on a page, with the id the host
// gives it once saved.
package com.atlassian.confluence.it;

public class Comment extends AbstractContentEntity
{
    private final AbstractPageEntity page;
    private final String content;

    public Comment(AbstractPageEntity page, String content)
    {
        super(0);
        this.page = page;
        this.content = content;
    }

    public AbstractPageEntity getPage()
    {
        return page;
    }

    public String getContent()
    {
        return content;
    }
}
