/*
 * Wraps one notification element of a drilldown for browser tests. Instances are made by
 * NotificationsPage.bindAll through the binder, which supplies the injected finder and binder.
 * Lookups run inside this element, and click waits until the drilldown view is ready again.
 */
package com.atlassian.mywork.pageobjects;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import java.util.List;

import javax.inject.Inject;

import org.openqa.selenium.By;

/** One notification of a drilldown. */
public class NotificationDrilldownItem
{
    @Inject
    private PageElementFinder finder;
    @Inject
    private PageBinder binder;
    private final PageElement element;

    public NotificationDrilldownItem(PageElement element)
    {
        this.element = element;
    }

    public String getTitle()
    {
        return element.find(By.className("title")).getText();
    }

    public boolean isFocused()
    {
        return element.hasClass("focused");
    }

    public void click()
    {
        element.click();
        // Waits for the drilldown to settle before the next step reads it.
        NotificationsPage.waitFor(finder, "#drill");
    }

    public List<NotificationAction> getActions()
    {
        // Binds only the actions inside this item, in page order.
        return NotificationsPage.bindAll(binder, NotificationAction.class, element.findAll(By.cssSelector(".actions .action")));
    }

    /** Clicks the action that opens an inline form, and gives the form. */
    public Form clickForm(String action)
    {
        // Matches an element whose class contains "action" and whose whole text equals the given
        // action, and then returns without waiting for the form to show.
        element.find(By.xpath(".//*[contains(@class,'action')][.='" + action + "']")).click();
        return new Form();
    }

    /**
     * Inner class, so its lookups stay inside the same item element.
     */
    public class Form
    {
        public PageElement getFieldElement(String name)
        {
            return element.find(By.cssSelector(".inline-action-form [name='" + name + "']"));
        }
    }
}
