// Stand-in for the browser test framework: drives one headless Chromium, through Debian's
// chromedriver, shared by every test of the JVM and quit when the JVM exits.
package com.atlassian.webdriver.pageobjects;

import java.io.File;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

public class DefaultWebDriverTester implements WebDriverTester
{
    private static WebDriver driver;

    /**
     * The public tester is handed its driver, but this stub starts one Chromium from fixed paths
     * on first use and shares it through the static field.
     */
    private static synchronized WebDriver sharedDriver()
    {
        if (driver == null)
        {
            ChromeOptions options = new ChromeOptions();
            options.setBinary("/usr/bin/chromium");
            options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
                    "--disable-background-networking", "--disable-component-update", "--disable-sync", "--no-first-run",
                    "--window-size=1280,1024");
            ChromeDriverService service = new ChromeDriverService.Builder()
                    .usingDriverExecutable(new File("/usr/bin/chromedriver")).build();
            driver = new ChromeDriver(service, options);
            final WebDriver started = driver;
            Runtime.getRuntime().addShutdownHook(new Thread(started::quit));
        }
        return driver;
    }

    @Override
    public WebDriver getDriver()
    {
        return sharedDriver();
    }

    @Override
    public void gotoUrl(String url)
    {
        getDriver().get(url);
    }
}
