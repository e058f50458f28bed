/*
 * Mobile UI test checking that back from tasks, reached through a content page opened from the
 * dashboard stream, returns to a content view; the xhtmlRpcRule field is never read but still logs
 * in and resets test data first.
 */
package it.com.tormevex.mywork.confluence;

import com.atlassian.mywork.pageobjects.mobile.MobileDashboardPage;
import com.atlassian.mywork.pageobjects.mobile.MobileTasksPage;
import com.atlassian.mywork.pageobjects.mobile.MobileViewContentPage;
import com.atlassian.webdriver.testing.annotation.TestBrowser;
import com.atlassian.webdriver.testing.rule.TestBrowserRule;

import org.junit.Rule;
import org.junit.Test;

import static it.com.tormevex.mywork.TestUtil.login;

@TestBrowser("chrome")
public class ConfluenceMobileTest {
    @Rule
    public TestBrowserRule testBrowserRule = new TestBrowserRule();

    @Rule
    public XhtmlRpcRule xhtmlRpcRule = new XhtmlRpcRule("http://localhost:1990/confluence");

    @Test
    public void testBackButtonFromTasksToConfluenceContent() throws Exception {
        MobileDashboardPage dashboard = login(MobileDashboardPage.class);
        MobileViewContentPage content = dashboard.clickStreamItem("Test Page");
        MobileTasksPage tasks = content.openFlyout().clickTasks();
        tasks.backButton(MobileViewContentPage.class);
    }
}
