// Part of the stand-in hosts (see README): Confluence's pages, comments, likes, watches and shares,
// reached through XML-RPC (and JSON-RPC); the provider that notifies the plugin of comments on
// watched pages and of shares, its inline actions, and inline tasks in page storage kept in step
// with the plugin's tasks. State in memory, guarded by the plugin store's lock.
package standin;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcServer;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * register() connects three entry points to the Confluence host: XML-RPC under the handler name
 * confluence2, which takes a login token as its first parameter; JSON-RPC, which uses the
 * request's authenticated user instead of a token; and the likes REST routes. It also adds inline
 * actions and a task listener to Hosts.MY_WORK. Each read or change of the page, comment, watcher
 * and like maps holds the MyWork instance's monitor. store turns admin's incomplete inline tasks
 * into store tasks, and taskChanged writes their status back into the page markup.
 */
public class Confluence
{
    private static final String APP = "com.atlassian.mywork.providers.confluence";
    private static final String ADMIN = "admin";
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private static final Pattern TASK = Pattern.compile("<ac:task>.*?</ac:task>", Pattern.DOTALL);
    private static final Pattern TASK_ID = Pattern.compile("contentId=(\\d+)&taskId=(.+)");
    private static final MyWork LOCK = Hosts.MY_WORK;
    private static final Map<Long, ObjectNode> PAGES = new LinkedHashMap<Long, ObjectNode>();
    private static final List<Hashtable<String, String>> COMMENTS = new ArrayList<Hashtable<String, String>>();
    private static final Map<Long, Set<String>> WATCHERS = new HashMap<Long, Set<String>>();
    private static final Map<Long, Set<String>> LIKES = new HashMap<Long, Set<String>>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
    private static Http.Host host;
    private static long sequence = 2000000;

    public static void register(Http.Host h)
    {
        host = h;
        XmlRpcServer server = new XmlRpcServer();
        server.addHandler("confluence2", (XmlRpcHandler) (method, params) -> {
            String name = method.substring(method.indexOf('.') + 1);
            if (name.equals("login"))
            {
                return login((String) params.get(0), (String) params.get(1));
            }
            String user = TOKENS.get(String.valueOf(params.remove(0)));
            if (user == null)
            {
                throw new IllegalStateException("Not logged in");
            }
            return call(user, name, params);
        });
        h.open("POST", "/rpc/xmlrpc", r -> r.send(200, "text/xml", server.execute(new ByteArrayInputStream(r.body), null, null)));
        h.route("POST", "/rpc/json-rpc/confluenceservice-v2/(\\w+)", r -> {
            Vector<Object> params = new Vector<Object>();
            for (JsonNode param : r.json())
            {
                params.add(param.isTextual() ? param.getTextValue() : param.toString());
            }
            r.json(call(r.user, r.group(1), params));
        });
        String likes = "/rest/likes/1.0/content/(\\d+)/likes";
        h.route("GET", likes, r -> {
            ObjectNode answer = NODES.objectNode();
            ArrayNode list = answer.putArray("likes");
            synchronized (LOCK)
            {
                for (String user : set(LIKES, Long.parseLong(r.group(1))))
                {
                    list.addObject().putObject("user").put("name", user);
                }
            }
            r.json(answer);
        });
        h.route("DELETE", likes, r -> {
            synchronized (LOCK)
            {
                set(LIKES, Long.parseLong(r.group(1))).remove(r.user);
            }
            r.status(204);
        });
        for (String action : new String[] {"like", "watch", "unwatch", "reply"})
        {
            Hosts.MY_WORK.actions.put(APP + ".page." + action, (n, request) -> act(action, n, request));
        }
        Hosts.MY_WORK.taskListeners.add(Confluence::taskChanged);
    }

    /** {id, title, url} of each page, for the web views. */
    public static List<ObjectNode> pages()
    {
        synchronized (LOCK)
        {
            List<ObjectNode> list = new ArrayList<ObjectNode>();
            for (ObjectNode page : PAGES.values())
            {
                ObjectNode item = NODES.objectNode();
                item.put("id", page.get("id"));
                item.put("title", page.get("title"));
                item.put("url", host.context + path(page));
                list.add(item);
            }
            return list;
        }
    }

    /** {id, title, content} of the page, or null. */
    public static ObjectNode page(long id)
    {
        synchronized (LOCK)
        {
            if (!PAGES.containsKey(id))
            {
                return null;
            }
            ObjectNode copy = NODES.objectNode();
            copy.putAll(PAGES.get(id));
            return copy;
        }
    }

    private static String path(ObjectNode page)
    {
        return "/pages/viewpage.action?pageId=" + page.get("id");
    }

    private static Set<String> set(Map<Long, Set<String>> map, long id)
    {
        return map.computeIfAbsent(id, k -> new HashSet<String>());
    }

    private static long id(Object value)
    {
        return Long.parseLong(String.valueOf(value));
    }

    private static String login(String name, String password)
    {
        if (password == null || !password.equals(host.users.get(name)))
        {
            throw new IllegalArgumentException("Wrong user name or password");
        }
        // Tokens stay valid until the process ends, because this handler has no logout method,
        // unlike Confluence's remote API, which has one.
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, name);
        return token;
    }

    private static Object call(String user, String method, Vector<Object> params)
    {
        synchronized (LOCK)
        {
            switch (method)
            {
                case "resetTestData":
                    reset((List<?>) params.get(0));
                    return true;
                case "getPage":
                    // The struct carries only id, title and content, all as strings, whereas
                    // Confluence's page struct also has fields such as space, version and url.
                    return struct(page(id(params.get(0))));
                case "storePage":
                    Map<?, ?> stored = (Map<?, ?>) params.get(0);
                    return struct(store(id(stored.get("id")), (String) stored.get("content")));
                case "getComments":
                    Vector<Object> comments = new Vector<Object>();
                    for (Hashtable<String, String> comment : COMMENTS)
                    {
                        if (comment.get("pageId").equals(String.valueOf(params.get(0))))
                        {
                            comments.add(comment);
                        }
                    }
                    return comments;
                case "addComment":
                    Map<?, ?> comment = (Map<?, ?>) params.get(0);
                    return addComment(user, id(comment.get("pageId")), 0, (String) comment.get("content"));
                case "watchPage":
                    set(WATCHERS, id(params.get(0))).add(user);
                    return true;
                case "isWatchingPage":
                    return set(WATCHERS, id(params.get(0))).contains(String.valueOf(params.get(1)));
                case "sharePage":
                    ObjectNode page = PAGES.get(id(params.get(0)));
                    for (Object to : (List<?>) params.get(2))
                    {
                        notify("share", String.valueOf(to), user, page, (String) params.get(1), 0);
                    }
                    return true;
                // Any remote method not listed above fails with IllegalArgumentException, though
                // Confluence's remote API offers many more, such as getSpaces.
                default:
                    throw new IllegalArgumentException("No method " + method);
            }
        }
    }

    private static Hashtable<String, String> struct(ObjectNode node)
    {
        Hashtable<String, String> struct = new Hashtable<String, String>();
        for (Map.Entry<String, JsonNode> field : (Iterable<Map.Entry<String, JsonNode>>) node::getFields)
        {
            struct.put(field.getKey(), field.getValue().asText());
        }
        return struct;
    }

    /** Puts back the given pages alone, and drops the plugin's tasks made from inline tasks. */
    private static void reset(List<?> pages)
    {
        PAGES.clear();
        COMMENTS.clear();
        WATCHERS.clear();
        LIKES.clear();
        for (ObjectNode task : Hosts.MY_WORK.getTasks())
        {
            if (APP.equals(task.path("application").getTextValue()) && "task".equals(task.path("entity").getTextValue()))
            {
                Hosts.MY_WORK.deleteTask(task.get("id").getLongValue());
            }
        }
        for (Object struct : pages)
        {
            Map<?, ?> page = (Map<?, ?>) struct;
            ObjectNode node = NODES.objectNode();
            node.put("id", id(page.get("id")));
            node.put("title", (String) page.get("title"));
            PAGES.put(id(page.get("id")), node);
            store(id(page.get("id")), (String) page.get("content"));
        }
    }

    private static String tag(String xml, String name)
    {
        Matcher m = Pattern.compile("<ac:" + name + ">(.*?)</ac:" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    /** Stores the page's content; each incomplete inline task assigned to admin becomes a task of the plugin. */
    private static ObjectNode store(long id, String content)
    {
        ObjectNode page = PAGES.get(id);
        page.put("content", content);
        Matcher m = TASK.matcher(content);
        while (m.find())
        {
            String body = tag(m.group(), "task-body");
            if (tag(m.group(), "task-status").equals("incomplete") && body.contains("ri:username=\"" + ADMIN + "\""))
            {
                ObjectNode task = NODES.objectNode();
                task.put("globalId", "contentId=" + id + "&taskId=" + tag(m.group(), "task-id"));
                task.put("title", body.replaceAll("<[^>]*>", "").trim());
                task.put("status", "TODO");
                task.put("application", APP);
                task.put("entity", "task");
                task.put("item", item(page));
                Hosts.MY_WORK.createOrUpdateTask(task);
            }
        }
        return page;
    }

    /** A task made from an inline task gives its status back to the page storage. */
    private static void taskChanged(ObjectNode task)
    {
        Matcher gid = TASK_ID.matcher(String.valueOf(task.path("globalId").getTextValue()));
        synchronized (LOCK)
        {
            if (!APP.equals(task.path("application").getTextValue()) || !gid.matches() || !PAGES.containsKey(id(gid.group(1))))
            {
                return;
            }
            ObjectNode page = PAGES.get(id(gid.group(1)));
            String status = "<ac:task-status>" + ("DONE".equals(task.path("status").getTextValue()) ? "complete" : "incomplete")
                    + "</ac:task-status>";
            Matcher m = TASK.matcher(page.get("content").getTextValue());
            StringBuffer content = new StringBuffer();
            while (m.find())
            {
                String inline = m.group();
                if (tag(inline, "task-id").equals(gid.group(2)))
                {
                    inline = inline.replaceAll("<ac:task-status>\\w*</ac:task-status>", status);
                }
                m.appendReplacement(content, Matcher.quoteReplacement(inline));
            }
            m.appendTail(content);
            page.put("content", content.toString());
        }
    }

    private static ObjectNode item(ObjectNode page)
    {
        ObjectNode item = NODES.objectNode();
        item.put("title", page.get("title"));
        item.put("url", host.baseUrl() + path(page));
        return item;
    }

    /** Adds a comment (parent 0: top-level); each watcher of the page is notified. */
    private static Hashtable<String, String> addComment(String user, long pageId, long parentId, String content)
    {
        ObjectNode page = PAGES.get(pageId);
        Hashtable<String, String> comment = new Hashtable<String, String>();
        long id = ++sequence;
        comment.put("id", Long.toString(id));
        comment.put("pageId", Long.toString(pageId));
        comment.put("parentId", Long.toString(parentId));
        comment.put("content", content);
        comment.put("creator", user);
        COMMENTS.add(comment);
        for (String watcher : set(WATCHERS, pageId))
        {
            notify("comment", watcher, user, page, content, id);
        }
        return comment;
    }

    /** Sends the plugin a notification of a comment on the page or of its share (comment id 0). */
    private static void notify(String action, String to, String user, ObjectNode page, String description, long commentId)
    {
        if (!ADMIN.equals(to))
        {
            return; // the plugin's store holds admin's notifications only
        }
        String title = page.get("title").getTextValue();
        ObjectNode n = NODES.objectNode();
        n.put("title", action.equals("share") ? user + " shared " + title + " with you" : user + " commented on " + title);
        n.put("description", description);
        n.put("url", host.baseUrl() + path(page) + (commentId == 0 ? "" : "&focusedCommentId=" + commentId + "#comment-" + commentId));
        n.put("application", APP);
        n.put("entity", "page");
        n.put("action", action);
        n.put("globalId", page.get("id").asText());
        n.put("item", item(page));
        ObjectNode metadata = n.putObject("metadata");
        metadata.put("user", user);
        metadata.put("username", user);
        metadata.put("watching", set(WATCHERS, page.get("id").getLongValue()).contains(to));
        metadata.put("pageId", page.get("id").getLongValue());
        if (commentId != 0)
        {
            metadata.put("commentId", commentId);
        }
        Hosts.MY_WORK.createNotification(n);
    }

    /**
     * An inline action of admin on the page (target "object") or on the comment the notification
     * is about (target "notification"; the page when it is about none).
     */
    private static Object act(String action, ObjectNode n, JsonNode request)
    {
        synchronized (LOCK)
        {
            ObjectNode metadata = n.has("metadata") ? (ObjectNode) n.get("metadata") : n.putObject("metadata");
            long pageId = id(n.path("globalId").getTextValue());
            long commentId = "object".equals(request.path("target").getTextValue()) ? 0 : metadata.path("commentId").getLongValue();
            switch (action)
            {
                case "like":
                    set(LIKES, commentId == 0 ? pageId : commentId).add(ADMIN);
                    break;
                case "reply":
                    addComment(ADMIN, pageId, commentId, request.path("comment").getTextValue());
                    break;
                default:
                    boolean watch = action.equals("watch");
                    if (watch)
                    {
                        set(WATCHERS, pageId).add(ADMIN);
                    }
                    else
                    {
                        set(WATCHERS, pageId).remove(ADMIN);
                    }
                    metadata.put("watching", watch);
            }
            return metadata;
        }
    }
}
