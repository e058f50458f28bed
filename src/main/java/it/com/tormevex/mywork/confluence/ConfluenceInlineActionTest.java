/*
 * Integration tests that fire inline actions (like, unwatch and watch, reply) on a notification
 * through the host REST client and check the result on the Confluence side. Each test first causes
 * a notification, by watching the test page and posting a comment or by sharing the page. It then
 * takes the first notification from RestTestClient, wraps its metadata in a JSON body and sends
 * the action key with APPLICATION. Effects are checked by counting likes or comments before and
 * after, or by querying watch status. The class runs once per parameter set returned by
 * appLinkScenarios.
 */
package it.com.tormevex.mywork.confluence;

import com.atlassian.confluence.it.AbstractContentEntity;
import com.atlassian.confluence.it.Comment;
import com.atlassian.confluence.it.Page;
import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.rest.RestTestClient;
import com.atlassian.mywork.rule.CreateAppLink;
import com.atlassian.mywork.rule.PreCleanup;
import com.atlassian.mywork.util.JsonHelper;
import com.google.common.base.Function;

import it.com.tormevex.mywork.Rest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import static com.atlassian.confluence.it.User.ADMIN;
import static it.com.tormevex.mywork.TestUtil.waitForNotification;
import static java.lang.String.format;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(Parameterized.class)
public class ConfluenceInlineActionTest extends AbstractConfluenceTest {

    /**
     * Created once for all parameterised runs; the per-test PreCleanup rule is given true exactly
     * when this field is null.
     */
    @ClassRule
    public static final CreateAppLink TEMP_APP_LINK = createTempAppLink();
    @Rule
    public TestRule preCleanup = new PreCleanup(TEMP_APP_LINK == null);

    /**
     * Provider id sent with every inline action; each action key below starts with it.
     */
    private static final String APPLICATION = "com.atlassian.mywork.providers.confluence";

    private final Rest hostRest;
    private final Rest clientRest;
    private final Page testPage;
    private final Comment newComment;

    /**
     * newComment is only built here; commentAndWait posts it, so each test that needs it must call
     * commentAndWait first.
     */
    public ConfluenceInlineActionTest(Data data) {
        hostRest = data.getHostRest();
        clientRest = data.rest;
        testPage = testData.page;
        newComment = new Comment(testPage, "<p>content</p>");
    }

    @Parameterized.Parameters
    public static Collection<Object[]> appLinkScenarios() {
        return getDataParams();
    }

    @Test
    public void testInlineLike() throws Exception {
        watch(clientRest, testPage);
        commentAndWait();
        like(true, testPage);
    }

    @Test
    public void testInlineLikeAComment() throws Exception {
        watch(clientRest, testPage);
        commentAndWait();
        like(false, newComment);
    }

    /**
     * The object flag goes straight to inlineAction, and entity only picks which likes resource is
     * counted; the tests pass true with the page and false with the comment. Example: if the count
     * after the DELETE is 0, exactly 1 like is expected after the action.
     */
    private void like(boolean object, AbstractContentEntity entity) throws IOException {
        // Uses index 0 and relies on it being the notification just caused by commentAndWait; an
        // empty list throws here.
        Notification notification = new RestTestClient().getNotifications().get(0);
        ObjectNode node = createNode(notification);
        UriBuilder uri = clientRest.path("/rest/likes/1.0/content").path(entity.getIdAsString()).path("/likes");
        // Sending DELETE before counting keeps a leftover like from stopping the count rising by
        // one.
        clientRest.resource(uri).delete();
        int likes = clientRest.resource(uri).get(JsonNode.class).get("likes").size();
        hostRest.inlineAction("com.atlassian.mywork.providers.confluence.page.like", APPLICATION, notification.getId(), object, node);
        assertEquals(likes + 1, clientRest.resource(uri).get(JsonNode.class).get("likes").size());
    }

    @Test
    public void testInlineWatching() throws Exception {
        watch(clientRest, testPage);
        commentAndWait();
        Notification notification = new RestTestClient().getNotifications().get(0);
        ObjectNode node = createNode(notification);

        // Unwatch runs before watch so that each assertion sees a change from the previous state;
        // both check ADMIN's watch status, not the client user's.
        hostRest.inlineAction("com.atlassian.mywork.providers.confluence.page.unwatch", APPLICATION, notification.getId(), true, node);
        assertEquals(false, xhtmlRpc.notifications.isWatchingPage(testPage, ADMIN));

        hostRest.inlineAction("com.atlassian.mywork.providers.confluence.page.watch", APPLICATION, notification.getId(), true, node);
        assertEquals(true, xhtmlRpc.notifications.isWatchingPage(testPage, ADMIN));
    }

    @Test
    public void testInlineReply() throws Exception {
        // Replying with object true adds a top-level page comment, so no positive parent id is
        // expected.
        MyComment reply = reply(true);
        assertFalse(commentIsReply(reply));
    }

    @Test
    public void testInlineReplyToComment() throws Exception {
        // With object false the reply goes to the comment behind the notification, so the new
        // comment must carry a positive parent id.
        MyComment reply = reply(false);
        assertTrue(commentIsReply(reply));
    }

    @Test
    public void testInlineReplyToShare() throws Exception {
        // A reply to a share notification, even with object false, is expected to be a top-level
        // comment.
        MyComment reply = replyWithShare(false);
        assertFalse(commentIsReply(reply));
    }

    private MyComment reply(boolean object) throws Exception {
        return reply(object, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                watch(clientRest, testPage);
                commentAndWait();
                return null;
            }
        });
    }

    private boolean commentIsReply(MyComment reply) {
        // parentId comes from MyRpc; 0, the MyComment default, or any non-positive value counts as
        // top-level.
        return 0 < reply.getParentId();
    }

    private MyComment replyWithShare(boolean object) throws Exception {
        return reply(object, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                share(testPage, "hello", Arrays.asList(ADMIN));
                return null;
            }
        });
    }

    /**
     * The callback that causes the notification runs through waitForNotification before the first
     * notification is read. The reply text goes into the body as "comment" beside the metadata.
     * Example: with 2 comments before, exactly 3 are expected after, and the one at index 2 is
     * returned, so this relies on getComments listing the new comment last.
     */
    private MyComment reply(boolean object, Callable<Object> callback) throws Exception {
        waitForNotification(callback);
        Notification notification = new RestTestClient().getNotifications().get(0);
        ObjectNode node = createNode(notification);
        node.put("comment", "xyz");
        int size = myRpc.getComments(testPage).size();
        hostRest.inlineAction("com.atlassian.mywork.providers.confluence.page.reply", APPLICATION, notification.getId(), object, node);
        List<Comment> comments = myRpc.getComments(testPage);
        assertEquals(size + 1, comments.size());
        // The cast holds because MyRpc.getComments builds every element as a MyComment.
        return (MyComment) comments.get(size);
    }

    private ObjectNode createNode(Notification notification) throws IOException {
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        // The body's only key is "metadata"; reply adds "comment" to this node, not to the
        // notification.
        node.put("metadata", JsonHelper.copy(notification.getMetadata()));
        return node;
    }

    private void commentAndWait() throws Exception {
        // The comment is created inside the waitForNotification callback rather than before it, so
        // the wait covers the notification that this comment causes.
        waitForNotification(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                xhtmlRpc.createComment(newComment);
                return null;
            }
        });
    }

    private ArrayNode getComments(Rest rest) throws IOException {
        return (ArrayNode) jsonRpc(rest, "getComments", format("[%s]", testPage));
    }

    private JsonNode jsonRpc(Rest rest, String method, final String value) throws IOException {
        String result = rest.sendConfluence("/rpc/json-rpc/confluenceservice-v2/" + method,
                new Function<PostMethod, PostMethod>() {
                    @Override
                    public PostMethod apply(PostMethod from) {
                        try {
                            from.setRequestEntity(new StringRequestEntity(value, "application/json", "UTF-8"));
                            return from;
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
        return new ObjectMapper().readTree(result);
    }
}
