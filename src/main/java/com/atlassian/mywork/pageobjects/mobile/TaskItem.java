package com.atlassian.mywork.pageobjects.mobile;

import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

/** One task on a card of the tasks page. */
public class TaskItem
{
    private final MobilePage page;
    private final PageElement element;

    TaskItem(MobilePage page, PageElement element)
    {
        this.page = page;
        this.element = element;
    }

    public String getTitle()
    {
        return element.find(By.className("title")).getText();
    }

    public TaskDetailPage open()
    {
        return page.go(element.find(By.className("title")), TaskDetailPage.class);
    }

    /** Marks the task done; it stays in the list, struck out, until the card is shown again. */
    public void complete()
    {
        element.find(By.className("complete")).click();
        MobilePage.waitFor(() -> element.hasClass("done"));
    }
}
