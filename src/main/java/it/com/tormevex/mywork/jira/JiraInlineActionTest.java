/*
 * Tests the comment, watch and unwatch inline actions that the host application at port 1990 runs
 * against an issue notification. createIssueAndWait creates an issue and shares it as user test so
 * that a notification exists. inlineAction then sends the action for the first listed notification
 * through hostRest. Results are checked on the tracker through JiraAcceptanceTest.IssueClient and
 * in the notification's watching metadata, after setUp repeats JiraAcceptanceTest's cleanup.
 */
package it.com.tormevex.mywork.jira;

import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.rest.RestTestClient;
import com.atlassian.mywork.rule.CreateAppLink;
import com.atlassian.mywork.rule.PreCleanup;

import it.com.tormevex.mywork.ApplinksRestClient;
import it.com.tormevex.mywork.Rest;
import it.com.tormevex.mywork.TestUtil;

import java.net.URI;
import java.util.concurrent.Callable;

import junit.framework.Assert;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;

public class JiraInlineActionTest
{
    @ClassRule
    public static final CreateAppLink TEMP_APP_LINK = new CreateAppLink(ApplinksRestClient.AppLinkScenario.TRUSTED_APPS, JiraAcceptanceTest.CLIENT_URL);

    @Rule
    public final PreCleanup preCleanup = new PreCleanup(false);

    /**
     * rest reaches the tracker whose issue is changed; hostRest reaches the application that
     * receives the inline action requests.
     */
    private Rest rest = new Rest(URI.create(JiraAcceptanceTest.CLIENT_URL));
    private Rest hostRest = new Rest(URI.create("http://localhost:1990/confluence"));

    @Before
    public void setUp() throws Exception
    {
        new JiraAcceptanceTest.IssueClient(rest).deleteAll();
        JiraAcceptanceTest.setSelfNotification(rest, false); // don't notify me if I do something
    }

    @Test
    public void testComment() throws Exception
    {
        final JiraAcceptanceTest.JiraIssue issue = createIssueAndWait();

        ObjectNode node = createNodeForIssue(issue);
        node.put("comment", "some comment");
        inlineAction("comment", node);

        // Exactly one comment is expected: the one the inline action added.
        Assert.assertEquals(1, new JiraAcceptanceTest.IssueClient(rest).getComments(issue).size());
    }

    @Test
    public void testWatch() throws Exception
    {
        final JiraAcceptanceTest.JiraIssue issue = createIssueAndWait();
        // The state is checked before acting as well, so the test shows the watching flag actually
        // flips from false to true.
        checkInlineWatchActionState(false);
        inlineAction("watch", createNodeForIssue(issue));

        Assert.assertEquals(1, new JiraAcceptanceTest.IssueClient(rest).getWatchers(issue).size());
        checkInlineWatchActionState(true);
    }

    @Test
    public void testUnwatch() throws Exception
    {
        final JiraAcceptanceTest.JiraIssue issue = createIssueAndWait();
        // The watcher is added directly so that unwatch has one to remove and the flag starts out
        // true.
        new JiraAcceptanceTest.IssueClient(rest).addWatcher(issue);
        checkInlineWatchActionState(true);

        inlineAction("unwatch", createNodeForIssue(issue));

        Assert.assertEquals(0, new JiraAcceptanceTest.IssueClient(rest).getWatchers(issue).size());
        checkInlineWatchActionState(false);
    }

    /**
     * Produces {"metadata":{"key":<key>},"globalId":"<id>"}; id is unboxed for Integer.toString,
     * so it must be set, as it is on an issue returned by create.
     */
    private static ObjectNode createNodeForIssue(JiraAcceptanceTest.JiraIssue issue)
    {
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        node.putObject("metadata").put("key", issue.key);
        node.put("globalId", Integer.toString(issue.id));
        return node;
    }

    private JiraAcceptanceTest.JiraIssue createIssueAndWait() throws Exception
    {
        final JiraAcceptanceTest.IssueClient issue = new JiraAcceptanceTest.IssueClient(rest);
        final JiraAcceptanceTest.JiraIssue tst1 = issue.create(JiraAcceptanceTest.mockIssue());
        JiraAcceptanceTest.addSmtpServer(rest); // setup smtp server so we can actually send the email

        // Returns only once a notification has arrived, so inlineAction's get(0) has one to act
        // on.
        TestUtil.waitForNotification(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                // share the issue as someone else
                JiraAcceptanceTest.IssueClient user2 = new JiraAcceptanceTest.IssueClient(rest.setUser("test", "test"));
                user2.share(tst1, "Another comment", "admin");
                return null;
            }
        });

        return tst1;
    }
    
    private void inlineAction(String action, ObjectNode node) throws Exception
    {
        // Acts on the first notification in the list, which after setUp's cleanup is the one
        // produced in createIssueAndWait.
        Notification notification = new RestTestClient().getNotifications().get(0);
        
        // The action name is appended to the provider's issue action prefix, so watch selects the
        // prefix's watch action.
        hostRest.inlineAction("com.atlassian.mywork.providers.jira.issue." + action,
                "com.atlassian.mywork.providers.jira",
                notification.getId(),
                true,
                node);
    }

    /**
     * Polls because the watching flag in the metadata may change after the action returns; the
     * assert inside fails at once if the flag is missing or not a boolean.
     */
    private void checkInlineWatchActionState(final boolean watching) throws Exception
    {
        waitUntilTrue(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                ObjectNode metadata = new RestTestClient().getNotifications().get(0).getMetadata();
                Assert.assertTrue(metadata.path("watching").isBoolean());
                return metadata.get("watching").getBooleanValue() == watching;
            }
        });
    }

    /**
     * Calls the callback up to ten times with 100 ms sleeps in between, then once more, which
     * gives about one second before the AssertionError; an exception thrown by the callback ends
     * the wait immediately.
     */
    private void waitUntilTrue(Callable<Boolean> callback) throws Exception
    {
        for (int i = 0; i < 10; i++)
        {
            if (callback.call()) { return; }
            Thread.sleep(100);
        }

        if (!callback.call())
        {
            throw new AssertionError("Callback did not succeed within 1 second");
        }

    }
}
