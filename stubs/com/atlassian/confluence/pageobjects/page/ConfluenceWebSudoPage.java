// Stand-in for Confluence's browser page objects: the page that asks for the password again.
package com.atlassian.confluence.pageobjects.page;

import com.atlassian.confluence.pageobjects.ConfluencePage;
import com.atlassian.pageobjects.page.WebSudoPage;

public class ConfluenceWebSudoPage extends ConfluencePage implements WebSudoPage
{
    public ConfluenceWebSudoPage()
    {
        super("/authenticate.action", "authenticate-form");
    }
}
