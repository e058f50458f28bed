/*
 * Tests the service selector admin page: that a running client application shows up among its
 * active clients once an application link to it is recreated, and that polling intervals saved on
 * the page are read back. findClient probes two fixed local client addresses in turn and links the
 * first one that accepts a connection; when neither answers, only the empty-list check runs.
 * testTimeoutsArePersisted puts the original intervals back in a finally block.
 */
package it.com.tormevex.mywork.webdriver;

import com.atlassian.mywork.pageobjects.ServiceSelectorPage;
import com.atlassian.mywork.rule.PreCleanup;
import com.google.common.collect.ImmutableList;

import it.com.tormevex.mywork.ApplinksRestClient;
import it.com.tormevex.mywork.TestUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

public class ServiceSelectorAcceptanceTest extends AbstractAcceptanceTest {
    @Rule
    public TestRule preCleanup = new PreCleanup(true);

    private final ApplinksRestClient applinksRestClient = new ApplinksRestClient();

    @Test
    public void testClientIsListed() {
        // The list must start empty, so this check relies on PreCleanup having removed earlier
        // links.
        assertEquals(ImmutableList.of(), getServiceSelector().getActiveClients());

        String clientUrl = findClient();
        if (clientUrl != null) {
            // Deleting first means the link is always created anew in the trusted-apps mode, even
            // if one already existed.
            applinksRestClient.deleteAppLink(clientUrl);
            applinksRestClient.createAppLink(ApplinksRestClient.AppLinkScenario.TRUSTED_APPS, clientUrl);

            String suffix = clientUrl.substring(clientUrl.lastIndexOf(':'));
            assertThat(getServiceSelector().getActiveClients(), hasItem(containsString(suffix)));
        }
    }

    @Test
    public void testTimeoutsArePersisted() {
        ServiceSelectorPage serviceSelector = getServiceSelector();
        int originalPollingInterval = serviceSelector.getPollingInterval();
        int originalMaxPollingInterval = serviceSelector.getMaxPollingInterval();

        try {
            // save() returns the reloaded page object, and the values are read from that object.
            serviceSelector = serviceSelector
                .setPollingInterval(31)
                .setMaxPollingInterval(301)
                .save();

            assertEquals(31, serviceSelector.getPollingInterval());
            assertEquals(301, serviceSelector.getMaxPollingInterval());
        } finally {
            // Runs even when the assertions fail, so later tests see the intervals read at the
            // start.
            serviceSelector
                .setPollingInterval(originalPollingInterval)
                .setMaxPollingInterval(originalMaxPollingInterval)
                .save();
        }
    }

    private ServiceSelectorPage getServiceSelector() {
        return TestUtil.login(ServiceSelectorPage.class);
    }

    private static String findClient() {
        if (isClientAvailable("http://localhost:1991/confluence-client")) {
            return "http://localhost:1991/confluence-client";
        }
        if (isClientAvailable("http://localhost:2991/jira-client")) {
            return "http://localhost:2991/jira-client";
        }
        return null;
    }

    /**
     * A successful connect counts as available, whatever the HTTP status; any exception, such as a
     * refused connection, gives false.
     */
    private static boolean isClientAvailable(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
