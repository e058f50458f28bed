package com.atlassian.mywork.pageobjects.mobile;

/** One task with its notes. */
public class TaskDetailPage extends MobilePage
{
    public TaskDetailPage()
    {
        super("task", null);
    }

    /** The detail of the task with the id. */
    public TaskDetailPage(String id)
    {
        super("task", id);
    }

    public String getTitle()
    {
        return find("#task-title").getText();
    }

    public String getNotes()
    {
        return find("#notes").getValue();
    }

    public void setNotes(String notes)
    {
        find("#notes").clear().type(notes);
        find("#save-notes").click();
        waitFor(() -> find("#notes").hasClass("saved"));
    }

    /** Deletes the task; the view returns to the tasks in place of the deleted task. */
    public MobileTasksPage delete()
    {
        return go(find("#delete"), MobileTasksPage.class);
    }
}
