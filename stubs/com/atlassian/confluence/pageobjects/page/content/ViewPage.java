// Stand-in for Confluence's browser page objects: a page's view.
package com.atlassian.confluence.pageobjects.page.content;

import com.atlassian.confluence.pageobjects.ConfluencePage;

import org.openqa.selenium.By;

public class ViewPage extends ConfluencePage
{
    public ViewPage(String pageId)
    {
        super("/pages/viewpage.action?pageId=" + pageId, "main-content");
    }

    public String getTitle()
    {
        return finder.find(By.id("title-text")).getText();
    }
}
