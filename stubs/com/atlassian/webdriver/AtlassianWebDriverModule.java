// Stand-in for the browser test framework: makes the product's WebDriver injectable.
package com.atlassian.webdriver;

import com.atlassian.pageobjects.TestedProduct;
import com.atlassian.webdriver.pageobjects.WebDriverTester;
import com.google.inject.AbstractModule;

import org.openqa.selenium.WebDriver;

public class AtlassianWebDriverModule extends AbstractModule
{
    private final TestedProduct<?> product;

    public AtlassianWebDriverModule(TestedProduct<?> product)
    {
        this.product = product;
    }

    @Override
    protected void configure()
    {
        bind(WebDriver.class).toProvider(() -> ((WebDriverTester) product.getTester()).getDriver());
    }
}
