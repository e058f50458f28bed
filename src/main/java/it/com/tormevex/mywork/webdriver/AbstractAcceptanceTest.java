package it.com.tormevex.mywork.webdriver;

import com.atlassian.mywork.pageobjects.NotificationsPage;
import com.atlassian.mywork.pageobjects.mobile.MobileNotificationsPage;
import com.atlassian.mywork.rest.RestTestClient;
import com.atlassian.webdriver.testing.rule.TestBrowserRule;

import it.com.tormevex.mywork.MyWorkClient;
import it.com.tormevex.mywork.TestUtil;

import org.junit.Rule;

/**
 * Base for the browser suites: the REST clients that seed data, and the views reached after
 * logging in as admin.
 */
public abstract class AbstractAcceptanceTest
{
    @Rule
    public TestBrowserRule testBrowserRule = new TestBrowserRule();

    protected final RestTestClient restClient = new RestTestClient();
    protected final MyWorkClient myworkClient = new MyWorkClient(restClient);

    protected NotificationsPage getMiniView()
    {
        return TestUtil.login(NotificationsPage.class);
    }

    /** The mini view loading at most max notification groups at a time. */
    protected NotificationsPage getMiniViewWithMax(int max)
    {
        return TestUtil.login(NotificationsPage.class, max);
    }

    protected MobileNotificationsPage getMobileView()
    {
        return TestUtil.login(MobileNotificationsPage.class);
    }
}
