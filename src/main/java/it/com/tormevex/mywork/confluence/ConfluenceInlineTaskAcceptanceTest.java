/*
 * Browser acceptance test that creates an inline task on the TEST page over RPC and completes it
 * from the tasks tab of the notifications UI. It then polls the stored page content until the task
 * status markup reads complete. XhtmlRpcRule logs in as admin and resets test data before each
 * test.
 */
package it.com.tormevex.mywork.confluence;

import com.atlassian.confluence.it.rpc.ConfluenceRpc;
import com.atlassian.mywork.pageobjects.NotificationsPage;
import com.atlassian.webdriver.testing.annotation.TestBrowser;
import com.atlassian.webdriver.testing.rule.TestBrowserRule;
import com.google.common.base.Supplier;

import it.com.tormevex.mywork.InlineTaskRpc;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static com.atlassian.confluence.it.Page.TEST;
import static com.atlassian.confluence.it.User.ADMIN;
import static com.atlassian.pageobjects.elements.query.Conditions.forSupplier;
import static com.atlassian.pageobjects.elements.query.Poller.waitUntilTrue;
import static it.com.tormevex.mywork.TestUtil.login;

@TestBrowser("chrome")
public class ConfluenceInlineTaskAcceptanceTest {
    @Rule
    public TestBrowserRule testBrowserRule = new TestBrowserRule();

    @Rule
    public XhtmlRpcRule xhtmlRpcRule = new XhtmlRpcRule("http://localhost:1990/confluence");

    private ConfluenceRpc xhtmlRpc;

    private InlineTaskRpc inlineTaskRpc;

    @Before
    public void setUp() {
        // JUnit rules wrap @Before, so the client is already logged in when it is fetched here.
        xhtmlRpc = xhtmlRpcRule.get();
        inlineTaskRpc = new InlineTaskRpc(xhtmlRpc);
    }

    @Test
    public void testComplete() throws Exception {
        inlineTaskRpc.createInlineTaskInPage(ADMIN, ADMIN, TEST);
        // get(0) relies on the task just created being first in the list.
        login(NotificationsPage.class)
                .switchToTasks()
                .getTasks()
                .get(0)
                .complete();
        // Polls rather than checking once; the test fails if the complete status is not in the
        // page storage within 5000 ms.
        waitUntilTrue(forSupplier(5000, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                String pageContent = xhtmlRpc.getPageContent(TEST.getId());
                return pageContent.contains("<ac:task-status>complete</ac:task-status>");
            }
        }));
    }
}
