// Stand-in for Confluence's browser page objects: the login form at login.action.
package com.atlassian.confluence.pageobjects.page;

import com.atlassian.confluence.pageobjects.ConfluencePage;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.page.LoginPage;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class ConfluenceLoginPage extends ConfluencePage implements LoginPage
{
    @Inject
    private PageBinder pageBinder;

    public ConfluenceLoginPage()
    {
        super("/login.action", "login-form");
    }

    @Override
    public <M extends Page> M login(String username, String password, Class<M> nextPage)
    {
        finder.find(By.id("os_username")).clear().type(username);
        finder.find(By.id("os_password")).clear().type(password);
        finder.find(By.id("loginButton")).click();
        Poller.waitUntilTrue(Conditions.forSupplier(10000, () -> !finder.find(By.id("login-form")).isPresent()));
        return pageBinder.navigateToAndBind(nextPage);
    }
}
