/*
 * Page object for one notification group's drilldown, opened either directly by aggregate key or
 * from a list entry. Each part is found by element id. expand and createTask click and then poll
 * until the page shows the result, so a read that follows sees the new state. Items are wrapped as
 * NotificationDrilldownItem objects that share this page for navigation.
 */
package com.atlassian.mywork.pageobjects.mobile;

import com.atlassian.pageobjects.elements.PageElement;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;

/** One notification group: its header, action text, task button and items. */
public class NotificationDrilldownPage extends MobilePage
{
    public NotificationDrilldownPage()
    {
        super("notification", null);
    }

    /** The drilldown of the group with the aggregate key (global id and action joined with "-"). */
    public NotificationDrilldownPage(String aggregateKey)
    {
        super("notification", aggregateKey);
    }

    public boolean hasHeader()
    {
        return find("#header").isPresent();
    }

    public String getItemTitle()
    {
        return find("#item-title").getText();
    }

    public List<PageElement> getActions()
    {
        return finder.findAll(By.cssSelector("#header .actions a"));
    }

    public String getActionText()
    {
        return find("#action-text").getText();
    }

    /**
     * A visible "older" control is what marks the group as collapsed, so expand waits for that
     * control to disappear.
     */
    public boolean isCollapsed()
    {
        return find("#older").isVisible();
    }

    public String getCollapsedText()
    {
        return find("#older").getText();
    }

    public void expand()
    {
        find("#older").click();
        waitFor(() -> !isCollapsed());
    }

    public List<NotificationDrilldownItem> getAllItems()
    {
        List<NotificationDrilldownItem> items = new ArrayList<NotificationDrilldownItem>();
        finder.findAll(By.cssSelector("#items > li")).forEach(e -> items.add(new NotificationDrilldownItem(this, e)));
        return items;
    }

    public List<NotificationDrilldownItem> getVisibleItems()
    {
        List<NotificationDrilldownItem> items = getAllItems();
        // Filters the full list instead of querying again, so items that are not visible are
        // dropped and the order is kept.
        items.removeIf(item -> !item.element.isVisible());
        return items;
    }

    public boolean isConvertTaskButtonVisible()
    {
        return find("#create-task").isVisible();
    }

    public boolean hasTask()
    {
        return find("#open-task").isVisible();
    }

    public void createTask()
    {
        find("#create-task").click();
        // hasTask turns true once the open-task control is visible, and openTask needs that
        // control to click.
        waitFor(this::hasTask);
    }

    public TaskDetailPage openTask()
    {
        return go(find("#open-task"), TaskDetailPage.class);
    }
}
