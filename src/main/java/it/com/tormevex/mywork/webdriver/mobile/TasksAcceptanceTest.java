/*
 * Runs Chrome tests on the mobile task list, with the same create-and-read-back checks as the
 * desktop tests plus back-button navigation. Tasks are created through the mobile UI or over REST,
 * then read from the list and from detail pages opened from it. backButton is given the page class
 * expected after going back. The tests index the first task and expect a size of zero, so they
 * assume the list holds only what each test created.
 */
package it.com.tormevex.mywork.webdriver.mobile;

import com.atlassian.mywork.model.TaskBuilder;
import com.atlassian.mywork.pageobjects.mobile.MobileDashboardPage;
import com.atlassian.mywork.pageobjects.mobile.MobileNotificationsPage;
import com.atlassian.mywork.pageobjects.mobile.MobileTasksPage;
import com.atlassian.mywork.pageobjects.mobile.TaskDetailPage;
import com.atlassian.mywork.pageobjects.mobile.TaskItem;
import com.atlassian.mywork.rule.PreCleanup;
import com.atlassian.webdriver.testing.annotation.TestBrowser;

import it.com.tormevex.mywork.TestUtil;
import it.com.tormevex.mywork.webdriver.AbstractAcceptanceTest;

import junit.framework.Assert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

@TestBrowser("chrome")
public class TasksAcceptanceTest extends AbstractAcceptanceTest
{

    @Rule
    public TestRule preCleanup = new PreCleanup(true);

    @Test
    public void testNotesWithLabels()
    {
        MobileTasksPage tasksPage = getMobileView().switchToTasks();

        tasksPage.createNote("some note #foo #bar");
        TaskItem task = tasksPage.getTasks().get(0);
        Assert.assertEquals("some note #foo #bar", task.getTitle());

        TaskDetailPage detail = task.open();
        Assert.assertEquals("some note #foo #bar", detail.getTitle());
    }

    @Test
    public void testDelete()
    {
        MobileTasksPage tasksPage = getMobileView().switchToTasks();

        tasksPage.createNote("some note");

        TaskDetailPage detail = tasksPage.getTasks().get(0).open();
        Assert.assertEquals(0, detail.delete().getTasks().size());
    }

    @Test
    public void testNotes()
    {
        MobileTasksPage tasksPage = getMobileView().switchToTasks();

        tasksPage.createNote("some note");

        // openFirstTask() opens the first list item straight to its detail page.
        TaskDetailPage detail = tasksPage.openFirstTask();
        detail.setNotes("some note again");
        // The list page returned by back() replaces the earlier reference. The first task is then
        // reopened, so the notes come from a newly loaded detail page.
        tasksPage = detail.back();
        Assert.assertEquals("some note again", tasksPage.openFirstTask().getNotes());
    }

    @Test
    public void testCompleted()
    {
        MobileTasksPage tasksPage = getMobileView().switchToTasks();
        tasksPage.createNote("completed note");
        
        tasksPage.getTasks().get(0).complete();
        
        tasksPage.viewCompleted();

        Assert.assertEquals("completed note", tasksPage.getTasks().get(0).getTitle());
        tasksPage.viewTasks();
        Assert.assertEquals(0, tasksPage.getTasks().size());
    }

    @Test
    public void testDirectDetail()
    {
        long id = restClient.createOrUpdateTask(new TaskBuilder().title("some note").createTask()).getId();
        // The id from the REST call, as a string, is the path argument for opening the detail page
        // directly.
        TaskDetailPage detail = TestUtil.login(TaskDetailPage.class, Long.toString(id));
        Assert.assertEquals("some note", detail.getTitle());
    }

    @Test
    public void testBackButtonFromTasksToDashboard() throws Exception
    {
        // Logging in with only the page class starts on the dashboard.
        MobileDashboardPage dashboard = TestUtil.login(MobileDashboardPage.class);

        MobileTasksPage tasks = dashboard.openFlyout().clickTasks();

        // Going back from tasks opened from the dashboard flyout must land on the dashboard.
        tasks.backButton(MobileDashboardPage.class);
    }

    @Test
    public void testBackButtonAfterDeletingTask() throws Exception
    {
        restClient.createOrUpdateTask(new TaskBuilder().title("some note").createTask());

        MobileNotificationsPage notificationsPage = getMobileView();
        MobileTasksPage tasksPage = notificationsPage.switchToTasks();
        // delete() returns the task list, and the back button from there must still yield a task
        // list page.
        tasksPage = tasksPage.openFirstTask().delete();

        tasksPage.backButton(MobileTasksPage.class);
    }

    @Test
    public void testBackButtonFromCompletedTasks() throws Exception
    {
        MobileTasksPage tasksPage = getMobileView().switchToTasks();
        tasksPage.viewCompleted();
        tasksPage.backButton(MobileTasksPage.class);
        Assert.assertTrue(tasksPage.isOnTodoCard());
    }

}
