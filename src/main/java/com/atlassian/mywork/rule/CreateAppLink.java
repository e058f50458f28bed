package com.atlassian.mywork.rule;

import it.com.tormevex.mywork.ApplinksRestClient;

import org.junit.rules.ExternalResource;

/**
 * A class rule that links the instance at the URL to the host before the class, and removes the
 * link after it.
 */
public class CreateAppLink extends ExternalResource
{
    private final ApplinksRestClient.AppLinkScenario scenario;
    private final String url;

    public CreateAppLink(ApplinksRestClient.AppLinkScenario scenario, String url)
    {
        this.scenario = scenario;
        this.url = url;
    }

    @Override
    protected void before()
    {
        new ApplinksRestClient().createAppLink(scenario, url);
    }

    @Override
    protected void after()
    {
        new ApplinksRestClient().deleteAppLink(url);
    }
}
