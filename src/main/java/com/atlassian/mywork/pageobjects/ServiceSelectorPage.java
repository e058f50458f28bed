/*
 * Drives the service selector settings page in browser tests: it reads the listed active client
 * URLs and the two polling intervals, and it edits and saves the intervals. The setters only
 * change the inputs, and nothing is stored until save submits the form. save waits for the old
 * page to be replaced and binds a fresh instance, which the caller must use from then on.
 */
package com.atlassian.mywork.pageobjects;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/** The plugin's service selector page: its active clients and its polling settings. */
public class ServiceSelectorPage implements Page
{
    @Inject
    private PageElementFinder finder;
    @Inject
    private PageBinder binder;
    @Inject
    private WebDriver driver;

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/myworkserviceselector.action";
    }

    @WaitUntil
    public void ready()
    {
        // Waits for the form to be present, not visible.
        Poller.waitUntilTrue(Conditions.forSupplier(10000, () -> finder.find(By.id("service-selector")).isPresent()));
    }

    public List<String> getActiveClients()
    {
        List<String> urls = new ArrayList<String>();
        // Returns the texts in page order, or an empty list when no client is listed.
        for (PageElement client : finder.findAll(By.cssSelector("li.activeClientUrl")))
        {
            urls.add(client.getText());
        }
        return urls;
    }

    public int getPollingInterval()
    {
        // Integer.parseInt throws NumberFormatException if the field is empty or not a whole
        // number.
        return Integer.parseInt(finder.find(By.id("pollingInterval")).getValue());
    }

    public int getMaxPollingInterval()
    {
        return Integer.parseInt(finder.find(By.id("maxPollingInterval")).getValue());
    }

    public ServiceSelectorPage setPollingInterval(int seconds)
    {
        // Clears first so that the typed number replaces the old value rather than being appended
        // to it.
        finder.find(By.id("pollingInterval")).clear().type(Integer.toString(seconds));
        return this;
    }

    public ServiceSelectorPage setMaxPollingInterval(int seconds)
    {
        finder.find(By.id("maxPollingInterval")).clear().type(Integer.toString(seconds));
        return this;
    }

    /** Submits the form and binds the page it reloads to. */
    public ServiceSelectorPage save()
    {
        // Holds the current form element before submitting, so its staleness can show that the
        // page has reloaded.
        WebElement form = driver.findElement(By.id("service-selector"));
        finder.find(By.id("save")).click();
        // Without this wait, binding could find the old form still present and return before the
        // reload, for up to 10 seconds.
        new WebDriverWait(driver, Duration.ofSeconds(10)).until(ExpectedConditions.stalenessOf(form));
        return binder.bind(ServiceSelectorPage.class);
    }
}
