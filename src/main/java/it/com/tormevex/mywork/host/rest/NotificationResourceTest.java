package it.com.tormevex.mywork.host.rest;

import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.model.NotificationBuilder;
import com.atlassian.mywork.model.Status;
import com.atlassian.mywork.model.Task;
import com.atlassian.mywork.model.TaskBuilder;
import com.atlassian.mywork.model.UpdateMetadata;
import com.atlassian.mywork.rest.JsonGroupNotification;
import com.atlassian.mywork.rest.JsonNotificationGroup;

import java.util.List;
import java.util.UUID;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.mockito.internal.matchers.GreaterOrEqual;

import static org.hamcrest.core.IsNot.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;

public class NotificationResourceTest extends AbstractResourceTest
{
    @Test
    public void testCreateMinimalNotification() throws Exception
    {
        // Only the title is set on the builder, so this checks the smallest object the helper will
        // send and that the title comes back unchanged.
        Notification notification = client.createNotification(new NotificationBuilder().title("Notification").createNotification());
        assertEquals("Notification", notification.getTitle());
    }

    @Test
    public void testCreateMinimalRawNotification()
    {
        long timestamp = System.currentTimeMillis();
        String notification = "{\"title\":\"Re-indexing failed. Please see the server logs\"}";

        // Posts the JSON string directly instead of going through createNotification, so the
        // server's own defaults for missing fields are what get checked.
        Notification result = client.resource("/1/notification")
                .entity(notification, MediaType.APPLICATION_JSON_TYPE)
                .post(Notification.class);

        // A non-zero id shows the server assigned one, since the body carried none.
        assertThat(result.getId(), not(0L));
        assertNull(result.getUser());
        assertEquals("Re-indexing failed. Please see the server logs", result.getTitle());

        assertThat(result.getCreated(), new GreaterOrEqual(timestamp));
        // A freshly created notification has never been changed, so its created and updated times
        // must be identical.
        assertEquals(result.getCreated(), result.getUpdated());
        // No status was sent, and the server fills in DONE.
        assertEquals(Status.DONE, result.getStatus());
    }

    @Test
    public void testCreateFullRawNotification() throws Exception
    {
        long timestamp = System.currentTimeMillis();
        // Sets every field the endpoint accepts, including a nested metadata object and a nested
        // item object, so each can be checked for a round trip below.
        String notification = "{\n" +
                "    \"iconUrl\":\"https://secure.gravatar.com/avatar/00000000000000000000000000000000?s=48\",\n" +
                "    \"title\":\"Jane Doe has added a comment.\",\n" +
                "    \"description\":\"A Comment\",\n" +
                "    \"status\":\"TODO\",\n" +
                "    \"application\":\"com.atlassian.mywork.providers.confluence\",\n" +
                "    \"entity\":\"issue\",\n" +
                "    \"action\":\"comment\",\n" +
                "    \"actionIconUrl\":\"https://extranet.example/images/icons/comment_16.gif\",\n" +
                "    \"globalId\":\"appLinkId=xxxxx&pageId=99999\",\n" +
                "    \"metadata\":{\n" +
                "        \"user\":\"admin\"" +
                "    },\n" +
                "    \"item\":{\n" +
                "        \"iconUrl\":\"https://extranet.example/images/icons/blogentry_16.gif\",\n" +
                "        \"title\":\"The RIL Story\",\n" +
                "        \"url\":\"https://extranet.example/display/~jdoe/2011/11/29/The+RIL+Story\"\n" +
                "    }\n" +
                "}";

        Notification result = client.resource("/1/notification")
                .entity(notification, MediaType.APPLICATION_JSON_TYPE)
                .post(Notification.class);

        assertThat(result.getId(), not(0L));
        // The metadata carries a "user" key, yet getUser stays null: that key lives only inside
        // the metadata and does not set the notification's user.
        assertNull(result.getUser());
        assertEquals("https://secure.gravatar.com/avatar/00000000000000000000000000000000?s=48", result.getIconUrl());
        assertEquals("Jane Doe has added a comment.", result.getTitle());
        assertEquals("A Comment", result.getDescription());

        assertThat(result.getCreated(), new GreaterOrEqual(timestamp));
        assertEquals(result.getCreated(), result.getUpdated());

        assertEquals(Status.TODO, result.getStatus());
        assertEquals("com.atlassian.mywork.providers.confluence", result.getApplication());
        assertEquals("issue", result.getEntity());
        assertEquals("comment", result.getAction());
        assertEquals("https://extranet.example/images/icons/comment_16.gif", result.getActionIconUrl());
        assertEquals("appLinkId=xxxxx&pageId=99999", result.getGlobalId());
        assertEquals("https://extranet.example/images/icons/blogentry_16.gif", result.getItem().getIconUrl());
        assertEquals("The RIL Story", result.getItem().getTitle());
        assertEquals("https://extranet.example/display/~jdoe/2011/11/29/The+RIL+Story", result.getItem().getUrl());
        // Metadata comes back as a JSON tree, so the value is read as a node and turned into text
        // rather than fetched as a plain string.
        assertEquals("admin", result.getMetadata().get("user").getTextValue());
    }

    @Test
    public void testFindNotifications() throws Exception
    {
        long timestamp = System.currentTimeMillis();
        client.createNotification(new NotificationBuilder().title("Notification").createNotification());

        // Takes the first entry in the list, so the test relies on this being the only or newest
        // notification present.
        Notification notification = client.getNotifications().iterator().next();
        assertEquals("Notification", notification.getTitle());
        assertThat(notification.getCreated(), new GreaterOrEqual(timestamp));

        assertEquals(notification.getCreated(), notification.getUpdated());
    }

    /**
     * Test that notifications before a certain point are marked as read, but not ones after.
     */
    @Test
    public void testLastRead() throws Exception
    {
        // Built locally once and sent twice, so the server creates two separate notifications from
        // the same content.
        Notification n1 = new NotificationBuilder().title("todo").createNotification();

        Notification n2 = client.createNotification(n1);
        client.createNotification(n1);

        client.resource("/1/notification/lastreadid").entity(n2.getId(), "application/json").put();
        List<Notification> notifications = client.getNotifications();

        assertEquals(1L, client.getCount().getCount());
        // The list is newest first: index 0 is the later, still unread copy, and index 1 is n2,
        // now read.
        assertEquals(false, notifications.get(0).isRead());
        assertEquals(true, notifications.get(1).isRead());
    }

    @Test
    public void testLastReadGrouping() throws Exception
    {
        Notification n = client.createNotification(new NotificationBuilder().createNotification());
        client.createNotification(new NotificationBuilder().groupingId("a").action("x").createNotification());
        client.createNotification(new NotificationBuilder().groupingId("a").action("x").createNotification());
        client.createNotification(new NotificationBuilder().groupingId("a").action("y").createNotification());
        client.createNotification(new NotificationBuilder().groupingId("b").createNotification());

        // The four notifications after n stay unread, but the two with grouping ID "a" and action
        // "x" share a key and count once, so four unread notifications give a count of 3.
        client.resource("/1/notification/lastreadid").entity(n.getId(), "application/json").put();
        // 3: a-x, a-y, b
        assertEquals(3, client.getCount().getCount());
    }

    @Test
    public void testCountCaching() throws Exception
    {
        // this will catch problems with invalidating the cache after a change happens

        Notification n = client.createNotification(new NotificationBuilder().createNotification());
        // After n is marked read, n2 is the one unread notification, which is why the next two
        // counts are 1.
        Notification n2 = client.createNotification(new NotificationBuilder().createNotification());

        client.resource("/1/notification/lastreadid").entity(n.getId(), "application/json").put();

        assertEquals(1L, client.getCount().getCount());
        // Asked twice in a row to confirm that a repeated read gives the same value as the first.
        assertEquals(1L, client.getCount().getCount());
        client.resource("/1/notification/lastreadid").entity(n2.getId(), "application/json").put();

        // Moving the read marker up to n2 must drop the count to 0; a stale count would still
        // report 1.
        assertEquals(0L, client.getCount().getCount());

        Notification n3 = client.createNotification(new NotificationBuilder().createNotification());
        // A new notification raises the count and deleting it lowers it again, so both create and
        // delete have to change what the count returns.
        assertEquals(1L, client.getCount().getCount());
        client.deleteNotification(n3.getId());
        assertEquals(0L, client.getCount().getCount());
    }

    @Test
    public void testRead() throws Exception
    {
        Notification n1 = client.createNotification(new NotificationBuilder().title("todo1").createNotification());
        Notification n2 = client.createNotification(new NotificationBuilder().title("todo2").createNotification());

        // Both ids go in one call, and each notification is then fetched on its own to confirm it
        // was marked.
        client.setRead(n1.getId(), n2.getId());

        assertEquals(true, client.getNotification(n1.getId()).isRead());
        assertEquals(true, client.getNotification(n2.getId()).isRead());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void testFindAfter() throws Exception
    {
        // The metadata is built as a JSON object node, the same form the server returns it in.
        ObjectNode metadata = JsonNodeFactory.instance.objectNode();
        metadata.put("user", "foo");
        Notification n1 = new NotificationBuilder()
                .title("todo")
                .itemTitle("bar")
                .application("com.atlassian.mywork.providers.jira")
                .entity("issue")
                .action("edit")
                .metadata(metadata)
                .createNotification();

        Notification notification = client.createNotification(n1);
        // With no grouping ID set, the single notification forms its own group.
        List<JsonNotificationGroup> groups = client.getNotificationGroups(1);
        List<JsonGroupNotification> notifications  = groups.get(0).getNotifications();

        assertEquals(false, notifications.get(0).isRead());
        // Without a grouping ID, the aggregate key is the notification's id joined to its action,
        // for example id 42 with action "edit" gives "42-edit".
        assertEquals(notification.getId() + "-edit", groups.get(0).getItem().getAggregateKey());
        // Only checks that the entry's id in the group is greater than 1.
        assertEquals(true, notifications.get(0).getId() > 1);
    }

    @Test
    public void testFindAfterLimit() throws Exception
    {
        client.createNotification(new NotificationBuilder().title("a").createNotification());
        Notification n2 = client.createNotification(new NotificationBuilder().title("b").createNotification());
        Notification n3 = client.createNotification(new NotificationBuilder().title("c").createNotification());

        // Three notifications exist but only two groups come back, newest first, so n3 and n2
        // appear and the oldest, "a", is left out.
        List<JsonNotificationGroup> groups = client.getNotificationGroups(0, 0, 2);
        assertEquals(2, groups.size());

        assertEquals(n3.getId(), groups.get(0).getNotifications().get(0).getId());
        assertEquals(n2.getId(), groups.get(1).getNotifications().get(0).getId());
    }

    @Test
    public void testFindAfterBefore() throws Exception
    {
        Notification n1 = client.createNotification(new NotificationBuilder().title("a").createNotification());
        Notification n2 = client.createNotification(new NotificationBuilder().title("b").createNotification());
        Notification n3 = client.createNotification(new NotificationBuilder().title("c").createNotification());

        // Passing n3's id in the second position returns only the notifications older than it,
        // newest first; n3 itself is left out.
        List<JsonNotificationGroup> groups = client.getNotificationGroups(0, n3.getId(), 0);
        assertEquals(2, groups.size());

        assertEquals(n2.getId(), groups.get(0).getNotifications().get(0).getId());
        assertEquals(n1.getId(), groups.get(1).getNotifications().get(0).getId());
    }

    /**
     * Tests that messages with properties, where the rendering counts as a part of the aggregation, still work
     */
    @Test
    public void testFindAfterI18nAggregation() throws Exception
    {
        // Both copies share one grouping ID, application, entity and action, so they are expected
        // to fall into a single group.
        Notification notification = new NotificationBuilder()
                .title("todo")
                .itemTitle("foo")
                        // generate a random grouping ID
                .groupingId(UUID.randomUUID().toString())
                .application("com.atlassian.mywork.providers.jira")
                .entity("issue")
                .action("edit")
                .createNotification();

        client.createNotification(notification);
        client.createNotification(notification);

        List<JsonNotificationGroup> groups = client.getNotificationGroups(1);
        // The group's first entry holds both copies, showing they were aggregated rather than
        // split into two groups.
        assertEquals(2L, groups.get(0).getNotifications().size());
    }

    @Test
    public void testSetStatusWithItemTitle() throws Exception
    {
        Notification notification = client.createNotification(new NotificationBuilder().title("todo").globalId("todo").itemTitle("todo2").createNotification());
        client.setStatus(notification.getId(), Status.TODO);

        Task task = client.getTask(notification.getGlobalId());
        assertEquals("todo2", task.getTitle());
        assertEquals("todo2", task.getItem().getTitle());
    }

    @Test
    public void testSetStatusToTodoCreatesTask() throws Exception
    {
        Notification notification = client.createNotification(new NotificationBuilder().title("todo").globalId("todo").createNotification());
        client.setStatus(notification.getId(), Status.TODO);

        Task task = client.getTask(notification.getGlobalId());
        assertEquals(Status.TODO, task.getStatus());
    }

    @Test
    public void testSetStatusToDefaultCompletesTask() throws Exception
    {
        Notification notification = client.createNotification(new NotificationBuilder().title("todo").globalId("todo").createNotification());
        client.setStatus(notification.getId(), Status.TODO);
        client.setStatus(notification.getId(), Status.DONE);

        Task task = client.getTask(notification.getGlobalId());
        assertEquals(Status.DONE, task.getStatus());
    }

    @Test
    public void testSetStatusBackToTodoDetachesOldTask() throws Exception
    {
        Notification notification = client.createNotification(new NotificationBuilder().title("todo").globalId("todo").createNotification());
        client.setStatus(notification.getId(), Status.TODO);
        long firstTaskId = client.getTask(notification.getGlobalId()).getId();

        client.setStatus(notification.getId(), Status.DONE);
        client.setStatus(notification.getId(), Status.TODO);

        assertThat(client.getTask(notification.getGlobalId()).getId(), not(firstTaskId));
    }

    @Test
    public void testSetStatusBackToTodoMarksTaskIncomplete() throws Exception
    {
        Notification notification = client.createNotification(new NotificationBuilder().title("todo").globalId("todo").createNotification());
        client.setStatus(notification.getId(), Status.TODO);
        client.setStatus(notification.getId(), Status.DONE);
        client.setStatus(notification.getId(), Status.TODO);

        Task task = client.getTask(notification.getGlobalId());
        assertEquals(Status.TODO, task.getStatus());
    }

    /**
     * When a task is created or dismissed, the respective notifications with the same global ID should be modified too.
     */
    @Test
    public void testSetStatusUpdatesAllGlobalId() throws Exception
    {
        Notification n1 = client.createNotification(new NotificationBuilder().globalId("a").createNotification());
        Notification n2 = client.createNotification(new NotificationBuilder().globalId("a").createNotification());

        client.setStatus(n1.getId(), Status.TODO);

        assertEquals(Status.TODO, client.getNotification(n2.getId()).getStatus());
    }

    @Test
    public void testSetStatusUpdatesTask() throws Exception
    {
        Notification n = client.createNotification(new NotificationBuilder().globalId("a").createNotification());
        // A task with global ID "a" already exists and is DONE before the notification's status is
        // set.
        client.createOrUpdateTask(new TaskBuilder().title("foo").globalId("a").status(Status.DONE).createTask());

        client.setStatus(n.getId(), Status.TODO);
        assertEquals(Status.TODO, client.getTask("a").getStatus());
    }

    @Test
    public void testCreateWithMatchingTask() throws Exception
    {
        // The task is created first, so the notification created next finds a match by global ID.
        client.createOrUpdateTask(new TaskBuilder().title("foo").globalId("a").status(Status.TODO).createTask());
        Notification n1 = client.createNotification(new NotificationBuilder().globalId("a").createNotification());

        assertEquals(Status.TODO, n1.getStatus());
    }

    @Test
    public void testSetStatusSharedDescription() throws Exception
    {
        // A share-type notification whose description has a double line break followed by an extra
        // trailing line.
        Notification notification = client.createNotification(new NotificationBuilder()
                .application("com.atlassian.mywork.providers.confluence")
                .action("share")
                .description("some\nline<br /><br />Also shared with: a b c")
                .globalId("share")
                .createNotification());

        client.setStatus(notification.getId(), Status.TODO);

        Task task = client.getTask(notification.getGlobalId());
        // The task notes keep only the text before the double break: "some\nline<br /><br />Also
        // shared with: a b c" becomes "some\nline".
        assertEquals("some\nline", task.getNotes());
    }

    @Test
    public void testPinnedOrder() throws Exception
    {
        // Created first, so it would normally come after the newer notification; being pinned
        // moves it ahead.
        Notification n1 = client.createNotification(new NotificationBuilder().title("first").pinned(true).createNotification());
        client.createNotification(new NotificationBuilder().title("second").pinned(false).createNotification());

        assertEquals(n1.getId(), client.getNotifications().get(0).getId());
    }

    @Test
    public void testPinnedOrderAggregate() throws Exception
    {
        // Different entities put the two notifications in separate groups, so the test checks that
        // the pinned group is listed first.
        Notification n1 = client.createNotification(new NotificationBuilder().title("first").entity("a").pinned(true).createNotification());
        client.createNotification(new NotificationBuilder().title("todo").entity("b").pinned(false).createNotification());

        assertEquals(n1.getId(), client.getNotificationGroups(0).get(0).getNotifications().get(0).getId());
    }

    @Test
    public void testDifferentUrls() throws Exception
    {
        // The notification URL and the item URL are separate fields, and each has to keep its own
        // value.
        Notification notification = client.createNotification(new NotificationBuilder()
                .title("todo1")
                .url("a")
                .itemUrl("b")
                .createNotification());

        assertEquals("a", notification.getUrl());
        assertEquals("b", notification.getItem().getUrl());
    }

    @Test
    public void testUpdateMetadata() throws Exception
    {
        ObjectNode metadata = JsonNodeFactory.instance.objectNode();
        metadata.put("user", "me");

        ObjectNode metadata2 = JsonNodeFactory.instance.objectNode();
        metadata2.put("foo", "bar");

        Notification n1 = client.createNotification(new NotificationBuilder()
                .globalId("a")
                .metadata(metadata)
                .createNotification());


        // Posts a metadata update for global ID "a" with an empty object as the second argument
        // and the new keys as the third.
        client.resource("/1/notification/metadata").entity(new UpdateMetadata("a", JsonNodeFactory.instance.objectNode(), metadata2), "application/json").post();

        // Fetched again because n1 still holds the copy returned when it was created, before the
        // update.
        n1 = client.getNotification(n1.getId());
        assertEquals("me", n1.getMetadata().get("user").getTextValue());
        // The old "user" key survives next to the new "foo" key, so the update merges keys rather
        // than replacing the whole object.
        assertEquals("bar", n1.getMetadata().get("foo").getTextValue());
    }
}
