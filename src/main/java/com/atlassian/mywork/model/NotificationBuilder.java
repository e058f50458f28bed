/*
 * Collects notification fields through chained setters and hands them to Notification's
 * package-private constructor, which reads this builder's fields directly. Any field left unset
 * stays null, or false for pinned, and is then omitted from the JSON only if null. itemTitle and
 * itemUrl are not kept as they are: the notification folds them into one Item.
 */
package com.atlassian.mywork.model;

import org.codehaus.jackson.node.ObjectNode;

public class NotificationBuilder
{
    /**
     * Package-private so the Notification constructor can read the fields without getters.
     */
    String title;
    String description;
    String url;
    Status status;
    String application;
    String applicationLinkId;
    String entity;
    String action;
    String globalId;
    String groupingId;
    ObjectNode metadata;
    String itemTitle;
    String itemUrl;
    boolean pinned;

    public NotificationBuilder title(String title)
    {
        this.title = title;
        return this;
    }

    public NotificationBuilder description(String description)
    {
        this.description = description;
        return this;
    }

    public NotificationBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    public NotificationBuilder status(Status status)
    {
        this.status = status;
        return this;
    }

    public NotificationBuilder application(String application)
    {
        this.application = application;
        return this;
    }

    public NotificationBuilder applicationLinkId(String applicationLinkId)
    {
        this.applicationLinkId = applicationLinkId;
        return this;
    }

    public NotificationBuilder entity(String entity)
    {
        this.entity = entity;
        return this;
    }

    public NotificationBuilder action(String action)
    {
        this.action = action;
        return this;
    }

    public NotificationBuilder globalId(String globalId)
    {
        this.globalId = globalId;
        return this;
    }

    public NotificationBuilder groupingId(String groupingId)
    {
        this.groupingId = groupingId;
        return this;
    }

    public NotificationBuilder metadata(ObjectNode metadata)
    {
        this.metadata = metadata;
        return this;
    }

    public NotificationBuilder itemTitle(String itemTitle)
    {
        this.itemTitle = itemTitle;
        return this;
    }

    public NotificationBuilder itemUrl(String itemUrl)
    {
        this.itemUrl = itemUrl;
        return this;
    }

    public NotificationBuilder pinned(boolean pinned)
    {
        this.pinned = pinned;
        return this;
    }

    /**
     * Each call builds a new Notification from the current values, so the builder can be changed
     * and reused; the metadata node is passed by reference, so every notification built from it
     * shares the same ObjectNode.
     */
    public Notification createNotification()
    {
        return new Notification(this);
    }
}
