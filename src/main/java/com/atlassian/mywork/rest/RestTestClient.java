/*
 * Wraps a Rest client rooted at the plugin's REST base. Each method appends a path, usually sets
 * JSON types through json(), and lets Jersey bind bodies to the model types. It covers
 * notifications, grouped notifications, polling status and tasks, and test rules and suites use it
 * to seed and clear data. Only the task lookups inspect the response status, through found.
 */
package com.atlassian.mywork.rest;

import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.model.Status;
import com.atlassian.mywork.model.Task;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;

import it.com.tormevex.mywork.Rest;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Calls the plugin's REST API on the Confluence host as admin.
 */
public class RestTestClient
{
    private final Rest rest = new Rest(URI.create("http://localhost:1990/confluence/rest/mywork"));

    public WebResource resource(String path)
    {
        return rest.resource(path);
    }

    private WebResource.Builder json(String path)
    {
        // Setting both types makes requests send and expect JSON; calls with a plain-text body or
        // no body build from resource instead.
        return resource(path).type(MediaType.APPLICATION_JSON_TYPE).accept(MediaType.APPLICATION_JSON_TYPE);
    }

    public Notification createNotification(Notification notification)
    {
        return json("/1/notification").post(Notification.class, notification);
    }

    public List<Notification> getNotifications()
    {
        // The anonymous GenericType subclass keeps the List<Notification> element type at runtime
        // so Jersey can bind the list.
        return json("/1/notification").get(new GenericType<List<Notification>>() {});
    }

    public Notification getNotification(long id)
    {
        return json("/1/notification/" + id).get(Notification.class);
    }

    public void deleteNotification(long id)
    {
        resource("/1/notification/" + id).delete();
    }

    public List<JsonNotificationGroup> getNotificationGroups(long after)
    {
        // Delegates with before and limit at 0, which asks for every group newer than after.
        return getNotificationGroups(after, 0, 0);
    }

    /**
     * Groups of the notifications newer than after and, unless before is 0, older than before; at
     * most limit groups unless limit is 0.
     */
    public List<JsonNotificationGroup> getNotificationGroups(long after, long before, int limit)
    {
        // All three parameters are always sent as decimal strings, zeros included; only accept is
        // set because a GET carries no body.
        return resource("/1/notification/nested").queryParam("after", Long.toString(after))
                .queryParam("before", Long.toString(before)).queryParam("limit", Integer.toString(limit))
                .accept(MediaType.APPLICATION_JSON_TYPE).get(new GenericType<List<JsonNotificationGroup>>() {});
    }

    public void setRead(Long... ids)
    {
        // The ids go as a JSON array: setRead(1L, 2L) puts [1,2], and with no arguments an empty
        // array is sent.
        json("/1/notification/read").put(Arrays.asList(ids));
    }

    public void setStatus(long id, Status status)
    {
        json("/1/notification/" + id + "/status").put(status);
    }

    public long getNewNotificationCount()
    {
        return json("/1/notification/new/count").get(Long.class);
    }

    public JsonCount getCount()
    {
        return json("/1/status").get(JsonCount.class);
    }

    /**
     * Sets how many seconds clients wait between polls, and the longest they may back off to.
     */
    public void setTimeout(int timeout, int maxTimeout)
    {
        // For example, setTimeout(30, 300) puts {"timeout":30,"maxTimeout":300}.
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        node.put("timeout", timeout);
        node.put("maxTimeout", maxTimeout);
        json("/1/status/timeout").put(node);
    }

    public Task createOrUpdateTask(Task task)
    {
        return json("/1/task").post(Task.class, task);
    }

    public void update(Task task)
    {
        json("/1/task/" + task.getId()).put(task);
    }

    public void updateTaskNotes(long id, String notes)
    {
        resource("/1/task/" + id + "/notes").type(MediaType.TEXT_PLAIN_TYPE).put(notes);
    }

    public List<Task> getTasks()
    {
        return json("/1/task").get(new GenericType<List<Task>>() {});
    }

    public Task getTask(long id)
    {
        return found(json("/1/task/" + id).get(ClientResponse.class));
    }

    public Task getTask(String globalId)
    {
        // The global id is added with path() as its own segment, so Jersey encodes it instead of
        // it being concatenated.
        return found(resource("/1/task/globalId").path(globalId).accept(MediaType.APPLICATION_JSON_TYPE).get(ClientResponse.class));
    }

    private static Task found(ClientResponse response)
    {
        // Asking for a ClientResponse keeps Jersey from throwing on an error status, so a 404 can
        // be mapped here; other statuses go on to getEntity.
        if (response.getStatus() == 404)
        {
            throw new NoSuchElementException("No such task");
        }
        return response.getEntity(Task.class);
    }

    public void deleteTask(long id)
    {
        resource("/1/task/" + id).delete();
    }

    public void deleteTaskByGlobalId(String user, String globalId)
    {
        resource("/1/task").queryParam("user", user).queryParam("globalId", globalId).delete();
    }

    /**
     * Moves the task before another one, or to the bottom when before is null.
     */
    public void moveBefore(long id, Long before)
    {
        // When before is null no query parameter is sent, so the task moves to the bottom;
        // otherwise, for example, before=7 is added.
        WebResource move = resource("/1/task/" + id + "/move");
        (before == null ? move : move.queryParam("before", before.toString())).post();
    }
}
