// Stand-in for the browser test framework: finds page elements in the whole page.
package com.atlassian.pageobjects.elements;

import java.util.List;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

public class PageElementFinder
{
    private final WebDriver driver;

    @Inject
    public PageElementFinder(WebDriver driver)
    {
        this.driver = driver;
    }

    public PageElement find(By by)
    {
        return new PageElement(driver, () -> driver.findElement(by));
    }

    public List<PageElement> findAll(By by)
    {
        return PageElement.all(driver, () -> driver.findElements(by));
    }
}
