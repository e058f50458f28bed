/*
 * Drives the notification mini view and its drilldown through browser page objects, checking read
 * state, aggregated counts, keyboard focus, task creation, actions and paging. Each test seeds
 * notifications through the inherited myworkClient or restClient, or through a fresh
 * RestTestClient. It then opens the mini view with getNotifications or getMiniView and moves
 * between page objects: a list item's open() yields a drilldown page, and back() returns to the
 * list. The keyboard and focus tests share the fixture from createManyNotifications, which the
 * list shows newest first as PAGE_3 (one comment), PAGE_2 (three) and WELCOME (two).
 */
package it.com.tormevex.mywork.webdriver;

import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.model.NotificationBuilder;
import com.atlassian.mywork.model.TaskBuilder;
import com.atlassian.mywork.pageobjects.NotificationAction;
import com.atlassian.mywork.pageobjects.NotificationDrilldownItem;
import com.atlassian.mywork.pageobjects.NotificationDrilldownPage;
import com.atlassian.mywork.pageobjects.NotificationItem;
import com.atlassian.mywork.pageobjects.NotificationsPage;
import com.atlassian.mywork.pageobjects.TaskDetailPage;
import com.atlassian.mywork.pageobjects.TaskItem;
import com.atlassian.mywork.pageobjects.TasksPage;
import com.atlassian.mywork.rest.RestTestClient;
import com.atlassian.mywork.rule.PreCleanup;
import com.atlassian.pageobjects.elements.PageElement;

import it.com.tormevex.mywork.TestUtil;

import java.util.List;

import org.junit.Ignore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.openqa.selenium.Keys;

import static it.com.tormevex.mywork.TestData.CHARLES;
import static it.com.tormevex.mywork.TestData.NALI;
import static it.com.tormevex.mywork.TestData.PAGE_2;
import static it.com.tormevex.mywork.TestData.PAGE_3;
import static it.com.tormevex.mywork.TestData.PEGGY;
import static it.com.tormevex.mywork.TestData.SHIHAB;
import static it.com.tormevex.mywork.TestData.USER;
import static it.com.tormevex.mywork.TestData.WELCOME;
import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.core.AnyOf.anyOf;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

public class NotificationsAcceptanceTest extends AbstractAcceptanceTest {
    /**
     * PreCleanup(true) runs around every test method; the assertions index from position 0 and
     * count items, so they assume the list holds only what the current test created.
     */
    @Rule
    public TestRule preCleanup = new PreCleanup(true);

    /**
     * A fresh notification starts unread; opening its drilldown and returning marks it read.
     */
    @Test
    public void testUnreadByDrillingDown() {
        myworkClient.createPageNotification();

        List<NotificationItem> items = getNotifications();
        assertEquals(true, items.get(0).isUnread());

        items.get(0).open().back();

        // The same NotificationItem is asked again after navigating, so this check relies on
        // isUnread reading the page when it is called.
        assertEquals(false, items.get(0).isUnread());
    }

    @Test
    public void testSingleItem() {
        Notification notification = myworkClient.createPageNotification();
        String title = notification.getItem().getTitle();

        List<NotificationItem> notificationItems = getNotifications();
        // A single notification is listed by its own sentence; the count wording only appears once
        // a page has two or more notifications, as testMultipleItems shows.
        assertEquals(String.format("User commented on %s", title), notificationItems.get(0).getText());

        NotificationDrilldownPage drilldown = notificationItems.get(0).open();
        assertEquals(title, drilldown.getItemTitle());
        assertEquals("1 new comment on this page", drilldown.getActionText());
        assertEquals(false, drilldown.isCollapsed());

        // The first open counts the comment as new; after returning and opening again the wording
        // drops "new", so the order open, back, open is what this test checks.
        drilldown.back();
        NotificationDrilldownPage drilldownAgain = notificationItems.get(0).open();
        assertEquals("1 comment on this page", drilldownAgain.getActionText());

        drilldownAgain.back();
    }


    /**
     * With the three groups from createManyNotifications, k and j move focus up and down the list
     * and stop at either end instead of wrapping.
     */
    @Test
    public void testKeyboardNotificationList() {
        createManyNotifications();

        NotificationsPage notificationPage = getMiniView();
        List<NotificationItem> notificationItems = notificationPage.getNotificationItems();

        assertEquals(notificationItems.get(0).getText(), notificationPage.getFocusedTitle());

        // Focus is already on item 0, so k leaves it there.
        notificationPage.sendKeys("k");
        assertEquals(notificationItems.get(0).getText(), notificationPage.getFocusedTitle());

        notificationPage.sendKeys("j");
        assertEquals(notificationItems.get(1).getText(), notificationPage.getFocusedTitle());

        notificationPage.sendKeys("j");
        assertEquals(notificationItems.get(2).getText(), notificationPage.getFocusedTitle());

        // Item 2 is the last group, so a further j keeps focus on it.
        notificationPage.sendKeys("j");
        assertEquals(notificationItems.get(2).getText(), notificationPage.getFocusedTitle());

        notificationPage.sendKeys("k");
        assertEquals(notificationItems.get(1).getText(), notificationPage.getFocusedTitle());
    }


    /**
     * j and k switch between aggregated groups inside the drilldown, while n and p move between
     * the comments of the current group and stop at its ends.
     */
    @Test
    public void testKeyboardDrilldown() {
        createManyNotifications();

        NotificationsPage notificationPage = getMiniView();
        // Entering the drilldown from the keyboard opens the focused list item, which is item 0,
        // the newest group PAGE_3 with its single comment.
        NotificationDrilldownPage drilldownPage = notificationPage.gotoDrilldownViaKeyboard();
        List<NotificationDrilldownItem> items = drilldownPage.getVisibleItems();

        assertEquals("Page III: This time it's personal", drilldownPage.getItemTitle());
        assertEquals(1, items.size());

        assertEquals("Charles commented on this", drilldownPage.getFocusedDrilldownTitle());

        drilldownPage = drilldownPage.sendKeys("k");  //invalid
        items = drilldownPage.getVisibleItems();
        assertEquals("Page III: This time it's personal", drilldownPage.getItemTitle());
        assertEquals(1, items.size());

        assertEquals("Charles commented on this", drilldownPage.getFocusedDrilldownTitle());

        // j moves to PAGE_2, which shows all three of its comments with focus on the first.
        drilldownPage = drilldownPage.sendKeys("j");
        items = drilldownPage.getVisibleItems();
        assertEquals(3, items.size());
        assertEquals("Page the Second", drilldownPage.getItemTitle());

        assertEquals("Charles commented on this", drilldownPage.getFocusedDrilldownTitle());
        drilldownPage.sendKeys("n");
        assertEquals("Shihab commented on this", drilldownPage.getFocusedDrilldownTitle());
        drilldownPage.sendKeys("n");
        assertEquals("Nabeelah commented on this", drilldownPage.getFocusedDrilldownTitle());
        drilldownPage = drilldownPage.sendKeys("j"); // next main item
        items = drilldownPage.getVisibleItems();
        assertEquals(2, items.size());
        assertEquals("Welcome page", drilldownPage.getItemTitle());
        assertEquals("Charles commented on this", drilldownPage.getFocusedDrilldownTitle());
        // WELCOME has two comments, so the second n stays on the last one and p steps back to the
        // first.
        drilldownPage.sendKeys("n");
        assertEquals("Peggy commented on this", drilldownPage.getFocusedDrilldownTitle());
        drilldownPage.sendKeys("n");
        assertEquals("Peggy commented on this", drilldownPage.getFocusedDrilldownTitle());
        drilldownPage.sendKeys("p");
        assertEquals("Charles commented on this", drilldownPage.getFocusedDrilldownTitle());
        // WELCOME is the last group, so j leaves the drilldown on it.
        drilldownPage = drilldownPage.sendKeys("j");

        assertEquals("Welcome page", drilldownPage.getItemTitle());
        // Returning to PAGE_2, already viewed once, shows it collapsed to one visible comment with
        // focus on its third comment; p then expands the group and moves focus to the second
        // comment.
        drilldownPage = drilldownPage.sendKeys("k");
        items = drilldownPage.getVisibleItems();
        assertEquals(1, items.size());
        assertTrue(drilldownPage.isCollapsed());
        assertEquals("Page the Second", drilldownPage.getItemTitle());
        assertEquals("Nabeelah commented on this", drilldownPage.getFocusedDrilldownTitle());
        drilldownPage.sendKeys("p");
        assertFalse(drilldownPage.isCollapsed());
        assertEquals("Shihab commented on this", drilldownPage.getFocusedDrilldownTitle());

        drilldownPage.sendKeys("p");
        assertEquals("Charles commented on this", drilldownPage.getFocusedDrilldownTitle());
        // Back on PAGE_3 the single comment is shown without collapsing, since there are no older
        // comments to hide.
        drilldownPage = drilldownPage.sendKeys("k");


        items = drilldownPage.getVisibleItems();
        assertEquals("Page III: This time it's personal", drilldownPage.getItemTitle());
        assertEquals(1, items.size());
        assertFalse(drilldownPage.isCollapsed());

        assertEquals("Charles commented on this", drilldownPage.getFocusedDrilldownTitle());
    }

    /**
     * Checks that focus is carried between the list and the drilldown in both directions: moving
     * groups in the drilldown moves the list focus, and vice versa.
     */
    @Test
    public void testKeyboardMainDrilldownSwitch() {
        createManyNotifications();

        NotificationsPage notificationPage = getMiniView();


        List<NotificationItem> notificationItems = notificationPage.getNotificationItems();

        assertEquals(notificationItems.get(0).getText(), notificationPage.getFocusedTitle());
        notificationPage.sendKeys("j");
        assertEquals(notificationItems.get(1).getText(), notificationPage.getFocusedTitle());
        // After one j in the list, the drilldown opens on item 1, PAGE_2.
        NotificationDrilldownPage drilldownPage = notificationPage.gotoDrilldownViaKeyboard();
        List<NotificationDrilldownItem> items = drilldownPage.getVisibleItems();
        assertEquals(3, items.size());
        assertEquals("Page the Second", drilldownPage.getItemTitle());
        assertEquals("Charles commented on this", drilldownPage.getFocusedDrilldownTitle());
        drilldownPage = drilldownPage.sendKeys("j");
        assertEquals("Welcome page", drilldownPage.getItemTitle());
        // This j at the last group leaves focus on WELCOME, so the list comes back focused on item
        // 2.
        drilldownPage = drilldownPage.sendKeys("j");
        notificationPage = drilldownPage.gotoNotificationListKeyboard();

        assertEquals(notificationItems.get(2).getText(), notificationPage.getFocusedTitle());
        drilldownPage = notificationPage.gotoDrilldownViaKeyboard();
        assertEquals("Welcome page", drilldownPage.getItemTitle());
        // Two k presses walk from WELCOME through PAGE_2 to PAGE_3, so the list then comes back
        // focused on item 0.
        drilldownPage = drilldownPage.sendKeys("k");
        drilldownPage = drilldownPage.sendKeys("k");
        items = drilldownPage.getVisibleItems();
        assertEquals("Page III: This time it's personal", drilldownPage.getItemTitle());
        assertEquals(1, items.size());
        assertEquals("Charles commented on this", drilldownPage.getFocusedDrilldownTitle());
        notificationPage = drilldownPage.gotoNotificationListKeyboard();

        assertEquals(notificationItems.get(0).getText(), notificationPage.getFocusedTitle());

        notificationPage.sendKeys("j"); // next item
        notificationPage.sendKeys("j"); // next item again
        assertEquals(notificationItems.get(2).getText(), notificationPage.getFocusedTitle());

        drilldownPage = notificationPage.gotoDrilldownViaKeyboard();

        assertEquals("Welcome page", drilldownPage.getItemTitle()); // check that the drilldown moved

        // openFocusedNotification returns the title of the page it opens, and the test expects
        // "about:blank", so this assertion depends on what the seeded notifications link to.
        String newPageTitle = drilldownPage.openFocusedNotification();

        assertEquals("about:blank", newPageTitle);
    }

    /**
     * Two notifications on the same page are grouped into one list entry; the drilldown lists them
     * in creation order, focuses the first, and on a second visit hides the older one behind a
     * collapsed link.
     */
    @Test
    public void testMultipleItems() {
        Notification notification = myworkClient.createNotification(PEGGY, WELCOME);
        myworkClient.createNotification(CHARLES, WELCOME);

        String title = notification.getItem().getTitle();

        List<NotificationItem> notificationItems = getNotifications();
        // "new" is present only on the first view, and after back the list entry reads "2
        // comments".
        assertEquals(String.format("2 new comments on %s", title), notificationItems.get(0).getText());

        NotificationDrilldownPage drilldown = notificationItems.get(0).open();
        assertEquals(title, drilldown.getItemTitle());
        assertEquals("2 new comments on this page", drilldown.getActionText());
        assertEquals(false, drilldown.isCollapsed());

        List<NotificationDrilldownItem> items = drilldown.getVisibleItems();
        assertEquals("Peggy commented on this", items.get(0).getTitle());
        assertTrue(items.get(0).isFocused());

        assertEquals("Charles commented on this", items.get(1).getTitle());

        drilldown.back();

        assertEquals(String.format("2 comments on %s", title), notificationItems.get(0).getText());

        // The reopened view shows one visible comment, focused, and reports the other as "1 older
        // comment"; expand() brings both back in the original order.
        NotificationDrilldownPage drilldownAgain = notificationItems.get(0).open();
        assertEquals(1, drilldown.getVisibleItems().size());
        assertTrue(drilldown.getVisibleItems().get(0).isFocused());
        assertEquals("2 comments on this page", drilldownAgain.getActionText());
        assertEquals("1 older comment on this page", drilldown.getCollapsedText());
        assertEquals(true, drilldown.isCollapsed());

        drilldown.expand();

        List<NotificationDrilldownItem> itemsAgain = drilldown.getVisibleItems();
        assertEquals("Peggy commented on this", itemsAgain.get(0).getTitle());
        assertEquals("Charles commented on this", itemsAgain.get(1).getTitle());
        assertEquals(false, drilldown.isCollapsed());

        drilldownAgain.back();
    }

    /**
     * Creates a task from the newest notification and checks which list entries then report a task
     * and that deleting the task removes it again.
     */
    @Test
    public void testCreateAndTask() {
        // A task titled "foo" exists before the others, so the later check that tasks get(0)
        // carries the page title shows the newest task is listed first.
        restClient.createOrUpdateTask(new TaskBuilder().title("foo").createTask());

        // The three notifications are listed newest first: index 0 is the page notification, index
        // 1 the one given globalId "1234", index 2 the "share" one.
        myworkClient.createNotification(myworkClient.makeNotificationBuilder(USER, WELCOME).action("share"));
        myworkClient.createNotification(myworkClient.makeNotificationBuilder(USER, WELCOME).globalId("1234"));
        Notification notification2 = myworkClient.createPageNotification();


        String title = notification2.getItem().getTitle();

        NotificationDrilldownPage page = getNotifications().get(0).open();
        assertEquals(false, page.hasTask());

        page.createTask();
        assertEquals(true, page.hasTask());

        // The entry with its own globalId reports no task, while index 2 does, so the task shown
        // on a notification does not come from that single notification alone.
        page = page.back().getNotificationItems().get(1).open();
        assertEquals(false, page.hasTask());

        page = page.back().getNotificationItems().get(2).open();
        assertEquals(true, page.hasTask());

        // The task opened from the drilldown takes the notification's item title as its own title.
        TaskDetailPage taskDetail = page.openTask();
        assertEquals(title, taskDetail.getTitle());

        TasksPage taskPage = taskDetail.back();
        assertEquals(title, taskPage.getTasks().get(0).getTitle());

        // Deleting the task from its detail page returns the tasks page, and the notification then
        // reports no task.
        taskPage = taskPage.getTasks().get(0).open().delete();

        assertEquals(false, taskPage.switchToNotifications().getNotificationItems().get(0).open().hasTask());
    }


    /**
     * A notification that comes with an inline task offers no button to convert it to a task.
     */
    @Test
    public void testInlineTaskHasNoTaskButton() {
        myworkClient.createTaskNotificationAndTask("An assigned inline task");
        NotificationDrilldownPage
                notificationDrilldownPage =
                getNotifications().get(0).open();
        assertFalse(notificationDrilldownPage.isConvertTaskButtonVisible());
    }
    /**
     * Pinned notifications are marked as pinned in the list and also offer no convert-to-task
     * button.
     */
    @Test
    public void testPinnedNotificationsHasNoTaskButton() {
        myworkClient.createPinnedNotification();
        NotificationItem notificationItem = getNotifications().get(0);
        assertTrue(notificationItem.isPinned());
        NotificationDrilldownPage
                notificationDrilldownPage =
                notificationItem.open();
        assertFalse(notificationDrilldownPage.isConvertTaskButtonVisible());
    }

    @Test
    public void testDirectDrilldown() {
        Notification notification = myworkClient.createPageNotification();
        // The drilldown is addressed by globalId and action joined with a hyphen, so globalId G
        // and action A give the key "G-A".
        String aggregateKey = notification.getGlobalId() + "-" + notification.getAction();

        // Logs in directly at the drilldown page for that key before reopening the item from the
        // mini view.
        TestUtil.login(NotificationDrilldownPage.class, aggregateKey);

        NotificationDrilldownPage page = getNotifications().get(0).open();
        assertEquals(notification.getItem().getTitle(), page.getItemTitle());
    }

    /**
     * A notification built with only a title is listed by that title and shows it as its one
     * drilldown entry, expanded.
     */
    @Test
    public void testMinimalNotificationHasTitle() {
        new RestTestClient()
                .createNotification(new NotificationBuilder().title("Title").createNotification());

        List<NotificationItem> notificationItems = getNotifications();
        assertEquals("Title", notificationItems.get(0).getText());

        NotificationDrilldownPage drilldown = notificationItems.get(0).open();
        assertEquals(false, drilldown.isCollapsed());
        assertEquals("Title", drilldown.getVisibleItems().get(0).getTitle());
    }

    /**
     * Without item details the drilldown has no header section.
     */
    @Test
    public void testMinimalNotificationHasNoHeader() {
        new RestTestClient()
                .createNotification(new NotificationBuilder().title("Title").createNotification());

        List<NotificationItem> notificationItems = getNotifications();
        assertEquals("Title", notificationItems.get(0).getText());

        NotificationDrilldownPage drilldown = notificationItems.get(0).open();
        assertFalse("Title", drilldown.hasHeader());
    }

    /**
     * An itemUrl puts the Open action on the drilldown header and not on the individual entry.
     */
    @Test
    public void testMinimalNotificationHeaderHasUrl() {
        new RestTestClient()
                .createNotification(new NotificationBuilder().title("Title").itemTitle("Header Title").itemUrl("http://example.com").createNotification());

        NotificationDrilldownPage drilldown = getNotifications().get(0).open();

        assertThat(drilldown.getActions(), hasItem(hasProperty("text", is("Open"))));
        assertThat(drilldown.getVisibleItems().get(0).getActions(), not(hasItem(hasProperty("text", is("Open")))));
    }

    /**
     * A notification-level url puts the Open action on the entry itself.
     */
    @Test
    public void testMinimalNotificationHasUrl() {
        new RestTestClient()
                .createNotification(new NotificationBuilder().title("Title").url("http://example.com").createNotification());

        NotificationDrilldownPage drilldown = getNotifications().get(0).open();

        assertThat(drilldown.getVisibleItems().get(0).getActions(), hasItem(hasProperty("text", is("Open"))));
    }

    @Test
    public void testPrettyTime() {
        myworkClient.createPageNotification();
        List<NotificationItem> notificationItems = getNotifications();

        String time = notificationItems.get(0).getTime();

        // The relative time of a notification created moments earlier may read either phrase, so
        // both are accepted.
        assertThat(time, anyOf(containsString("right now"), containsString("just a moment ago")));
    }

    /**
     * The second drilldown action toggles from Watch to Stop Watching, and the new label is still
     * shown after leaving and reopening the drilldown.
     */
    @Test
    public void testStickyActions() {
        myworkClient.createPageNotification();
        List<NotificationItem> notificationItems = getNotifications();

        NotificationDrilldownPage drilldown = notificationItems.get(0).open();
        assertEquals("Watch", drilldown.getActions().get(1).getText());
        drilldown.getActions().get(1).click();

        drilldown = drilldown.back().getNotificationItems().get(0).open();

        assertEquals("Stop Watching", drilldown.getActions().get(1).getText());
    }

    /**
     * Creates two groups, abc and xyz, each updated twice, with xyz updated last; with one item
     * per page, repeated calls to more() must keep the most recently updated group at the top.
     */
    @Test
    public void testMoreOrder() {
        createNotificationWithTitle("abc");
        createNotificationWithTitle("xyz");

        createNotificationWithTitle("abc");
        createNotificationWithTitle("xyz");

        NotificationsPage miniview = getMiniViewWithMax(1);
        // Three calls are made although only two groups exist, so the check also covers calling
        // more() when nothing is left to load.
        for (int i = 0 ; i < 3; i++) {
            miniview.more();

            assertThat(miniview.getNotificationItems().get(0).getText(), containsString("xyz"));
        }
    }

    /**
     * Clicking a drilldown entry moves focus to it, in any order, in the same way n and p do.
     */
    @Test
    public void testClickChangesFocus() {
        createManyNotifications();
        NotificationsPage notificationPage = getMiniView();

        List<NotificationItem> notificationItems = notificationPage.getNotificationItems();

        // List item 1 is PAGE_2, whose three comments give the entries clicked below.
        NotificationDrilldownPage drilldownpage = notificationItems.get(1).open();
        List<NotificationDrilldownItem> items = drilldownpage.getVisibleItems();

        assertEquals("Charles commented on this", drilldownpage.getFocusedDrilldownTitle());

        items.get(1).click();
        assertEquals("Shihab commented on this", drilldownpage.getFocusedDrilldownTitle());
        items.get(2).click();
        assertEquals("Nabeelah commented on this", drilldownpage.getFocusedDrilldownTitle());
        items.get(0).click();
        assertEquals("Charles commented on this", drilldownpage.getFocusedDrilldownTitle());

    }
    /**
     * Measures the reply textarea while typing lines: the first two lines keep its height and each
     * of the next three makes it taller.
     */
    @Ignore
    @Test
    public void testExpandingCommentTextarea() throws Exception {

        myworkClient.createPageNotification();
        NotificationDrilldownPage drilldownPage = getNotifications().get(0).open();
        NotificationDrilldownItem drilldownItem = drilldownPage.getVisibleItems().get(0);
        // Opens the Reply form on the first drilldown entry and takes its comment field.
        PageElement
                textarea =
                drilldownItem.clickForm("Reply").getFieldElement("comment");
        int oldHeight = TestUtil.getElementHeight(textarea, ".inline-action-form textarea");

        // the first lines fit without growing the textarea
        for (int i = 0; i<2; i++) {
            int newHeight = addALine(textarea);
            assertEquals(oldHeight, newHeight);
            oldHeight = newHeight;
        }
        // further lines make it grow
        for (int i = 0; i<3; i++) {
            int newHeight = addALine(textarea);
            assertTrue(newHeight > oldHeight);
            oldHeight = newHeight;

        }


    }

    /**
     * Types one character and a line break, then returns the textarea height measured with the
     * same selector as the starting height.
     */
    private int addALine(PageElement textarea) {
        textarea.type("x", Keys.ENTER);
        return TestUtil.getElementHeight(textarea, ".inline-action-form textarea");
    }

    /**
     * Uses the title as both globalId and item title, so two calls with the same title are grouped
     * into one list entry.
     */
    private Notification createNotificationWithTitle(String title) {
        return myworkClient.createNotification(myworkClient.makeNotificationBuilder(USER, WELCOME).globalId(title).itemTitle(title));
    }

    /**
     * Returns the items from a mini view obtained for this call, so items taken before a
     * navigation belong to an earlier view.
     */
    private List<NotificationItem> getNotifications() {
        return getMiniView().getNotificationItems();
    }

    /**
     * Creation order decides the list order and the comment order in each group: WELCOME gets two
     * comments, PAGE_2 three, and PAGE_3, created last, one, which puts it at the top.
     */
    private void createManyNotifications() {
        myworkClient.createNotification(CHARLES, WELCOME);
        myworkClient.createNotification(PEGGY, WELCOME);
        myworkClient.createNotification(CHARLES, PAGE_2);
        myworkClient.createNotification(SHIHAB, PAGE_2);
        myworkClient.createNotification(NALI, PAGE_2);
        myworkClient.createNotification(CHARLES, PAGE_3);
    }


}
