/*
 * Wraps one task row of the task list, bound through the binder so its finder and binder are
 * injected. Opening binds the detail page, and completing waits for the task list to settle again.
 */
package com.atlassian.mywork.pageobjects;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import javax.inject.Inject;

import org.openqa.selenium.By;

/** One task of the task list. */
public class TaskItem
{
    @Inject
    private PageElementFinder finder;
    @Inject
    private PageBinder binder;
    private final PageElement element;

    public TaskItem(PageElement element)
    {
        this.element = element;
    }

    public String getTitle()
    {
        return element.find(By.className("title")).getText();
    }

    public TaskDetailPage open()
    {
        element.find(By.className("title")).click();
        return binder.bind(TaskDetailPage.class);
    }

    public void complete()
    {
        // Waits on #tasks because completing a task updates the list.
        element.find(By.className("complete")).click();
        NotificationsPage.waitFor(finder, "#tasks");
    }
}
