// Part of the stand-in hosts (see README): the application links REST API of each host, kept in
// memory, and the basic-auth configuration servlet.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Each instance serves one host's links: register() installs that host's routes, and any route
 * that involves a second host finds it by base URL through Hosts.applinks() and calls that
 * instance's add or remove directly. A two-way link or a reciprocal delete therefore changes both
 * in-memory lists within one request, where two real linked applications would have to send each
 * other HTTP requests. Changes to a list go through the synchronized helpers or synchronized(this)
 * blocks of the instance that owns it.
 */
public class Applinks
{
    private static final String TRUSTED = "com.atlassian.applinks.api.auth.types.TrustedAppsAuthenticationProvider";
    private static final String OAUTH = "com.atlassian.applinks.api.auth.types.OAuthAuthenticationProvider";
    private static final String BASIC = "com.atlassian.applinks.api.auth.types.BasicAuthenticationProvider";

    private final Http.Host host;
    private final String name;
    private final String typeId;
    /** Each link: the application link itself and its configured authenticators. */
    private final List<ObjectNode> links = new ArrayList<ObjectNode>();

    public Applinks(Http.Host host, String name, String typeId)
    {
        this.host = host;
        this.name = name;
        this.typeId = typeId;
    }

    public ObjectNode manifest()
    {
        ObjectNode manifest = JsonNodeFactory.instance.objectNode();
        manifest.put("id", UUID.nameUUIDFromBytes(host.baseUrl().getBytes()).toString());
        manifest.put("name", name);
        manifest.put("typeId", typeId);
        manifest.put("url", host.baseUrl());
        return manifest;
    }

    /** The rpc URLs of the linked applications. */
    public synchronized List<String> linkedUrls()
    {
        List<String> urls = new ArrayList<String>();
        for (ObjectNode link : links)
        {
            urls.add(link.path("application").path("rpcUrl").getTextValue());
        }
        return urls;
    }

    private static Applinks at(String url)
    {
        for (Applinks applinks : Hosts.applinks())
        {
            if (applinks.host.baseUrl().equals(url))
            {
                return applinks;
            }
        }
        return null;
    }

    private synchronized ObjectNode find(String id)
    {
        for (ObjectNode link : links)
        {
            if (id.equals(link.path("application").path("id").getTextValue()))
            {
                return link;
            }
        }
        return null;
    }

    private synchronized ObjectNode add(JsonNode application, String authenticator)
    {
        ObjectNode old = find(application.path("id").getTextValue());
        links.remove(old);
        ObjectNode link = JsonNodeFactory.instance.objectNode();
        link.put("application", application);
        if (authenticator != null)
        {
            link.putArray("configuredInboundAuthenticators").add(authenticator);
            link.putArray("configuredOutboundAuthenticators").add(authenticator);
        }
        else
        {
            link.putArray("configuredInboundAuthenticators");
            link.putArray("configuredOutboundAuthenticators");
        }
        links.add(link);
        return link;
    }

    private synchronized void remove(String id)
    {
        links.remove(find(id));
    }

    public void register()
    {
        String base = "/rest/applinks/1.0/";
        host.route("GET", base + "manifest(\\.json)?", r -> r.json(manifest()));
        host.route("GET", base + "applicationlinkForm/manifest\\.json", r -> {
            Applinks other = at(r.param("url"));
            if (other == null)
            {
                r.send(404, "text/plain", "No application at " + r.param("url"));
                return;
            }
            r.json(other.manifest());
        });
        host.route("POST", base + "applicationlinkForm/createAppLink", r -> {
            JsonNode request = r.json();
            JsonNode application = request.get("applicationLink");
            String authenticator = null;
            boolean configured = true;
            if (request.path("createTwoWayLink").getBooleanValue())
            {
                JsonNode form = request.path("configFormValues");
                authenticator = form.path("shareUserbase").getBooleanValue() && form.path("trustEachOther").getBooleanValue()
                        ? TRUSTED : OAUTH;
                Applinks other = at(application.path("rpcUrl").getTextValue());
                configured = other != null && other.host.users.containsKey(request.path("username").getTextValue())
                        && other.host.users.get(request.path("username").getTextValue()).equals(request.path("password").getTextValue());
                if (configured)
                {
                    ObjectNode back = manifest();
                    back.put("displayUrl", back.get("url"));
                    back.put("rpcUrl", request.path("rpcUrl").getTextValue());
                    back.put("isPrimary", false);
                    other.add(back, authenticator);
                }
            }
            ObjectNode link = add(application, authenticator);
            ObjectNode response = JsonNodeFactory.instance.objectNode();
            response.put("applicationLink", link.get("application"));
            response.put("autoConfigurationSuccessful", configured);
            r.json(response);
        });
        host.route("GET", base + "listApplicationlinks", r -> {
            ObjectNode response = JsonNodeFactory.instance.objectNode();
            synchronized (this)
            {
                response.putArray("list").addAll(new ArrayList<JsonNode>(links));
            }
            r.json(response);
        });
        host.route("GET", base + "applicationlink", r -> {
            ObjectNode response = JsonNodeFactory.instance.objectNode();
            ArrayNode list = response.putArray("applicationLinks");
            synchronized (this)
            {
                for (ObjectNode link : links)
                {
                    list.add(link.get("application"));
                }
            }
            r.json(response);
        });
        host.route("PUT", base + "applicationlink/([^/]+)", r -> {
            ObjectNode link = find(r.group(1));
            if (link == null)
            {
                r.status(404);
                return;
            }
            synchronized (this)
            {
                ((ObjectNode) link.get("application")).putAll((ObjectNode) r.json());
            }
            r.status(204);
        });
        host.route("DELETE", base + "applicationlink/([^/]+)", r -> {
            ObjectNode link = find(r.group(1));
            if (link == null)
            {
                r.status(404);
                return;
            }
            remove(r.group(1));
            Applinks other = at(link.path("application").path("rpcUrl").getTextValue());
            if ("true".equals(r.param("reciprocate")) && other != null)
            {
                other.remove(manifest().get("id").getTextValue());
            }
            r.status(204);
        });
        host.route("PUT", "/plugins/servlet/applinks/auth/conf/basic/([^/]+)", r -> {
            ObjectNode link = find(r.group(1));
            if (link == null || r.param("password1") == null || !r.param("password1").equals(r.param("password2")))
            {
                r.status(400);
                return;
            }
            synchronized (this)
            {
                link.putArray("configuredOutboundAuthenticators").add(BASIC);
            }
            r.redirect(host.baseUrl() + "/plugins/servlet/applinks/listApplicationLinks");
        });
    }
}
