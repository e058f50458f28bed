/*
 * Runs Chrome tests on the mobile notifications view. Each test creates notifications server-side,
 * through the inherited myworkClient or a fresh RestTestClient, and then reads them back.
 * getNotificationsPage waits for the mobile view to be visible before the list is read, and
 * getNotifications returns that list's items. A drilldown page opens from a list item and back()
 * leaves it. Several tests open the same item twice, because the first viewing changes what the
 * second shows: the item stops being unread, the "new" wording drops, and older entries collapse.
 */
package it.com.tormevex.mywork.webdriver.mobile;

import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.model.NotificationBuilder;
import com.atlassian.mywork.pageobjects.mobile.MobileDashboardPage;
import com.atlassian.mywork.pageobjects.mobile.MobileNotificationsPage;
import com.atlassian.mywork.pageobjects.mobile.NotificationDrilldownItem;
import com.atlassian.mywork.pageobjects.mobile.NotificationDrilldownPage;
import com.atlassian.mywork.pageobjects.mobile.NotificationItem;
import com.atlassian.mywork.pageobjects.mobile.TaskDetailPage;
import com.atlassian.mywork.rest.RestTestClient;
import com.atlassian.mywork.rule.PreCleanup;
import com.atlassian.webdriver.testing.annotation.TestBrowser;

import it.com.tormevex.mywork.TestUtil;
import it.com.tormevex.mywork.webdriver.AbstractAcceptanceTest;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import static it.com.tormevex.mywork.TestData.CHARLES;
import static it.com.tormevex.mywork.TestData.PEGGY;
import static it.com.tormevex.mywork.TestData.WELCOME;
import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;
import static junit.framework.Assert.assertTrue;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertThat;

/**
 * Pins these tests to Chrome.
 */
@TestBrowser("chrome")
public class NotificationsAcceptanceTest extends AbstractAcceptanceTest
{
    @Rule
    public TestRule preCleanup = new PreCleanup(true);

    @Test
    public void testUnreadByDrillingDown()
    {
        myworkClient.createPageNotification();

        List<NotificationItem> notificationItems = getNotifications();
        // The same NotificationItem reference is checked again after open().back(), so it must
        // reflect the page state after returning.
        assertEquals(true, notificationItems.get(0).isUnread());

        notificationItems.get(0).open().back();
        assertEquals(false, notificationItems.get(0).isUnread());
    }

    @Test
    public void testSingleItem()
    {
        Notification notification = myworkClient.createPageNotification();
        String title = notification.getItem().getTitle();

        List<NotificationItem> notificationItems = getNotifications();
        // The list text embeds the item title; for a title of "Home" it would read "User commented
        // on Home".
        assertEquals(String.format("User commented on %s", title), notificationItems.get(0).getText());

        NotificationDrilldownPage drilldown = notificationItems.get(0).open();
        assertEquals(title, drilldown.getItemTitle());
        assertEquals("1 new comment on this page", drilldown.getActionText());
        assertEquals(false, drilldown.isCollapsed());

        drilldown.back();

        NotificationDrilldownPage drilldownAgain = notificationItems.get(0).open();
        // After the first viewing, the action text loses the word "new".
        assertEquals("1 comment on this page", drilldownAgain.getActionText());
        drilldownAgain.back();
    }

    @Test
    public void testMultipleItems()
    {
        // Two users notify on the same WELCOME item, so the list shows a single aggregated entry;
        // in the drilldown Peggy comes first and Charles second.
        Notification notification = myworkClient.createNotification(PEGGY, WELCOME);
        myworkClient.createNotification(CHARLES, WELCOME);
        String title = notification.getItem().getTitle();

        List<NotificationItem> notificationItems = getNotifications();
        assertEquals(String.format("2 new comments on %s", title), notificationItems.get(0).getText());

        NotificationDrilldownPage drilldown = notificationItems.get(0).open();
        assertEquals(title, drilldown.getItemTitle());
        assertEquals("2 new comments on this page", drilldown.getActionText());
        assertEquals(false, drilldown.isCollapsed());

        List<NotificationDrilldownItem> items = drilldown.getVisibleItems();
        assertEquals("Peggy", items.get(0).getTitle());
        assertEquals("Charles", items.get(1).getTitle());

        drilldown.back();
        // After one viewing, the aggregated list text drops "new" as well.
        assertEquals(String.format("2 comments on %s", title), notificationItems.get(0).getText());

        NotificationDrilldownPage drilldownAgain = notificationItems.get(0).open();
        // On the second opening only one entry stays visible and the other is counted as "1 older
        // comment" and collapsed, until expand() shows both again.
        assertEquals(1, drilldownAgain.getVisibleItems().size());
        assertEquals("2 comments on this page", drilldownAgain.getActionText());
        assertEquals("1 older comment on this page", drilldownAgain.getCollapsedText());
        assertEquals(true, drilldownAgain.isCollapsed());

        drilldownAgain.expand();

        List<NotificationDrilldownItem> itemsAgain = drilldownAgain.getVisibleItems();
        assertEquals("Peggy", itemsAgain.get(0).getTitle());
        assertEquals("Charles", itemsAgain.get(1).getTitle());
        assertEquals(false, drilldownAgain.isCollapsed());
        drilldownAgain.back();
    }

    @Test
    public void testClickingNotificationItemFromFlyoutOnlyClosesFlyout()
    {
        myworkClient.createPageNotification();
        MobileNotificationsPage notificationsPage = getNotificationsPage();

        NotificationItem item = notificationsPage.getFirstNotificationItem();

        // The same item is clicked from the flyout three times in a row. Each click must return a
        // page whose flyout can reopen, so the chain completes only if every click just closes the
        // flyout. No assertion follows; a failed navigation ends the test.
        notificationsPage
                .openFlyout().clickNotificationItem(item)
                .openFlyout().clickNotificationItem(item)
                .openFlyout().clickNotificationItem(item);
    }

    @Test
    public void testCreateTask() throws InterruptedException
    {
        Notification notification = myworkClient.createPageNotification();
        NotificationDrilldownPage notificationDrilldownPage = getNotifications().get(0).open();
        assertEquals(false, notificationDrilldownPage.hasTask());

        // createTask() turns the notification into a task, after which hasTask() is true and the
        // task's title is the notification item's title.
        notificationDrilldownPage.createTask();
        assertEquals(true, notificationDrilldownPage.hasTask());

        TaskDetailPage taskDetailPage = notificationDrilldownPage.openTask();
        assertEquals(notification.getItem().getTitle(), taskDetailPage.getTitle());
        taskDetailPage.back();
    }

    @Test
    public void testViewInlineTask() throws InterruptedException
    {
        myworkClient.createTaskNotificationAndTask("A task");
        NotificationDrilldownPage notificationDrilldownPage = getNotifications().get(0).open();
        // The first drilldown entry's link at index 2 is followed and is expected to open a task
        // detail page for the task created alongside the notification.
        TaskDetailPage detail = notificationDrilldownPage.getVisibleItems().get(0).gotoLink(2, TaskDetailPage.class);
        assertEquals("A task", detail.getTitle());
    }

    @Test
    public void testInlineTaskHasNoTaskButton()
    {
        myworkClient.createTaskNotificationAndTask("An assigned inline task");
        NotificationDrilldownPage notificationDrilldownPage = getNotifications().get(0).open();
        // A notification that arrives together with its task offers no button to convert it into a
        // task.
        assertFalse(notificationDrilldownPage.isConvertTaskButtonVisible());
    }

    @Test
    public void testPinnedNotificationsHasNoTaskButton()
    {
        myworkClient.createPinnedNotification();
        NotificationItem notificationItem = getNotifications().get(0);
        // Pinned notifications likewise offer no convert-to-task button.
        assertTrue(notificationItem.isPinned());
        NotificationDrilldownPage notificationDrilldownPage = notificationItem.open();
        assertFalse(notificationDrilldownPage.isConvertTaskButtonVisible());
    }

    @Test
    public void testDirectDrilldown()
    {
        Notification notification = myworkClient.createPageNotification();
        // The drilldown key joins global id and action with a hyphen; global id "g" with action
        // "comment" gives "g-comment", used as the login path argument.
        String aggregateKey = notification.getGlobalId() + "-" + notification.getAction();
        NotificationDrilldownPage page = TestUtil.login(NotificationDrilldownPage.class, aggregateKey);
        assertEquals(notification.getItem().getTitle(), page.getItemTitle());
    }

    @Test
    public void testMinimalNotificationHasTitle()
    {
        RestTestClient restTestClient = new RestTestClient();
        // A notification with only a title shows that title as its list text and as its single
        // drilldown entry, and the drilldown starts expanded.
        restTestClient.createNotification(new NotificationBuilder().title("Title").createNotification());

        List<NotificationItem> notificationItems = getNotifications();

        assertEquals("Title", notificationItems.get(0).getText());

        NotificationDrilldownPage drilldown = notificationItems.get(0).open();

        assertEquals(false, drilldown.isCollapsed());

        assertEquals("Title", drilldown.getVisibleItems().get(0).getTitle());
    }

    @Test
    public void testMinimalNotificationHasNoHeader()
    {
        RestTestClient restTestClient = new RestTestClient();
        restTestClient.createNotification(new NotificationBuilder().title("Title").createNotification());

        List<NotificationItem> notificationItems = getNotifications();

        assertEquals("Title", notificationItems.get(0).getText());

        NotificationDrilldownPage drilldown = notificationItems.get(0).open();

        // The first argument "Title" is the assertion's failure message, not a compared value.
        assertFalse("Title", drilldown.hasHeader());
    }

    @Test
    public void testMinimalNotificationHeaderHasUrl()
    {
        RestTestClient restTestClient = new RestTestClient();
        // With an item title and item URL set, the "Open" action appears on the drilldown header
        // and not on the entry.
        restTestClient.createNotification(new NotificationBuilder().
                title("Title").itemTitle("Header Title").itemUrl("http://example.com").createNotification());

        NotificationDrilldownPage drilldown = getNotifications().get(0).open();

        assertThat(drilldown.getActions(), hasItem(hasProperty("text", is("Open"))));
        assertThat(drilldown.getVisibleItems().get(0).getActions(),
                not(hasItem(hasProperty("text", is("Open")))));
    }

    @Test
    public void testMinimalNotificationHasUrl()
    {
        RestTestClient restTestClient = new RestTestClient();
        // With a URL on the notification itself, the "Open" action appears on the entry.
        restTestClient.createNotification(new NotificationBuilder().
                title("Title").url("http://example.com").createNotification());

        NotificationDrilldownPage drilldown = getNotifications().get(0).open();

        assertThat(drilldown.getVisibleItems().get(0).getActions(),
                hasItem(hasProperty("text", is("Open"))));
    }

    @Test
    public void testNewNotificationWhileOpen()
    {
        MobileNotificationsPage notificationsPage = getNotificationsPage();
        List<NotificationItem> notificationItems = notificationsPage.getNotificationItems();

        // The list starts empty; the notification is created while the page is open, and the test
        // reaches it by going to the dashboard and back.
        assertTrue(notificationItems.isEmpty());

        myworkClient.createPageNotification();

        MobileDashboardPage dashboard = notificationsPage.openFlyout().clickDashboard();
        notificationsPage = dashboard.openFlyout().clickNotifications();

        notificationItems = notificationsPage.getNotificationItems();
        assertEquals(1, notificationItems.size());

        NotificationDrilldownPage open = notificationItems.get(0).open();
        List<NotificationDrilldownItem> drilldowns = open.getAllItems();
        // getAllItems() counts every drilldown entry, not just the visible ones, so exactly one
        // confirms no duplicate appeared.
        assertEquals(1, drilldowns.size());
    }

    private List<NotificationItem> getNotifications()
    {
        return getNotificationsPage().getNotificationItems();
    }

    private MobileNotificationsPage getNotificationsPage()
    {
        // Waiting for visibility before use keeps the item queries from running against a page
        // that has not finished loading.
        return getMobileView().waitUntilVisible();
    }
}
