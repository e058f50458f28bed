// Stand-in for the browser test framework: makes a tested product at the place its @Defaults
// name, driven by the shared headless browser.
package com.atlassian.pageobjects;

import com.atlassian.webdriver.pageobjects.DefaultWebDriverTester;
import com.atlassian.webdriver.pageobjects.WebDriverTester;

public class TestedProductFactory
{
    public interface TesterFactory<T extends Tester>
    {
        T create();
    }

    public static <P extends TestedProduct<?>> P create(Class<P> productClass)
    {
        final Defaults defaults = productClass.getAnnotation(Defaults.class);
        ProductInstance instance = () -> "http://localhost:" + defaults.httpPort() + defaults.contextPath();
        TesterFactory<WebDriverTester> testers = DefaultWebDriverTester::new;
        try
        {
            return productClass.getConstructor(TesterFactory.class, ProductInstance.class).newInstance(testers, instance);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot create " + productClass, e);
        }
    }
}
