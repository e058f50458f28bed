package com.atlassian.mywork.rest;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The unread count with the polling timeout the client should wait before asking again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonCount
{
    @JsonProperty private long count;
    @JsonProperty private long timeout;

    public long getCount()
    {
        return count;
    }

    public long getTimeout()
    {
        return timeout;
    }
}
