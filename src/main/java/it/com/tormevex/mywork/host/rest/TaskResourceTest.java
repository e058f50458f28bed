/*
 * Integration tests that drive the task REST service through the `client` inherited from
 * `AbstractResourceTest`, creating tasks with `TaskBuilder` or raw JSON posts and reading them
 * back. Most tests leave their tasks on the server, so assertions compare against whatever the
 * server lists rather than fixed totals. Global ids such as "test" and "update" are reused across
 * tests and address the same server records. Ordering tests fetch the current list, apply the same
 * move to a local copy, then compare ids position by position.
 */
package it.com.tormevex.mywork.host.rest;

import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.model.NotificationBuilder;
import com.atlassian.mywork.model.Task;
import com.atlassian.mywork.model.TaskBuilder;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.sun.jersey.api.client.ClientResponse;

import java.util.List;
import java.util.NoSuchElementException;

import javax.ws.rs.core.MediaType;

import org.hamcrest.core.IsNot;
import org.junit.Test;
import org.mockito.internal.matchers.GreaterOrEqual;
import org.mockito.internal.matchers.LessThan;

import static com.atlassian.mywork.model.Status.DONE;
import static com.atlassian.mywork.model.Status.TODO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;

public class TaskResourceTest extends AbstractResourceTest {
    
    @Test
    public void testFindTasks() throws Exception {
        client.createOrUpdateTask(new TaskBuilder()
                .title("Task")
                .itemTitle("Task2")
                .createTask()
        );
        
        // The last element is taken because tasks left by earlier tests come first; this relies on
        // the server listing a new task at the end.
        List<Task> tasks = client.getTasks();
        Task task = Iterables.getLast(tasks);
        assertEquals("Task", task.getTitle());
        assertEquals("Task2", task.getItem().getTitle());
    }
    
    @Test
    public void testExists() throws Exception {
        Task original = client.createOrUpdateTask(new TaskBuilder()
                .title("Task")
                .globalId("test")
                .createTask()
        );
        assertEquals("test", client.getTask(original.getId()).getGlobalId());
    }
    
    @Test
    public void testCount() {
        client.createOrUpdateTask(new TaskBuilder().title("Task").createTask());
        final List<Task> tasks = client.getTasks();
        // The count endpoint is checked against the size of the full list fetched just before, not
        // a constant, because the total depends on what other tests left behind.
        final int count = client.resource("/1/task/count").get(Integer.class);
        assertEquals(tasks.size(), count);
    }

    @Test
    public void testCompletedCount() {
        client.createOrUpdateTask(new TaskBuilder().title("Completed").status(DONE).createTask());
        client.createOrUpdateTask(new TaskBuilder().title("Not Completed").status(TODO).createTask());
        // Counts DONE tasks locally from the full list so the server's completed=true count can be
        // compared with it, whatever other tasks exist.
        final Iterable<Task> completedTasks = Iterables.filter(client.getTasks(), new Predicate<Task>() {
            public boolean apply(final Task task) {
                return task.getStatus() == DONE;
            }
        });
        final int completedCount = client.resource("/1/task/count?completed=true").get(Integer.class);
        assertEquals(Iterables.size(completedTasks), completedCount);
    }

    @Test
    public void testCreateMinimalTask() throws Exception {
        Task task = client.createOrUpdateTask(new TaskBuilder()
                .title("Task")
                .createTask()
        );
        assertEquals("Task", task.getTitle());
    }

    @Test
    public void testCreateMinimalRawTask() {
        final long timestamp = System.currentTimeMillis();
        // Only a title is posted, bypassing `TaskBuilder`, so the assertions below check the
        // defaults the server fills in: a nonzero id, no user, and equal created and updated times
        // at creation.
        final String task = "{\"title\":\"Drink all the beer in Lvl 16 fridge\"}";
        final Task result = client.resource("/1/task").entity(task, MediaType.APPLICATION_JSON_TYPE).post(Task.class);

        assertThat(result.getId(), IsNot.not(0L));
        assertNull(result.getUser());
        // The timestamp comes from the local clock before the POST, so this assumes the server's
        // clock is not behind the test's.
        assertThat(result.getCreated(), new GreaterOrEqual(timestamp));
        assertEquals(result.getCreated(), result.getUpdated());
        assertEquals("Drink all the beer in Lvl 16 fridge", result.getTitle());
    }

    @Test
    public void testCreateFullRawTask() throws Exception {
        // Deletes any task with this global id left from an earlier run, so that the POST below
        // creates a task rather than updating one, and created still equals updated.
        client.deleteTaskByGlobalId("admin", "appLinkId=xxxxx&issueId=99999");
        final long timestamp = System.currentTimeMillis();
        final String task = "{\n" +
                "    \"title\":\"A new title\",\n" +
                "    \"notes\":\"Follow up on this\",\n" +
                "    \"status\":\"TODO\",\n" +
                "    \"application\":\"com.atlassian.mywork.providers.jira\",\n" +
                "    \"entity\":\"issue\",\n" +
                "    \"globalId\":\"appLinkId=xxxxx&issueId=99999\",\n" +
                "    \"metadata\":{\n" +
                "        \"user\":\"admin\"" +
                "    },\n" +
                "    \"item\":{\n" +
                "        \"iconUrl\":\"https://tracker.example/jira/images/icons/status_open.gif\",\n" +
                "        \"title\":\"ADM-18122: Enable persistent HTTP connections on JAC\",\n" +
                "        \"url\":\"https://tracker.example/jira/browse/ADM-18122\"\n" +
                "    }\n" +
                "}";
        final Task result = client.resource("/1/task").entity(task, MediaType.APPLICATION_JSON_TYPE).post(Task.class);

        assertThat(result.getId(), IsNot.not(0L));
        // The user stays null even though the metadata carries "admin"; metadata is stored as
        // given and is not mapped onto the user field.
        assertNull(result.getUser());
        assertEquals("A new title", result.getTitle());
        assertEquals("Follow up on this", result.getNotes());
        assertEquals(TODO, result.getStatus());
        assertEquals("com.atlassian.mywork.providers.jira", result.getApplication());
        assertEquals("issue", result.getEntity());
        assertThat(result.getCreated(), new GreaterOrEqual(timestamp));
        assertEquals(result.getCreated(), result.getUpdated());
        assertEquals("appLinkId=xxxxx&issueId=99999", result.getGlobalId());
        assertEquals("https://tracker.example/jira/images/icons/status_open.gif", result.getItem().getIconUrl());
        assertEquals("ADM-18122: Enable persistent HTTP connections on JAC", result.getItem().getTitle());
        assertEquals("https://tracker.example/jira/browse/ADM-18122", result.getItem().getUrl());
        // Metadata values come back as JSON nodes, so the text is read with `getTextValue`.
        assertEquals("admin", result.getMetadata().get("user").getTextValue());
    }

    @Test
    public void testUpdateTaskByGlobalId() throws Exception {
        client.createOrUpdateTask(new TaskBuilder()
                .title("Original")
                .globalId("update")
                .createTask()
        );
        // Taken between the create and the update so that the updated time can be checked to have
        // moved past the first write.
        long timestamp = System.currentTimeMillis();
        client.createOrUpdateTask(new TaskBuilder()
                .title("New")
                .globalId("update")
                .createTask()
        );
        
        Iterable<Task> tasks = client.getTasks();
        // `Iterables.find` throws `NoSuchElementException` if no task has the global id, which
        // fails the test.
        Task task = Iterables.find(tasks, new Predicate<Task>() {
            
            @Override
            public boolean apply(Task task) {
                return "update".equals(task.getGlobalId());
            }
        });
        assertEquals("New", task.getTitle());
        assertThat(task.getUpdated(), new GreaterOrEqual(timestamp));
        // The strict comparison needs at least one millisecond between the two writes; it also
        // shows the record was updated in place, since its created time was kept.
        assertThat(task.getCreated(), new LessThan(task.getUpdated()));
    }

    @Test
    public void testUpdateTaskByGlobalIdDoesNotUpdateDescription() throws Exception {
        Task original = client.createOrUpdateTask(new TaskBuilder()
                .title("title")
                .notes("original")
                .globalId("update")
                .createTask()
        );
        // The copy built from `original` keeps its global id "update", so this goes down the
        // update-by-global-id path, which is expected to ignore the new notes.
        client.createOrUpdateTask(new TaskBuilder(original)
                .notes("new")
                .createTask()
        );
        
        // Looked up by global id string rather than numeric id.
        assertEquals("original", client.getTask("update").getNotes());
    }
    
    @Test
    public void testUpdateTaskByGlobalIdUpdatesNotificationStatus() throws Exception {
        // Two notifications share the global id that the task will use, to show that one task
        // status change reaches every linked notification.
        Notification linked1 = client.createNotification(new NotificationBuilder()
                .title("Linked Notification")
                .status(TODO)
                .globalId("someglobal")
                .createNotification()
        );
        Notification linked2 = client.createNotification(new NotificationBuilder()
                .title("Linked Notification2")
                .status(TODO)
                .globalId("someglobal")
                .createNotification()
        );
        client.createOrUpdateTask(new TaskBuilder()
                .title("Original")
                .status(TODO)
                .globalId("someglobal")
                .createTask()
        );
        // Second write with the same global id changes the status to DONE; the assertions check
        // that both linked notifications took that status.
        client.createOrUpdateTask(new TaskBuilder()
                .title("New")
                .status(DONE)
                .globalId("someglobal")
                .createTask()
        );

        assertEquals(DONE, client.getNotification(linked1.getId()).getStatus());
        assertEquals(DONE, client.getNotification(linked2.getId()).getStatus());
    }

    @Test
    public void testUpdateTaskById() throws Exception {
        Task originalTask = client.createOrUpdateTask(new TaskBuilder()
                .title("Original")
                .createTask()
        );
        long id = originalTask.getId();
        long timestamp = System.currentTimeMillis();
        // The builder copy keeps the original id, so `update` targets the existing record.
        Task updatedTask = new TaskBuilder(originalTask).title("New").createTask();
        client.update(updatedTask);

        Task task = client.getTask(id);
        assertEquals("New", task.getTitle());
        assertThat(task.getUpdated(), new GreaterOrEqual(timestamp));
        assertThat(task.getCreated(), new LessThan(task.getUpdated()));
    }

    @Test
    public void testUpdateTaskByIdDoesNotUpdateNotes() throws Exception {
        Task original = client.createOrUpdateTask(new TaskBuilder()
                .title("title")
                .notes("original")
                .createTask()
        );
        // Update by id is expected to leave notes untouched; notes change only through
        // `updateTaskNotes`, as the next test shows.
        client.update(new TaskBuilder(original)
                .notes("new")
                .createTask()
        );

        assertEquals("original", client.getTask(original.getId()).getNotes());
    }

    @Test
    public void testUpdateTaskNotes() throws Exception {
        Task task = client.createOrUpdateTask(new TaskBuilder()
                .title("title")
                .notes("original")
                .createTask()
        );
        client.updateTaskNotes(task.getId(), "new");

        assertEquals("new", client.getTask(task.getId()).getNotes());
    }
    
    /**
     * After deletion the client's `getTask` signals a missing id with `NoSuchElementException`,
     * which is what this test expects.
     */
    @Test(expected = NoSuchElementException.class)
    public void testDeleteById() throws Exception {
        Task originalTask = client.createOrUpdateTask(new TaskBuilder().title("Task").createTask());
        long id = originalTask.getId();
        client.deleteTask(id);
        
        client.getTask(id);
    }

    @Test
    public void testDeleteByGlobalId() throws Exception {
        client.createOrUpdateTask(new TaskBuilder()
                .globalId("deletable")
                .title("Task")
                .createTask()
        );
        // Deletion by global id also takes a user name, here "admin".
        client.deleteTaskByGlobalId("admin", "deletable");
        assertFalse(Iterables.any(client.getTasks(), new Predicate<Task>() {

            @Override
            public boolean apply(Task task) {
                return "deletable".equals(task.getGlobalId());
            }
        }));
    }
    
    @Test
    public void testMoveFromTopToMiddle() throws Exception {
        List<Task> tasks = getTasksWithMinimumSize(3);
        // Example: [A, B, C] becomes [B, C] locally; A is moved before C, so the expected order is
        // [B, A, C], rebuilt by inserting A at index 1.
        Task topItem = tasks.remove(0);
        client.moveBefore(topItem.getId(), tasks.get(1).getId());
        tasks.add(1, topItem);
        assertOrderingAndCountEquals(tasks, client.getTasks());
    }

    @Test
    public void testMoveFromTopToBottom() throws Exception {
        List<Task> tasks = getTasksWithMinimumSize(2);
        Task topItem = tasks.remove(0);
        // A null target moves the task to the end of the list.
        client.moveBefore(topItem.getId(), null);
        tasks.add(topItem);
        assertOrderingAndCountEquals(tasks, client.getTasks());
    }

    @Test
    public void testMoveFromMiddleToTop() throws Exception {
        List<Task> tasks = getTasksWithMinimumSize(3);
        // Example: [A, B, C] becomes [A, C]; B is moved before A, giving [B, A, C].
        Task middleItem = tasks.remove(1);
        client.moveBefore(middleItem.getId(), tasks.get(0).getId());
        tasks.add(0, middleItem);
        assertOrderingAndCountEquals(tasks, client.getTasks());
    }

    @Test
    public void testMoveFromMiddleToBottom() throws Exception {
        List<Task> tasks = getTasksWithMinimumSize(3);
        Task middleItem = tasks.remove(1);
        client.moveBefore(middleItem.getId(), null);
        tasks.add(middleItem);
        assertOrderingAndCountEquals(tasks, client.getTasks());
    }

    @Test
    public void testMoveFromBottomToTop() throws Exception {
        List<Task> tasks = getTasksWithMinimumSize(2);
        // Example: [A, B] becomes [A]; B is moved before A, giving [B, A]; with more tasks the
        // rest keep their order after it.
        Task bottomItem = tasks.remove(tasks.size() - 1);
        client.moveBefore(bottomItem.getId(), tasks.get(0).getId());
        tasks.add(0, bottomItem);
        assertOrderingAndCountEquals(tasks, client.getTasks());
    }

    @Test
    public void testMoveFromBottomToMiddle() throws Exception {
        List<Task> tasks = getTasksWithMinimumSize(3);
        // Example: [A, B, C] becomes [A, B]; C is moved before B, giving [A, C, B].
        Task bottomItem = tasks.remove(tasks.size() - 1);
        client.moveBefore(bottomItem.getId(), tasks.get(1).getId());
        tasks.add(1, bottomItem);
        assertOrderingAndCountEquals(tasks, client.getTasks());
    }

    @Test
    public void testMoveFromTopToTop() throws Exception {
        List<Task> tasks = getTasksWithMinimumSize(1);
        long topItemId = tasks.get(0).getId();
        // Moving a task before itself must leave the order unchanged, so the unmodified list is
        // the expectation.
        client.moveBefore(topItemId, topItemId);
        assertOrderingAndCountEquals(tasks, client.getTasks());
    }

    @Test
    public void testMoveFromBottomToBottom() throws Exception {
        List<Task> tasks = getTasksWithMinimumSize(1);
        long bottomItemId = tasks.get(tasks.size() - 1).getId();
        // The last task is already at the end, so moving it to the end must change nothing.
        client.moveBefore(bottomItemId, null);
        assertOrderingAndCountEquals(tasks, client.getTasks());
    }

    @Test
    public void testMoveToCurrentPosition() throws Exception {
        List<Task> tasks = getTasksWithMinimumSize(3);
        // Example: with [A, B, C], index is 2 and B is moved before C, where it already sits, so
        // the order must stay the same.
        int index = tasks.size() - 1;
        long bottomItemId = tasks.get(index - 1).getId();
        client.moveBefore(bottomItemId, tasks.get(index).getId());
        assertOrderingAndCountEquals(tasks, client.getTasks());
    }

    /**
     * Returns the server's list as is if it already holds enough tasks; otherwise creates tasks
     * numbered from the current size up to one below the minimum, then refetches. Example: with
     * one task and a minimum of 3, it creates "Task 1" and "Task 2". Callers rearrange the
     * returned list to build their expected order.
     */
    public List<Task> getTasksWithMinimumSize(int minimumSize) {
        List<Task> tasks = client.getTasks();
        if (tasks.size() >= minimumSize) {
            return tasks;
        }
        for (int i = tasks.size(); i < minimumSize; i++) {
            client.createOrUpdateTask(new TaskBuilder().title("Task " + i).createTask());
        }
        return client.getTasks();
    }
    
    /**
     * Compares ids only, not titles or other fields; the size check comes first so the loop never
     * indexes past the end of `actual`, and both messages print the two lists.
     */
    public void assertOrderingAndCountEquals(List<Task> expected, List<Task> actual) {
        assertEquals("Lists have different sizes: " + expected + " vs. " + actual, expected.size(), actual.size());
        for (int i = 0; i < expected.size(); ++i) {
            assertEquals("Lists have different order: " + expected + " vs. " + actual, expected.get(i).getId(), actual.get(i).getId());
        }
    }

    @Test
    public void testFindByGlobalId() throws Exception {
        final Task original = client.createOrUpdateTask(new TaskBuilder()
                .title("foo")
                .globalId("test")
                .createTask()
        );

        // The global id goes in the URL path; the returned task's id must match the one created
        // above.
        assertEquals(original.getId(), client.resource("/1/task/globalId/test").get(Task.class).getId());
    }

    @Test
    public void testFindByGlobalIdNotFound() throws Exception {
        // Asking for a `ClientResponse` instead of a `Task` lets the test read the HTTP status
        // directly rather than have the Jersey client throw on the error response.
        assertEquals(404, client.resource("/1/task/globalId/test").get(ClientResponse.class).getStatus());
    }
}
