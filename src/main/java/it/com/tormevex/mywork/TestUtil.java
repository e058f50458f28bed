package it.com.tormevex.mywork;

import com.atlassian.confluence.pageobjects.page.DashboardPage;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.google.common.base.Supplier;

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

    public static TimedQuery<Boolean> forSupplier(long timeout, Supplier<Boolean> supplier)
    {
        return Conditions.forSupplier(timeout, supplier);
    }
}
