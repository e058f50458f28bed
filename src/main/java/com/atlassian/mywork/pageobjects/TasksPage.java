/*
 * Drives the mini view's task list in browser tests. It does not implement Page, so it has no URL
 * and is reached only by binding from another page object, which runs ready. Each action waits for
 * the list to settle again.
 */
package com.atlassian.mywork.pageobjects;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElementFinder;

import java.util.List;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

/** The mini view's task list, showing the tasks to do or, toggled, the completed ones. */
public class TasksPage
{
    @Inject
    private PageElementFinder finder;
    @Inject
    private PageBinder binder;

    @WaitUntil
    public void ready()
    {
        NotificationsPage.waitFor(finder, "#tasks");
    }

    public void createNote(String text)
    {
        // Enter submits the note; ready then waits for the list to settle.
        finder.find(By.id("new-note")).type(text, Keys.ENTER);
        ready();
    }

    public List<TaskItem> getTasks()
    {
        return NotificationsPage.bindAll(binder, TaskItem.class, finder.findAll(By.cssSelector("#task-list .task")));
    }

    public TasksPage toggleCompleted()
    {
        finder.find(By.id("toggle-completed")).click();
        ready();
        return this;
    }

    public boolean isCompleted()
    {
        // The completed class on #tasks shows that the toggled, completed list is the one on show.
        return finder.find(By.id("tasks")).hasClass("completed");
    }

    public NotificationsPage switchToNotifications()
    {
        finder.find(By.id("tab-notifications")).click();
        return binder.bind(NotificationsPage.class);
    }
}
