// Stand-in for the browser test framework: an element of the page, looked up again on every use
// so that a re-rendered view never leaves it stale.
package com.atlassian.pageobjects.elements;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * The public PageElement is an interface; this stub is a concrete class that only this package can
 * construct.
 */
public class PageElement
{
    private final WebDriver driver;
    private final Supplier<WebElement> lookup;

    PageElement(WebDriver driver, Supplier<WebElement> lookup)
    {
        this.driver = driver;
        this.lookup = lookup;
    }

    /**
     * This looks the element up once per call and throws straight away when it is missing, whereas
     * the public element waits, up to its timeout, for the element before acting on it.
     */
    private WebElement element()
    {
        return lookup.get();
    }

    public boolean isPresent()
    {
        try
        {
            element();
            return true;
        }
        catch (NoSuchElementException | StaleElementReferenceException | IndexOutOfBoundsException e)
        {
            return false;
        }
    }

    public boolean isVisible()
    {
        try
        {
            return element().isDisplayed();
        }
        catch (NoSuchElementException | StaleElementReferenceException | IndexOutOfBoundsException e)
        {
            return false;
        }
    }

    public String getText()
    {
        return element().getText();
    }

    public String getAttribute(String name)
    {
        return element().getAttribute(name);
    }

    public String getValue()
    {
        return element().getAttribute("value");
    }

    public boolean hasClass(String className)
    {
        String classes = " " + getAttribute("class") + " ";
        return classes.contains(" " + className + " ");
    }

    public PageElement click()
    {
        element().click();
        return this;
    }

    public PageElement type(CharSequence... keys)
    {
        element().sendKeys(keys);
        return this;
    }

    public PageElement clear()
    {
        element().clear();
        return this;
    }

    public PageElement find(final By by)
    {
        return new PageElement(driver, () -> element().findElement(by));
    }

    public List<PageElement> findAll(By by)
    {
        return all(driver, () -> element().findElements(by));
    }

    /** Runs the script with this element as arguments[0]. */
    public Object javascript(String script, Object... args)
    {
        Object[] all = new Object[args.length + 1];
        all[0] = element();
        System.arraycopy(args, 0, all, 1, args.length);
        return ((JavascriptExecutor) driver).executeScript(script, all);
    }

    static List<PageElement> all(WebDriver driver, Supplier<List<WebElement>> lookup)
    {
        List<PageElement> elements = new ArrayList<PageElement>();
        int count = lookup.get().size();
        for (int i = 0; i < count; i++)
        {
            final int index = i;
            elements.add(new PageElement(driver, () -> lookup.get().get(index)));
        }
        return elements;
    }
}
