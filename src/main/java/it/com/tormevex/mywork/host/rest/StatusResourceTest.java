/*
 * Integration tests for the unread count and timeout values read from the client's count call. One
 * test checks that unread notifications sharing a grouping ID and action collapse into one entry.
 * The other checks that a timeout set through the client is the timeout reported back.
 */
package it.com.tormevex.mywork.host.rest;

import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.model.NotificationBuilder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StatusResourceTest extends AbstractResourceTest
{
    @Test
    public void testUnreadAggregation() throws Exception
    {
        Notification notification = client.createNotification(new NotificationBuilder().title("some title").createNotification());
        // Marking the first notification read leaves only the three that follow as unread.
        client.setRead(notification.getId());

        client.createNotification(new NotificationBuilder().title("a").groupingId("id1").action("create").createNotification());
        client.createNotification(new NotificationBuilder().title("b").groupingId("id1").action("create").createNotification());
        client.createNotification(new NotificationBuilder().title("c").groupingId("id1").action("update").createNotification());

        // Three unread notifications give 2, because "a" and "b" share grouping ID "id1" and
        // action "create" and count once, while "c" is counted on its own.
        assertEquals(2L, client.getNewNotificationCount());
        assertEquals(2L, client.getCount().getCount());
    }

    @Test
    public void testCount() {
        client.setTimeout(60, 300);
        // Only the first argument is checked, and it comes back as the count's timeout.
        assertEquals(60L, client.getCount().getTimeout());

        client.setTimeout(30, 150);
        // A second call replaces the earlier value rather than keeping the first.
        assertEquals(30L, client.getCount().getTimeout());
    }
}
