/*
 * Creates My Work notifications and tasks through RestTestClient, using fixed test user and page
 * data. Every create path builds a NotificationBuilder via makeNotificationBuilder or
 * buildPageNotification, which fill in the page identity, a constant application link id, the
 * provider application and user metadata. The builder is then posted through
 * createNotification(NotificationBuilder).
 */
package it.com.tormevex.mywork;

import com.atlassian.confluence.it.Page;
import com.atlassian.confluence.it.User;
import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.model.NotificationBuilder;
import com.atlassian.mywork.model.TaskBuilder;
import com.atlassian.mywork.rest.RestTestClient;
import com.google.common.collect.Lists;

import java.util.List;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

public class MyWorkClient
{
    private RestTestClient client;

    public MyWorkClient(RestTestClient client)
    {
        this.client = client;
    }

    /**
     * Same as makeNotificationBuilder for the given user and page, sent straight away.
     */
    public Notification createNotification(User user, Page page)
    {
        ObjectNode metadata = makeMetadata(user);

        return createNotification(buildPageNotification(page, metadata));
    }

    public Notification createPageNotification()
    {
        return createNotification(makeNotificationBuilder(TestData.USER, TestData.WELCOME));
    }

    public Notification createPinnedNotification()
    {
        return createNotification(makeNotificationBuilder(TestData.USER, TestData.WELCOME).pinned(true));
    }

    /**
     * Sends numToCreate separate requests, all for the same user and page; zero or a negative
     * count gives an empty list.
     */
    public List<Notification> createPageNotifications(int numToCreate)
    {
        List<Notification> notifications = Lists.newArrayList();
        for (int i=0; i<numToCreate; i++)
        {
            notifications.add(createNotification(makeNotificationBuilder(TestData.USER, TestData.WELCOME)));
        }
        return notifications;
    }

    public List<Notification> createPageNotifications(int numToCreate, String pageTitlePrefix)
    {
        List<Notification> notifications = Lists.newArrayList();
        for (int i=0; i<numToCreate; i++)
        {
            // Ids count up from 98765; for example, 3 with prefix P gives ids 98765 to 98767
            // titled P 0, P 1 and P 2.
            Page page = new Page(98765 + i, pageTitlePrefix + " " + i, "");
            notifications.add(createNotification(makeNotificationBuilder(TestData.USER, page)));
        }
        return notifications;
    }

    public Notification createTaskNotificationAndTask(String title)
    {
        // The task and the notification share this globalId, for example contentId=<welcome
        // id>&taskId=1; taskId is always 1.
        final String globalId = String.format("contentId=%s&taskId=%s", TestData.WELCOME.getId(), "1");

        // Create task.
        client.createOrUpdateTask(new TaskBuilder()
                .title(title)
                .globalId(globalId)
                .createTask());

        // Create corresponding notification.
        return createNotification(makeNotificationBuilder(TestData.USER, TestData.WELCOME)
                .action("task.assign")
                .globalId(globalId));
    }

    public Notification createNotification(NotificationBuilder builder)
    {
        return client.createNotification(builder.createNotification());
    }

    public NotificationBuilder makeNotificationBuilder(User user, Page page)
    {
        ObjectNode metadata = makeMetadata(user);

        return buildPageNotification(page, metadata);
    }

    /**
     * username is the lowercased name, and watching is always false.
     */
    private ObjectNode makeMetadata(User user)
    {
        ObjectNode metadata = JsonNodeFactory.instance.objectNode();
        metadata.put("user", user.getName());
        metadata.put("username", user.getName().toLowerCase());
        metadata.put("watching", false);
        return metadata;
    }

    /**
     * globalId comes from the page id and itemTitle from its title; callers such as
     * createTaskNotificationAndTask set action and globalId again on the returned builder.
     */
    private NotificationBuilder buildPageNotification(Page page, ObjectNode metadata)
    {
        return new NotificationBuilder()
                .globalId(page.getIdAsString())
                .itemTitle(page.getTitle())
                .applicationLinkId("df0c5cf1-0a1f-37a7-9977-c139567a593e")
                .application("com.atlassian.mywork.providers.confluence")
                .entity("page")
                .action("comment")
                .metadata(metadata);
    }
}
