/*
 * Drives the desktop mini view's notification list in browser tests, and also holds static helpers
 * that the other desktop page objects share. These are the base URL, the wait for an idle view,
 * typing keys into the body and binding a list of elements. Actions that change the view call
 * ready, or bind the next page class, so each method returns only once the view has settled.
 */
package com.atlassian.mywork.pageobjects;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * The desktop mini view's notification list, loading at most max groups at a time (0: the view's
 * default).
 */
public class NotificationsPage implements Page
{
    /**
     * Also the base of the drilldown and task detail URLs.
     */
    static final String URL = "/plugins/servlet/mywork/miniview";

    @Inject
    private PageElementFinder finder;
    @Inject
    private PageBinder binder;
    private final int max;

    public NotificationsPage()
    {
        this(0);
    }

    public NotificationsPage(int max)
    {
        this.max = max;
    }

    @Override
    public String getUrl()
    {
        // For example, max 20 gives "/plugins/servlet/mywork/miniview?max=20"; 0 or a negative
        // value adds no parameter.
        return URL + (max > 0 ? "?max=" + max : "");
    }

    @WaitUntil
    public void ready()
    {
        waitFor(finder, "#list-view");
    }

    /** Waits until the view has loaded, nothing is in flight and the view (a CSS selector) shows. */
    static void waitFor(PageElementFinder finder, String view)
    {
        // With view "#drill" the selector is "body.ready:not(.busy) #drill", so it matches only
        // once the body has the ready class, lacks busy and the view is visible.
        Poller.waitUntilTrue(Conditions.forSupplier(10000, () -> finder.find(By.cssSelector("body.ready:not(.busy) " + view)).isVisible()));
    }

    static void keys(PageElementFinder finder, String keys)
    {
        // Typing into the body sends the keys to the page's keyboard shortcuts rather than to any
        // field.
        finder.find(By.tagName("body")).type(keys);
    }

    /**
     * Binds each element in order through the binder, so the wrapped objects get their injected
     * fields; an empty list gives an empty list.
     */
    static <T> List<T> bindAll(PageBinder binder, Class<T> type, List<PageElement> elements)
    {
        List<T> list = new ArrayList<T>();
        for (PageElement element : elements)
        {
            list.add(binder.bind(type, element));
        }
        return list;
    }

    public List<NotificationItem> getNotificationItems()
    {
        return bindAll(binder, NotificationItem.class, finder.findAll(By.cssSelector("#list .notification")));
    }

    public String getFocusedTitle()
    {
        return finder.find(By.cssSelector("#list .focused .title")).getText();
    }

    public NotificationsPage sendKeys(String keys)
    {
        keys(finder, keys);
        ready();
        return this;
    }

    public NotificationDrilldownPage gotoDrilldownViaKeyboard()
    {
        // "o" opens the focused item; binding the drilldown waits for #drill.
        keys(finder, "o");
        return binder.bind(NotificationDrilldownPage.class);
    }

    public NotificationsPage more()
    {
        finder.find(By.id("more")).click();
        ready();
        return this;
    }

    public TasksPage switchToTasks()
    {
        finder.find(By.id("tab-tasks")).click();
        return binder.bind(TasksPage.class);
    }
}
