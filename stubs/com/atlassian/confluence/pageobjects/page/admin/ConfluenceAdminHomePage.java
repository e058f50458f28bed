// Stand-in for Confluence's browser page objects: the administration console.
package com.atlassian.confluence.pageobjects.page.admin;

import com.atlassian.confluence.pageobjects.ConfluencePage;
import com.atlassian.pageobjects.page.AdminHomePage;

public class ConfluenceAdminHomePage extends ConfluencePage implements AdminHomePage
{
    public ConfluenceAdminHomePage()
    {
        super("/admin/console.action", "admin-home");
    }
}
