/*
 * Browser tests for the desktop task list: each test opens the tasks view (or logs straight into a
 * task detail page) and creates a note through the UI or a task over REST. It then reads titles
 * and notes back from both the list and the detail page. Page-object calls return the page reached
 * next, so each chain follows the navigation order. The tests index the first task and expect list
 * sizes of zero, so they assume the list holds only what the test itself created.
 */
package it.com.tormevex.mywork.webdriver;

import com.atlassian.mywork.model.TaskBuilder;
import com.atlassian.mywork.pageobjects.TaskDetailPage;
import com.atlassian.mywork.pageobjects.TaskItem;
import com.atlassian.mywork.pageobjects.TasksPage;
import com.atlassian.mywork.rest.RestTestClient;
import com.atlassian.mywork.rule.PreCleanup;

import it.com.tormevex.mywork.TestUtil;

import java.util.List;

import junit.framework.Assert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class TasksAcceptanceTest extends AbstractAcceptanceTest
{

    /**
     * JUnit applies this rule around every test method in the class.
     */
    @Rule
    public TestRule preCleanup = new PreCleanup(true);

    @Test
    public void testNotesWithLabels()
    {
        TasksPage tasksPage = getMiniView().switchToTasks();

        tasksPage.createNote("some note #foo #bar");
        TaskItem task = tasksPage.getTasks().get(0);
        Assert.assertEquals("some note #foo #bar", task.getTitle());

        // Opening the item reads the title from the detail page, so one test covers both
        // renderings of a title containing hash-prefixed words.
        TaskDetailPage detail = task.open();
        Assert.assertEquals("some note #foo #bar", detail.getTitle());
    }

    @Test
    public void testDelete()
    {
        TasksPage tasksPage = getMiniView().switchToTasks();

        tasksPage.createNote("some note");

        TaskDetailPage detail = tasksPage.getTasks().get(0).open();
        // delete() returns the task list, and a size of zero shows the only note is gone.
        Assert.assertEquals(0, detail.delete().getTasks().size());
    }

    @Test
    public void testNotes()
    {
        TasksPage tasksPage = getMiniView().switchToTasks();

        tasksPage.createNote("some note");

        TaskDetailPage detail = tasksPage.getTasks().get(0).open();
        detail.setNotes("some note again");
        // The note is reopened from the list returned by back(), so the assertion reads the stored
        // notes, not the text left in the edited field.
        Assert.assertEquals("some note again", detail.back().getTasks().get(0).open().getNotes());
    }

    @Test
    public void testCompleted()
    {
        TasksPage tasksPage = getMiniView().switchToTasks();
        tasksPage.createNote("completed note");

        tasksPage.getTasks().get(0).complete();

        // Leaving for notifications and returning reloads the tasks view; each toggleCompleted()
        // then flips between completed and active tasks.
        tasksPage.switchToNotifications().switchToTasks();
        tasksPage.toggleCompleted();

        Assert.assertEquals("completed note", tasksPage.getTasks().get(0).getTitle());
        tasksPage.toggleCompleted();
        Assert.assertEquals(0, tasksPage.getTasks().size());
        // A third toggle shows completed tasks again, and the page returned by deleting from there
        // must still be in completed mode.
        org.junit.Assert.assertTrue(tasksPage.toggleCompleted().getTasks().get(0).open().delete().isCompleted());
    }

    @Test
    public void testDirectDetail()
    {
        // The task is created over REST, and its numeric id, as a string, is the path argument for
        // logging straight into its detail page.
        long id = restClient.createOrUpdateTask(new TaskBuilder().title("some note").createTask()).getId();
        TaskDetailPage detail = TestUtil.login(TaskDetailPage.class, Long.toString(id));
        Assert.assertEquals("some note", detail.getTitle());
    }

    @Test
    public void testNotesWithMarkupAreNotDoubleEscaped()
    {
        TasksPage tasksPage = getMiniView().switchToTasks();

        tasksPage.createNote("some note");

        TaskDetailPage detail = tasksPage.getTasks().get(0).open();
        // The notes contain the characters <, " and &; comparing the raw string would expose any
        // escaping applied twice as entity text.
        String notes = "< and \" and & not escaped";
        detail.setNotes(notes);
        Assert.assertEquals(notes, detail.getNotes());
    }

    @Test
    public void testMinimalTaskHasTitle()
    {
        // The task is built with a title alone, checking that both list and detail pages show a
        // task with no other fields.
        RestTestClient restTestClient = new RestTestClient();
        restTestClient.createOrUpdateTask(new TaskBuilder().title("Title").createTask());

        List<TaskItem> taskItems = getMiniView().switchToTasks().getTasks();
        Assert.assertEquals("Title", taskItems.get(0).getTitle());

        TaskDetailPage taskDetailPage = taskItems.get(0).open();
        Assert.assertEquals("Title", taskDetailPage.getTitle());
    }
}
