// Part of the stand-in hosts (see README): the plugin's REST API under /rest/mywork/1 on the
// Confluence stand-in, with notifications and tasks of admin kept in memory.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Holds one store in memory that every caller shares, so notifications and tasks are not kept
 * apart by user and are lost when the process ends, unlike the real plugin's stored, per-user
 * data.
 */
public class MyWork
{
    /** Runs one inline action on the notification it was asked for; returns the JSON answer. */
    public interface InlineAction
    {
        Object run(ObjectNode notification, JsonNode request) throws Exception;
    }

    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private static final String[] NOTIFICATION_FIELDS = {"user", "title", "description", "iconUrl", "url", "status",
            "application", "applicationLinkId", "entity", "action", "actionIconUrl", "globalId", "groupingId", "metadata",
            "item", "pinned"};
    private static final String[] TASK_FIELDS = {"title", "status", "application", "entity", "globalId", "metadata", "item"};

    /** Told of every task that is added or changed, such as the providers that keep tasks in step. */
    public final List<Consumer<ObjectNode>> taskListeners = new CopyOnWriteArrayList<Consumer<ObjectNode>>();

    /** Inline actions by qualified action name, registered by the providers. */
    public final Map<String, InlineAction> actions = new ConcurrentHashMap<String, InlineAction>();

    private final Map<Long, ObjectNode> notifications = new LinkedHashMap<Long, ObjectNode>();
    private final Set<Long> read = new HashSet<Long>();
    private final List<ObjectNode> tasks = new ArrayList<ObjectNode>();
    private long lastReadId;
    private long sequence;
    private long lastTime;
    private int timeout = 30;
    private int maxTimeout = 300;

    public void register(Http.Host host)
    {
        String n = "/rest/mywork/1/notification";
        String t = "/rest/mywork/1/task";
        host.route("POST", n, r -> r.json(createNotification((ObjectNode) r.json())));
        host.route("GET", n, r -> r.json(getNotifications()));
        host.route("GET", n + "/(\\d+)", r -> found(r, getNotification(Long.parseLong(r.group(1)))));
        host.route("DELETE", n + "/(\\d+)", r -> {
            deleteNotification(Long.parseLong(r.group(1)));
            r.status(204);
        });
        host.route("GET", n + "/nested", r -> r.json(getGroups(number(r.param("after")), number(r.param("before")),
                (int) number(r.param("limit")))));
        host.route("PUT", n + "/lastreadid", r -> {
            setLastReadId(r.json().getLongValue());
            r.status(204);
        });
        host.route("PUT", n + "/read", r -> {
            for (JsonNode id : r.json())
            {
                setRead(id.getLongValue());
            }
            r.status(204);
        });
        host.route("PUT", n + "/(\\d+)/status", r -> {
            setStatus(Long.parseLong(r.group(1)), r.json().getTextValue());
            r.status(204);
        });
        host.route("POST", n + "/metadata", r -> {
            JsonNode body = r.json();
            updateMetadata(body.path("globalId").getTextValue(), body.path("condition"), (ObjectNode) body.get("metadata"));
            r.status(204);
        });
        host.route("GET", n + "/new/count", r -> r.json(getUnreadCount()));
        host.route("GET", "/rest/mywork/1/status", r -> {
            ObjectNode status = NODES.objectNode();
            status.put("count", getUnreadCount());
            status.put("timeout", timeout);
            status.put("maxTimeout", maxTimeout);
            r.json(status);
        });
        host.route("PUT", "/rest/mywork/1/status/timeout", r -> {
            JsonNode body = r.json();
            setTimeouts(body.path("timeout").getIntValue(), body.path("maxTimeout").getIntValue());
            r.status(204);
        });
        host.route("POST", t, r -> r.json(createOrUpdateTask((ObjectNode) r.json())));
        host.route("GET", t, r -> r.json(getTasks()));
        host.route("DELETE", t, r -> {
            deleteTaskByGlobalId(r.param("globalId"));
            r.status(204);
        });
        host.route("GET", t + "/count", r -> r.json(countTasks("true".equals(r.param("completed")))));
        host.route("GET", t + "/globalId/(.+)", r -> found(r, findTask(r.group(1))));
        host.route("GET", t + "/(\\d+)", r -> found(r, getTask(Long.parseLong(r.group(1)))));
        host.route("PUT", t + "/(\\d+)", r -> found(r, updateTask(Long.parseLong(r.group(1)), (ObjectNode) r.json())));
        host.route("PUT", t + "/(\\d+)/notes", r -> found(r, updateNotes(Long.parseLong(r.group(1)), r.text())));
        host.route("DELETE", t + "/(\\d+)", r -> {
            deleteTask(Long.parseLong(r.group(1)));
            r.status(204);
        });
        host.route("POST", t + "/(\\d+)/move", r -> {
            moveBefore(Long.parseLong(r.group(1)), r.param("before") == null ? null : Long.valueOf(r.param("before")));
            r.status(204);
        });
        host.route("POST", "/rest/mywork/1/action", r -> r.json(inlineAction(r.json())));
    }

    private static void found(Http.Req r, Object value) throws Exception
    {
        if (value == null)
        {
            r.send(404, "text/plain", "Not found");
        }
        else
        {
            r.json(value);
        }
    }

    private static long number(String value)
    {
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static String text(JsonNode node, String field)
    {
        return node.path(field).getTextValue();
    }

    /** A time in milliseconds that no earlier call has given. */
    private synchronized long now()
    {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private synchronized long nextId()
    {
        return ++sequence;
    }

    public synchronized ObjectNode createNotification(ObjectNode body)
    {
        ObjectNode n = NODES.objectNode();
        for (String field : NOTIFICATION_FIELDS)
        {
            if (body.has(field) && !body.get(field).isNull())
            {
                n.put(field, body.get(field));
            }
        }
        long id = nextId();
        n.put("id", id);
        long time = now();
        n.put("created", time);
        n.put("updated", time);
        ObjectNode task = findTask(text(n, "globalId"));
        if (task != null)
        {
            n.put("status", task.get("status"));
        }
        else if (!n.has("status"))
        {
            n.put("status", "DONE");
        }
        n.put("pinned", n.path("pinned").getBooleanValue());
        notifications.put(id, n);
        return out(n);
    }

    private ObjectNode out(ObjectNode n)
    {
        ObjectNode copy = copyOf(n);
        copy.put("read", isRead(n));
        return copy;
    }

    private static ObjectNode copyOf(ObjectNode n)
    {
        ObjectNode copy = NODES.objectNode();
        copy.putAll(n);
        return copy;
    }

    private boolean isRead(ObjectNode n)
    {
        long id = n.get("id").getLongValue();
        return id <= lastReadId || read.contains(id);
    }

    /** Pinned first, then newest first. */
    private List<ObjectNode> sorted()
    {
        List<ObjectNode> list = new ArrayList<ObjectNode>(notifications.values());
        list.sort(Comparator.comparing((ObjectNode n) -> !n.path("pinned").getBooleanValue())
                .thenComparing(n -> -n.get("id").getLongValue()));
        return list;
    }

    public synchronized List<ObjectNode> getNotifications()
    {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode n : sorted())
        {
            list.add(out(n));
        }
        return list;
    }

    public synchronized ObjectNode getNotification(long id)
    {
        ObjectNode n = notifications.get(id);
        return n == null ? null : out(n);
    }

    /** The stored notification itself, for the providers to change. */
    public synchronized ObjectNode storedNotification(long id)
    {
        return notifications.get(id);
    }

    public synchronized void deleteNotification(long id)
    {
        notifications.remove(id);
    }

    /** Grouping id, else global id, else id, joined to the action. */
    private static String aggregateKey(ObjectNode n)
    {
        String base = text(n, "groupingId") != null ? text(n, "groupingId")
                : text(n, "globalId") != null ? text(n, "globalId") : n.get("id").asText();
        return base + "-" + text(n, "action");
    }

    private Map<String, List<ObjectNode>> group(List<ObjectNode> list)
    {
        Map<String, List<ObjectNode>> groups = new LinkedHashMap<String, List<ObjectNode>>();
        for (ObjectNode n : list)
        {
            groups.computeIfAbsent(aggregateKey(n), k -> new ArrayList<ObjectNode>()).add(0, out(n));
        }
        return groups;
    }

    /**
     * Groups of the notifications with ids above after and, unless before is 0, below before;
     * each group lists its notifications oldest first. A limit above 0 caps the number of groups.
     */
    public synchronized List<ObjectNode> getGroups(long after, long before, int limit)
    {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode n : sorted())
        {
            long id = n.get("id").getLongValue();
            if (id > after && (before == 0 || id < before))
            {
                list.add(n);
            }
        }
        List<ObjectNode> groups = new ArrayList<ObjectNode>();
        for (Map.Entry<String, List<ObjectNode>> entry : group(list).entrySet())
        {
            if (limit > 0 && groups.size() == limit)
            {
                break;
            }
            ObjectNode newest = entry.getValue().get(entry.getValue().size() - 1);
            ObjectNode item = newest.has("item") ? copyOf((ObjectNode) newest.get("item")) : NODES.objectNode();
            item.put("aggregateKey", entry.getKey());
            ObjectNode group = NODES.objectNode();
            group.put("item", item);
            ArrayNode members = group.putArray("notifications");
            for (ObjectNode member : entry.getValue())
            {
                members.add(member);
            }
            groups.add(group);
        }
        return groups;
    }

    /** The number of groups that unread notifications form. */
    public synchronized long getUnreadCount()
    {
        List<ObjectNode> unread = new ArrayList<ObjectNode>();
        for (ObjectNode n : notifications.values())
        {
            if (!isRead(n))
            {
                unread.add(n);
            }
        }
        return group(unread).size();
    }

    public synchronized void setLastReadId(long id)
    {
        lastReadId = id;
    }

    public synchronized void setRead(long id)
    {
        read.add(id);
    }

    public synchronized void setTimeouts(int timeout, int maxTimeout)
    {
        this.timeout = timeout;
        this.maxTimeout = maxTimeout;
    }

    public synchronized int getTimeout()
    {
        return timeout;
    }

    public synchronized int getMaxTimeout()
    {
        return maxTimeout;
    }

    /**
     * Sets the status of the notification and of every other with its global id. To do makes a
     * task from it, unless a task to do has the global id already; a done task with that global
     * id is detached first. Done completes the task.
     */
    public synchronized void setStatus(long id, String status)
    {
        ObjectNode n = notifications.get(id);
        String globalId = text(n, "globalId");
        for (ObjectNode other : notifications.values())
        {
            if (other == n || (globalId != null && globalId.equals(text(other, "globalId"))))
            {
                other.put("status", status);
            }
        }
        ObjectNode task = findTask(globalId);
        if ("TODO".equals(status))
        {
            if (task != null && "TODO".equals(text(task, "status")))
            {
                return;
            }
            if (task != null)
            {
                task.remove("globalId");
            }
            ObjectNode created = NODES.objectNode();
            ObjectNode item = n.has("item") ? (ObjectNode) n.get("item") : NODES.objectNode();
            created.put("title", text(item, "title") != null ? text(item, "title") : text(n, "title"));
            String notes = text(n, "description");
            if (notes != null && "share".equals(text(n, "action")) && notes.contains("<br /><br />"))
            {
                notes = notes.substring(0, notes.indexOf("<br /><br />"));
            }
            created.put("notes", notes);
            created.put("status", "TODO");
            for (String field : new String[] {"application", "entity", "globalId", "metadata", "item"})
            {
                if (n.has(field))
                {
                    created.put(field, n.get(field));
                }
            }
            addTask(created, 0);
        }
        else if (task != null)
        {
            task.put("status", status);
            task.put("updated", now());
            linkNotifications(task);
        }
    }

    public synchronized void updateMetadata(String globalId, JsonNode condition, ObjectNode metadata)
    {
        for (ObjectNode n : notifications.values())
        {
            if (globalId == null || !globalId.equals(text(n, "globalId")))
            {
                continue;
            }
            ObjectNode current = n.has("metadata") ? (ObjectNode) n.get("metadata") : n.putObject("metadata");
            boolean matches = true;
            for (Iterator<String> it = condition.getFieldNames(); it.hasNext(); )
            {
                String field = it.next();
                matches &= condition.get(field).equals(current.get(field));
            }
            if (matches)
            {
                current.putAll(metadata);
            }
        }
    }

    public Object inlineAction(JsonNode request) throws Exception
    {
        InlineAction action = actions.get(request.path("qualifiedAction").getTextValue());
        ObjectNode n = storedNotification(request.path("id").getLongValue());
        if (action == null || n == null)
        {
            throw new IllegalArgumentException("No inline action " + request);
        }
        return action.run(n, request);
    }

    // Tasks

    private void addTask(ObjectNode task, int index)
    {
        task.put("id", nextId());
        long time = now();
        task.put("created", time);
        task.put("updated", time);
        if (!task.has("status") || task.get("status").isNull())
        {
            task.put("status", "TODO");
        }
        tasks.add(index, task);
        linkNotifications(task);
    }

    /** Notifications with the task's global id take its status, and the listeners hear of it. */
    private void linkNotifications(ObjectNode task)
    {
        String globalId = text(task, "globalId");
        for (ObjectNode n : notifications.values())
        {
            if (globalId != null && globalId.equals(text(n, "globalId")))
            {
                n.put("status", task.get("status"));
            }
        }
        for (Consumer<ObjectNode> listener : taskListeners)
        {
            listener.accept(task);
        }
    }

    private static void copy(ObjectNode from, ObjectNode to, String... fields)
    {
        for (String field : fields)
        {
            if (from.has(field) && !from.get(field).isNull())
            {
                to.put(field, from.get(field));
            }
            else
            {
                to.remove(field);
            }
        }
    }

    /** Updates the task with the body's global id, keeping its notes, or adds a new one at the bottom. */
    public synchronized ObjectNode createOrUpdateTask(ObjectNode body)
    {
        ObjectNode task = findTask(text(body, "globalId"));
        if (task != null)
        {
            return update(task, body);
        }
        task = NODES.objectNode();
        copy(body, task, TASK_FIELDS);
        copy(body, task, "notes");
        addTask(task, tasks.size());
        return task;
    }

    public synchronized List<ObjectNode> getTasks()
    {
        return new ArrayList<ObjectNode>(tasks);
    }

    public synchronized ObjectNode getTask(long id)
    {
        for (ObjectNode task : tasks)
        {
            if (task.get("id").getLongValue() == id)
            {
                return task;
            }
        }
        return null;
    }

    public synchronized ObjectNode findTask(String globalId)
    {
        for (ObjectNode task : tasks)
        {
            if (globalId != null && globalId.equals(text(task, "globalId")))
            {
                return task;
            }
        }
        return null;
    }

    /** Updates every field the body gives but the notes. */
    public synchronized ObjectNode updateTask(long id, ObjectNode body)
    {
        ObjectNode task = getTask(id);
        return task == null ? null : update(task, body);
    }

    private ObjectNode update(ObjectNode task, ObjectNode body)
    {
        copy(body, task, TASK_FIELDS);
        if (!task.has("status"))
        {
            task.put("status", "TODO");
        }
        task.put("updated", now());
        linkNotifications(task);
        return task;
    }

    public synchronized ObjectNode updateNotes(long id, String notes)
    {
        ObjectNode task = getTask(id);
        if (task != null)
        {
            task.put("notes", notes);
            task.put("updated", now());
        }
        return task;
    }

    public synchronized void deleteTask(long id)
    {
        tasks.remove(getTask(id));
    }

    public synchronized void deleteTaskByGlobalId(String globalId)
    {
        tasks.remove(findTask(globalId));
    }

    public synchronized int countTasks(boolean completed)
    {
        int count = 0;
        for (ObjectNode task : tasks)
        {
            count += !completed || "DONE".equals(text(task, "status")) ? 1 : 0;
        }
        return count;
    }

    /** Moves the task before another, or to the bottom when before is null. */
    public synchronized void moveBefore(long id, Long before)
    {
        ObjectNode task = getTask(id);
        if (task == null || (before != null && before == id))
        {
            return;
        }
        tasks.remove(task);
        ObjectNode target = before == null ? null : getTask(before);
        tasks.add(target == null ? tasks.size() : tasks.indexOf(target), task);
    }
}
