/*
 * Drives the drilldown view of one aggregated notification in browser tests. Every lookup is
 * scoped under #drill, and each step that changes the view waits, through
 * NotificationsPage.waitFor, for the page to be ready and idle before it returns. Moving to the
 * list, a task or another window is done by binding the target page class, whose own wait runs on
 * binding. openFocusedNotification uses the WebDriver directly to find, read and close the window
 * it opens.
 */
package com.atlassian.mywork.pageobjects;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

/**
 * The drilldown of one aggregated item of the mini view, reached from the list or directly by
 * its aggregate key.
 */
public class NotificationDrilldownPage implements Page
{
    @Inject
    private PageElementFinder finder;
    @Inject
    private PageBinder binder;
    @Inject
    private WebDriver driver;
    private final String aggregateKey;

    /**
     * For binding to a drilldown already on screen; its URL would end in "#notification/null".
     */
    public NotificationDrilldownPage()
    {
        this(null);
    }

    public NotificationDrilldownPage(String aggregateKey)
    {
        this.aggregateKey = aggregateKey;
    }

    @Override
    public String getUrl()
    {
        // For example, key "abc" gives "/plugins/servlet/mywork/miniview#notification/abc".
        return NotificationsPage.URL + "#notification/" + aggregateKey;
    }

    @WaitUntil
    public void ready()
    {
        NotificationsPage.waitFor(finder, "#drill");
    }

    /**
     * Prefixes "#drill " so that selectors never match elements of the list view.
     */
    private PageElement find(String css)
    {
        return finder.find(By.cssSelector("#drill " + css));
    }

    private NotificationDrilldownPage click(String css)
    {
        find(css).click();
        ready();
        return this;
    }

    public boolean hasHeader()
    {
        return find(".header").isPresent();
    }

    public String getItemTitle()
    {
        return find(".header .item-title").getText();
    }

    public String getActionText()
    {
        return find(".action-text").getText();
    }

    public List<NotificationAction> getActions()
    {
        // Binds the group-wide actions, unlike the per-item actions of NotificationDrilldownItem.
        return NotificationsPage.bindAll(binder, NotificationAction.class, finder.findAll(By.cssSelector("#drill .group-actions .action")));
    }

    public boolean isCollapsed()
    {
        // An .older element means some items are collapsed; expand clicks it and waits.
        return find(".older").isPresent();
    }

    public String getCollapsedText()
    {
        return find(".older").getText();
    }

    public void expand()
    {
        click(".older");
    }

    public List<NotificationDrilldownItem> getVisibleItems()
    {
        return NotificationsPage.bindAll(binder, NotificationDrilldownItem.class, finder.findAll(By.cssSelector("#drill .item")));
    }

    public String getFocusedDrilldownTitle()
    {
        return find(".item.focused .title").getText();
    }

    public NotificationDrilldownPage sendKeys(String keys)
    {
        NotificationsPage.keys(finder, keys);
        ready();
        return this;
    }

    public NotificationsPage gotoNotificationListKeyboard()
    {
        // "u" goes back to the list; binding the list page waits for #list-view.
        NotificationsPage.keys(finder, "u");
        return binder.bind(NotificationsPage.class);
    }

    /**
     * Opens the focused notification in a new window, closes it again and returns its title, or its
     * address when it has none (as a browser tab shows it).
     */
    public String openFocusedNotification()
    {
        String main = driver.getWindowHandle();
        // Copies the handles, since the new window is found as the set difference after pressing
        // "o".
        Set<String> before = new HashSet<String>(driver.getWindowHandles());
        NotificationsPage.keys(finder, "o");
        // Polls up to the 10000 timeout until there is at least one more window than before.
        Poller.waitUntilTrue(Conditions.forSupplier(10000, () -> driver.getWindowHandles().size() > before.size()));
        Set<String> opened = new HashSet<String>(driver.getWindowHandles());
        opened.removeAll(before);
        // Takes the first new handle; if several windows opened, which one is picked depends on
        // the set's iteration order.
        driver.switchTo().window(opened.iterator().next());
        String title = driver.getTitle().isEmpty() ? driver.getCurrentUrl() : driver.getTitle();
        // Closing leaves the driver on a closed window, so it must switch back to the main one
        // before any further command.
        driver.close();
        driver.switchTo().window(main);
        return title;
    }

    public boolean hasTask()
    {
        return find(".task-button.has-task").isPresent();
    }

    public boolean isConvertTaskButtonVisible()
    {
        return find(".task-button").isVisible();
    }

    public void createTask()
    {
        click(".task-button");
    }

    public TaskDetailPage openTask()
    {
        // Clicks the button only in its has-task state, then binds the task detail, which waits
        // for #detail.
        find(".task-button.has-task").click();
        return binder.bind(TaskDetailPage.class);
    }

    public NotificationsPage back()
    {
        find(".back").click();
        return binder.bind(NotificationsPage.class);
    }
}
