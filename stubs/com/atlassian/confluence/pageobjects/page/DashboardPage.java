// Stand-in for Confluence's browser page objects: the dashboard, Confluence's home page.
package com.atlassian.confluence.pageobjects.page;

import com.atlassian.confluence.pageobjects.ConfluencePage;
import com.atlassian.pageobjects.page.HomePage;

public class DashboardPage extends ConfluencePage implements HomePage
{
    public DashboardPage()
    {
        super("/dashboard.action", "dashboard");
    }
}
