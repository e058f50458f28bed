/*
 * Holds one task in the JSON form the REST API sends and returns, with the same Jackson rules as
 * Notification. Only @JsonProperty fields are read and written, null fields are skipped when
 * writing and unknown properties are ignored when reading. The fields are package-private because
 * TaskBuilder sets them directly; Jackson fills the rest through the no-argument constructor.
 */
package com.atlassian.mywork.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.node.ObjectNode;

/**
 * A task as the REST API sends and returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Task
{
    @JsonProperty Long id;
    @JsonProperty String user;
    @JsonProperty String title;
    @JsonProperty String notes;
    @JsonProperty Status status;
    @JsonProperty String application;
    @JsonProperty String entity;
    @JsonProperty String globalId;
    @JsonProperty ObjectNode metadata;
    @JsonProperty Item item;
    @JsonProperty Long created;
    @JsonProperty Long updated;

    Task()
    {
    }

    /**
     * Unboxes the Long id, so it throws NullPointerException while id is null, as on a task built
     * locally; getCreated and getUpdated behave the same way.
     */
    public long getId()
    {
        return id;
    }

    public String getUser()
    {
        return user;
    }

    public String getTitle()
    {
        return title;
    }

    public String getNotes()
    {
        return notes;
    }

    public Status getStatus()
    {
        return status;
    }

    public String getApplication()
    {
        return application;
    }

    public String getEntity()
    {
        return entity;
    }

    public String getGlobalId()
    {
        return globalId;
    }

    public ObjectNode getMetadata()
    {
        return metadata;
    }

    public Item getItem()
    {
        return item;
    }

    public long getCreated()
    {
        return created;
    }

    public long getUpdated()
    {
        return updated;
    }

    /**
     * For example, id 12 and title "Buy milk" give "12:Buy milk"; unset values print as "null".
     */
    @Override
    public String toString()
    {
        return id + ":" + title;
    }
}
