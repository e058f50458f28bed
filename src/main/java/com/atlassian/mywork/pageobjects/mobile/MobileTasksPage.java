/*
 * Drives the mobile tasks view. getTasks wraps every direct list item of every .card element as a
 * TaskItem bound to this page, and createNote and openFirstTask build on that list. createNote
 * blocks until a task with exactly the typed title is listed, so callers can read the list right
 * after it returns.
 */
package com.atlassian.mywork.pageobjects.mobile;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;

/** The tasks: a card of tasks to do and one of completed tasks, and a field for new notes. */
public class MobileTasksPage extends MobilePage
{
    public MobileTasksPage()
    {
        super("tasks", null);
    }

    public void createNote(String title)
    {
        find("#note").clear().type(title);
        find("#add").click();
        waitFor(() -> getTasks().stream().anyMatch(t -> title.equals(t.getTitle())));
    }

    public List<TaskItem> getTasks()
    {
        List<TaskItem> tasks = new ArrayList<TaskItem>();
        finder.findAll(By.cssSelector(".card > li")).forEach(e -> tasks.add(new TaskItem(this, e)));
        return tasks;
    }

    public TaskDetailPage openFirstTask()
    {
        // Throws IndexOutOfBoundsException when no task is listed.
        return getTasks().get(0).open();
    }

    public MobileTasksPage viewCompleted()
    {
        return go(find("#view-completed"), MobileTasksPage.class);
    }

    public MobileTasksPage viewTasks()
    {
        return go(find("#view-todo"), MobileTasksPage.class);
    }

    public boolean isOnTodoCard()
    {
        return find("#todo").isVisible();
    }
}
