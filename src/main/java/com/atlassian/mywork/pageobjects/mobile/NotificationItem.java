/*
 * Wraps one entry of the notification list. The unread and pinned states come from CSS classes on
 * the entry, and open follows the entry's link through the owning page to a drilldown.
 */
package com.atlassian.mywork.pageobjects.mobile;

import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

/** One group in the notification list. */
public class NotificationItem
{
    private final MobilePage page;
    private final PageElement element;

    NotificationItem(MobilePage page, PageElement element)
    {
        this.page = page;
        this.element = element;
    }

    PageElement link()
    {
        // Only the first anchor inside the entry is used.
        return element.find(By.tagName("a"));
    }

    public String getText()
    {
        return element.getText();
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
        return page.go(link(), NotificationDrilldownPage.class);
    }
}
