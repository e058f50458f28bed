/*
 * JUnit rule that clears state before each test. It lists notifications and then tasks through
 * RestTestClient, deletes each one by its id, and then clears the host's application links if
 * asked to.
 */
package com.atlassian.mywork.rule;

import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.model.Task;
import com.atlassian.mywork.rest.RestTestClient;

import it.com.tormevex.mywork.ApplinksRestClient;

import org.junit.rules.ExternalResource;

/**
 * Before each test removes every notification and task of admin and, when asked, the host's
 * application links.
 */
public class PreCleanup extends ExternalResource
{
    private final boolean deleteAppLinks;

    public PreCleanup(boolean deleteAppLinks)
    {
        this.deleteAppLinks = deleteAppLinks;
    }

    @Override
    protected void before()
    {
        RestTestClient client = new RestTestClient();
        for (Notification notification : client.getNotifications())
        {
            client.deleteNotification(notification.getId());
        }
        for (Task task : client.getTasks())
        {
            client.deleteTask(task.getId());
        }
        // Without the flag, links that a class rule such as CreateAppLink set up survive from one
        // test to the next.
        if (deleteAppLinks)
        {
            new ApplinksRestClient().deleteHostAppLinks();
        }
    }
}
