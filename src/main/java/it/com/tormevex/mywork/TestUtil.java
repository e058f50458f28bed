package it.com.tormevex.mywork;

import com.atlassian.confluence.pageobjects.page.DashboardPage;
import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.rest.RestTestClient;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.google.common.base.Supplier;

import java.util.concurrent.Callable;

import org.junit.Assert;

public class TestUtil
{
    /**
     * Logs in to the Confluence host as admin in the browser, then visits the page with the
     * arguments.
     */
    public static <P extends Page> P login(Class<P> pageClass, Object... args)
    {
        MyConfluenceTestedProduct product = TestedProductFactory.create(MyConfluenceTestedProduct.class);
        product.gotoLoginPage().login("admin", "admin", DashboardPage.class);
        return product.visit(pageClass, args);
    }

    /**
     * The height in pixels of the first element the CSS selector finds, in the element's page.
     */
    public static int getElementHeight(PageElement element, String selector)
    {
        return ((Number) element.javascript("return document.querySelector(arguments[1]).offsetHeight;", selector)).intValue();
    }

    /**
     * Runs the callback, then waits up to 10 seconds until a notification newer than any before
     * it has arrived.
     */
    public static void waitForNotification(Callable<?> callback) throws Exception
    {
        final RestTestClient client = new RestTestClient();
        Notification before = newest(client);
        final long last = before == null ? 0 : before.getId();
        callback.call();
        Poller.waitUntilTrue(forSupplier(10000, () -> {
            Notification newest = newest(client);
            return newest != null && newest.getId() > last;
        }));
    }

    /** Waits for the callback's notification, then checks the newest one's title and description. */
    public static void assertNotification(String title, String description, Callable<?> callback) throws Exception
    {
        waitForNotification(callback);
        Notification notification = newest(new RestTestClient());
        Assert.assertEquals(title, notification.getTitle());
        Assert.assertEquals(description, notification.getDescription());
    }

    private static Notification newest(RestTestClient client)
    {
        Notification newest = null;
        for (Notification notification : client.getNotifications())
        {
            newest = newest == null || notification.getId() > newest.getId() ? notification : newest;
        }
        return newest;
    }

    public static TimedQuery<Boolean> forSupplier(long timeout, Supplier<Boolean> supplier)
    {
        return Conditions.forSupplier(timeout, supplier);
    }
}
