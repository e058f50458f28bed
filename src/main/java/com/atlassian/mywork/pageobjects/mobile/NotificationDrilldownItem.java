package com.atlassian.mywork.pageobjects.mobile;

import com.atlassian.pageobjects.elements.PageElement;

import java.util.List;

import org.openqa.selenium.By;

/** One notification in a drilldown: its author (or title), its actions and links. */
public class NotificationDrilldownItem
{
    private final MobilePage page;
    final PageElement element;

    NotificationDrilldownItem(MobilePage page, PageElement element)
    {
        this.page = page;
        this.element = element;
    }

    public String getTitle()
    {
        return element.find(By.className("title")).getText();
    }

    public List<PageElement> getActions()
    {
        return element.findAll(By.cssSelector(".actions a"));
    }

    /** Follows the item's link at the index (counting every link of the item) to the page of that class. */
    public <P> P gotoLink(int index, Class<P> next)
    {
        return page.go(element.findAll(By.tagName("a")).get(index), next);
    }
}
