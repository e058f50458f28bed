/*
 * Jackson target for one element of the nested notification list. The group's item carries the
 * aggregate key, and the notifications list holds the members; unknown properties are ignored at
 * both levels.
 */
package com.atlassian.mywork.rest;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The notifications that share one aggregate key, with the item they are about.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonNotificationGroup
{
    @JsonProperty private GroupItem item;
    @JsonProperty private List<JsonGroupNotification> notifications;

    public GroupItem getItem()
    {
        return item;
    }

    public List<JsonGroupNotification> getNotifications()
    {
        // Null when the JSON omits the property.
        return notifications;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GroupItem
    {
        @JsonProperty private String aggregateKey;

        public String getAggregateKey()
        {
            return aggregateKey;
        }
    }
}
