/*
 * Drives the mobile dashboard route, "#dashboard", and opens a stream entry by its link text.
 */
package com.atlassian.mywork.pageobjects.mobile;

import org.openqa.selenium.By;

/** The dashboard: the stream of recently updated content. */
public class MobileDashboardPage extends MobilePage
{
    public MobileDashboardPage()
    {
        super("dashboard", null);
    }

    public MobileViewContentPage clickStreamItem(String title)
    {
        // Needs the exact link text; the view page is bound after the view renders again.
        return go(finder.find(By.id("stream")).find(By.linkText(title)), MobileViewContentPage.class);
    }
}
