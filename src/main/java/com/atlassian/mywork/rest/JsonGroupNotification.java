/*
 * Jackson binds id and read from each notification of a group and skips unknown properties; absent
 * fields stay 0 and false.
 */
package com.atlassian.mywork.rest;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One notification inside a group.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonGroupNotification
{
    @JsonProperty private long id;
    @JsonProperty private boolean read;

    public long getId()
    {
        return id;
    }

    public boolean isRead()
    {
        return read;
    }
}
