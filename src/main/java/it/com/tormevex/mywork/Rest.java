/*
 * Helpers for calling a server over HTTP with a fixed base URI and user. Jersey resources get
 * basic auth from a filter added in createClient, plus os_username and os_password query
 * parameters from addAuth. The send methods use commons-httpclient instead: they log in through a
 * form POST, take a token from a cookie or a meta tag, then POST to the target with that token and
 * preemptive basic auth. A caller's Function fills in the request, and an error status fails the
 * test.
 */
package it.com.tormevex.mywork;

import com.google.common.base.Function;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Assert;

/**
 * REST utils wrapper.
 */
public class Rest
{
    private final URI uri;
    private final String username;
    private final String password;
    /**
     * Created once per Rest with this instance's credentials; resource(UriBuilder) does not use
     * it.
     */
    private Client client;

    public Rest(URI uri)
    {
       this(uri, "admin", "admin");
    }

    public Rest(URI uri, String username, String password)
    {
        this.uri = uri;
        this.username = username;
        this.password = password;
        client = createClient(username, password);
    }

    public static Client createClient(String username, String password)
    {
        ClientConfig cc = new DefaultClientConfig();
        // Registers the Jackson provider so entities are read and written as JSON.
        cc.getClasses().add(JacksonJsonProvider.class);
        Client client = Client.create(cc);
        client.addFilter(new HTTPBasicAuthFilter(username, password));
        return client;
    }

    public WebResource resource(UriBuilder uri)
    {
        // Builds a new client on every call, unlike resource(String).
        return addAuth(createClient(username, password).resource(uri.build()), username, password);
    }

    /**
     * Plain string concatenation, so relativePath needs its own leading slash; a base ending in
     * /confluence plus /rest/x gives .../confluence/rest/x.
     */
    public WebResource resource(String relativePath)
    {
        String base = uri.toString();
        final WebResource resource = client.resource(base + relativePath);
        return addAuth(resource, username, password);
    }

    /**
     * Returns a new Rest for the other user; this instance keeps its own credentials and client.
     */
    public Rest setUser(String username, String password)
    {
        return new Rest(uri, username, password);
    }

    public String getUsername()
    {
        return username;
    }

    public UriBuilder path(String path)
    {
        return UriBuilder.fromUri(uri).path(path);
    }

    private WebResource addAuth(WebResource resource, String username, String password)
    {
        return resource.queryParam("os_username", username).queryParam("os_password", password);
    }

    /**
     * Targets /secure/admin/ plus path and logs in through the gadget login resource.
     */
    public void send(String path, Function<PostMethod, PostMethod> f) throws IOException, HttpException
    {
        send("/secure/admin/" + path, "/rest/gadget/1.0/login", f);
    }

    /**
     * Fills the caller's node in place with id, application, qualifiedAction and target (object
     * when object is true, notification otherwise), then posts it as the JSON body.
     */
    public String inlineAction(final String qualifiedAction, final String application, final long id, final boolean object, final ObjectNode node)
            throws IOException, HttpException
    {
        return sendConfluence("/rest/mywork/1/action", new Function<PostMethod, PostMethod>()
                {
                    @Override
                    public PostMethod apply(PostMethod from)
                    {
                        node.put("id", id);
                        node.put("application", application);
                        node.put("qualifiedAction", qualifiedAction);
                        node.put("target", object ? "object" : "notification");

                        try
                        {
                            from.setRequestEntity(new StringRequestEntity(node.toString(), "application/json", "UTF-8"));
                            from.setRequestHeader("Accept", "application/json");
                            return from;
                        } catch (UnsupportedEncodingException e)
                        {
                            throw new RuntimeException(e);
                        }
                    }
                });
    }

    public String sendConfluence(String path, Function<PostMethod, PostMethod> f) throws IOException, HttpException
    {
        return send(path, "dologin.action", f);
    }

    /**
     * Each call uses a new HttpClient, so the cookies from the login carry only to the one POST
     * that follows.
     */
    public String send(String path, String loginUrl, Function<PostMethod, PostMethod> f) throws IOException, HttpException
    {
        HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));

        PostMethod login = new PostMethod(UriBuilder.fromUri(uri).path(loginUrl).build().toASCIIString());
        login.addParameter("os_username", username);
        login.addParameter("os_password", password);
        login.addParameter("os_captcha", password);
        client.executeMethod(login);

        // Needs a Set-Cookie header on the login reply. The regex takes the text after token= up
        // to the next semicolon, so xsrf.token=abc; Path=/ gives abc; with no match, the token is
        // looked up in the body instead.
        String token = extractToken(".*token\\=(.*?);.*", login.getResponseHeader("Set-Cookie").getValue());
        if (token.isEmpty())
        {
            token = getMeta(login.getResponseBodyAsString(), "atlassian-token");
        }
        login.releaseConnection();

        PostMethod post = new PostMethod(UriBuilder.fromUri(uri).path(path).build().toASCIIString());

        // Basic credentials are sent up front on the POST, alongside the session from the login.
        client.getParams().setAuthenticationPreemptive(true);
        client.getState().setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(username, password));

        // Added before f runs, so f finds the token parameter already on the request.
        post.addParameter("atl_token", token);

        // f works by mutating post, and its return value is not used.
        f.apply(post);

        int statusCode = client.executeMethod(post);
        // The body is read before the connection is released.
        final String responseBody = post.getResponseBodyAsString();
        post.releaseConnection();
        // Any 2xx or 3xx status passes, so a 302 returns its body, while a 401 fails the test with
        // the URI and body.
        if (statusCode < 200 || statusCode >= 400)
        {
            Assert.fail("Request to " + post.getURI() + " failed with status code " + statusCode + " and response body: " + responseBody);
        }
        return responseBody;
    }

    /**
     * Finds the meta element with the given name and returns its content attribute.
     *
     * @param string the text to search
     * @param name is a name of element
     * @return content attribute of the meta tag with specified name.
     */
    public static String getMeta(String string, String name) throws IOException
    {
        // The name attribute must be followed by one space and then content. For example,
        // name="atlassian-token" content="xyz" gives "xyz". name is inserted into the regex
        // unescaped, and with no match extractToken gives "".
        return extractToken(".* name=\"" + name + "\" content\\=\"(.*?)\".*", string);
    }

    /**
     * DOTALL lets .* span line breaks. matches() needs the whole input to fit the regex; group 1
     * is returned when it does, and an empty string when it does not.
     */
    public static String extractToken(String regex, String string)
    {
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(string);
        if (matcher.matches())
        {
            return matcher.group(1);
        }
        return "";
    }
}
