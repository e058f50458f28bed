// Part of the stand-in hosts (see README): the JIRA instance at localhost:2991/jira-client (issues,
// watchers, comments, shares and the admin forms, in memory) and its provider, which posts admin's
// notifications to the host while linked to it and runs the inline actions on issues.
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Keeps issues, watchers, comments, group memberships and preferences in static maps for the life
 * of the process and checks no permissions, where the real server stores them in its database and
 * checks what each user may see and change.
 */
public class Jira
{
    private static final String APP = "com.atlassian.mywork.providers.jira";
    /** The host's notifications are admin's. */
    private static final String ME = "admin";
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private static final Map<String, String> NAMES = Map.of("admin", "admin", "test", "Test User");
    private static final Object LOCK = new Object();
    private static final Map<String, Issue> issues = new LinkedHashMap<String, Issue>();
    private static final Map<String, Boolean> notifyOwn = new LinkedHashMap<String, Boolean>();
    private static final Set<String> groups = new HashSet<String>();
    private static int ids = 10000;
    private static int keys;
    private static String base;

    private static class Issue
    {
        int id;
        String key;
        String summary;
        String description;
        String assignee;
        final Set<String> watchers = new LinkedHashSet<String>();
        final List<String> comments = new ArrayList<String>();
    }

    /** A route whose handler runs alone, as the provider's state is shared. */
    private static void on(Http.Host host, String method, String regex, Http.Handler handler)
    {
        host.route(method, regex, r -> {
            synchronized (LOCK)
            {
                handler.handle(r);
            }
        });
    }

    public static void register(Http.Host host)
    {
        base = host.baseUrl();
        host.open("POST", "/rest/gadget/1.0/login", r -> {
            if (r.user == null)
            {
                r.send(401, "application/json", "{\"loginSucceeded\":false}");
                return;
            }
            r.header("Set-Cookie", "atlassian.xsrf.token=" + host.login(r.user) + "; Path=" + host.context);
            r.send(200, "application/json", "{\"loginSucceeded\":true}");
        });
        on(host, "POST", "/secure/UpdateUserPreferences\\.jspa", r -> {
            notifyOwn.put(r.user, Boolean.parseBoolean(r.param("notifyOwnChanges")));
            r.redirect(host.context + "/secure/ViewProfile.jspa");
        });
        // The form's fields are ignored and no mail server is saved; the handler only redirects to
        // the list page.
        on(host, "POST", "/secure/admin/AddSmtpMailServer\\.jspa", r -> r.redirect(host.context + "/secure/admin/ViewMailServers.jspa"));
        on(host, "POST", "/secure/admin/user/EditUserGroups\\.jspa", r -> {
            if (r.param("join") != null)
            {
                groups.add(r.param("name") + ":" + r.param("groupsToJoin"));
            }
            else
            {
                groups.remove(r.param("name") + ":" + r.param("groupsToLeave"));
            }
            r.redirect(host.context + "/secure/admin/user/EditUserGroups!default.jspa?name=" + r.param("name"));
        });
        String i = "/rest/api/latest/issue";
        on(host, "POST", i, r -> {
            JsonNode fields = r.json().path("fields");
            // Only the project key TST is accepted; any other key gets this fixed 400 answer,
            // where the real server creates issues in any project that exists and the user may
            // create in.
            if (!"TST".equals(fields.path("project").path("key").getTextValue()))
            {
                r.send(400, "application/json", "{\"errors\":{\"project\":\"project is required\"}}");
                return;
            }
            Issue issue = new Issue();
            issue.id = ++ids;
            issue.key = "TST-" + ++keys;
            issue.summary = fields.path("summary").getTextValue();
            issue.description = fields.path("description").getTextValue();
            issues.put(issue.key, issue);
            // The answer also carries the summary and description, where the real create call
            // answers with id, key and self only.
            r.send(201, "application/json", out(issue).toString());
        });
        on(host, "DELETE", i + "/([^/]+)", r -> {
            issues.remove(find(r).key);
            r.status(204);
        });
        on(host, "PUT", i + "/([^/]+)", r -> {
            Issue issue = find(r);
            JsonNode update = r.json().path("update");
            if (update.has("summary"))
            {
                // Only the first "set" operation on summary and description is applied; other
                // fields, other operations and a "fields" object in the body are ignored.
                issue.summary = update.path("summary").path(0).path("set").getValueAsText();
            }
            if (update.has("description"))
            {
                issue.description = update.path("description").path(0).path("set").getValueAsText();
            }
            r.status(204);
        });
        on(host, "PUT", i + "/([^/]+)/assignee", r -> {
            find(r).assignee = r.json().path("name").getTextValue();
            r.status(204);
        });
        on(host, "POST", i + "/([^/]+)/watchers", r -> {
            String body = r.text().trim();
            watch(find(r), body.isEmpty() ? r.user : Http.JSON.readTree(body).getTextValue(), true);
            r.status(204);
        });
        on(host, "GET", i + "/([^/]+)/watchers", r -> {
            ObjectNode answer = NODES.objectNode();
            ArrayNode list = answer.putArray("watchers");
            for (String user : find(r).watchers)
            {
                ObjectNode watcher = list.addObject();
                watcher.put("name", user);
                watcher.put("displayName", name(user));
            }
            answer.put("watchCount", list.size());
            r.json(answer);
        });
        on(host, "POST", i + "/([^/]+)/comment", r -> {
            String body = r.json().path("body").getTextValue();
            ObjectNode comment = NODES.objectNode();
            // The answer holds only id and body, without the author, dates and self link that the
            // real comment answer gives.
            comment.put("id", String.valueOf(comment(find(r), r.user, body)));
            comment.put("body", body);
            r.send(201, "application/json", comment.toString());
        });
        on(host, "GET", i + "/([^/]+)/comment", r -> {
            ObjectNode answer = NODES.objectNode();
            ArrayNode list = answer.putArray("comments");
            for (String body : find(r).comments)
            {
                list.addObject().put("body", body);
            }
            r.json(answer);
        });
        // Query parameters such as jql, startAt and maxResults are ignored: every stored issue is
        // listed, and total is their count.
        on(host, "GET", "/rest/api/2/search", r -> {
            ObjectNode answer = NODES.objectNode();
            ArrayNode list = answer.putArray("issues");
            for (Issue issue : issues.values())
            {
                list.add(out(issue));
            }
            answer.put("total", list.size());
            r.json(answer);
        });
        on(host, "POST", "/rest/share/1.0/issue/([^/]+)", r -> {
            Issue issue = find(r);
            JsonNode share = r.json();
            if (sharedWithMe(share))
            {
                notify(issue, r.user, "share", name(r.user) + " shared an issue with you.",
                        escape(share.path("message").getTextValue()), browse(issue));
            }
            r.status(204);
        });
        // Shares of a filter or a search are no change to an issue, so notifyOwnChanges does not
        // hold them back.
        on(host, "POST", "/rest/share/1.0/filter/(\\d+)", r -> {
            if (!"10000".equals(r.group(1)))
            {
                r.send(404, "text/plain", "No filter " + r.group(1));
                return;
            }
            share(r, "filter", "filter", "Filter " + r.group(1), base + "/issues/?filter=" + r.group(1));
        });
        on(host, "POST", "/rest/share/1.0/search", r -> {
            String jql = r.json().path("jql").getTextValue();
            share(r, "search", "search result", jql, base + "/issues/?jql=" + URLEncoder.encode(jql, StandardCharsets.UTF_8));
        });
        Hosts.MY_WORK.actions.put(APP + ".issue.comment", (n, q) -> {
            synchronized (LOCK)
            {
                comment(find(q), ME, q.path("comment").getTextValue());
            }
            return NODES.objectNode();
        });
        for (boolean on : new boolean[] {true, false})
        {
            Hosts.MY_WORK.actions.put(APP + ".issue." + (on ? "watch" : "unwatch"), (n, q) -> {
                synchronized (LOCK)
                {
                    watch(find(q), ME, on);
                }
                return NODES.objectNode();
            });
        }
    }

    private static Issue find(Http.Req r)
    {
        return find(r.group(1));
    }

    /** The issue an inline action names by its key, else by its global id. */
    private static Issue find(JsonNode request)
    {
        String key = request.path("metadata").path("key").getTextValue();
        return find(key != null ? key : request.path("globalId").getTextValue());
    }

    private static Issue find(String keyOrId)
    {
        for (Issue issue : issues.values())
        {
            if (issue.key.equals(keyOrId) || String.valueOf(issue.id).equals(keyOrId))
            {
                return issue;
            }
        }
        // An unknown key or id throws here, where the real server answers 404.
        throw new IllegalArgumentException("No issue " + keyOrId);
    }

    private static ObjectNode out(Issue issue)
    {
        ObjectNode node = NODES.objectNode();
        node.put("id", String.valueOf(issue.id));
        node.put("key", issue.key);
        node.put("self", base + "/rest/api/2/issue/" + issue.id);
        ObjectNode fields = node.putObject("fields");
        fields.put("summary", issue.summary);
        fields.put("description", issue.description);
        return node;
    }

    private static String name(String user)
    {
        return NAMES.getOrDefault(user, user);
    }

    private static String browse(Issue issue)
    {
        return base + "/browse/" + issue.key;
    }

    private static String escape(String text)
    {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Wiki markup as one paragraph, with each [~user] a link to the user's profile. */
    private static String render(String wiki)
    {
        Matcher m = Pattern.compile("\\[~([^\\]]+)\\]").matcher(escape(wiki));
        StringBuilder html = new StringBuilder("<p>");
        while (m.find())
        {
            m.appendReplacement(html, Matcher.quoteReplacement("<a class=\"user-hover\" href=\"" + base
                    + "/secure/ViewProfile.jspa?name=" + m.group(1) + "\">" + name(m.group(1)) + "</a>"));
        }
        m.appendTail(html);
        return html.append("</p>").toString();
    }

    /** Adds the comment; a mention of admin, else admin's watch, notifies. Returns the comment id. */
    private static int comment(Issue issue, String user, String body)
    {
        issue.comments.add(body);
        int id = ++ids;
        String url = browse(issue) + "?focusedCommentId=" + id + "#comment-" + id;
        if (body.contains("[~" + ME + "]"))
        {
            notify(issue, user, "mention", name(user) + " mentioned you in an issue.", render(body), url);
        }
        else if (issue.watchers.contains(ME))
        {
            notify(issue, user, "comment", name(user) + " commented on an issue.", render(body), url);
        }
        return id;
    }

    /** Changes a watch; admin's keeps "watching" of the issue's notifications in step. */
    private static void watch(Issue issue, String user, boolean on)
    {
        if ((on ? issue.watchers.add(user) : issue.watchers.remove(user)) && ME.equals(user) && linked())
        {
            ObjectNode condition = NODES.objectNode();
            condition.put("key", issue.key);
            ObjectNode metadata = NODES.objectNode();
            metadata.put("watching", on);
            Hosts.MY_WORK.updateMetadata(String.valueOf(issue.id), condition, metadata);
        }
    }

    private static boolean sharedWithMe(JsonNode share)
    {
        for (JsonNode user : share.path("usernames"))
        {
            if (ME.equals(user.getTextValue()))
            {
                return true;
            }
        }
        return false;
    }

    private static void share(Http.Req r, String entity, String what, String title, String url) throws Exception
    {
        JsonNode share = r.json();
        if (sharedWithMe(share) && linked())
        {
            Hosts.MY_WORK.createNotification(node(entity, "share", name(r.user) + " shared a " + what + " with you.",
                    escape(share.path("message").getTextValue()), url, title, url));
        }
        r.status(204);
    }

    private static boolean linked()
    {
        return Hosts.JIRA_LINKS.linkedUrls().contains(Hosts.CONFLUENCE.baseUrl());
    }

    private static ObjectNode node(String entity, String action, String title, String description, String url,
            String itemTitle, String itemUrl)
    {
        ObjectNode n = NODES.objectNode();
        n.put("application", APP);
        n.put("entity", entity);
        n.put("action", action);
        n.put("title", title);
        n.put("description", description);
        n.put("url", url);
        ObjectNode item = n.putObject("item");
        item.put("title", itemTitle);
        item.put("url", itemUrl);
        return n;
    }

    /** Posts admin's notification of an issue event, unless it is admin's own and not wanted. */
    private static void notify(Issue issue, String actor, String action, String title, String description, String url)
    {
        if ((ME.equals(actor) && !notifyOwn.getOrDefault(ME, false)) || !linked())
        {
            return;
        }
        ObjectNode n = node("issue", action, title, description, url, issue.key + ": " + issue.summary, browse(issue));
        n.put("globalId", String.valueOf(issue.id));
        ObjectNode metadata = n.putObject("metadata");
        metadata.put("key", issue.key);
        metadata.put("summary", issue.summary);
        metadata.put("user", name(actor));
        metadata.put("username", actor);
        metadata.put("watching", issue.watchers.contains(ME));
        Hosts.MY_WORK.createNotification(n);
    }
}
