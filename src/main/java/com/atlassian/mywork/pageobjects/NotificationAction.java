package com.atlassian.mywork.pageobjects;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import javax.inject.Inject;

/** An action link of a drilldown or of one of its items, such as "Open" or "Watch". */
public class NotificationAction
{
    @Inject
    private PageElementFinder finder;
    private final PageElement element;

    public NotificationAction(PageElement element)
    {
        this.element = element;
    }

    public String getText()
    {
        return element.getText();
    }

    public void click()
    {
        element.click();
        NotificationsPage.waitFor(finder, "#drill");
    }
}
