package com.atlassian.mywork.pageobjects.mobile;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

/**
 * A view of the mobile page, addressed by its hash route ("#route/arg"). The page's script sets
 * data-route on the body to the hash it has rendered, and counts renders in data-ready.
 */
public abstract class MobilePage implements Page
{
    private static final Map<String, Class<? extends MobilePage>> ROUTES = new HashMap<String, Class<? extends MobilePage>>();

    static
    {
        ROUTES.put("dashboard", MobileDashboardPage.class);
        ROUTES.put("content", MobileViewContentPage.class);
        ROUTES.put("notifications", MobileNotificationsPage.class);
        ROUTES.put("notification", NotificationDrilldownPage.class);
        ROUTES.put("tasks", MobileTasksPage.class);
        ROUTES.put("task", TaskDetailPage.class);
    }

    @Inject
    protected PageBinder binder;

    @Inject
    protected PageElementFinder finder;

    @Inject
    private WebDriver driver;

    private final String route;
    private final String arg;

    protected MobilePage(String route, String arg)
    {
        this.route = route;
        this.arg = arg;
    }

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/mywork/mobile#" + route + (arg == null ? "" : "/" + arg);
    }

    @WaitUntil
    public void waitForRoute()
    {
        waitFor(() -> ("#" + route).equals(js("var h = location.hash; return document.body.dataset.route == h && h.split('/')[0];")));
    }

    Object js(String script)
    {
        return ((JavascriptExecutor) driver).executeScript(script);
    }

    static void waitFor(BooleanSupplier condition)
    {
        Poller.waitUntilTrue(Conditions.forSupplier(10000, condition::getAsBoolean));
    }

    PageElement find(String css)
    {
        return finder.find(By.cssSelector(css));
    }

    /** Clicks the element and waits for the view to render again. */
    void clickAndRender(PageElement element)
    {
        Object before = js("return document.body.dataset.ready");
        element.click();
        waitFor(() -> !Objects.equals(before, js("return document.body.dataset.ready")));
    }

    /** Clicks the element, waits for the view to render again and binds the class. */
    <P> P go(PageElement element, Class<P> next)
    {
        clickAndRender(element);
        return binder.bind(next);
    }

    /** The back button (the browser's history back), then the page it leads to bound as that class. */
    public <P extends MobilePage> P backButton(Class<P> next)
    {
        return go(find("#back"), next);
    }

    /** The back button, then whichever view it leads to. */
    @SuppressWarnings("unchecked")
    public <P extends MobilePage> P back()
    {
        clickAndRender(find("#back"));
        return (P) binder.bind(ROUTES.get(js("return location.hash.substring(1).split('/')[0]")));
    }

    public Flyout openFlyout()
    {
        find("#menu").click();
        waitFor(find("#flyout")::isVisible);
        return new Flyout();
    }

    /** The open flyout with its links. */
    public class Flyout
    {
        public MobileDashboardPage clickDashboard()
        {
            return go(find("#flyout-dashboard"), MobileDashboardPage.class);
        }

        public MobileNotificationsPage clickNotifications()
        {
            return go(find("#flyout-notifications"), MobileNotificationsPage.class);
        }

        public MobileTasksPage clickTasks()
        {
            return go(find("#flyout-tasks"), MobileTasksPage.class);
        }

        /** A click outside the open flyout, on the item, only closes the flyout. */
        public MobileNotificationsPage clickNotificationItem(NotificationItem item)
        {
            item.link().click();
            waitFor(() -> !find("#flyout").isVisible());
            return binder.bind(MobileNotificationsPage.class);
        }
    }
}
