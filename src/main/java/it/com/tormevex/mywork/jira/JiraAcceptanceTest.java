/*
 * Acceptance tests that drive a running issue tracker at CLIENT_URL over REST and form posts, then
 * check through RestTestClient the notification that results. Each test builds a Rest client and
 * wraps it in IssueClient to create, comment on, watch or share issues. The triggering action goes
 * to TestUtil inside a Callable, so the expected notification title and body can be awaited after
 * the action runs. Before each test, setUp deletes the issues a search returns and turns off
 * self-notification, so only another user's actions, or a test that turns it back on, produce
 * notifications. The nested Jackson-annotated classes are the JSON bodies IssueClient sends and
 * reads, and several static helpers are reused by JiraInlineActionTest.
 */
package it.com.tormevex.mywork.jira;

import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.rest.RestTestClient;
import com.atlassian.mywork.rule.CreateAppLink;
import com.atlassian.mywork.rule.PreCleanup;
import com.google.common.base.Function;

import it.com.tormevex.mywork.ApplinksRestClient;
import it.com.tormevex.mywork.Rest;
import it.com.tormevex.mywork.TestUtil;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.hamcrest.CoreMatchers;
import org.hamcrest.core.IsNot;
import org.junit.Assert;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class JiraAcceptanceTest
{
    /**
     * Base URL of the tracker under test; the app link rule, createRest and JiraInlineActionTest
     * all point at it.
     */
    public static final String CLIENT_URL = "http://localhost:2991/jira-client";

    /**
     * Created once per class, before any test.
     */
    @ClassRule
    public static final CreateAppLink TEMP_APP_LINK = new CreateAppLink(ApplinksRestClient.AppLinkScenario.TRUSTED_APPS, CLIENT_URL);

    @Rule
    public TestRule preCleanup = new PreCleanup(false);

    /**
     * Issues are deleted and self-notification is disabled before every test, so leftover issues
     * and the client user's own actions cannot supply the notification a test waits for.
     */
    @Before
    public void setUp() throws Exception
    {
        Rest rest = createRest();
        new IssueClient(rest).deleteAll();
        setSelfNotification(rest, false); // don't notify me if I do something
    }

    /**
     * Returns a new client on each call, so a user switch made with setUp's client does not reach
     * a test's client.
     */
    private Rest createRest()
    {
        return new Rest(URI.create(CLIENT_URL));
    }

    @Test
    public void testComment() throws Exception
    {
        final Rest rest = createRest();
        final IssueClient issue = new IssueClient(rest);
        final JiraIssue tst1 = issue.create(mockIssue());

        // assertNotification runs the callback and expects a notification with this title and
        // body; the plain comment text is expected back wrapped in a paragraph tag.
        TestUtil.assertNotification("Test User commented on an issue.", "<p>Another comment</p>", new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                // Watching the issue before the other user comments is what lets the comment
                // notify this client's user while self-notification is off.
                issue.addWatcher(tst1);

                // add the comment as someone else
                IssueClient user2 = new IssueClient(rest.setUser("test", "test"));
                user2.addComment(tst1, "Another comment");
                return null;
            }

        });


        // the item url must differ from the notification url
        Notification notification = new RestTestClient().getNotifications().get(0);
        // Takes the first notification in the list, relying on setUp having removed earlier issues
        // so that this comment produced it.
        Assert.assertNotNull(notification.getItem().getUrl());
        Assert.assertThat(notification.getItem().getUrl(), CoreMatchers.is(IsNot.not(notification.getUrl())));
    }

    @Test
    public void testMetadata() throws Exception
    {
        final Rest rest = createRest();
        IssueClient issue = new IssueClient(rest);
        final JiraIssue tst1 = issue.create(mockIssue());

        // waitForNotification only waits for a notification to arrive and checks no text, so the
        // test can compare the metadata afterwards.
        TestUtil.waitForNotification(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                issue.addWatcher(tst1);

                // add the comment as someone else
                IssueClient user2 = new IssueClient(rest.setUser("test", "test"));
                user2.addComment(tst1, "Another comment");
                return null;
            }
        });

        // Expected metadata: the key from the created issue, the summary from mockIssue, and the
        // commenter's display name and username; watching is true because the client's user was
        // added as a watcher.
        ObjectNode metadata = JsonNodeFactory.instance.objectNode();
        metadata.put("key", tst1.key);
        metadata.put("summary", "summary");
        metadata.put("user", "Test User");
        metadata.put("username", "test");
        metadata.put("watching", true);

        // ObjectNode equality compares the whole tree, so any extra, missing or differently typed
        // metadata field fails the test.
        Assert.assertEquals(metadata, new RestTestClient().getNotifications().get(0).getMetadata());
    }


    @Test
    public void testShare() throws Exception
    {
        final Rest rest = createRest();
        addSmtpServer(rest); // setup smtp server so we can actually send the email

        setSelfNotification(rest, true); // allow notifying yourself
        // Admin shares with admin, so sender and recipient are the same user and only the
        // self-notification turned on above lets the notification arrive.
        final IssueClient issue = new IssueClient(rest.setUser("admin", "admin"));
        final JiraIssue tst1 = issue.create(mockIssue());

        TestUtil.assertNotification("admin shared an issue with you.", "some comment", new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                issue.share(tst1, "some comment", "admin");
                return null;
            }

        });
    }

    @Test
    public void testCommentMentionRendering() throws Exception
    {
        final Rest rest = createRest();
        final IssueClient issue = new IssueClient(rest.setUser("test", "test"));
        final JiraIssue tst1 = issue.create(mockIssue());

        // The user test is in jira-developers only while the callback runs and is removed again by
        // the finally block in addUserToGroup.
        addUserToGroup(rest, "test", "jira-developers", new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                // The wiki mention [~admin] is expected back rendered as a user-hover profile link
                // inside a paragraph.
                String comment = "<p>" +
                        "<a class=\"user-hover\" href=\"http://localhost:2991/jira-client/secure/ViewProfile.jspa?name=admin\">admin</a>" +
                        " mention</p>";
                TestUtil.assertNotification("Test User mentioned you in an issue.", comment, new Callable<Void>()
                {

                    @Override
                    public Void call() throws Exception
                    {
                        issue.addComment(tst1, "[~admin] mention");
                        return null;
                    }

                });
                return null;
            }
        });
    }

    @Test
    public void testShareFilter() throws Exception
    {
        final Rest rest = createRest();
        addSmtpServer(rest);

        TestUtil.assertNotification("admin shared a filter with you.", "Please fix these",
                new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                // Posts straight to the filter share endpoint for filter 10000, because
                // IssueClient can only share issues.
                rest.resource("/rest/share/1.0/filter/10000")
                        .entity(Share.filter("Please fix these", "admin"), MediaType.APPLICATION_JSON)
                        .accept(MediaType.APPLICATION_JSON)
                        .post();
                return null;
            }
        });
    }

    @Test
    public void testShareJql() throws Exception
    {
        final Rest rest = createRest();
        addSmtpServer(rest);

        TestUtil.assertNotification("admin shared a search result with you.", "Please fix these",
                new Callable<Void>()
                {
                    @Override
                    public Void call() throws Exception
                    {
                        // The JQL is sent already form-encoded, as project+=+TST, in the jql field
                        // of the body.
                        rest.resource("/rest/share/1.0/search")
                                .entity(Share.jql("Please fix these", "project+=+TST", "admin"), MediaType.APPLICATION_JSON)
                                .accept(MediaType.APPLICATION_JSON)
                                .post();
                        return null;
                    }
                });
    }

    /**
     * The finally block removes the user from the group even when the callback throws or an
     * assertion fails, so the membership does not carry over into later tests.
     */
    private void addUserToGroup(Rest rest, String username, String group, Callable<Void> callback) throws Exception
    {
        try
        {
            addUserToGroup(rest, username, group);
            callback.call();
        }
        finally
        {
            removeUserFromGroup(rest, username, group);
        }
    }

    /**
     * Posts the user preference form for rest's current user; notifyOwnChanges carries the flag,
     * and every other field is sent with the same fixed values on each call.
     */
    protected static void setSelfNotification(final Rest rest, final boolean notify) throws Exception
    {
        rest.send("../UpdateUserPreferences.jspa", new Function<PostMethod, PostMethod>()
        {
            @Override
            public PostMethod apply(PostMethod from)
            {
                from.addParameter("username", rest.getUsername());
                from.addParameter("notifyOwnChanges", Boolean.toString(notify));
                from.addParameter("userIssuesPerPage", "50");
                from.addParameter("userNotificationsMimeType", "html");
                from.addParameter("userLocale", "-1");
                from.addParameter("timeZoneRegion", "JIRA");
                from.addParameter("defaultUserTimeZone", "JIRA");
                from.addParameter("shareDefault", "true");
                from.addParameter("keyboardShortcutsEnabled", "true");
                from.addParameter("decorator", "dialog");
                return from;
            }
        });
    }

    /**
     * Submits the group edit form with groupsToJoin and the join button value; removeUserFromGroup
     * mirrors it with groupsToLeave and the leave button value.
     */
    private void addUserToGroup(Rest rest, final String username, final String group) throws Exception
    {
        rest.send("user/EditUserGroups.jspa", new Function<PostMethod, PostMethod>()
        {
            @Override
            public PostMethod apply(PostMethod from)
            {
                from.addParameter("name", username);
                from.addParameter("groupsToJoin", group);
                from.addParameter("join", "Join >>");
                return from;
            }
        });
    }

    private void removeUserFromGroup(Rest rest, final String username, final String group) throws Exception
    {
        rest.send("user/EditUserGroups.jspa", new Function<PostMethod, PostMethod>()
        {
            @Override
            public PostMethod apply(PostMethod from)
            {
                from.addParameter("name", username);
                from.addParameter("groupsToLeave", group);
                from.addParameter("leave", "<< Leave");
                return from;
            }
        });
    }

    /**
     * Registers an SMTP mail server through the admin form; tests call it before any share so the
     * share can send mail. JiraInlineActionTest calls it too, so it is static.
     */
    protected static void addSmtpServer(Rest rest) throws IOException, HttpException
    {
        rest.send("AddSmtpMailServer.jspa", new Function<PostMethod, PostMethod>()
        {
            @Override
            public PostMethod apply(PostMethod from)
            {
                from.addParameter("name","sdf");
                from.addParameter("description","");
                from.addParameter("from","sdf@sdf.com");
                from.addParameter("prefix","sdf");
                from.addParameter("serviceProvider","custom");
                from.addParameter("protocol","smtp");
                from.addParameter("serverName","sdfs");
                from.addParameter("port","");
                from.addParameter("timeout","10000");
                from.addParameter("username","");
                from.addParameter("changePassword","true");
                from.addParameter("password","");
                from.addParameter("jndiLocation","");
                from.addParameter("type","smtp");
                from.addParameter("Add","Add");
                return from;
            }
        });
    }


    /**
     * Each test issue goes to project TST with summary "summary", which testMetadata expects in
     * the metadata; the issue type comes from JiraIssue's Bug default.
     */
    protected static JiraIssue mockIssue()
    {
        return new JiraIssue(new JiraProject("TST"), "summary", "description");
    }

    /**
     * Builds every issue path under rest/api/latest/issue from an issue's key; each call runs as
     * whichever user the wrapped Rest carries.
     */
    protected static class IssueClient
    {
        private final Rest rest;

        public IssueClient(Rest rest)
        {
            this.rest = rest;
        }

        public void addWatcher(JiraIssue issue)
        {
            rest.resource(issueUri(issue).path("watchers")).post();
        }

        /**
         * Posts the issue wrapped under fields and returns a new JiraIssue read from the response,
         * whose id and key later calls use; the argument itself gets no id or key.
         */
        public JiraIssue create(JiraIssue issue)
        {
            return rest.resource(issueUri())
                    .entity(new JiraWrapper(issue), MediaType.APPLICATION_JSON)
                    .post(JiraIssue.class);
        }

        public void addComment(JiraIssue issue, String comment)
        {
            rest.resource(issueUri(issue).path("comment"))
                    .entity(new Comment(comment), MediaType.APPLICATION_JSON)
                    .post();
        }

        public void delete(JiraIssue issue)
        {
            rest.resource(issueUri(issue)).delete();
        }

        public void updateSummary(JiraIssue issue, String summary)
        {
            updateField(issue, "summary", summary);
        }

        /**
         * Formats the body by hand: key summary with value Fixed gives
         * {"update":{"summary":[{"set": "Fixed"}]}}, with the value inserted as-is between the
         * quotes.
         */
        public void updateField(JiraIssue issue, String key, String value)
        {
            rest.resource(issueUri(issue))
                    .entity(String.format("{\"update\":{\""+key+"\":[{\"set\": \"%s\"}]}}", value), MediaType.APPLICATION_JSON)
                    .put();
        }

        /**
         * Searches with only the summary field requested, then deletes each issue in the result by
         * its key.
         */
        public void deleteAll()
        {
            SearchResult searchResult = rest.resource(rest.path("rest/api/2/search").queryParam("fields", "summary"))
                    .get(SearchResult.class);
            for (JiraIssue issue : searchResult.issues)
            {
                rest.resource(issueUri(issue))
                        .delete();
            }
        }

        /**
         * Shares by key under rest/share/1.0/issue with the message and recipients; passing no
         * usernames sends an empty array.
         */
        public void share(JiraIssue issue, String comment, String... usernames)
        {
            rest.resource(rest.path("rest/share/1.0/issue").path(issue.key))
                    .entity(Share.issue(comment, usernames), MediaType.APPLICATION_JSON).post();
        }

        public void reassign(JiraIssue issue, String user)
        {
            rest.resource(issueUri(issue).path("assignee")).entity(new User(user), MediaType.APPLICATION_JSON).put();
        }

        /**
         * issueUri() is the collection path used for create; this overload appends the key, so the
         * issue must have a key to be addressed.
         */
        private UriBuilder issueUri(JiraIssue issue)
        {
            return issueUri().path(issue.key);
        }

        private UriBuilder issueUri()
        {
            return rest.path("rest/api/latest/issue");
        }

        /**
         * Both getters read a wrapper object and return its list; ignoreUnknown on the wrappers
         * skips the other response fields.
         */
        public List<Watcher> getWatchers(JiraIssue issue)
        {
            return rest.resource(issueUri(issue).path("watchers")).get(WatcherWrapper.class).watchers;
        }

        public List<Comment> getComments(JiraIssue issue)
        {
            return rest.resource(issueUri(issue).path("comment")).get(CommentWrapper.class).comments;
        }
    }

    /**
     * Request body for create: the issue is serialized under a fields property.
     */
    public static class JiraWrapper
    {
        @JsonProperty private JiraIssue fields;

        public JiraWrapper(JiraIssue issue)
        {
            this.fields = issue;
        }

        public JiraIssue getFields()
        {
            return fields;
        }
    }

    /**
     * Null fields are left out when serialized, so a new issue sends only project, summary,
     * description and issuetype; id and key are filled from responses.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class JiraIssue
    {
        @JsonProperty private JiraProject project;
        @JsonProperty private String summary;
        @JsonProperty public Integer id;
        @JsonProperty public String key;
        @JsonProperty private String description;
        @JsonProperty private User assignee;
        /**
         * Each instance starts as Bug; a deserialized issue keeps Bug unless the response contains
         * an issuetype value.
         */
        @JsonProperty private IssueType issuetype = new IssueType("Bug");

        /**
         * Jackson uses this constructor when reading create and search responses.
         */
        private JiraIssue()
        {
            // no-args
        }

        public JiraIssue(JiraProject project, String summary, String description)
        {
            this.project = project;
            this.summary = summary;
            this.description = description;
        }
        
        /**
         * Receives every response property that has no matching field and discards it, so
         * responses with extra fields still deserialize.
         */
        @JsonAnySetter
        public void setUnknown(String field, Object value)
        {
            
        }
    }

    /**
     * body is the only field sent and read; ignoreUnknown lets fuller comment responses map onto
     * it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Comment
    {
        @JsonProperty public String body;

        private Comment()
        {

        }

        public Comment(String comment)
        {
            this.body = comment;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class CommentWrapper
    {
        @JsonProperty private List<Comment> comments;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Watcher
    {
        @JsonProperty public String name;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class WatcherWrapper
    {
        @JsonProperty private List<Watcher> watchers;
    }

    /**
     * Request body for the share endpoints; the issue and filter factories leave jql null, and
     * only jql sets it.
     */
    private static class Share
    {
        @JsonProperty private final String[] usernames;
        @JsonProperty private final String message;
        @JsonProperty private final String jql;

        private Share(String message, String jql, String[] usernames)
        {
            this.message = message;
            this.jql = jql;
            this.usernames = usernames;
        }

        public static Share issue(String message, String... usernames)
        {
            return new Share(message, null, usernames);
        }

        public static Share filter(String message, String... usernames)
        {
            return new Share(message, null, usernames);
        }

        public static Share jql(String message, String jql, String... usernames)
        {
            return new Share(message, jql, usernames);
        }
    }

    private static class JiraProject
    {
        @JsonProperty private String key;

        public JiraProject(String key)
        {
            this.key = key;
        }

        public String getKey()
        {
            return key;
        }
    }

    private static class IssueType
    {
        @JsonProperty private String name;

        public IssueType(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    /**
     * Body for reassign, serialized as an object holding the user name.
     */
    private static class User
    {
        @JsonProperty private String name;

        public User(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    /**
     * Keeps only the issues list of a search response; each entry becomes a JiraIssue, whose
     * catch-all setter absorbs fields it lacks.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class SearchResult
    {
        @JsonProperty List<JiraIssue> issues;

    }
}
