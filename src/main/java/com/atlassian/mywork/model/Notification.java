/*
 * Holds one notification in the JSON form the REST API sends and returns. Getter detection is
 * switched off, so Jackson reads and writes only the @JsonProperty fields; it skips null fields
 * when writing and ignores unknown properties when reading. Instances come either from Jackson,
 * through the no-argument constructor, or from NotificationBuilder, whose fields the
 * package-private constructor copies. Fields the builder has no setter for, such as id, user,
 * created and updated, are filled only when Jackson reads them.
 */
package com.atlassian.mywork.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.node.ObjectNode;

/**
 * A notification as the REST API sends and returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Notification
{
    @JsonProperty private Long id;
    @JsonProperty private String user;
    @JsonProperty private String title;
    @JsonProperty private String description;
    @JsonProperty private String iconUrl;
    @JsonProperty private String url;
    @JsonProperty private Status status;
    @JsonProperty private String application;
    @JsonProperty private String applicationLinkId;
    @JsonProperty private String entity;
    @JsonProperty private String action;
    @JsonProperty private String actionIconUrl;
    @JsonProperty private String globalId;
    @JsonProperty private String groupingId;
    @JsonProperty private ObjectNode metadata;
    @JsonProperty private Item item;
    /**
     * Primitive, so pinned and read are written even under NON_NULL, as false unless set.
     */
    @JsonProperty private boolean pinned;
    @JsonProperty private boolean read;
    @JsonProperty private Long created;
    @JsonProperty private Long updated;

    Notification()
    {
    }

    /**
     * Copies only what the builder holds; id, user, iconUrl, actionIconUrl, created and updated
     * stay null and read stays false.
     */
    Notification(NotificationBuilder b)
    {
        title = b.title;
        description = b.description;
        url = b.url;
        status = b.status;
        application = b.application;
        applicationLinkId = b.applicationLinkId;
        entity = b.entity;
        action = b.action;
        globalId = b.globalId;
        groupingId = b.groupingId;
        metadata = b.metadata;
        pinned = b.pinned;
        // An item exists only if the builder set its title or url; for example, itemUrl("/x")
        // alone gives an item with a null title and a null icon, and neither leaves item null, so
        // it is left out of the JSON.
        if (b.itemTitle != null || b.itemUrl != null)
        {
            item = new Item(b.itemTitle, b.itemUrl, null);
        }
    }

    /**
     * Unboxes the Long id, so it throws NullPointerException when id is null, as on any
     * notification made by the builder; getCreated and getUpdated behave the same way.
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

    public String getDescription()
    {
        return description;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getUrl()
    {
        return url;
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

    public String getAction()
    {
        return action;
    }

    public String getActionIconUrl()
    {
        return actionIconUrl;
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

    public boolean isRead()
    {
        return read;
    }

    public long getCreated()
    {
        return created;
    }

    public long getUpdated()
    {
        return updated;
    }
}
