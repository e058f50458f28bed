/*
 * Confluence tested product for the host at localhost port 1990 under /confluence, whose
 * navigation goes through a page binder this class builds itself. The constructor wires the binder
 * with injection modules and maps generic page types to Confluence ones. The goto methods, visit
 * and viewPage then navigate to and bind a page through that binder, which getPageBinder hands
 * out.
 */
package it.com.tormevex.mywork;

import com.atlassian.confluence.pageobjects.ConfluenceTestedProduct;
import com.atlassian.confluence.pageobjects.component.header.ConfluenceHeader;
import com.atlassian.confluence.pageobjects.component.header.ConfluenceWebSudoBanner;
import com.atlassian.confluence.pageobjects.page.ConfluenceLoginPage;
import com.atlassian.confluence.pageobjects.page.ConfluenceWebSudoPage;
import com.atlassian.confluence.pageobjects.page.DashboardPage;
import com.atlassian.confluence.pageobjects.page.admin.ConfluenceAdminHomePage;
import com.atlassian.confluence.pageobjects.page.content.ViewPage;
import com.atlassian.pageobjects.Defaults;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.ProductInstance;
import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.pageobjects.binder.InjectPageBinder;
import com.atlassian.pageobjects.binder.StandardModule;
import com.atlassian.pageobjects.component.Header;
import com.atlassian.pageobjects.component.WebSudoBanner;
import com.atlassian.pageobjects.elements.ElementModule;
import com.atlassian.pageobjects.elements.timeout.TimeoutsModule;
import com.atlassian.pageobjects.page.AdminHomePage;
import com.atlassian.pageobjects.page.HomePage;
import com.atlassian.pageobjects.page.LoginPage;
import com.atlassian.pageobjects.page.WebSudoPage;
import com.atlassian.webdriver.AtlassianWebDriverModule;
import com.atlassian.webdriver.pageobjects.WebDriverTester;
import com.google.inject.Module;

/**
 * Defaults for the product instance; they match the host URL hardcoded in ApplinksRestClient.
 */
@Defaults (
        instanceId = "confluence-host",
        contextPath = "/confluence",
        httpPort = 1990
)

public class MyConfluenceTestedProduct extends ConfluenceTestedProduct
{

    private final PageBinder pageBinder;

    public MyConfluenceTestedProduct(final TestedProductFactory.TesterFactory<WebDriverTester> testerFactory, final ProductInstance productInstance)
    {
        super(testerFactory, productInstance);

        // The four modules supply what pages bound here can have injected; StandardModule and
        // AtlassianWebDriverModule are given this product.
        this.pageBinder = new InjectPageBinder(productInstance, getTester(), new Module[] {
                new StandardModule(this), new AtlassianWebDriverModule(this), new ElementModule(), new TimeoutsModule()
        });

        // Binding a generic type yields its Confluence page; for example, HomePage gives
        // DashboardPage.
        this.pageBinder.override(Header.class, ConfluenceHeader.class);
        this.pageBinder.override(HomePage.class, DashboardPage.class);
        this.pageBinder.override(LoginPage.class, ConfluenceLoginPage.class);
        this.pageBinder.override(AdminHomePage.class, ConfluenceAdminHomePage.class);
        this.pageBinder.override(WebSudoPage.class, ConfluenceWebSudoPage.class);
        this.pageBinder.override(WebSudoBanner.class, ConfluenceWebSudoBanner.class);
    }

    public DashboardPage gotoHomePage()
    {
        return this.pageBinder.navigateToAndBind(DashboardPage.class);
    }

    public ConfluenceAdminHomePage gotoAdminHomePage()
    {
        return this.pageBinder.navigateToAndBind(ConfluenceAdminHomePage.class);
    }

    public ConfluenceLoginPage gotoLoginPage()
    {
        return this.pageBinder.navigateToAndBind(ConfluenceLoginPage.class);
    }

    // Overridden so visits use this binder and its overrides rather than the inherited visit.
    @Override
    public <P extends Page> P visit(Class<P> pageClass, Object... args)
    {
        return this.pageBinder.navigateToAndBind(pageClass, args);
    }

    // pageId is passed as the binding argument of ViewPage.
    public ViewPage viewPage(String pageId)
    {
        return this.pageBinder.navigateToAndBind(ViewPage.class, pageId);
    }

    // Exposes the same binder, so tests that bind pages directly get the same overrides.
    public PageBinder getPageBinder()
    {
        return pageBinder;
    }
}
