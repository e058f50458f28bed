/*
 * Wraps one aggregated item of the notification list; NotificationsPage binds it through the
 * binder, which injects the binder used by open. Reads come from the item's own child elements.
 */
package com.atlassian.mywork.pageobjects;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;

import javax.inject.Inject;

import org.openqa.selenium.By;

/** One aggregated item of the notification list. */
public class NotificationItem
{
    @Inject
    private PageBinder binder;
    private final PageElement element;

    public NotificationItem(PageElement element)
    {
        this.element = element;
    }

    public String getText()
    {
        return element.find(By.className("title")).getText();
    }

    public String getTime()
    {
        return element.find(By.className("time")).getText();
    }

    public boolean isUnread()
    {
        return element.hasClass("unread");
    }

    public boolean isPinned()
    {
        return element.hasClass("pinned");
    }

    public NotificationDrilldownPage open()
    {
        // Opens by clicking the title rather than the whole row; binding the drilldown page waits
        // for #drill.
        element.find(By.className("title")).click();
        return binder.bind(NotificationDrilldownPage.class);
    }
}
