/*
 * Checks that updating an application link sends the link back unchanged. A Jersey filter records
 * the status of every PUT. The link is created with OAuth, then updated, then read back from the
 * host's applinks resource and compared with what was created.
 */
package it.com.tormevex.mywork;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.Assert;
import org.junit.Test;

import standin.StartedHosts;

public class ApplinksRestClientTest
{
    private static final String JIRA = "http://localhost:2991/jira-client";

    @Test
    public void updateSendsTheLinkBackUnchanged() throws Exception
    {
        StartedHosts.start();
        // Final so the anonymous filter can append to it; only PUT statuses are recorded, and
        // other methods pass through.
        final List<Integer> puts = new ArrayList<Integer>();
        Client client = Rest.createClient("admin", "admin");
        client.addFilter(new ClientFilter()
        {
            @Override
            public ClientResponse handle(ClientRequest request)
            {
                // The request goes down the chain first, so the status recorded is the one from
                // the real response.
                ClientResponse response = getNext().handle(request);
                if ("PUT".equals(request.getMethod()))
                {
                    puts.add(response.getStatus());
                }
                return response;
            }
        });
        ApplinksRestClient applinks = new ApplinksRestClient(client);
        applinks.createAppLink(ApplinksRestClient.AppLinkScenario.OAUTH, JIRA);
        // The finally block removes the link even when an assertion fails, so later tests start
        // without it.
        try
        {
            applinks.updateApplicationLink(JIRA);
            // Exactly one PUT must have happened, and it must have answered 204.
            Assert.assertEquals(Arrays.asList(204), puts);
            JsonNode links = client.resource("http://localhost:1990/confluence/rest/applinks/1.0/applicationlink")
                    .get(JsonNode.class).get("applicationLinks");
            // Only one link may exist, with its name and both URLs as they were created.
            Assert.assertEquals(1, links.size());
            Assert.assertEquals("JIRA", links.get(0).get("name").getTextValue());
            Assert.assertEquals(JIRA, links.get(0).get("displayUrl").getTextValue());
            Assert.assertEquals(JIRA, links.get(0).get("rpcUrl").getTextValue());
        }
        finally
        {
            applinks.deleteAppLink(JIRA);
        }
    }
}
