/*
 * Sets up and tears down application links between a remote server and the local Confluence host
 * at localhost:1990/confluence by calling the applinks REST resources through Jersey.
 * createAppLink fetches the target's manifest from the source server, posts one of three request
 * shapes built by CreateAppLinkRequest (chosen by AppLinkScenario), and checks the reply. Two
 * clients are held: client is the one supplied or a default one, and toClient is always a fresh
 * client for the host. Deletion runs against each side separately, then polls the host's service
 * selector page until it stops listing an active client. The nested static classes are Jackson
 * mappings of the request and response JSON.
 */
package it.com.tormevex.mywork;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.google.common.base.Supplier;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplinksRestClient
{

    private static final Logger log = LoggerFactory.getLogger(ApplinksRestClient.class);

    /**
     * Picks which request createAppLink builds: BASIC makes a one-way link and sets basic
     * credentials through a servlet, while OAUTH and TRUSTED_APPS make two-way links and require
     * auto-configuration to succeed.
     */
    public static enum AppLinkScenario
    {
        BASIC,
        TRUSTED_APPS,
        OAUTH
    }

    /**
     * Used for the source side of link creation and deletion, and also for the host-side calls in
     * updateApplicationLink and hasActiveClients.
     */
    private final Client client;
    /**
     * Always built here with fixed credentials and used only for host-side deletes.
     */
    private final Client toClient;

    public ApplinksRestClient()
    {
        this(Rest.createClient("admin", "admin"));
    }

    public ApplinksRestClient(Client client)
    {
        this.client = client;
        // Redirects are turned off on both clients, so the BASIC branch sees the 302 FOUND that
        // the auth servlet answers with rather than the page it points to.
        client.setFollowRedirects(false);
        toClient = Rest.createClient("admin", "admin");
        toClient.setFollowRedirects(false);
    }

    /**
     * Always targets the host URL, then blocks for ten seconds before returning; an interrupt
     * during the wait is rethrown unchecked.
     */
    public void createAppLink(final AppLinkScenario scenario, final String fromUrl)
    {
        createAppLink(scenario, fromUrl, "http://localhost:1990/confluence");
        try
        {
            Thread.sleep(10 * 1000);
        } catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each scenario first GETs the manifest that fromUrl reports for toUrl; its id, name, typeId
     * and url become the new link's identity via ApplicationLink(Manifest, String).
     */
    private void createAppLink(final AppLinkScenario scenario, final String fromUrl, final String toUrl)
    {
        final Manifest manifest =
                client.resource(fromUrl)
                        .path("rest/applinks/1.0/applicationlinkForm/manifest.json")
                        .queryParam("url", toUrl)
                        .get(Manifest.class);
        log.info("Got manifest from " + fromUrl + ": " + manifest);
        if (scenario == AppLinkScenario.BASIC)
        {
            // BASIC creates a one-way link, then uses the id from the reply to configure basic
            // authentication on that link.
            final ApplicationLink appLink =
                    client.resource(fromUrl)
                            .path("rest/applinks/1.0/applicationlinkForm/createAppLink")
                            .entity(CreateAppLinkRequest.createOneWayBasicRequest(manifest, toUrl), MediaType.APPLICATION_JSON)
                            .<CreateAppLinkResponse>accept(MediaType.APPLICATION_JSON)
                            .post(CreateAppLinkResponse.class).applicationLink;

            // The credentials go as query parameters on a PUT, with both password fields given the
            // same value.
            final ClientResponse response =
                    client.resource(fromUrl)
                            .path("plugins/servlet/applinks/auth/conf/basic/" + appLink.id)
                            .queryParam("username", "admin")
                            .queryParam("password1", "admin")
                            .queryParam("password2", "admin")
                            .put(ClientResponse.class);
            // The status code stays readable after close, so the connection is released before the
            // check.
            response.close();

            // Only 302 counts as success; since redirects are not followed, this is the servlet's
            // own answer.
            if (response.getStatus() != Response.Status.FOUND.getStatusCode())
            {
                throw new IllegalStateException("Unexpected response status: " + response.getStatus());
            }
        } else if (scenario == AppLinkScenario.OAUTH)
        {
            final CreateAppLinkResponse response =
                    client.resource(fromUrl)
                            .path("rest/applinks/1.0/applicationlinkForm/createAppLink")
                            .entity(CreateAppLinkRequest.createTwoWayOAuthRequest(manifest, fromUrl, toUrl), MediaType.APPLICATION_JSON)
                            .<CreateAppLinkResponse>accept(MediaType.APPLICATION_JSON)
                            .post(CreateAppLinkResponse.class);
            // The POST can succeed while the remote side is left unconfigured; this flag is what
            // reports that.
            if (!response.autoConfigurationSuccessful)
            {
                throw new IllegalStateException("Auto-configuration failed");
            }
        } else if (scenario == AppLinkScenario.TRUSTED_APPS)
        {
            final CreateAppLinkResponse response =
                    client.resource(fromUrl)
                            .path("rest/applinks/1.0/applicationlinkForm/createAppLink")
                            .entity(CreateAppLinkRequest.createTwoWayTrustedAppsRequest(manifest, fromUrl, toUrl), MediaType.APPLICATION_JSON)
                            .<CreateAppLinkResponse>accept(MediaType.APPLICATION_JSON)
                            .post(CreateAppLinkResponse.class);
            if (!response.autoConfigurationSuccessful)
            {
                throw new IllegalStateException("Auto-configuration failed");
            }

            // The mapped reply holds only the link and the flag, so the expanded listing is
            // fetched by link id to see which authenticators were applied.
            final ExpandedApplicationLink link = getExpandedApplicationLink(fromUrl, response.applicationLink.id);

            // Success needs exactly one inbound and one outbound authenticator, each the
            // trusted-apps provider; anything else, such as an OAuth one, triggers a retry.
            if (link.configuredInboundAuthenticators.size() != 1
                    || !link.configuredInboundAuthenticators.contains("com.atlassian.applinks.api.auth.types.TrustedAppsAuthenticationProvider")
                    || link.configuredOutboundAuthenticators.size() != 1
                    || !link.configuredOutboundAuthenticators.contains("com.atlassian.applinks.api.auth.types.TrustedAppsAuthenticationProvider")
                    )
            {
                log.warn("AppLinks decided to use OAuth instead of Trusted Apps as we requested. Retrying the operation...");
                // Retries by recursing with the same arguments, creating another link each time,
                // until a created link passes the check above or a call throws.
                createAppLink(scenario, fromUrl, toUrl);
            }
        }
    }

    /**
     * Re-sends, unchanged, each host link whose displayUrl equals url, as a PUT of the same JSON
     * that was read; several matches give several PUTs and none gives none.
     */
    public void updateApplicationLink(final String url)
    {
        for(final ApplicationLink appLink : getApplicationLinks(this.client, "http://localhost:1990/confluence"))
        {
            if (appLink.displayUrl.equals(url))
            {
                client.resource("http://localhost:1990/confluence")
                        .path("rest/applinks/1.0/applicationlink").path(appLink.id)
                        .entity(appLink, MediaType.APPLICATION_JSON)
                        .put();
            }
        }

    }

    /**
     * Linear search of the listApplicationlinks resource on url; throws if no entry's application
     * id matches.
     */
    private ExpandedApplicationLink getExpandedApplicationLink(final String url, final String id)
    {
        final ExpandedApplicationLinks links =
                client.resource(url)
                        .path("rest/applinks/1.0/listApplicationlinks")
                        .accept(MediaType.APPLICATION_JSON)
                        .get(ExpandedApplicationLinks.class);

        for (final ExpandedApplicationLink link : links.list)
        {
            if (link.application.id.equals(id))
            {
                return link;
            }
        }

        throw new IllegalStateException("Could not find application link with id " + id);
    }


    /**
     * Deletes links only on the host, then waits until the host's selector page no longer reports
     * an active client.
     */
    public void deleteHostAppLinks()
    {
        deleteAppLinks(toClient, "http://localhost:1990/confluence");

        Poller.waitUntilFalse(hasActiveClients);
    }

    /**
     * Deletes links on both sides, clientUrl through client and the host through toClient, then
     * waits as deleteHostAppLinks does.
     */
    public void deleteAppLink(final String clientUrl)
    {
        deleteAppLinks(clientUrl, "http://localhost:1990/confluence");

        Poller.waitUntilFalse(hasActiveClients);
    }

    private void deleteAppLinks(final String fromUrl, final String toUrl)
    {
        deleteAppLinks(client, fromUrl);
        deleteAppLinks(toClient, toUrl);
    }

    /**
     * Deletes every link listed on url one by one; reciprocate=false keeps each delete local to
     * that server, which is why both sides are cleaned separately.
     */
    private void deleteAppLinks(final Client client, final String url)
    {
        for (final ApplicationLink appLink : getApplicationLinks(client, url))
        {
            client.resource(url)
                    .path("rest/applinks/1.0/applicationlink").path(appLink.id)
                    .queryParam("reciprocate", "false")
                    .delete();
        }
    }

    /**
     * Returns the applicationLinks array of the listing JSON.
     */
    private List<ApplicationLink> getApplicationLinks(final Client client, final String url)
    {
        return client.resource(url)
                .path("rest/applinks/1.0/applicationlink")
                .<ApplicationLinks>accept(MediaType.APPLICATION_JSON)
                .get(ApplicationLinks.class).applicationLinks;
    }

    /**
     * Jackson mapping of one link; ignoreUnknown lets replies carry fields not mapped here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ApplicationLink
    {
        @JsonProperty public String id;
        @JsonProperty public String name;
        @JsonProperty public String typeId;
        @JsonProperty public String displayUrl;
        @JsonProperty public String rpcUrl;
        @JsonProperty public boolean isPrimary;

        /**
         * Builds the link sent in a create request: the manifest url becomes displayUrl, rpcUrl is
         * toUrl at every call site, and isPrimary stays false.
         */
        private ApplicationLink(Manifest manifest, String rpcUrl)
        {
            this.id = manifest.id;
            this.name = manifest.name;
            this.typeId= manifest.typeId;
            this.displayUrl = manifest.url;
            this.rpcUrl = rpcUrl;
        }

        /**
         * Needed by Jackson to build instances from JSON.
         */
        private ApplicationLink()
        {
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ApplicationLinks
    {
        @JsonProperty List<ApplicationLink> applicationLinks;
    }

    /**
     * Entry of listApplicationlinks: the link plus the lists of authenticator class names used in
     * the trusted-apps check.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ExpandedApplicationLink
    {
        @JsonProperty ApplicationLink application;
        @JsonProperty List<String> configuredOutboundAuthenticators;
        @JsonProperty List<String> configuredInboundAuthenticators;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ExpandedApplicationLinks
    {
        @JsonProperty List<ExpandedApplicationLink> list;
    }

    /**
     * Manifest the source server reports for a target URL; toString serves the log line in
     * createAppLink.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Manifest
    {
        @JsonProperty String id;
        @JsonProperty String name;
        @JsonProperty String typeId;
        @JsonProperty String url;

        @Override
        public String toString()
        {
            return ToStringBuilder.reflectionToString(this);
        }
    }

    /**
     * Only serialized in this class; customRpcURL is never set by any factory and goes out false.
     */
    private static class CreateAppLinkRequest
    {
        @JsonProperty public final ApplicationLink applicationLink;
        @JsonProperty public ConfigFormValues configFormValues;
        @JsonProperty public boolean createTwoWayLink;
        @JsonProperty public boolean customRpcURL;
        @JsonProperty public String username;
        @JsonProperty public String password;
        @JsonProperty public String rpcUrl;

        private CreateAppLinkRequest(ApplicationLink applicationLink)
        {
            this.applicationLink = applicationLink;
        }

        /**
         * One-way request: only applicationLink is filled, so configFormValues is null and the
         * booleans are false.
         */
        private static CreateAppLinkRequest createOneWayBasicRequest(final Manifest manifest, final String toRpcUrl)
        {
            return new CreateAppLinkRequest(new ApplicationLink(manifest, toRpcUrl));
        }

        /**
         * Two-way request: the link points at toRpcUrl, rpcUrl carries fromRpcUrl, and fixed
         * credentials are included. It differs from the trusted-apps form only in shareUserbase
         * being false.
         */
        private static CreateAppLinkRequest createTwoWayOAuthRequest
                (final Manifest manifest, final String fromRpcUrl, final String toRpcUrl)
        {
            final CreateAppLinkRequest request = new CreateAppLinkRequest(new ApplicationLink(manifest, toRpcUrl));
            request.configFormValues = new ConfigFormValues(false, true);
            request.createTwoWayLink = true;
            request.username = "admin";
            request.password = "admin";
            request.rpcUrl = fromRpcUrl;
            return request;
        }

        private static CreateAppLinkRequest createTwoWayTrustedAppsRequest
                (final Manifest manifest, final String fromRpcUrl, final String toRpcUrl)
        {
            final CreateAppLinkRequest request = new CreateAppLinkRequest(new ApplicationLink(manifest, toRpcUrl));
            request.configFormValues = new ConfigFormValues(true, true);
            request.createTwoWayLink = true;
            request.username = "admin";
            request.password = "admin";
            request.rpcUrl = fromRpcUrl;
            return request;
        }

        /**
         * shareUserbase false with trustEachOther true is the OAuth request; both true is the
         * trusted-apps one.
         */
        private static class ConfigFormValues
        {
            @JsonProperty final boolean shareUserbase;
            @JsonProperty final boolean trustEachOther;

            private ConfigFormValues(final boolean shareUserbase, boolean trustEachOther)
            {
                this.shareUserbase = shareUserbase;
                this.trustEachOther = trustEachOther;
            }
        }
    }

    /**
     * Reply to createAppLink; BASIC reads only applicationLink, OAUTH only the flag, and
     * TRUSTED_APPS both.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class CreateAppLinkResponse
    {
        @JsonProperty ApplicationLink applicationLink;
        @JsonProperty boolean autoConfigurationSuccessful;
    }

    /**
     * This initializer runs before the constructor body, but client is only read inside get, which
     * runs after construction. The query is true while the selector page text contains
     * activeClientUrl.
     */
    private TimedQuery<Boolean> hasActiveClients = TestUtil.forSupplier(10000L, new Supplier<Boolean>()
                {
                    @Override
                    public Boolean get()
                    {
                        final String result = client.resource("http://localhost:1990/confluence")
                                .path("/plugins/servlet/myworkserviceselector.action")
                                .get(String.class);
                        return result.contains("activeClientUrl");
                    }
                }
        );
}
