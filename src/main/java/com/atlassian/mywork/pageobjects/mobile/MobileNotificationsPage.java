/*
 * Drives the mobile notifications route, "#notifications". It builds an item object for each list
 * entry directly, handing over this page, and reaches the tasks route through the flyout.
 */
package com.atlassian.mywork.pageobjects.mobile;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;

/** The list of notification groups. */
public class MobileNotificationsPage extends MobilePage
{
    public MobileNotificationsPage()
    {
        super("notifications", null);
    }

    public MobileNotificationsPage waitUntilVisible()
    {
        // Waits until the rendered route's first segment is "#notifications".
        waitForRoute();
        return this;
    }

    public List<NotificationItem> getNotificationItems()
    {
        List<NotificationItem> items = new ArrayList<NotificationItem>();
        // One object for each direct li child of the list, in page order.
        finder.findAll(By.cssSelector("#notification-list > li")).forEach(e -> items.add(new NotificationItem(this, e)));
        return items;
    }

    public NotificationItem getFirstNotificationItem()
    {
        // Throws IndexOutOfBoundsException when the list is empty.
        return getNotificationItems().get(0);
    }

    public MobileTasksPage switchToTasks()
    {
        return openFlyout().clickTasks();
    }
}
