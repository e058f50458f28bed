/*
 * Exercises MyWorkClient.createPageNotifications against the started hosts, checking the count,
 * the order and the default and prefixed titles of the seeded notifications.
 */
package it.com.tormevex.mywork;

import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.rest.RestTestClient;

import java.util.List;

import org.junit.Test;

import standin.StartedHosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyWorkClientTest
{
    @Test
    public void createPageNotifications() throws Exception
    {
        StartedHosts.start();
        MyWorkClient client = new MyWorkClient(new RestTestClient());

        // A count of zero creates nothing and returns an empty list.
        assertTrue(client.createPageNotifications(0).isEmpty());
        List<Notification> welcome = client.createPageNotifications(2);
        assertEquals(2, welcome.size());
        assertEquals(TestData.WELCOME.getTitle(), welcome.get(1).getItem().getTitle());

        List<Notification> docs = client.createPageNotifications(3, "Doc");
        // With a prefix, the notification at index 2 is titled with the prefix and that index.
        assertEquals("Doc 2", docs.get(2).getItem().getTitle());
        assertEquals("98767", docs.get(2).getGlobalId());
        assertEquals("comment", docs.get(2).getAction());
    }
}
