// Stand-in for Confluence's integration test content: anything with an id.
package com.atlassian.confluence.it;

public abstract class AbstractContentEntity
{
    private long id;

    protected AbstractContentEntity(long id)
    {
        this.id = id;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getIdAsString()
    {
        return Long.toString(id);
    }

    @Override
    public String toString()
    {
        return getIdAsString();
    }
}
