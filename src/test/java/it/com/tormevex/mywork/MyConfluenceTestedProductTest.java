/*
 * Smoke test for the tested product. The hosts start once for the class and XhtmlRpcRule prepares
 * each test. The browser then logs in as admin and visits the home, admin and test pages.
 */
package it.com.tormevex.mywork;

import com.atlassian.confluence.it.Page;
import com.atlassian.confluence.pageobjects.page.DashboardPage;
import com.atlassian.pageobjects.TestedProductFactory;

import it.com.tormevex.mywork.confluence.XhtmlRpcRule;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

import standin.StartedHosts;

import static org.junit.Assert.assertEquals;

public class MyConfluenceTestedProductTest
{
    @Rule
    public XhtmlRpcRule xhtmlRpcRule = new XhtmlRpcRule("http://localhost:1990/confluence");

    @BeforeClass
    public static void startHosts() throws Exception
    {
        StartedHosts.start();
    }

    @Test
    public void bindsTheHostsPages()
    {
        MyConfluenceTestedProduct product = TestedProductFactory.create(MyConfluenceTestedProduct.class);
        product.gotoLoginPage().login("admin", "admin", DashboardPage.class);
        product.gotoHomePage();
        product.gotoAdminHomePage();
        // Binding the view page by id string must show the page whose title the test data defines.
        assertEquals(Page.TEST.getTitle(), product.viewPage(Page.TEST.getIdAsString()).getTitle());
    }
}
