// Stand-in for Confluence's browser test product: the Confluence host driven by a WebDriver tester.
package com.atlassian.confluence.pageobjects;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.ProductInstance;
import com.atlassian.pageobjects.TestedProduct;
import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.pageobjects.binder.InjectPageBinder;
import com.atlassian.pageobjects.binder.StandardModule;
import com.atlassian.pageobjects.elements.ElementModule;
import com.atlassian.pageobjects.elements.timeout.TimeoutsModule;
import com.atlassian.webdriver.AtlassianWebDriverModule;
import com.atlassian.webdriver.pageobjects.WebDriverTester;

public class ConfluenceTestedProduct implements TestedProduct<WebDriverTester>
{
    private final WebDriverTester tester;
    private final PageBinder pageBinder;

    public ConfluenceTestedProduct(TestedProductFactory.TesterFactory<WebDriverTester> testerFactory, ProductInstance productInstance)
    {
        this.tester = testerFactory.create();
        this.pageBinder = new InjectPageBinder(productInstance, tester, new StandardModule(this),
                new AtlassianWebDriverModule(this), new ElementModule(), new TimeoutsModule());
    }

    @Override
    public <P extends Page> P visit(Class<P> pageClass, Object... args)
    {
        return getPageBinder().navigateToAndBind(pageClass, args);
    }

    @Override
    public PageBinder getPageBinder()
    {
        return pageBinder;
    }

    @Override
    public WebDriverTester getTester()
    {
        return tester;
    }
}
