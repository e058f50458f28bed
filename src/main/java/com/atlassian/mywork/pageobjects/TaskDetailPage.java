/*
 * Drives the task detail view in browser tests, with lookups under #detail and waits through
 * NotificationsPage.waitFor. Editing notes saves at once and waits, while delete and back leave
 * for the task list by binding TasksPage.
 */
package com.atlassian.mywork.pageobjects;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElementFinder;

import javax.inject.Inject;

import org.openqa.selenium.By;

/** The detail of one task, reached from the list or directly by its id. */
public class TaskDetailPage implements Page
{
    @Inject
    private PageElementFinder finder;
    @Inject
    private PageBinder binder;
    private final String id;

    /**
     * For binding to a detail already on screen; its URL would end in "#task/null".
     */
    public TaskDetailPage()
    {
        this(null);
    }

    public TaskDetailPage(String id)
    {
        this.id = id;
    }

    @Override
    public String getUrl()
    {
        return NotificationsPage.URL + "#task/" + id;
    }

    @WaitUntil
    public void ready()
    {
        NotificationsPage.waitFor(finder, "#detail");
    }

    public String getTitle()
    {
        return finder.find(By.cssSelector("#detail .title")).getText();
    }

    public String getNotes()
    {
        // Reads the field's value, not its text, since notes are edited in an input.
        return finder.find(By.cssSelector("#detail .notes")).getValue();
    }

    public void setNotes(String notes)
    {
        // Clears before typing so the notes are replaced, then saves and waits for the view to
        // settle.
        finder.find(By.cssSelector("#detail .notes")).clear().type(notes);
        finder.find(By.cssSelector("#detail .save")).click();
        ready();
    }

    public TasksPage delete()
    {
        finder.find(By.cssSelector("#detail .delete")).click();
        return binder.bind(TasksPage.class);
    }

    public TasksPage back()
    {
        finder.find(By.cssSelector("#detail .back")).click();
        return binder.bind(TasksPage.class);
    }
}
