// Stand-in for Confluence's browser page objects: a plain page of the host, bound once the
// element that marks it is shown.
package com.atlassian.confluence.pageobjects;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.By;

public abstract class ConfluencePage implements Page
{
    @Inject
    protected PageElementFinder finder;

    private final String url;
    private final String markerId;

    protected ConfluencePage(String url, String markerId)
    {
        this.url = url;
        this.markerId = markerId;
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    @WaitUntil
    public void waitForMarker()
    {
        Poller.waitUntilTrue(Conditions.forSupplier(10000, () -> finder.find(By.id(markerId)).isPresent()));
    }
}
